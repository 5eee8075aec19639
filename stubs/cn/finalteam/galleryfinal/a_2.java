// Stand-in for the gallery picker library: the core config (context, image loader, look, options
// and scroll listener).
package cn.finalteam.galleryfinal;

import android.content.Context;

public class a_2 {
    final Context context;
    final e loader;
    final i theme;
    b_2 options;
    PauseOnScrollListener scrollListener;

    private a_2(Context context, e loader, i theme) {
        this.context = context;
        this.loader = loader;
        this.theme = theme;
    }

    public static class a {
        private final a_2 config;

        public a(Context context, e imageLoader, i theme) {
            config = new a_2(context, imageLoader, theme);
        }

        public a a(b_2 options) {
            config.options = options;
            return this;
        }

        public a a(PauseOnScrollListener listener) {
            config.scrollListener = listener;
            return this;
        }

        public a_2 a() {
            return config;
        }
    }
}
