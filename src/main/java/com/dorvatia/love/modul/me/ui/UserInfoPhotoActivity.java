/*
 * Full-screen photo viewer. The caller passes a start index as "POSITION" and an ArrayList of
 * PicEntity as "PICS", which are copied into a list shared with PhotoPagerAdapter. Once the views
 * exist, showError refreshes the pager, wraps the index into range, jumps to it and shows an "n of
 * total" counter, or shows a toast and hides the counter when there are no photos. Page changes
 * keep the position field and the counter in step and allow sliding only while the first photo
 * shows. Tapping a photo or the back button closes the screen.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.ContainerLayout;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.user.entity.PicEntity;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPhotoActivity extends BaseUIActivity {

    private ViewPager viewPager;

    private int position;
    /**
     * Final and shared by reference with PhotoPagerAdapter, so it is filled in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private final List<PicEntity> pics = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private TextView selectText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTint(false);
        super.onCreate(savedInstanceState);
        ContainerLayout container = new ContainerLayout(asActivity());
        container.attachActivity(asActivity());
        container.setFitsSystemWindows(true);

        setContentView(R.layout.cp_user_info_photo_activity);

        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("POSITION", 0);
            // Any other extra type, or no extra at all, leaves pics empty, which showError reports
            // with a toast.
            if (intent.getSerializableExtra("PICS") instanceof ArrayList) {
                pics.addAll((ArrayList) intent.getSerializableExtra("PICS"));
            }
        }
        // Sliding is allowed only when starting on the first photo, the same rule onPageSelected
        // applies later.
        if (position == 0)
            setSlidingEnabled(true);
        else
            setSlidingEnabled(false);
        // initViews must come first: showError uses viewPager, pagerAdapter and selectText, which
        // stay null until it runs.
        initViews();
        showError();
    }

    private void showError() {
        if (pics.size() > 0) {
            pagerAdapter.notifyDataSetChanged();
            // Wraps an out-of-range start index: with 5 photos, POSITION 7 becomes 2, and the
            // counter then shows 3 of 5.
            position = position % pics.size();
            viewPager.setCurrentItem(position);
            if (pics.size() > 0) {
                selectText.setText(getString(R.string.cp_photo_gallery_select, position + 1, pics.size()));
                selectText.setVisibility(View.VISIBLE);
            } else {
                selectText.setVisibility(View.GONE);
            }
        } else {
            // Empty list: the pager is left with no pages, a toast says the photo list is empty,
            // and the counter is hidden.
            pics.clear();
            pagerAdapter.notifyDataSetChanged();
            ToastUtils.showShort(asActivity(), "照片列表为空");
            selectText.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.cp_main_me_photo_viewpager);
        View titleLayout = findViewById(R.id.cp_photo_gallery_title);
        ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
        // Moves the title below the status bar; if the params carry no margins, the title is left
        // as it is.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = SystemUtils.getStatusBarHeightFallback(this);
        }
        selectText = (TextView) findViewById(R.id.cp_photo_select_tv);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Here position is the listener's parameter, which hides the field; the field is
                // set from it on the next line.
                if (position >= 0) {
                    selectText.setText(getString(R.string.cp_photo_gallery_select, position + 1, pics.size()));
                }
                UserInfoPhotoActivity.this.position = position;
                if (UserInfoPhotoActivity.this.position == 0)
                    setSlidingEnabled(true);
                else
                    setSlidingEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Built over the same pics list the intent extras were copied into.
        pagerAdapter = new PhotoPagerAdapter(this, pics);
        viewPager.setAdapter(pagerAdapter);
        findViewWithClick(R.id.photo_gallery_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        private final Context context;
        /**
         * The same list object as the activity's pics, so getCount follows later changes once
         * notifyDataSetChanged is called.
         */
        private final List<PicEntity> pics;

        public PhotoPagerAdapter(Context context, List<PicEntity> pics) {
            this.context = context;
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics == null ? 0 : pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a RelativeLayout wrapping a full-size ImageView. The wrapper is what
            // gets added to the container and returned as the page key.
            RelativeLayout rl = new RelativeLayout(UserInfoPhotoActivity.this);
            final ImageView iv = new ImageView(UserInfoPhotoActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide shows the same background drawable while loading and when the load fails.
            Glide
                    .with(UserInfoPhotoActivity.this)
                    .load(pics.get(position).getPicUrl())
                    .apply(new RequestOptions()
                        .placeholder(R.drawable.cp_user_info_pic_bg)
                        .error(R.drawable.cp_user_info_pic_bg))
                    .into(iv);
            rl.addView(iv);

            container.addView(rl);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any photo finishes the activity the adapter was given.
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
            return rl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the wrapper view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each
            // notifyDataSetChanged, so the shown images always match the current list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key returned by instantiateItem is the page view itself, so comparing by
            // identity is enough.
            return view == o;
        }
    }


}
