/*
 * Binds system chat rows. Normal rows get the system avatar and a left-aligned bubble, and their
 * message text is URL-decoded, parsed as HTML and rewritten so each link becomes a LinkSpans click
 * handler. Time separator rows go to bindTimeItem, and other layouts are not bound here.
 */
package com.dorvatia.love.modul.chat.sys;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.bean.TimeSeparatorItem;
import com.zaltatro.common.ui.recycler.ItemViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SystemMessageAdapter extends ChatMessageAdapter {
    private final String TAG = "SystemMessageAdapter";

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable BaseChatItem object, int position, int layoutId) {
        // Chooses binding by layout id; rows with any other layout get no binding from this
        // method.
        if (layoutId == R.layout.view_chat_item_normal) {
            bindNormalItem(holder, object);
        } else if (layoutId == R.layout.view_time_seperetor_item) {
            // The cast assumes time separator layouts only ever carry TimeSeparatorItem objects.
            TimeSeparatorItem item = (TimeSeparatorItem) object;
            bindTimeItem(holder, item, position);
        }
    }

    private void bindNormalItem(ItemViewHolder holder, BaseChatItem object) {
        // Returns before touching any view when the item carries no content.
        BaseIMContent content = object.getBaseContent();
        if (content == null) return;
        ImageView avatar = (ImageView) holder.findView(R.id.chat_item_avatar);
        avatar.setImageResource(R.drawable.icon_msg_list_sysmsg);
        RelativeLayout bubble = (RelativeLayout) holder.findView(R.id.rl_msg_item);
        TextView message = (TextView) holder.findView(R.id.chat_item_msg);
        View username = holder.findView(R.id.chat_item_username);
        username.setVisibility(View.GONE);
        // Fresh params are built on every bind and replace the existing ones. The avatar is pinned
        // left and centered, and the bubble wraps its text to the right of the avatar, offset by
        // LEFT_MARGIN.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(AVATAR_SIZE, AVATAR_SIZE);
        bubble.setBackground(AppResources.getDrawable(R.drawable.bg_others_msg));
        avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        params.leftMargin = LEFT_MARGIN;
        bubble.setLayoutParams(params);
        avatar.setLayoutParams(avatarParams);
        // 512: system message item type
        if (object.getMsgType() == 512) {
            // Content is percent-decoded as UTF-8 before HTML parsing, so %3Cb%3Ehi%3C%2Fb%3E
            // becomes <b>hi</b>; a plus sign also becomes a space.
            String messageContent = content.getContent();
            try {
                Spanned htmlContent = Html.fromHtml(URLDecoder.decode(messageContent, "UTF-8"));
                message.setText(htmlContent);
                // Must run after setText, because it rewrites the spans of the text already on the
                // view.
                linkifyText(message);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void linkifyText(TextView message) {
        if (message == null) return;
        // Without LinkMovementMethod, the TextView would not pass touches to ClickableSpan.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = message.getText();
        if (text instanceof Spannable) {
            Spannable spannable = ((Spannable) text);
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // clearSpans removes every span from the copy, HTML styling included, so only the
                // link replacements added below remain.
                builder.clearSpans();
                for (URLSpan urlSpan : urlSpans) {
                    ClickableSpan clickableSpan = LinkSpans.createLinkSpan(urlSpan);
                    if (clickableSpan != null) {
                        // Positions are read from the original spannable because the builder's
                        // spans have been cleared.
                        int spanStart = spannable.getSpanStart(urlSpan);
                        int spanEnd = spannable.getSpanEnd(urlSpan);
                        builder.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                message.setText(builder);
            }
        }
    }

    /**
     * Listener used by LinkSpans.createCallbackSpan; args receives the topic id given there and
     * may be null.
     */
    public interface OnLinkClickListener {
        void onLinkClick(View v, @Nullable String args);
    }
}
