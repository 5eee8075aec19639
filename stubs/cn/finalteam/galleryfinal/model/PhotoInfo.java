// Stand-in for the gallery picker library: one picked photo.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    /** The photo's absolute path. */
    public String getPhotoPath() {
        return path;
    }
}
