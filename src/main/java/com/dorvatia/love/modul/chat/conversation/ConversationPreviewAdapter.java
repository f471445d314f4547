/*
 * Binds conversation preview items into list rows and finds rows by id. bindData fills one row
 * from one item. updateList swaps the whole list through setItems, while removeByUserId edits the
 * inherited items list directly and reports a single removal. Every lookup goes through
 * indexOfUser, a linear scan comparing ids with TextUtils.equals, so a null id matches an item
 * whose id is null.
 */
package com.dorvatia.love.modul.chat.conversation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.chat.conversation.bean.ConversationPreItem;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;

import java.util.Date;
import java.util.List;

/**
 * 消息页的会话列表：头像、标题、最后一条消息、时间和未读数
 */
public class ConversationPreviewAdapter extends SimpleRecyclerAdapter<ConversationPreItem> {

    public ConversationPreviewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable ConversationPreItem item, int position, int layoutId) {
        if (item == null) {
            return;
        }
        ImageView avatar = holder.findView(R.id.conversation_item_avatar);
        Glide.with(avatar.getContext()).load(item.getIconUrl())
                .apply(RequestOptions.placeholderOf(DefaultAvatarRes.getDefaultAvatarBySex(item.getSortWeight())))
                .into(avatar);

        TextView title = holder.findView(R.id.conversation_item_title);
        title.setText(item.getTitle());

        IMMessage last = item.getLastMessage();
        TextView lastMsg = holder.findView(R.id.conversation_item_last_msg);
        // An item with no last message gets empty text, so a recycled row never keeps the previous
        // item's message.
        FaceManager.setTextWithEmoji(lastMsg, last == null ? "" : MessageUtils.getDisplayText(last));

        TextView time = holder.findView(R.id.conversation_item_time);
        // The time is stored in seconds, so it is multiplied by 1000 for Date; for example, 60
        // becomes 60000 ms. Zero or below means no time, and the text is cleared so a recycled row
        // shows none.
        time.setText(item.getLastMessageTime() > 0
                ? DateFormatUtils.formatChatTime(new Date(item.getLastMessageTime() * 1000L)) : "");

        TextView unread = holder.findView(R.id.conversation_item_unread);
        // Both branches set the visibility, because a recycled row may arrive with the badge
        // already shown.
        if (item.getUnreadCount() > 0) {
            unread.setVisibility(View.VISIBLE);
            unread.setText(String.valueOf(item.getUnreadCount()));
        } else {
            unread.setVisibility(View.GONE);
        }
    }

    /**
     * 用新的会话列表替换当前列表
     */
    public void updateList(List<ConversationPreItem> list) {
        setItems(list);
    }

    /**
     * 置顶项（收到的/发出的心动、访客）在列表中的位置，没有时为 -1
     */
    public int findPositionInTop(String id) {
        return indexOfUser(id);
    }

    /**
     * 移除 id 为给定值的会话（如删除了的会话）
     */
    public void removeByUserId(String id) {
        int index = indexOfUser(id);
        if (index >= 0) {
            // The list is changed first and then that one index is reported, which keeps the
            // adapter's data and the list's view of it in step; an id that is not found (index -1)
            // changes nothing.
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * id 为给定值的会话的位置，没有时为 -1
     */
    public int indexOfUser(String id) {
        // The first match wins, so with duplicate ids the later items are never found or removed
        // by id.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(id, items.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }
}
