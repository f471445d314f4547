/*
 * Styles the chat button on each received-greeting row. A sender who is a friend or a mutual like
 * gets an enabled "go chat" button with white text. Any other sender gets an orange-bordered
 * "reply a great" button.
 */
package com.dorvatia.love.modul.great;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.zaltatro.common.ui.recycler.ItemViewHolder;

public class ReceivedGreatAdapter extends BaseGreatAdapter {

  public ReceivedGreatAdapter(Context context) {
    super(context);
  }

  @Override protected void bindExtraContent(ItemViewHolder holder, GreatListItemBean itemBean,
      int position) {
    // Either flag counts as an existing relationship. ReceivedGreatListActivity.onChatButtonClick
    // uses the same test, so the label shown matches what a click does.
    boolean isFriend = itemBean.isFriend() || itemBean.isMutualLike();
    TextView sendBtn = (TextView) holder.findView(R.id.great_list_item_chat_btn);

    // The button is made visible in both branches, so no row is left with it hidden.
    sendBtn.setVisibility(View.VISIBLE);
    if (isFriend) {
      sendBtn.setBackgroundResource(R.drawable.bg_chat_edit_send_btn);
      sendBtn.setEnabled(true);
      sendBtn.setText(AppResources.getString(R.string.text_go_chat));
      sendBtn.setTextColor(Color.WHITE);
    } else {
      sendBtn.setBackgroundResource(R.drawable.bg_orange_circle_border);
      sendBtn.setText(AppResources.getString(R.string.text_reply_a_great));
      sendBtn.setTextColor(Color.parseColor("#FF5544"));
    }
  }
}
