/*
 * Shows date rooms as a RecyclerView grid of cards built from a list of DateListEntity.
 * onCreateViewHolder sizes each card so that two fit side by side. onBindViewHolder hands the
 * entity at the given position to DateViewHolder.bind. bind fills the card's images and texts. Its
 * waiting/dating/other status comes from guestType, and its matchmaker prefix comes from ownerSex.
 * It also attaches a click handler that forwards the entity to the optional OnDateClickListener.
 * The list is held by reference, so a caller that edits it must notify the adapter itself.
 */
package com.dorvatia.love.modul.mainframe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.mainframe.entity.DateListEntity;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class DateListAdapter extends RecyclerView.Adapter {

    /**
     * This list is held by reference, not copied. getItemCount and bindHolder read it live and
     * treat null as empty.
     */
    private final List<DateListEntity> items;
    private LayoutInflater inflater;
    private OnDateClickListener clickListener;
    private  Context context;
    /**
     * These values are compared against entity.guestType. Any other value falls into the third
     * status branch.
     */
    private static int STATUS_WAITING =2;
    private static int STATUS_DATING =3;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever produces DateViewHolder.
        bindHolder((DateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public DateListAdapter(Context context, List<DateListEntity> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    public DateViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.cp_main_date_list_item_layout, viewGroup, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // The screen width minus 15dp margins on both sides and a 10dp gap is split in two.
            // For example, at 1080px and 3px per dp: (1080 - 90 - 30) / 2 = 480px wide, and the
            // height is then 480 + 144 = 624px.
            params.width = (SystemUtils.getScreenWidth(context) - SystemUtils.dpToPx(context,15) * 2 - SystemUtils.dpToPx(context,10)) / 2;
            params.height = params.width + SystemUtils.dpToPx(context,48);
        }
        return new DateViewHolder(view);
    }

    public void bindHolder(DateViewHolder viewHolder, int position) {
        // A null list or a null entity leaves the holder as it was, so a recycled holder keeps its
        // old content.
        if (items != null) {
            DateListEntity entity = items.get(position);
            if (entity != null) {
                ((DateViewHolder)viewHolder).bind(entity);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.clickListener = listener;
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView logoImage;
        private TextView statusText;
        private TextView nicknameText;
        private TextView waitingText;
        private TextView ageText;
        private TextView areaText;
        private View ageAddressLine;
        private TextView matchmakerNickname;
        private TextView matchmakerTitle;
        private View maskView;
        private LinearLayout songTipsLayout;
        private TextView songTipsText;
        private LinearLayout bottomLayout;
        private ImageView datingAnim;
        private LinearLayout rightTopLayout;
        private TextView roomFlagText;

        public DateViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.cp_date_item_cover);
            logoImage = (ImageView) itemView.findViewById(R.id.cp_matchmake_logo);
            statusText = (TextView) itemView.findViewById(R.id.cp_dating_status_tv);
            nicknameText = (TextView) itemView.findViewById(R.id.cp_nickname_tv);
            waitingText = (TextView) itemView.findViewById(R.id.cp_wait_data_tv);
            ageText = (TextView) itemView.findViewById(R.id.cp_age_tv);
            areaText = (TextView) itemView.findViewById(R.id.cp_area_tv);
            ageAddressLine = itemView.findViewById(R.id.cp_age_address_line);
            matchmakerNickname = (TextView) itemView.findViewById(R.id.cp_matchmaker_nickname);
            matchmakerTitle = (TextView) itemView.findViewById(R.id.cp_matchmaker_title);
            maskView = itemView.findViewById(R.id.date_item_mask);
            songTipsLayout=(LinearLayout) itemView.findViewById(R.id.cp_sing_song_tips_layout);
            songTipsText=(TextView) itemView.findViewById(R.id.cp_sing_song_tips_text);
            bottomLayout=(LinearLayout) itemView.findViewById(R.id.cp_date_bottom_layout);
            datingAnim=(ImageView) itemView.findViewById(R.id.cp_dating_anim);
            rightTopLayout=(LinearLayout) itemView.findViewById(R.id.cp_date_righttop_layout);
            roomFlagText=(TextView) itemView.findViewById(R.id.cp_dating_room_flag_text);
        }

        public void bind(final DateListEntity entity) {
            // The owner avatar's fallback image depends on the owner's sex.
            AppHelper.getLoginListener().displayImage(entity.ownerUserLogo, logoImage, DefaultAvatarRes.getDefaultAvatarBySex(entity.ownerSex));
            // With no guest logo, a sofa placeholder is shown and the mask stays hidden.
            if (TextUtils.isEmpty(entity.guestUserLogo)) {
                coverImage.setImageResource(R.drawable.cp_pub_img_sofa);
                maskView.setVisibility(View.GONE);
            } else {
                // The mask is hidden first and shown only once the guest image loads. A recycled
                // card therefore never shows a mask over a missing image.
                maskView.setVisibility(View.GONE);
                AppHelper.getLoginListener().displayImageWithListener(entity.guestUserLogo, coverImage,
                        DefaultAvatarRes.getDefaultAvatar(), new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                maskView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, String errorInfo) {
                                maskView.setVisibility(View.GONE);
                            }
                        });
            }

            // Every branch sets the visibility of the status views, so recycled cards do not keep
            // another status's layout.
            if (entity.guestType == STATUS_WAITING) {
                datingAnim.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setText("等待中");
                waitingText.setVisibility(View.GONE);
            } else if (entity.guestType == STATUS_DATING){ // 相亲中
                datingAnim.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setText("相亲中");
                // A new AnimationDrawable is fetched on every bind, used as the background, and
                // started.
                AnimationDrawable animationDrawable=(AnimationDrawable)AppResources.getResources().getDrawable(R.drawable.cp_common_blind_date_height_anim);
                if(animationDrawable!=null&&datingAnim!=null){
                    datingAnim.setBackground(animationDrawable);
                    animationDrawable.start();
                }
                waitingText.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                datingAnim.setVisibility(View.GONE);
                waitingText.setVisibility(View.VISIBLE);
            }

            String guestNickName;
            // Nicknames longer than 4 characters are cut, for example "ABCDEFG" becomes "ABCD...".
            // Null or short names pass through unchanged.
            if (!TextUtils.isEmpty(entity.guestNickName) && entity.guestNickName.length() > 4) {
                guestNickName = entity.guestNickName.substring(0, 4) + "...";
            } else {
                guestNickName = entity.guestNickName;
            }
            nicknameText.setText(guestNickName);

            // An age of zero or below is shown as blank text instead of "0岁".
            if(entity.guestAge > 0) {
                ageText.setText(entity.guestAge + "岁");
            } else {
                ageText.setText("");
            }

            areaText.setText(entity.guestLocation);
            // The separator line is shown only when a location exists to follow it.
            ageAddressLine.setVisibility(TextUtils.isEmpty(entity.guestLocation) ? View.GONE : View.VISIBLE);

            String titlePrefix = "";
            // ownerSex 1 and 2 choose between the two matchmaker title prefixes. Any other value
            // gives no prefix.
            if (entity.ownerSex == 1) {
                titlePrefix = "月老·";
            } else if (entity.ownerSex == 2) {
                titlePrefix = "红娘·";
            }
            String ownerNickName;
            // The same cut as for the guest name, but the limit is 6 characters here.
            if (!TextUtils.isEmpty(entity.ownerNickName) && entity.ownerNickName.length() > 6) {
                ownerNickName = entity.ownerNickName.substring(0, 6) + "...";
            } else {
                ownerNickName = entity.ownerNickName;
            }
            matchmakerNickname.setText(titlePrefix + ownerNickName);
            matchmakerTitle.setText(entity.title);
            // This sets visibility in both branches so that a recycled card does not keep an old
            // song tip.
            if(!TextUtils.isEmpty(entity.guestSongName)){
                songTipsLayout.setVisibility(View.VISIBLE);
                songTipsText.setText("在唱《"+entity.guestSongName+"》");
            }else {
                songTipsLayout.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind and captures this entity, so a recycled view
            // reports the date it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onDateClicked(entity);
                    }
                }
            });

            // When the current user's type is 2, the card always shows the plain label, whatever
            // isFreeMic says.
            if(UserSession.getUserType() == 2){
                roomFlagText.setText("视频");
            } else if(entity.isFreeMic == 1){
                roomFlagText.setText("免费·视频");
            } else {
                roomFlagText.setText("视频");
            }
        }
    }

    /**
     * The adapter calls this with the tapped card's DateListEntity.
     */
    public interface OnDateClickListener {
        void onDateClicked(DateListEntity date);
    }
}
