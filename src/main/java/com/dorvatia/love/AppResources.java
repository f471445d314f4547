package com.dorvatia.love;

/**
 * The attribute arrays of the app's own views (R.styleable), each in the order that its view
 * reads the attributes by index.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class EmotionPanelStyleable {

        /** 0 background, 1 pressed background, 2 corner radius, 3 stroke colour, 4 stroke width,
         *  5 text colour, 6 pressed text colour. */
        public static final int[] fa_FxCornerTextView = R.styleable.fa_FxCornerTextView;

        /** 0 the largest layout height. */
        public static final int[] CpScrollView = R.styleable.CpScrollView;

        /** 0 panel colour, 1 item colour, 2 indicator fill, 3 indicator page colour, 4 enabled. */
        public static final int[] fa_FXEmotionPanel = R.styleable.fa_FXEmotionPanel;

        /** 0 bottom-right, 1 bottom-left, 2 all corners, 3 top-left, 4 top-right radius. */
        public static final int[] fa_RoundRelativeLayout = R.styleable.fa_RoundRelativeLayout;

        private EmotionPanelStyleable() {
        }
    }
}
