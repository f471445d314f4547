/*
 * Pages through a list of PhotoEntity objects in a ViewPager, one full-screen image per page.
 * instantiateItem inflates each page, loads its image from the entity's URI as a local file, and
 * hides the page's loading layout once the load completes. destroyItem removes the page again.
 * Because getItemPosition answers POSITION_NONE for every page, each setPhotos call makes the
 * pager rebuild its pages.
 */
package com.dorvatia.love.modul.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<PhotoEntity> photos;

    private Context context;

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    public PhotoPagerAdapter(Context activity) {
        this.context = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.fx_photo_fullscreen_fragment, container, false);
        ImageView photoView = (ImageView) view.findViewById(R.id.fa_image_2);
        final View loadingLayout = view.findViewById(R.id.fa_common_loading_layout);

        // Only completion hides the loading layout, since no other load callback is overridden
        // here.
        AppHelper.getLoginListener().displayImageWithListener("file://" + getItem(position).getUri(), photoView, 0, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingLayout.setVisibility(View.GONE);
            }
        });

        container.addView(view);
        // The inflated view is itself the page key, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setPhotos(List<PhotoEntity> data) {
        // Keeps the caller's list rather than a copy, so later edits to it show only after another
        // notify.
        this.photos = data;
        notifyDataSetChanged();
    }

    public PhotoEntity getItem(int position) {
        // The position must be within the list when photos is set.
        return photos == null ? null : photos.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
