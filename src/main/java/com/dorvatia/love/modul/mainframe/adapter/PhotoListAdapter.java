package com.dorvatia.love.modul.mainframe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<PicEntity> photos;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public PhotoListAdapter(Context context, List<PicEntity> photos) {
        this.context = context;
        this.photos = photos;
    }

    public PhotoViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cp_main_me_photolist_layout, viewGroup, false);
        return new PhotoViewHolder(view);
    }

    public void bindHolder(PhotoViewHolder viewHolder, int position) {
        // A null list, holder or entry skips binding, so the holder keeps whatever it showed
        // before.
        if (photos != null && viewHolder != null) {
            PicEntity pic = photos.get(position);
            if (pic != null) {
                viewHolder.bind(pic, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private View maskView;
        private View verifyingView;
        /**
         * These fields record the last bound photo and position. The click handler uses its own
         * captured copies instead.
         */
        private PicEntity photo;
        private int position;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.cp_main_me_photo);
            maskView = itemView.findViewById(R.id.cp_main_me_photo_mask);
            verifyingView = itemView.findViewById(R.id.cp_main_me_photo_verifing);
        }

        public void bind(final PicEntity pic, final int position) {
            // The two overlay views are always shown or hidden together.
            if (pic.isVerifed()) {
                maskView.setVisibility(View.GONE);
                verifyingView.setVisibility(View.GONE);
            } else {
                maskView.setVisibility(View.VISIBLE);
                verifyingView.setVisibility(View.VISIBLE);
            }
            this.photo = pic;
            this.position = position;
            // The old listener is cleared first, so a recycled holder for a local or empty-URL
            // photo does not keep a tap handler from an earlier item.
            photoImage.setOnClickListener(null);
            if (!TextUtils.isEmpty(pic.getPicUrl())) {
                // Only URLs starting with "http" count as remote and get a tap handler. Anything
                // else is treated as a local file path.
                if (pic.getPicUrl().startsWith("http")) {
                    AppHelper.getLoginListener().displayImage(pic.getPicUrl(), photoImage, R.drawable.cp_default_icon);

                    photoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pic.isVerifed()) {
                                // 只计算已审核图片中的序号
                                int tPos = position;
                                // For each unverified entry from index 0 through this one, the
                                // index is reduced by one. For example, with [verified,
                                // unverified, verified] and position 2, tPos goes from 2 to 1, so
                                // the gallery opens at 1.
                                for (int i = 0; i <= position && i < photos.size(); i++) {
                                    PicEntity p = photos.get(i);
                                    if (p != null && !p.isVerifed()) {
                                        tPos--;
                                    }
                                }
                                // The index passed to the gallery is never below 0.
                                ActivityNavigator.openPhotoGallery(context, tPos >= 0 ? tPos : 0);
                            }
                        }
                    });
                } else {
                    AppHelper.getLoginListener().displayImage("file://" + pic.getPicUrl(), photoImage, 0);
                }
            } else {
                // An empty or null URL shows the default icon and leaves no tap handler.
                photoImage.setImageResource(R.drawable.cp_default_icon);
            }
        }
    }
}
