// Stand-in for the gallery picker library: one picked photo.
package cn.finalteam.galleryfinal.b;

public class b {
    private final String path;

    public b(String path) {
        this.path = path;
    }

    /** The photo's absolute path. */
    public String a() {
        return path;
    }
}
