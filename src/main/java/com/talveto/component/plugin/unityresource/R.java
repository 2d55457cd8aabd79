package com.talveto.component.plugin.unityresource;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131427367;
        public static final int str_exit = 2131427406;

        private string() {
        }
    }
}
