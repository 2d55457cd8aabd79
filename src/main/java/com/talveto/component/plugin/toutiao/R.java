package com.talveto.component.plugin.toutiao;

public final class R {
    private R() {}

    public static final class string {
        /**
         * app_name
         */
        public static final int app_name = 0x7f0b0027;

        private string() {}

    }
}
