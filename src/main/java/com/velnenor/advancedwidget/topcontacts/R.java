package com.velnenor.advancedwidget.topcontacts;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int empty_list=0x7f060002;
        public static final int loading=0x7f060001;
    }
    public static final class drawable {
        public static final int default_contact=0x7f020000;
        public static final int default_image_bg=0x7f020001;
        public static final int empty_profile=0x7f020002;
        public static final int empty_state_image=0x7f020003;
        public static final int focus_highlight=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int plate=0x7f020006;
        public static final int preview=0x7f020007;
        public static final int profile_effect=0x7f020008;
    }
    public static final class dimen {
        public static final int default_cellsize=0x7f050005;
        /** Size of the name label of the contact
         */
        public static final int name_label_text_size=0x7f050000;
        public static final int text_medium=0x7f050001;
        public static final int widget_margin=0x7f050002;
        public static final int widgetfillx=0x7f050004;
        public static final int padding=0x7f050003;
    }
    public static final class color {
        public static final int label_colorBackground=0x7f040001;
        public static final int label_colorText=0x7f040000;
    }
    public static final class bool {
        public static final int is_small=0x7f030000;
    }
    public static final class attr {
    }
}
