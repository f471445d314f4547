package com.dorvatia.love;

/**
 * Attribute arrays (R.styleable) of the message page's views, in the order they are read.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class Styleable {

        /** 0 result image, 1 guide image, 2 reason text. */
        public static final int[] fa_GuideView = R.styleable.fa_GuideView;

        private Styleable() {
        }
    }
}
