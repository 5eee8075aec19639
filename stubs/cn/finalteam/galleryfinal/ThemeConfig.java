// Stand-in for the gallery picker library: the picker's look.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {
    Drawable placeholder;
    Drawable background;
    /** Colour resource ids, except textColor, which is a plain colour. */
    int barColor;
    int gridColor;
    int textColor;
    int cellColor;
    int extraColor;

    public static class Builder {
        private final ThemeConfig theme = new ThemeConfig();

        /** Shown while a thumbnail loads. */
        public Builder a(Drawable placeholder) {
            theme.placeholder = placeholder;
            return this;
        }

        /** The picker screen's background. */
        public Builder b(Drawable background) {
            theme.background = background;
            return this;
        }

        /** Title bar colour (resource id). */
        public Builder a(int colorRes) {
            theme.barColor = colorRes;
            return this;
        }

        /** Grid background colour (resource id). */
        public Builder b(int colorRes) {
            theme.gridColor = colorRes;
            return this;
        }

        /** Title text colour (a colour, not a resource id). */
        public Builder c(int color) {
            theme.textColor = color;
            return this;
        }

        /** Thumbnail cell background colour (resource id). */
        public Builder d(int colorRes) {
            theme.cellColor = colorRes;
            return this;
        }

        /** Kept; the picker does not use it. */
        public Builder g(int colorRes) {
            theme.extraColor = colorRes;
            return this;
        }

        public ThemeConfig build() {
            return theme;
        }
    }
}
