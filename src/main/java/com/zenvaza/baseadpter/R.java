package com.zenvaza.baseadpter;

public final class R {
    private R() { }

    public static final class style {
        public static final int CustomDialog = 0x7f0b00a1;
        public static final int CustomProgressDialog = 0x7f0b00a2;

        private style() { }
    }

    public static final class string {
        public static final int app_name = 0x7f0a006f;
        public static final int please_wait = 0x7f0a014b;

        private string() { }
    }

    public static final class layout {
        public static final int customtoastdialog = 0x7f090036;
        public static final int view_toast = 0x7f090064;

        private layout() { }
    }

    public static final class id {
        public static final int circle_progressbar = 0x7f070081;
        public static final int toast_tv = 0x7f0702a4;

        private id() { }
    }

    public static final class drawable {
        public static final int custom_toast_dialog_bg = 0x7f06007a;
        public static final int toast_bg = 0x7f060123;

        private drawable() { }
    }
}
