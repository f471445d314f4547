/*
 * Renders one emoji grid cell using the view-holder pattern, reusing convertView and its tagged
 * holder when one is given. A cell with an empty name and a non-zero resId, which is the delete
 * cell, shows that drawable. Other cells show FaceManager's bitmap for the name when one exists;
 * otherwise the image is left as it was, which on a recycled view is the previous cell's image.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseListAdapter;
import com.dorvatia.love.im.face.FaceManager;

import java.util.List;

public class EmotionGridAdapter extends BaseListAdapter<EmotionEntity> {
    private LayoutInflater inflater;

    public EmotionGridAdapter(Context context, List<EmotionEntity> data) {
        super(data);
        this.inflater = null;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmotionViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new EmotionViewHolder();
            view = this.inflater.inflate(R.layout.fa_emoticon_item, null);
            holder.emojiImage = (ImageView) view.findViewById(R.id.fa_liveroom_emoticon_img);
            view.setTag(holder);
        } else {
            holder = (EmotionViewHolder) convertView.getTag();
            view = convertView;
        }
        EmotionEntity entity = (EmotionEntity) getItem(position);
        boolean hasDrawable = TextUtils.isEmpty(entity.name) && entity.resId != 0;
        if (hasDrawable) {
            holder.emojiImage.setImageResource(entity.resId);
        } else if (FaceManager.hasBitmap(entity.name)) {
            holder.emojiImage.setImageBitmap(FaceManager.getBitmap(entity.name));
        }
        return view;
    }

    /**
     * Caches the ImageView lookup on the row's tag so recycled rows skip findViewById.
     */
    private class EmotionViewHolder {
        ImageView emojiImage;

        private EmotionViewHolder() {
        }
    }
}
