/*
 * Shows song search hint strings in a RecyclerView, one row per string, with the current keyword
 * highlighted inside each row. The presenter sets the keyword first and then passes the hint list
 * through setData, which copies the list and redraws every row. Binding builds the row text and
 * adds a click that hands the row's hint string to the registered OnHintClickListener. Changing
 * the keyword on its own redraws nothing; the new keyword only shows on the next bind.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search.hint;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.songfriend.search.SearchHighlightHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHintAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The adapter owns this copy of the hints. It is never null, because setData clears and
     * refills it instead of replacing it.
     */
    private List<String> hints = new ArrayList<>();
    private OnHintClickListener listener;
    private String keyword;

    public SearchHintAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnHintClickListener(OnHintClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fa_song_friend_search_hint_layout, parent, false);
        return new HintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HintViewHolder)) {
            return;
        }

        final HintViewHolder hintholder = (HintViewHolder) holder;
        final String hint = hints.get(position);
        hintholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHintClick(hint);
                }
            }
        });
        hintholder.bind(hint);
    }

    @Override
    public int getItemCount() {
        if (hints == null) {
            return 0;
        }

        return hints.isEmpty() ? 0 : hints.size();
    }

    /**
     * Passing null or an empty list empties the adapter, which is how the presenter clears the
     * hints. In both cases every row is redrawn.
     */
    public void setData(List<String> hints) {
        this.hints.clear();

        if (hints != null && hints.size() > 0) {
            this.hints.addAll(hints);
        }

        notifyDataSetChanged();
    }

    /**
     * The keyword is only stored here. bindText reads it, so it applies to rows bound after the
     * next refresh, such as the one setData triggers.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private class HintViewHolder extends RecyclerView.ViewHolder {
        TextView hintText;

        public HintViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(R.id.cp_search_hint_txt);
        }

        private void bind(String hint) {
            if (TextUtils.isEmpty(hint)) {
                bindText("", "", "", hintText);
                return;
            }
            bindText("", "", hint, hintText);
        }
    }

    /**
     * Joins the prefix, the text with any keyword highlight, and the suffix into one spannable. An
     * empty prefix or suffix is skipped. If the highlight helper returns null, the text part is
     * left out.
     */
    private void bindText(String prefix, String suffix, String text, TextView textView) {
        if (textView == null) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(prefix)) {
            builder.append(prefix);
        }

        SpannableString ss = new SpannableString(text);
        // Highlighting runs only when both the keyword and the text are non-empty. Otherwise the
        // plain text is used as it is.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(text)) {
            ss = SearchHighlightHelper.highlightKeyword(keyword, text, textView);
        }
        if (ss != null) {
            builder.append(ss);
        }

        if (!TextUtils.isEmpty(suffix)) {
            builder.append(suffix);
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(builder);
    }

    public interface OnHintClickListener {

        void onHintClick(String hint);

    }

}
