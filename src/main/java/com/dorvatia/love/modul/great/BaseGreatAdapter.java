package com.dorvatia.love.modul.great;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.badgesys.view.RedDotView;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.mainframe.ui.message.views.GroupSexTagView;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

import java.util.Date;

/**
 * Shared row binding for both lists. Subclasses add their own controls in bindExtraContent, which
 * runs last.
 */
public abstract class BaseGreatAdapter extends SimpleRecyclerAdapter<GreatListItemBean> {

  private final RoundedCorners cornerTransform;

  public BaseGreatAdapter(Context context) {
    super(context);
    // Built once from 25 dp in pixels and reused on every bind.
    cornerTransform = new RoundedCorners(DensityUtil.dip2px(25));
  }

  @Override
  protected void bindData(@NonNull ItemViewHolder holder, @Nullable GreatListItemBean itemBean,
      int position, int type) {
    // A null row leaves the holder untouched.
    if (itemBean == null)
      return;

    IMMessage baseContent = itemBean.getBaseContent();

    String iconUrl = itemBean.getUserLogo();
    String titleTxt = itemBean.getNickName();
    String msgContent = MessageUtils.getDisplayText(baseContent);
    Date timestamp = null;
    if (baseContent != null){
      // Timestamp is taken as seconds, e.g. 1,700,000,000 gives 1,700,000,000,000 ms. The L suffix
      // keeps the product in long.
      timestamp= new Date(baseContent.getTimestamp() * 1000L);
    }

    ImageView avatarImg = (ImageView) holder.findView(R.id.great_list_item_avatar);
    Glide.with(avatarImg.getContext())
        .load(iconUrl)
        .apply(new RequestOptions()
            .placeholder(DefaultAvatarRes.getDefaultAvatarBySex(itemBean.getSex()))
            .transforms(new CenterCrop(), cornerTransform))
        .into(avatarImg);

    TextView titleTv = (TextView) holder.findView(R.id.great_list_item_title);
    titleTv.setText(titleTxt);

    //未读消息数
    RedDotView unreadTv = (RedDotView) holder.findView(R.id.great_list_item_unread);
    long unReadMsgCount = itemBean.getUnreadCount();
    // Hidden unless positive, so a recycled row never keeps an old count.
    if(unReadMsgCount > 0){
      unreadTv.setVisibility(View.VISIBLE);
      unreadTv.setText(String.valueOf(unReadMsgCount));
    }else {
      unreadTv.setVisibility(View.GONE);
    }

    //消息主体
    StringBuilder msgSB = new StringBuilder();

    //时间
    if (timestamp != null) {
      String dateStr = DateFormatUtils.formatChatTime(timestamp);
      msgSB.append(dateStr);
      msgSB.append(" ");
      msgSB.append(msgContent);
    }

    //所在位置,没有则不显示
    TextView locationTv = (TextView) holder.findView(R.id.great_list_item_location);
    String location = itemBean.getLocation();
    if(TextUtils.isEmpty(location)){
      locationTv.setVisibility(View.GONE);
    }else {
      locationTv.setVisibility(View.VISIBLE);
      locationTv.setText(itemBean.getLocation());
    }

    TextView lastMsgTv = (TextView) holder.findView(R.id.great_list_item_last_msg);
    // lastMsgTv is left untouched when baseContent is null. Type 512 shows msgSB, or "" when
    // empty. 513 and 514 show extra, unchanged if extra is null. Any other type gets the fallback
    // text.
    if(baseContent != null){
      switch (baseContent.getMsgType()) {
        case 512:
          if(!TextUtils.isEmpty(msgSB)){
            FaceManager.setTextWithEmoji(lastMsgTv, msgSB.toString());
          }else {
            FaceManager.setTextWithEmoji(lastMsgTv, "");
          }
          break;
        case 513:
        case 514:
          if (baseContent.getExtra() != null) {
            lastMsgTv.setText(baseContent.getExtra().toString());
          }
          break;
        default:
          // not supported message type
          lastMsgTv.setText(AppResources.getString(R.string.im_msg_no_type));
      }
    }

    //性别标签
    GroupSexTagView sexTagView = (GroupSexTagView) holder.findView(R.id.great_list_item_sex_tag);
    int sex = itemBean.getSex();
    // Only 2 and 1 set a tag, and any other value leaves the tag as it was.
    if(sex == 2){
      sexTagView.asFemale();
    }else if(sex == 1){
      sexTagView.asMale();
    }
    sexTagView.setMemberCount(String.valueOf(itemBean.getAge()));

    bindExtraContent(holder, itemBean, position);
  }

  protected abstract void bindExtraContent(ItemViewHolder holder, GreatListItemBean itemBean,
      int position);

  /**
   * Out-of-range positions are ignored. Sets read state 1 and rebinds only that row.
   */
  public void markItemRead(int position) {
    if(position < 0 || position >= items.size() )
      return;
    items.get(position).setReadState(1);
    notifyItemChanged(position);
  }
}
