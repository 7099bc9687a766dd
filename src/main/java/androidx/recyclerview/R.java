package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130837514;
        public static final int fastScrollHorizontalThumbDrawable = 2130837515;
        public static final int fastScrollHorizontalTrackDrawable = 2130837516;
        public static final int fastScrollVerticalThumbDrawable = 2130837517;
        public static final int fastScrollVerticalTrackDrawable = 2130837518;
        public static final int layoutManager = 2130837537;
        public static final int recyclerViewStyle = 2130837557;
        public static final int reverseLayout = 2130837558;
        public static final int spanCount = 2130837564;
        public static final int stackFromEnd = 2130837565;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2130968583;
        public static final int fastscroll_margin = 2130968584;
        public static final int fastscroll_minimum_range = 2130968585;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2130968586;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2130968587;
        public static final int item_touch_helper_swipe_escape_velocity = 2130968588;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131099785;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        static {
            int[] attrs = new int[12];
            attrs[0] = 16842948;
            attrs[1] = 16842987;
            attrs[2] = 16842993;
            attrs[3] = 2130837514;
            attrs[4] = 2130837515;
            attrs[5] = 2130837516;
            attrs[6] = 2130837517;
            attrs[7] = 2130837518;
            attrs[8] = 2130837537;
            attrs[9] = 2130837558;
            attrs[10] = 2130837564;
            attrs[11] = 2130837565;
            RecyclerView = attrs;
        }

        private styleable() {
        }
    }
}
