package com.lanvavik.watchfaces.common.wearable;

public final class R {
    /**
     * Integer view IDs for the config toggle layout. The values must match the packaged resource
     * table, so edit them only together with it.
     */
    public static final class id {
        public static final int config_toggle_checbox = 2131361876;
        public static final int config_toggle_textview_name = 2131361877;
        public static final int config_toggle_textview_state = 2131361878;
        public static final int config_toggle_viewgroup_labels = 2131361879;
    }
}
