package com.ralvavan.adjustanalyticslibrary;

public final class R {

    public static final class bool {
        public static final int adjust_analytics_prod_environment=0x7f050006;
    }

    public static final class string {
        public static final int adjust_analytics_default_app_token=0x7f11003a;
        public static final int app_name=0x7f11015e;
    }

    public static final class array {
        public static final int analytics_dispatcher_classes=0x7f030001;
    }
}
