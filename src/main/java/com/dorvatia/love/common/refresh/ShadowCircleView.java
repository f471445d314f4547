/*
 * An ImageView drawn on a filled circular ShapeDrawable with a drop shadow, using the color passed
 * in as the fill. From API 21 the shadow comes from view elevation. Below that, ShadowOval paints
 * it through a software layer and a shadow-layer paint. In that case the view is padded and its
 * measured size is enlarged by the shadow radius on each side. A color of 0 skips all of this,
 * leaving no background and a shadowRadius of 0, so measuring adds nothing.
 */
package com.dorvatia.love.common.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.animation.Animation;
import android.widget.ImageView;

class ShadowCircleView extends ImageView {

    int shadowRadius;
    private Animation.AnimationListener animationListener;

    ShadowCircleView(Context context, int shadowColor) {
        super(context);
        // a transparent color leaves the view without background and shadow
        if (shadowColor == 0) {
            return;
        }
        final float density = getContext().getResources().getDisplayMetrics().density;
        // The shadow falls 1.75 dp downward with no sideways shift; only the pre-21 path uses
        // these offsets.
        final int shadowYOffset = (int) (1.75f * density);
        final int shadowXOffset = (int) (0f * density);

        shadowRadius = (int) (3.5f * density);

        ShapeDrawable circle;
        if (isElevationSupported()) {
            circle = new ShapeDrawable(new OvalShape());
            // A 4 dp elevation lets the platform draw the shadow, so no padding or size change is
            // needed.
            ViewCompat.setElevation(this, 4 * density);
        } else {
            OvalShape oval = new ShadowOval(shadowRadius);
            circle = new ShapeDrawable(oval);
            // Shadow layers on shapes are not drawn by hardware acceleration on these API levels,
            // so the view renders in software.
            setLayerType(ViewCompat.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                    0x1E000000);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding);
        }
        circle.getPaint().setColor(shadowColor);
        ViewCompat.setBackground(this, circle);

    }

    private boolean isElevationSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isElevationSupported()) {
            // Adds the shadow radius on both sides, e.g. a 120 px exact spec at density 3 (radius
            // 10) measures 140 px.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
                    + shadowRadius * 2);
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors only the existing oval. Without a ShapeDrawable background the call does
        // nothing, and View's own background replacement is never invoked.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }


    private class ShadowOval extends OvalShape {

        private RadialGradient gradient;
        private Paint shadowPaint = new Paint();

        ShadowOval(int radius) {
            // Writes the enclosing view's shadowRadius, the same value the constructor already
            // set.
            shadowRadius = radius;
            // rect() is still empty at this point, so the first gradient is centered at 0;
            // onResize rebuilds it once the shape has a size.
            updateGradient((int) rect().width());
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            updateGradient((int) width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = ShadowCircleView.this.getWidth();
            final int viewHeight = ShadowCircleView.this.getHeight();

            // Sizes come from the view rather than the shape bounds. The shadow circle spans the
            // full half-width, and the fill is inset by shadowRadius so a shadow ring shows around
            // it.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2), shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - shadowRadius, paint);
        }

        private void updateGradient(int width) {
            final int radius = width / 2;
            // Rebuilt on every resize so the gradient stays centered on the current width; the
            // radial extent is shadowRadius.
            gradient = new RadialGradient(radius, radius, shadowRadius, new int[]{0x3D000000, 0}, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }
    }
}
