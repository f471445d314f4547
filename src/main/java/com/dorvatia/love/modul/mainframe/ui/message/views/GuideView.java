/*
 * Guide card that shows a picture, a second image and a reason text. The two-argument constructor
 * takes these values from XML attributes. initView then inflates the layout and loads the picture
 * through Glide with center crop and rounded corners. It also gives the reason text a filled,
 * rounded background.
 */
package com.dorvatia.love.modul.mainframe.ui.message.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.AppStyleables;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;

public class GuideView extends FrameLayout {
    private ImageView guideImage;
    private ImageView resultImage;
    private TextView reasonText;

    private Drawable guideDrawable;
    private Drawable resultDrawable;
    private String reason;
    /**
     * Field initializers run before either constructor body, so this radius and the Glide
     * transform already exist when initView uses them.
     */
    int cornerRadius = 10;
    private final RoundedCorners roundCornerTransform = new RoundedCorners(10);

    public GuideView(Context context) {
        // Without attributes all three values stay null, so the reason text is empty and neither
        // image is set.
        super(context);
        initView();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleables.Styleable.fa_GuideView);
        try {
            // Attributes are read by index from the styleable array, and the array is recycled
            // even if a read throws.
            reason = ta.getString(2);
            guideDrawable = ta.getDrawable(1);
            resultDrawable = ta.getDrawable(0);
        } finally {
            ta.recycle();
        }
        // Runs after the attributes are read because initView uses all three values.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fa_avatar_guide_item_layout, this);
        guideImage = (ImageView) findViewById(R.id.img_guide);
        resultImage = (ImageView) findViewById(R.id.img_right_wrong);
        reasonText = (TextView) findViewById(R.id.tv_guide_reason);
        reasonText.setText(TextUtils.isEmpty(reason) ? "" : reason);
        if (guideDrawable != null) {
            // Center crop runs before rounding, so the corners are cut from the already cropped
            // image.
            Glide.with(getContext()).load(guideDrawable).apply(new RequestOptions().transforms(new CenterCrop(), roundCornerTransform)).into(guideImage);
        }
        if (resultDrawable != null) {
            resultImage.setImageDrawable(resultDrawable);
        }
        // only the bottom corners are rounded
        float[] roundCorner = new float[]{0F, 0F, 0F, 0F, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundCorner, null, null));
        shapeDrawable.getPaint().setColor(AppResources.getColor(R.color.fa_black_25));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        reasonText.setBackground(shapeDrawable);
    }
}
