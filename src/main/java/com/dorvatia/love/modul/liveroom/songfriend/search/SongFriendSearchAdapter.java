/*
 * Feeds the search results list: updateResults adds each loaded page to one item list, and
 * getItemViewType maps that list onto three row kinds: an empty-state row, song rows and a
 * trailing "no more" placeholder. The current keyword, set from outside through setKeyword, drives
 * both the empty-state text and the highlighting of song names and singers. Clicks on a song's
 * sing button or on the empty row are forwarded to the OnSongActionListener together with the
 * keyword.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.songfriend.DurationFormatter;
import com.dorvatia.love.modul.liveroom.songfriend.search.hint.EmptyHintViewHolder;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表的适配器
 *
 */
public class SongFriendSearchAdapter extends RecyclerView.Adapter {

    /**
     * 搜索结果集。
     */
    private List<SongFriendSearchEntity> items = new ArrayList<>();
    /**
     * Search keyword used for highlighting and passed along with song clicks; null or empty means
     * no highlighting.
     */
    private String keyword;
    private OnSongActionListener listener;

    public void setListener(OnSongActionListener listener) {
        this.listener = listener;
    }

    /**
     * Page 1 replaces the list and later pages append to it. When a page brings data and hasMore
     * is false, a placeholder with isNoMore set is appended after the data; an empty later page
     * appends only the placeholder. An empty page 1 leaves the list empty, so the empty-state row
     * appears. Example: page 1 with 50 songs and hasMore false gives 51 items, and the last one is
     * a placeholder.
     */
    public void updateResults(List<SongFriendSearchEntity> data, int page, boolean hasMore) {
        if (page == 1) {
            items.clear();
        }
        if (data != null && data.size() > 0) {
            items.addAll(data);
            if (!hasMore) {
                SongFriendSearchEntity entity = new SongFriendSearchEntity();
                entity.isNoMore = true;
                items.add(entity);
            }
        } else {
            if (page > 1) {
                SongFriendSearchEntity entity = new SongFriendSearchEntity();
                entity.isNoMore = true;
                items.add(entity);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types follow getItemViewType: 0 is the empty state, 1 a song, 2 the no-more
        // placeholder. Any other value gets a blank view, so a holder is still returned.
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.fa_search_empty_item, parent, false);
                holder = new EmptyViewHolder(itemView);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.fa_boss_team_search_item, parent, false);
                holder = new SongViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.fa_search_no_more_item, parent, false);
                holder = new EmptyHintViewHolder(itemView);
                break;
            default:
                holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only song and empty-state holders are bound; the no-more placeholder row is left as
        // inflated.
        if (holder instanceof SongViewHolder) {
            final SongFriendSearchEntity entity = items.get(position);
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            //绑定数据
            songViewHolder.bindSong(entity);
            // The listener is set again on every bind because recycled holders are reused for
            // other positions; the final entity captured here is the one reported on click.
            songViewHolder.singButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSongClick(entity, keyword);
                    }
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.showEmptyText(keyword);
            emptyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmptyItemClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the empty-state view can be shown;
        // getItemViewType gives that row type 0.
        return (items == null || items.isEmpty()) ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // Placeholder items, whose fields other than isNoMore are left unset, become type 2 rows;
        // every other item is a song row.
        return items.get(position).isNoMore ? 2 : 1;
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {

        ImageView albumImage;
        TextView nameView;
        TextView singerView;
        TextView timeView;
        TextView singButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.fa_song_album);
            nameView = (TextView) itemView.findViewById(R.id.fa_song_name);
            singerView = (TextView) itemView.findViewById(R.id.fa_song_singer);
            timeView = (TextView) itemView.findViewById(R.id.fa_song_time);
            singButton = (TextView) itemView.findViewById(R.id.fa_song_sing);
        }

        /**
         * 绑定歌曲对象到 View 上，关键词高亮。
         * 高亮规则：
         * 在字符串前和字符串后可添加其他文本。
         * 如果关键词为空，则为原值，不作高亮显示。
         * 如果关键词不为空，在字符串中高亮匹配到的关键词。
         *
         */
        private void bindSong(SongFriendSearchEntity entity) {
            if (entity == null) {
                return;
            }
            AppHelper.getImageLoader().displayImageSimple(entity.albumURL, albumImage, R.drawable.cp_ffeeec_bg);
            if (!TextUtils.isEmpty(entity.name)) {  // 主标题为“歌名”
                // 对主标题关键词进行高亮。
                bindHighlightedText("", "", entity.name, nameView);
            } else {
                nameView.setText("");
            }
            if (!TextUtils.isEmpty(entity.singer)) {  // 副标题为 “歌手”
                // 对副标题关键词进行高亮。
                bindHighlightedText("", "", entity.singer, singerView);
            } else {
                singerView.setText("");
            }
            timeView.setText(DurationFormatter.formatDuration(entity.timelength, false));
        }

        /**
         * 高亮字符串中的关键词。
         *
         * @param prefix  字符串的前缀。
         * @param suffix  字符串的后缀。
         * @param source  字符串内容本身。
         * @param textView 显示的内容。
         */
        private void bindHighlightedText(String prefix, String suffix, String source, TextView textView) {
            if (textView == null) {
                return;
            }
            // The text is built as prefix, highlighted source, then suffix, with empty parts
            // skipped; bindSong passes an empty prefix and suffix, so only the source appears.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(prefix)) {
                builder.append(prefix);
            }
            // 关键词高亮
            SpannableString keywordSpannable = new SpannableString(source);
            // The highlighter is called only with a non-empty source, since it throws on an empty
            // match word; without a keyword the plain text is used.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(source)) {
                keywordSpannable = SearchHighlightHelper.highlightKeyword(keyword, source, itemView);
            }
            if (keywordSpannable != null) {
                builder.append(keywordSpannable);
            }
            if (!TextUtils.isEmpty(suffix)) {
                builder.append(suffix);
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(builder);
        }
    }


    /**
     * Replaces the stored keyword with the argument. Rows already bound keep their old
     * highlighting until they are bound again, for example after updateResults calls
     * notifyDataSetChanged.
     */
    public void setKeyword(String keyword) {
        if (this.keyword != null) {
            this.keyword = this.keyword.trim();
        }
        this.keyword = keyword;
    }

    /**
     * 获取用户搜索关键词。
     *
     * @return 用户搜索关键词。
     */
    public String getKeyword() {
        return keyword;
    }


    /**
     * 已经加载的数据是否为空
     */
    public boolean isListEmpty() {
        // The no-more placeholder counts as an item, so a list holding only a placeholder is not
        // empty.
        return items == null || items.isEmpty();
    }

    /**
     * Callbacks for row clicks; onSongClick also receives the keyword in effect when the row was
     * clicked.
     */
    public interface OnSongActionListener {

        void onSongClick(SongFriendSearchEntity entity, String keyword);

        void onEmptyItemClick();
    }
}
