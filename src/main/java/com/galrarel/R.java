package com.galrarel;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06004b;
        public static final int activity_vertical_margin=0x7f06004c;
    }
    public static final class drawable {
        public static final int indecator_bg=0x7f07006f;
    }
    public static final class string {
        public static final int action_settings=0x7f0c001d;
        public static final int app_name=0x7f0c001e;
        public static final int hello_world=0x7f0c0040;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0007;
        public static final int AppTheme=0x7f0d0008;
    }
}
