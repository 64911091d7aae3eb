package us.talravik.core;

public final class R {
    public static final class string {
        public static final int app_name = 2131230829;
    }

    public static final class dimen {
        public static final int default_10dp = 2131427446;
        public static final int default_12dp = 2131427447;
        public static final int default_14dp = 2131427448;
        public static final int default_24dp = 2131427449;
        public static final int default_2dp = 2131427450;
        public static final int default_32dp = 2131427451;
        public static final int default_4dp = 2131427452;
        public static final int default_6dp = 2131427453;
        public static final int default_8dp = 2131427454;
    }

    public static final class color {
        public static final int colorAccent = 2131623962;
        public static final int colorPrimary = 2131623963;
        public static final int colorPrimaryDark = 2131623964;
    }
}
