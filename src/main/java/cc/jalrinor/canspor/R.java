package cc.jalrinor.canspor;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 0x7f060019;
        public static int background = 0x7f06001e;
        public static int black = 0x7f060023;
        public static int card_background = 0x7f06002c;
        public static int divider = 0x7f060066;
        public static int primary = 0x7f0602e7;
        public static int primary_dark = 0x7f0602e8;
        public static int purple_200 = 0x7f0602f1;
        public static int purple_500 = 0x7f0602f2;
        public static int purple_700 = 0x7f0602f3;
        public static int ripple = 0x7f0602f4;
        public static int sport_background = 0x7f0602fb;
        public static int sport_border = 0x7f0602fc;
        public static int surface = 0x7f0602fd;
        public static int teal_200 = 0x7f060304;
        public static int teal_700 = 0x7f060305;
        public static int text_primary = 0x7f060306;
        public static int text_secondary = 0x7f060307;
        public static int white = 0x7f06030a;

        private color() {}
    }

    public static final class drawable {
        public static int channel_logo_background = 0x7f080082;
        public static int ic_launcher_background = 0x7f0800f2;
        public static int ic_launcher_foreground = 0x7f0800f3;
        public static int sport_category_background = 0x7f080144;

        private drawable() {}
    }

    public static final class id {
        public static int appBarLayout = 0x7f0a004d;
        public static int back_button = 0x7f0a0055;
        public static int category_border = 0x7f0a0060;
        public static int category_icon = 0x7f0a0061;
        public static int category_name = 0x7f0a0062;
        public static int channel_info = 0x7f0a006a;
        public static int channel_list = 0x7f0a006b;
        public static int channel_logo = 0x7f0a006c;
        public static int channel_name = 0x7f0a006d;
        public static int exo_back = 0x7f0a00ae;
        public static int player_view = 0x7f0a0185;
        public static int progress_bar = 0x7f0a018a;
        public static int toolbar = 0x7f0a01f6;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;
        public static int custom_player_control = 0x7f0d001e;
        public static int item_category = 0x7f0d0038;
        public static int item_channel = 0x7f0d0039;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f12001d;

        private string() {}
    }

    public static final class style {
        public static int Theme_CanSpor = 0x7f130246;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;

        private xml() {}
    }
}
