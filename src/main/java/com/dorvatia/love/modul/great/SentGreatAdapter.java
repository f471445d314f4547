/*
 * Adapter for sent greetings. Its empty bindExtraContent adds nothing to each row.
 */
package com.dorvatia.love.modul.great;

import android.content.Context;

import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.zaltatro.common.ui.recycler.ItemViewHolder;

public class SentGreatAdapter extends BaseGreatAdapter {

  public SentGreatAdapter(Context context) {
    super(context);
  }

  /**
   * Empty, so sent rows get none of the chat-button styling that received rows get.
   */
  @Override protected void bindExtraContent(ItemViewHolder holder, GreatListItemBean itemBean,
      int position) {
  }
}
