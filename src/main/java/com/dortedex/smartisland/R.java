package com.dortedex.smartisland;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2130968580;

        private color() {}
    }

    public static final class drawable {
        public static int ic_bluetooth_device = 2131099650;
        public static int ic_launcher_background = 2131099657;
        public static int ic_launcher_foreground = 2131099658;
        public static int ic_stat_smart_island = 2131099659;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;

        private mipmap() {}
    }

    public static final class string {
        public static int accessibility_service_description = 2131427328;
        public static int accessibility_service_label = 2131427329;
        public static int app_description = 2131427333;
        public static int app_name = 2131427334;
        public static int btn_battery = 2131427335;
        public static int btn_call = 2131427336;
        public static int btn_clear_test = 2131427337;
        public static int btn_music = 2131427338;
        public static int btn_notify = 2131427339;
        public static int configure_features = 2131427349;
        public static int enable_smart_island = 2131427353;
        public static int grant_accessibility = 2131427354;
        public static int grant_overlay = 2131427355;
        public static int made_by = 2131427424;
        public static int overlay_ready = 2131427428;
        public static int quick_test_controls = 2131427429;
        public static int sec_about = 2131427432;
        public static int sec_about_desc = 2131427433;
        public static int sec_permissions = 2131427434;
        public static int sec_permissions_desc = 2131427435;
        public static int sec_positions = 2131427436;
        public static int sec_positions_desc = 2131427437;
        public static int sec_support = 2131427438;
        public static int sec_support_desc = 2131427439;
        public static int status_action_required = 2131427445;
        public static int status_active = 2131427446;
        public static int tab_features = 2131427450;
        public static int tab_position = 2131427451;
        public static int tab_studio = 2131427452;
        public static int tab_system = 2131427453;

        private string() {}
    }

    public static final class style {
        public static int Theme_SmartIsland = 2131492873;

        private style() {}
    }

    public static final class xml {
        public static int accessibility_service_config = 2131623936;
        public static int backup_rules = 2131623937;
        public static int data_extraction_rules = 2131623938;

        private xml() {}
    }
}
