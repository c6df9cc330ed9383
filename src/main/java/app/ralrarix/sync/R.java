package app.ralrarix.sync;

/**
 * Provides access to the Android resources used by the application, in the
 * style of Android's generated R class: a final R class with four inner
 * classes mapping resource names to integer IDs. Values follow the hex format
 * 0x7fTTNNNN where TT is the resource type and NNNN the entry index.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_fg = 0x7f040006;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_bg = 0x7f020004;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }
}
