package com.norrenia.comlib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int customer_progress_dialog = 0x7f020028;
        public static final int ic_launcher = 0x7f020057;
        public static final int loading_nor = 0x7f020081;
    }
    public static final class layout {
        public static final int main = 0x7f030049;
    }
    public static final class string {
        public static final int app_name = 0x7f0b0012;
    }
    public static final class style {
        public static final int customer_progress_dialog = 0x7f0c0012;
        public static final int theme_customer_progress_dialog = 0x7f0c0015;
    }
}
