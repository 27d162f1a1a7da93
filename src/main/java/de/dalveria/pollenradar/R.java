package de.dalveria.pollenradar;

public final class R {
    private R() {}
    public static final class bool {
        private bool() {}
        public static int isTablet = 2131034114;
    }
    public static final class color {
        private color() {}
        public static int background = 2131099677;
        public static int bg_color = 2131099682;
        public static int bg_color_dark = 2131099683;
        public static int bg_color_light = 2131099684;
        public static int fg_color = 2131099720;
        public static int fg_color_dark = 2131099721;
        public static int fg_color_light = 2131099722;
    }
    public static final class drawable {
        private drawable() {}
        public static int hl1 = 2131230832;
        public static int hl2 = 2131230833;
        public static int icon = 2131230840;
        public static int photo = 2131230854;
        public static int prsnl = 2131230855;
        public static int dalveria_logo = 2131230856;
        public static int splash_bg = 2131230857;
        public static int splash_fg = 2131230858;
        public static int splash_layout = 2131230859;
        public static int splash_ovl = 2131230860;
        public static int wg_background = 2131230864;
        public static int wg_circle = 2131230865;
        public static int wg_circle_green = 2131230866;
        public static int wg_circle_orange = 2131230867;
        public static int wg_circle_red = 2131230868;
        public static int wg_circle_yellow = 2131230869;
    }
    public static final class id {
        private id() {}
        public static int app_btn = 2131296320;
        public static int avgIntensity = 2131296323;
        public static int con = 2131296342;
        public static int date_2 = 2131296348;
        public static int date_3 = 2131296349;
        public static int date_4 = 2131296350;
        public static int date_5 = 2131296351;
        public static int date_6 = 2131296352;
        public static int date_7 = 2131296353;
        public static int day_2 = 2131296354;
        public static int day_3 = 2131296355;
        public static int day_4 = 2131296356;
        public static int day_5 = 2131296357;
        public static int day_6 = 2131296358;
        public static int day_7 = 2131296359;
        public static int desc_con = 2131296362;
        public static int info_con = 2131296387;
        public static int int_2 = 2131296388;
        public static int int_3 = 2131296389;
        public static int int_4 = 2131296390;
        public static int int_5 = 2131296391;
        public static int int_6 = 2131296392;
        public static int int_7 = 2131296393;
        public static int location_lbl = 2131296401;
        public static int noPollen = 2131296406;
        public static int no_data = 2131296407;
        public static int preview_con = 2131296416;
        public static int preview_header = 2131296417;
        public static int rain_lbl = 2131296421;
        public static int temp_con = 2131296470;
        public static int temp_detail_lbl = 2131296471;
        public static int temp_lbl = 2131296472;
        public static int wind_lbl = 2131296495;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131492892;
        public static int activity_splash = 2131492893;
        public static int widget = 2131492912;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131623964;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarLaunch = 2131689479;
        public static int SplashTheme = 2131689670;
    }
    public static final class xml {
        private xml() {}
        public static int config = 2131820544;
        public static int file_paths = 2131820545;
        public static int network_security_config = 2131820547;
        public static int widget_info = 2131820548;
    }
}
