/*
 * Feeds a Gallery with recommended-user cards and makes it appear endless: with two or more items
 * it reports 100000 positions and maps each one back to a list index by modulo. getView inflates
 * and sizes a card, then binds avatar, name, area, age with sex styling, a live or online badge,
 * and either a greet or a chat button. A greet tap posts a like request; success marks the item as
 * praised, refreshes, and opens a chat or a fast-login flow. Child view references are held in
 * adapter fields that are assigned when a card is inflated and then used for binding. The context
 * must be an Activity, because both chat paths cast it.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseListAdapter;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;

/**
 * The items list comes from BaseListAdapter; this class reads it but never replaces it.
 */
public class RecommendCardAdapter extends BaseListAdapter<HomePageListInfo.HomePageListEntity> {

    private Context context;
    /**
     * Holds a real list index, since getView compares it with getRealPosition, not with the raw
     * Gallery position.
     */
    private int selectedPosition = 0;
    /**
     * Card width in pixels, which is 83% of the screen width; when it is 0, getView falls back to
     * 295dp.
     */
    private int galleryWidth = 0;

    /**
     * Refreshes every card, but the new selection changes a card's height only when that card is
     * inflated again, because layout params are set only on inflation.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public RecommendCardAdapter(Context context) {
        this.context = context;
        // Integer math truncates the result; for example, 1080 * 83 = 89640, and 89640 / 100 gives
        // 896 pixels.
        galleryWidth = SystemUtils.getScreenWidth(this.context)*83/100;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Layout params and child lookups happen only for a newly inflated view; a recycled
        // convertView keeps the size it was given when it was created.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cp_main_home_recommend_list_item, parent, false);
            // With at most one item there is no scrolling, so the card fills the Gallery width at
            // 100dp tall. Otherwise the selected card is 100dp tall and the others are 80dp tall.
            if (items != null && items.size() <= 1 ) {
                view.setLayoutParams(new Gallery.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(view.getContext(), 100f)));
            }else if (selectedPosition == getRealPosition(position)) {
                view.setLayoutParams(new Gallery.LayoutParams(galleryWidth > 0? galleryWidth:SystemUtils.dpToPx(view.getContext(), 295f), SystemUtils.dpToPx(view.getContext(), 100f)));
            } else {
                view.setLayoutParams(new Gallery.LayoutParams(galleryWidth > 0? galleryWidth:SystemUtils.dpToPx(view.getContext(), 295f), SystemUtils.dpToPx(view.getContext(), 80f)));
            }
            userLogoView = (ImageView) view.findViewById(R.id.user_logo);
            nicknameView = (TextView) view.findViewById(R.id.nickname_tv);
            ageView = (TextView) view.findViewById(R.id.age_tv);
            areaNameView = (TextView) view.findViewById(R.id.area_name_tv);
            sloganView = (TextView) view.findViewById(R.id.slogan_tv);
            chatButton = view.findViewById(R.id.chat_btn);
            greetButton = view.findViewById(R.id.greet_btn);
            datingLayout = (LinearLayout) view.findViewById(R.id.cp_dating_layout);
            datingView = view.findViewById(R.id.dating_tv);
            datingAnimView = (ImageView) view.findViewById(R.id.cp_dating_anim);
            onlineView = (TextView) view.findViewById(R.id.online_tv);
            ageAreaLayout = view.findViewById(R.id.age_area_rl);
            tipsView = (TextView)view.findViewById(R.id.tips_text);
        }
        // When there are no items, getRealItem returns null, and the view is returned without any
        // data bound to it.
        final HomePageListInfo.HomePageListEntity item = getRealItem(position);
        if (item != null) {
            view.setTag(item);
            // An empty logo URL shows the sex-based default avatar directly; otherwise that same
            // default serves as the placeholder while the image loads.
            if (TextUtils.isEmpty(item.userLogo)) {
                userLogoView.setImageResource(DefaultAvatarRes.getDefaultAvatarBySex(item.sex));
            } else {
                AppHelper.getLoginListener().displayImageSimple(item.userLogo, userLogoView, DefaultAvatarRes.getDefaultAvatarBySex(item.sex));
            }

            if(!TextUtils.isEmpty(item.nickName)) {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(item.nickName);
            } else {
                nicknameView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(item.location)) {
                areaNameView.setVisibility(View.VISIBLE);
                areaNameView.setText(item.location);
            } else {
                areaNameView.setVisibility(View.GONE);
            }

            areaNameView.setText(item.location);

            // Only sex 1 and sex 2 restyle the age label; any other value keeps whatever
            // background and icon the reused view already has.
            if(item.age>0){
                ageView.setVisibility(View.VISIBLE);
                ageView.setText(item.age+"");
                if(item.sex ==1){
                    ageView.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
                    Drawable drawable= context.getResources().getDrawable(R.drawable.cp_pub_label_img_male);
                    // setCompoundDrawables draws with the bounds it is given, so the bounds must
                    // be set to the intrinsic size first or the icon would not show.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ageView.setCompoundDrawables(drawable,null,null,null);
                }else if(item.sex ==2){
                    ageView.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
                    Drawable drawable= context.getResources().getDrawable(R.drawable.cp_pub_label_img_female);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ageView.setCompoundDrawables(drawable,null,null,null);
                }
            }else{
                ageView.setVisibility(View.GONE);
            }


            // The age/area row is hidden only when both values are missing, that is, an empty
            // location and an age of 0 or less.
            if(TextUtils.isEmpty(item.location) && item.age <=0){
                ageAreaLayout.setVisibility(View.GONE);
            }else{
                ageAreaLayout.setVisibility(View.VISIBLE);
            }

            sloganView.setText(item.slogan);

            // Live status takes precedence over online status and always hides the online label.
            if (item.isLivingStatus()) {
                datingLayout.setVisibility(View.VISIBLE);
                onlineView.setVisibility(View.GONE);
                // Any failure while loading or casting the animation is swallowed, so the rest of
                // the card still binds.
                try {
                    final AnimationDrawable drawable = (AnimationDrawable) AppResources.getResources().getDrawable(R.drawable.cp_common_blind_date_anim);
                    if (drawable != null && datingAnimView != null) {
                        datingAnimView.setBackground(drawable);
                        drawable.start();
                    }
                } catch (Exception e) {
                }
            } else if (item.onlineStatus > 0) {
                datingLayout.setVisibility(View.GONE);

                // Positive values other than 1 or 2 hide the dating layout but leave the online
                // label in its previous state.
                if (item.onlineStatus == 1) {
                    onlineView.setText("在线");
                    onlineView.setVisibility(View.VISIBLE);
                    onlineView.setBackground(AppResources.getResources().getDrawable(R.drawable.bg_online_coner_8dp));
                } else if (item.onlineStatus == 2) {
                    onlineView.setVisibility(View.VISIBLE);
                    onlineView.setText("刚刚在线");
                    onlineView.setBackground(AppResources.getResources().getDrawable(R.drawable.bg_just_online_coner_8dp));
                }
            } else {
                datingLayout.setVisibility(View.GONE);
                onlineView.setVisibility(View.GONE);
            }

            // A card shows either the greet button or the chat button, chosen by the item's praise
            // state.
            if (!item.hasPraise()) {
                greetButton.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.GONE);
                greetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!AppHelper.checkLoginState()){
                            return;
                        }

                        if (item.kugouId == UserSession.getAccountId()) {
                            ToastUtils.showShort("不能给自己打招呼哦");
                        } else {
                            sendGreeting(item);
                        }
                        // This is reported on every logged-in tap, including a self-greeting, with
                        // a 1-based real index; for example, position 4 with 3 items gives real
                        // index 1 and reports "2".
                        EventReporter.reportEvent("qb_homepage_top_sayhello_click", String.valueOf(getRealPosition(position) + 1));
                    }
                });
            } else {
                greetButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.VISIBLE);
            }

            // This listener is attached even while the chat button is hidden, so it is ready as
            // soon as a rebind shows the button.
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppHelper.checkLoginState()){
                        return;
                    }
                    if (item != null) {
                        if (item.kugouId == UserSession.getAccountId()) {
                            ToastUtils.showShort("不能跟自己聊天哦");
                        } else {
                            // Users who are not male are sent to the fast-login flow with code 5
                            // instead of the chat screen.
                            if (!UserSession.isMale()) {
                                AppHelper.startFastLogin(context, 5);
                            } else {
                                ActivityNavigator.openC2CChat((Activity) context, item.nickName, item.kugouId+ "", item.kugouId+ "", item.sex);
                            }
                        }
                    }
                }
            });

            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showShort("可通过给女用户浇水帮她获得");
                }
            });
        }
        return view;
    }

    //获取真实位置
    public int getRealPosition(int position) {
        if (items.size() == 0) {
            return 0;
        }

        return position % items.size();
    }

    //获取对应位置对象
    public HomePageListInfo.HomePageListEntity getRealItem(int position) {
        // With an empty list the mapped index is 0, which fails the size check, so null is
        // returned.
        if (items != null && getRealPosition(position) < items.size()) {
            return items.get(getRealPosition(position));
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Zero or one item gives the true count, so a single card does not repeat; more items give
        // 100000 so the ends are never reached in practice.
        if (items.size() <= 1){
            return items.size();
        }else {
            return 100000;//设置为较大值，使用户看不到边界 模拟无限
        }
    }

    /**
     * These fields hold the views of the most recently inflated card, and getView binds through
     * them.
     */
    ImageView userLogoView;
    TextView nicknameView;
    TextView ageView;
    TextView areaNameView;
    TextView sloganView;
    View chatButton;
    View greetButton;
    View datingView;
    ImageView datingAnimView;
    TextView onlineView;
    View ageAreaLayout;
    TextView tipsView;
    LinearLayout datingLayout;


