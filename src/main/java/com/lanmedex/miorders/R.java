package com.lanmedex.miorders;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f04000f;
        public static int ic_launcher_foreground = 0x7f040010;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f06001b;
        public static int ic_launcher_background = 0x7f06001c;
        public static int ic_launcher_foreground = 0x7f06001d;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0c0001;
        public static int gcm_defaultSenderId = 0x7f0c0047;
        public static int google_api_key = 0x7f0c0048;
        public static int google_app_id = 0x7f0c0049;
        public static int google_crash_reporting_api_key = 0x7f0c004a;
        public static int google_storage_bucket = 0x7f0c004b;
        public static int project_id = 0x7f0c0053;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MiOrders = 0x7f0d0008;

        private style() {
        }
    }
}
