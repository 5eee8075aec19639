// Stand-in for the gallery picker library: the picker's options. The values are kept; the
// picker needs none of them.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    final boolean[] flags;

    private FunctionConfig(boolean[] flags) {
        this.flags = flags;
    }

    public static class Builder {
        private final boolean[] flags = new boolean[8];

        private Builder set(int index, boolean value) {
            flags[index] = value;
            return this;
        }

        public Builder a(boolean value) { return set(0, value); }
        public Builder b(boolean value) { return set(1, value); }
        public Builder c(boolean value) { return set(2, value); }
        public Builder d(boolean value) { return set(3, value); }
        public Builder e(boolean value) { return set(4, value); }
        public Builder f(boolean value) { return set(5, value); }
        public Builder g(boolean value) { return set(6, value); }
        public Builder h(boolean value) { return set(7, value); }

        public FunctionConfig build() {
            return new FunctionConfig(flags.clone());
        }
    }
}
