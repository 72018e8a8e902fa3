package com.lormelio.leiniu.gonghui2401;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int img_animation = 2130771968;

        private anim() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2130837504;
        public static final int colorPrimary = 2130837505;
        public static final int colorPrimaryDark = 2130837506;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_load_1 = 2130903040;
        public static final int bg_loading_01 = 2130903041;
        public static final int icon = 2130903042;
        public static final int lab_reconnect = 2130903043;
        public static final int loading = 2130903044;
        public static final int login_button = 2130903045;
        public static final int qk_game_load01 = 2130903046;
        public static final int qk_game_load02 = 2130903047;
        public static final int qk_game_load03 = 2130903048;
        public static final int qk_game_load04 = 2130903049;
        public static final int qk_game_load05 = 2130903050;
        public static final int qk_game_load06 = 2130903051;
        public static final int qk_game_load07 = 2130903052;
        public static final int qk_game_load08 = 2130903053;
        public static final int qk_game_loadbg = 2130903054;
        public static final int qk_game_loading = 2130903055;
        public static final int reconnect = 2130903056;
        public static final int splash_skip = 2130903057;

        private drawable() {
        }
    }

    public static final class id {
        public static final int RfWHSHICYjVReRsx = 2130968576;
        public static final int btn_tiaoguo = 2130968577;
        public static final int img_tiaoguo = 2130968578;
        public static final int login_button = 2130968579;
        public static final int login_button_icon = 2130968580;
        public static final int myvideoview = 2130968581;
        public static final int qk_img_loading = 2130968582;
        public static final int relativelayer = 2130968583;
        public static final int relativelayerC = 2130968584;
        public static final int wRFDzBlmXqaomKej = 2130968585;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main_yuanshen = 2131034112;
        public static final int lsru_oha = 2131034113;
        public static final int qk_game_view_loading = 2131034114;
        public static final int video_dialog = 2131034115;

        private layout() {
        }
    }

    public static final class raw {
        public static final int splash = 2131099648;

        private raw() {
        }
    }

    public static final class string {
        public static final int WEB_URL = 2131165184;
        public static final int WEB_URL_TWO = 2131165185;
        public static final int app_name = 2131165186;

        private string() {
        }
    }

    public static final class style {
        public static final int Splash = 2131230720;
        public static final int Splash2 = 2131230721;
        public static final int qk_game_style_loading = 2131230722;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131296256;

        private xml() {
        }
    }
}
