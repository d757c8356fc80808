package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled;
        public static int fastScrollHorizontalThumbDrawable;
        public static int fastScrollHorizontalTrackDrawable;
        public static int fastScrollVerticalThumbDrawable;
        public static int fastScrollVerticalTrackDrawable;
        public static int layoutManager;
        public static int recyclerViewStyle;
        public static int reverseLayout;
        public static int spanCount;
        public static int stackFromEnd;

        private attr() {
        }

        static {
            attr.layoutManager = 2130969185;
            attr.spanCount = 2130969547;
            attr.reverseLayout = 2130969475;
            attr.stackFromEnd = 2130969553;
            attr.fastScrollEnabled = 2130969029;
            attr.fastScrollHorizontalThumbDrawable = 2130969030;
            attr.fastScrollHorizontalTrackDrawable = 2130969031;
            attr.fastScrollVerticalThumbDrawable = 2130969032;
            attr.fastScrollVerticalTrackDrawable = 2130969033;
            attr.recyclerViewStyle = 2130969464;
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness;
        public static int fastscroll_margin;
        public static int fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity;

        private dimen() {
        }

        static {
            dimen.fastscroll_default_thickness = 2131165363;
            dimen.fastscroll_margin = 2131165364;
            dimen.fastscroll_minimum_range = 2131165365;
            dimen.item_touch_helper_max_drag_scroll_per_frame = 2131165373;
            dimen.item_touch_helper_swipe_escape_max_velocity = 2131165374;
            dimen.item_touch_helper_swipe_escape_velocity = 2131165375;
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation;

        private id() {
        }

        static {
            id.item_touch_helper_previous_elevation = 2131362061;
        }
    }

    public static final class styleable {
        public static int[] RecyclerView;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }

        static {
            styleable.RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969185, 2130969475, 2130969547, 2130969553};
        }
    }
}
