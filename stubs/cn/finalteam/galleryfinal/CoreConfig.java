// Stand-in for the gallery picker library: the core config (context, image loader, look, options
// and scroll listener).
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    final Context context;
    final ImageLoader loader;
    final ThemeConfig theme;
    FunctionConfig options;
    PauseOnScrollListener scrollListener;

    private CoreConfig(Context context, ImageLoader loader, ThemeConfig theme) {
        this.context = context;
        this.loader = loader;
        this.theme = theme;
    }

    public static class Builder {
        private final CoreConfig config;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            config = new CoreConfig(context, imageLoader, theme);
        }

        public Builder setFunctionConfig(FunctionConfig options) {
            config.options = options;
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            config.scrollListener = listener;
            return this;
        }

        public CoreConfig build() {
            return config;
        }
    }
}
