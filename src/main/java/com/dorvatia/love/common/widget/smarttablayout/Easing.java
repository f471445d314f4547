/*
 * Maps an integer id to one of two shared easing curves: id 0 gives accelerate/decelerate
 * interpolation and id 1 passes values through unchanged. Any other id throws
 * IllegalArgumentException. Callers feed a progress fraction to accelerate and decelerate.
 * getScale turns a fraction into a size factor, which the base class keeps at 1.
 */
package com.dorvatia.love.common.widget.smarttablayout;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class Easing {
    public static final Easing ACCELERATE_DECELERATE = new AccelerateDecelerateEasing();
    public static final Easing LINEAR = new LinearEasing();

    public static Easing fromId(int easingType) {
        switch (easingType) {
            case 0:
                return ACCELERATE_DECELERATE;
            case 1:
                return LINEAR;
            default:
                throw new IllegalArgumentException("Unknown id: " + easingType);
        }
    }

    public abstract float accelerate(float value);

    public abstract float decelerate(float value);

    public float getScale(float width) {
        return 1.0f;
    }

    public static class LinearEasing extends Easing {
        @Override
        public float accelerate(float value) {
            return value;
        }

        @Override
        public float decelerate(float value) {
            return value;
        }
    }

    public static class AccelerateDecelerateEasing extends Easing {
        private final Interpolator accelerateInterpolator;
        private final Interpolator decelerateInterpolator;

        public AccelerateDecelerateEasing() {
            // Both interpolators get a default intensity of 3.0.
            this(3.0f);
        }

        public AccelerateDecelerateEasing(float intensity) {
            this.accelerateInterpolator = new AccelerateInterpolator(intensity);
            this.decelerateInterpolator = new DecelerateInterpolator(intensity);
        }

        @Override
        public float accelerate(float value) {
            return this.accelerateInterpolator.getInterpolation(value);
        }

        @Override
        public float decelerate(float value) {
            return this.decelerateInterpolator.getInterpolation(value);
        }

        @Override
        public float getScale(float width) {
            // Both curves meet at the ends, so the scale is 1 at width 0 (1/(1-0+0)) and at width
            // 1 (1/(0+1)). In between, decelerate runs ahead of accelerate and the scale dips
            // below 1. With intensity 3, accelerate(0.5)=0.5^6≈0.0156 and decelerate(0.5)≈0.9844,
            // giving 1/1.96875≈0.51.
            return 1.0f / ((1.0f - accelerate(width)) + decelerate(width));
        }
    }
}
