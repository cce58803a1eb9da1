package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 0x7f09001e;
        public static final int action_divider = 0x7f090020;
        public static final int action_image = 0x7f090021;
        public static final int action_text = 0x7f090027;
        public static final int actions = 0x7f090028;
        public static final int async = 0x7f09003b;
        public static final int blocking = 0x7f090041;
        public static final int chronometer = 0x7f090064;
        public static final int forever = 0x7f0900d9;
        public static final int ghost_view = 0x7f0900df;
        public static final int icon = 0x7f0900ef;
        public static final int icon_group = 0x7f0900f0;
        public static final int info = 0x7f0900f6;
        public static final int italic = 0x7f090106;
        public static final int line1 = 0x7f090114;
        public static final int line3 = 0x7f090115;
        public static final int normal = 0x7f090162;
        public static final int notification_background = 0x7f090163;
        public static final int notification_main_column = 0x7f090164;
        public static final int notification_main_column_container = 0x7f090165;
        public static final int parent_matrix = 0x7f09017a;
        public static final int right_icon = 0x7f090199;
        public static final int right_side = 0x7f09019a;
        public static final int save_image_matrix = 0x7f0901a0;
        public static final int save_non_transition_alpha = 0x7f0901a1;
        public static final int save_scale_type = 0x7f0901a3;
        public static final int tag_transition_group = 0x7f0901f5;
        public static final int text = 0x7f0901f8;
        public static final int text2 = 0x7f0901fa;
        public static final int time = 0x7f090203;
        public static final int title = 0x7f09020c;
        public static final int transition_current_scene = 0x7f090217;
        public static final int transition_layout_save = 0x7f090218;
        public static final int transition_position = 0x7f090219;
        public static final int transition_scene_layoutid_cache = 0x7f09021a;
        public static final int transition_transform = 0x7f09021b;
    }
}
