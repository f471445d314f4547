/*
 * Shows the current user's verified photos in a full-screen pager, with a position counter and a
 * delete action. onCreate reads the POSITION extra, builds the pager over picList, then showError
 * fills picList from the session user, sorts it and jumps to the wrapped index, or closes if the
 * user has no photos. Deleting asks for confirmation, sends the photo's file name to the
 * USER_INFO_PIC endpoint, and on a reply of 0 removes the photo from picList and from the session
 * user's list, then closes half a second after the last photo is gone. Swipe-back is enabled only
 * while the first page is showing.
 */
package com.dorvatia.love.modul.me.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.task.DelayedTaskRunner;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.ContainerLayout;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.adapter.RecyclingPagerAdapter;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.dorvatia.love.modul.user.event.LoginUserInfoEvent;
import com.dorvatia.love.modul.utils.DialogHelper;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 照片浏览界面
 */
public class PhotoGalleryActivity extends BaseUIActivity implements View.OnClickListener {
    // view
    private ViewPager viewPager;
    /**
     * A PicPagerAdapter that holds this same picList object, so any change to picList followed by
     * notifyDataSetChanged updates the pages.
     */
    private PagerAdapter pagerAdapter;
    private TextView selectText; // 照片编号
    private TextView deleteText;
    private View backView;