    /**
     * Sends a POST to the like endpoint with the target account id and a source of 2. Each outcome
     * shows feedback and calls notifyDataSetChanged so the cards rebind.
     */
    private void sendGreeting(final HomePageListInfo.HomePageListEntity item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("relateKugouId", item.kugouId);

        params.put("source", 2);
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.LIKE_ADD.getUrl()).usePost().setParams(params).execute(new ResponseCallbacks.BaseCallback() {
            @Override
            public void onSuccess(String data) {
                // Marks the item locally and refreshes before navigating, so the card can switch
                // to chat when it is rebound.
                item.praiseStatus = 1;
                notifyDataSetChanged();
                if (!UserSession.isMale()) {
                    AppHelper.startFastLogin(context, 5);
                } else {
                    ActivityNavigator.openC2CChat((Activity) context, item.nickName, item.kugouId+"", item.kugouId+"", item.sex);
                }
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                ToastUtils.showShort(TextUtils.isEmpty(msg) ? AppResources.getString(R.string.text_greet_error) : msg);
                // Error code 603 shows its message and is then handled exactly like a success; msg
                // is passed to onSuccess, which does not use its argument.
                if(errorCode==603){
                    onSuccess(msg);
                }else
                {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNetworkError() {
                // A network error uses only the default greeting error text, because there is no
                // server message to show.
                ToastUtils.showShort(AppResources.getString(R.string.text_greet_error));
                notifyDataSetChanged();
            }
        });
    }
}
