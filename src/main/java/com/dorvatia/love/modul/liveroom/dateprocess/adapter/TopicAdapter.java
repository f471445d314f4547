/*
 * Binds a list of topic entities into a RecyclerView, with one row layout shared by every row: a
 * value-only row when the adapter-wide view type is 0, and a value-plus-phase row for any other
 * type. The caller sets the type and the list; getItemViewType returns the same type for every
 * position, so onCreateViewHolder picks the layout from it and onBindViewHolder dispatches on the
 * holder's class. Neither setter calls a notify method, so the caller must refresh the adapter
 * after changing them.
 */
package com.dorvatia.love.modul.liveroom.dateprocess.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.TopicContextEntity;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One type for the whole list: 0 selects the user topic layout, and any other value selects
     * the match topic layout.
     */
    private int viewType;
    private List<TopicContextEntity> topics;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setTopics(List<TopicContextEntity> topics) {
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any nonzero type falls through to the match layout, negatives included.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cp_liveroom_user_topic_item_layout, parent, false);
            return new UserTopicViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cp_liveroom_match_topic_item_layout, parent, false);
            return new MatchTopicViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, decides how to bind, so both holder types read the
        // same entity at topics.get(position).
        if (holder instanceof UserTopicViewHolder) {
            ((UserTopicViewHolder) holder).bind(topics.get(position));
        } else if (holder instanceof MatchTopicViewHolder) {
            ((MatchTopicViewHolder) holder).bind(topics.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created or bound before setTopics gives it
        // data.
        return topics == null ? 0 : topics.size();
    }

    public static class UserTopicViewHolder extends RecyclerView.ViewHolder {

        private TextView valueView;

        public UserTopicViewHolder(View itemView) {
            super(itemView);
            valueView = (TextView) itemView.findViewById(R.id.cp_live_topic_value);
        }

        public void bind(TopicContextEntity topicEntity) {
            // A null entry returns early and leaves whatever text a recycled row last showed.
            if (topicEntity == null) {
                return;
            }
            // A null value clears the text, so a recycled row shows nothing from its previous topic.
            if (topicEntity.getValue() != null) {
                valueView.setText(topicEntity.getValue());
            } else {
                valueView.setText("");
            }
        }

    }

    public static class MatchTopicViewHolder extends RecyclerView.ViewHolder {

        private TextView valueView;
        private TextView phaseView;

        public MatchTopicViewHolder(View itemView) {
            super(itemView);
            valueView = (TextView) itemView.findViewById(R.id.cp_live_topic_value);
            phaseView = (TextView) itemView.findViewById(R.id.cp_live_topic_phase);
        }

        /**
         * Same as the user row's bind, but the phase text is also set, with null cleared to empty
         * so recycled rows drop their old phase.
         */
        public void bind(TopicContextEntity topicEntity) {
            if (topicEntity == null) {
                return;
            }
            if (topicEntity.getValue() != null) {
                valueView.setText(topicEntity.getValue());
            } else {
                valueView.setText("");
            }
            if (topicEntity.getPhase() != null) {
                phaseView.setText(topicEntity.getPhase());
            } else {
                phaseView.setText("");
            }
        }

    }
}