    // data
    private int currentIndex; //当前位置
    private final List<PicEntity> picList = new ArrayList<>();
    private boolean deleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTint(false);
        super.onCreate(savedInstanceState);
        ContainerLayout content = new ContainerLayout(asActivity());
        content.attachActivity(asActivity());
        content.setFitsSystemWindows(true);
        setContentView(R.layout.cp_main_me_photo_gallery_activity_layout);
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = getIntent().getIntExtra("POSITION", 0);
        }

        // Swipe-back is enabled only on the first page; on later pages horizontal swipes are left
        // to the pager.
        if (currentIndex == 0) {
            setSlidingEnabled(true);
        } else {
            setSlidingEnabled(false);
        }

        // initViews must run first, because showError calls notifyDataSetChanged and
        // setCurrentItem on the adapter and pager it creates.
        initViews();
        showError();
    }

    /**
     * Rebuilds picList from the session user's photos, keeping only verified ones, and sorts them
     * in PicEntity's natural order.
     */
    private void showError() {
        UserInfo user = UserSession.getCurrentUser();
        List<PicEntity> pics = null;
        if (user != null && user.getPicsEntity() != null && user.getPicsEntity().size() > 0) {

            picList.clear();
            pics = user.getPicsEntity();

            for (PicEntity pic : pics) {
                if (pic.isVerifed()) {
                    picList.add(pic);
                }
            }
            Collections.sort(picList);

            pagerAdapter.notifyDataSetChanged();
            // Wraps the requested index with modulo: POSITION 7 with 5 verified photos opens index
            // 2, which the counter shows as 3. When no photo is verified the list is empty, the
            // index is left as it is and both labels are hidden.
            currentIndex = picList.size() == 0 ? currentIndex : currentIndex % picList.size();
            viewPager.setCurrentItem(currentIndex);


            if (picList.size() > 0) {
                selectText.setText(getString(R.string.cp_photo_gallery_select, currentIndex + 1, picList.size()));
                selectText.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.VISIBLE);
            } else {
                selectText.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
            }
        } else {
            // With no user, or a user with no photos at all, the screen shows a toast and closes
            // at once.
            picList.clear();
            pagerAdapter.notifyDataSetChanged();
            ToastUtils.showShort(asActivity(), "没有图片了");
            selectText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            finish();
        }

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.cp_main_me_photo_viewpager);
        View titleView = findViewById(R.id.cp_photo_gallery_title);
        // Pushes the title bar down by the status bar height, but only when its layout params
        // support margins.
        final ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int statusBarHeight = SystemUtils.getStatusBarHeightFallback(this);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = statusBarHeight;
        }

        selectText = (TextView) findViewById(R.id.cp_photo_select_tv);
        deleteText = (TextView) findViewById(R.id.cp_photo_delete_tv);
        deleteText.setOnClickListener(this);
        backView = findViewById(R.id.photo_gallery_back);
        backView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position >= 0) {
                    // The counter is 1-based, so page 0 of 4 photos reads as 1 of 4.
                    selectText.setText(getString(R.string.cp_photo_gallery_select, position + 1, picList.size()));
                }

                currentIndex = position;

                // Same rule as in onCreate: swipe-back follows whether the first page is showing.
                if (currentIndex == 0) {
                    setSlidingEnabled(true);
                } else {
                    setSlidingEnabled(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pagerAdapter = new PicPagerAdapter(this, picList);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cp_photo_delete_tv:

                // The photo to delete is read from the pager's current item when the positive
                // button is pressed, not from currentIndex.
                DialogUtils.showDialog(asActivity(), "", getResources().getString(R.string.delete_photo_tips), "删除", "取消", true, true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        if (viewPager != null) {
                            PhotoGalleryActivity.this.deletePic(viewPager.getCurrentItem());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                    }
                });

                break;

            case R.id.photo_gallery_back:
                finish();
                break;

        }
    }

    /**
     * Ignores out-of-range positions and null entries. The request sends the photo's file name as
     * the hash parameter. A reply of 0 means success; any other value shows a network-error toast
     * and leaves the list unchanged.
     */
    private void deletePic(final int position) {
        if (position >= picList.size() || position < 0) {
            return;
        }
        final PicEntity pic = picList.get(position);

        if (pic == null) {
            return;
        }
        deleting = true;
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.USER_INFO_PIC.getUrl()).prepare().addParam("hash", pic.getFileName()).execute(new ResponseCallbacks.ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (data == 0) {
                    // 操作成功
                    ToastUtils.showShort(asActivity(), "删除成功");


                    // The position is checked again against the list as it stands when the reply
                    // arrives.
                    if(position < picList.size()){
                        PicEntity removed = picList.remove(position);
                        pagerAdapter.notifyDataSetChanged();

                        UserInfo info = UserSession.getCurrentUser();
                        if (info != null) {
                            List<PicEntity> picsEntity = info.getPicsEntity();
                            if (picsEntity != null) {
                                for (Iterator<PicEntity> it = picsEntity.iterator(); it.hasNext(); ) {
                                    PicEntity entry = it.next();
                                    // Matches by reference, not by equals, so only the PicEntity
                                    // object that showError copied from this session list is
                                    // removed from it.
                                    if (entry != null && entry == removed) {
                                        it.remove();
                                        break;
                                    }
                                }
                            }
                        }

                        // The index moves only when a page before the current one is removed. For
                        // example, while index 3 is showing, deleting index 1 moves currentIndex
                        // to 2, so the same photo stays on screen.
                        if (picList.size() > 0 && currentIndex > position) {
                            currentIndex--;
                            viewPager.setCurrentItem(currentIndex);
                        }

                        if (picList.size() > 0) {
                            selectText.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.VISIBLE);
                            selectText.setText(getString(R.string.cp_photo_gallery_select, currentIndex + 1, picList.size()));
                        } else {
                            selectText.setVisibility(View.GONE);
                            deleteText.setVisibility(View.GONE);
                            ToastUtils.showShort(asActivity(), "没有图片了");
                            // Closes 500 ms later instead of immediately, after the labels are
                            // hidden and the toast is shown.
                            DelayedTaskRunner.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }
                    }
                } else {
                    // 操作失败
                    ToastUtils.showShort(asActivity(), "网络异常");
                }
            }

            @Override
            public void onFail(Integer error, String msg) {
                ToastUtils.showShort(asActivity(), "网络异常，删除失败");
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort(asActivity(), "网络异常，删除失败");
            }
        });
    }


    /**
     * Reads the activity's picList directly, so getCount returns its current size and callers must
     * call notifyDataSetChanged after changing it.
     */
    public class PicPagerAdapter extends RecyclingPagerAdapter {

        private final List<PicEntity> pics;
        private final Context context;

        public PicPagerAdapter(Context context, List<PicEntity> pics) {
            this.context = context;
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics == null ? 0 : pics.size();
        }

        @Override
        public View createView(ViewGroup viewGroup, final int i) {
            RelativeLayout relativeLayout = new RelativeLayout(PhotoGalleryActivity.this);
            ImageView imageView = new ImageView(PhotoGalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PhotoGalleryActivity.this).load(pics.get(i).getPicUrl()).apply(new RequestOptions()
                    .placeholder(R.drawable.cp_user_info_pic_bg).error(R.drawable.cp_user_info_pic_bg)).into(imageView);

            relativeLayout.addView(imageView);

            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            return relativeLayout;
        }
    }


    @Override
    public void onEventMainThread(LoginUserInfoEvent event) {
        // Returns at once until the created flag is set.
        if (!created)
            return;
        int type = event.type;
    }

}
