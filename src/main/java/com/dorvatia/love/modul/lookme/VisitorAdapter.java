/*
 * Holds a visitor list and renders each entry into a row with avatar, name, sex and age tag,
 * location, slogan and last visit time. Each row routes its touches through a GestureDetector that
 * separates single taps from long presses. Both are forwarded, with the row's position and entity,
 * to the registered OnVisitorClickListener. The list is replaced, appended to or reduced by one
 * entry, each with the matching RecyclerView notification.
 */
package com.dorvatia.love.modul.lookme;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.chat.conversation.bean.VisitorBean.VisitorInfoEntity;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.mainframe.ui.message.views.GroupSexTagView;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitorAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case taps and long presses are detected but reported to no one.
     */
    private OnVisitorClickListener clickListener;
    /**
     * The adapter's own list: setVisitors and appendVisitors copy elements into it rather than
     * keeping the given lists.
     */
    private List<VisitorInfoEntity> visitors = new ArrayList<>();

    /**
     * Both callbacks receive the MotionEvent, which VisitorActivity uses to place its menu at the
     * touch point.
     */
    public interface OnVisitorClickListener {
        void onVisitorLongPress(MotionEvent motionEvent, int position, View view, VisitorInfoEntity visitorInfoEntity);

        void onVisitorTap(MotionEvent motionEvent, int position, View view, VisitorInfoEntity visitorInfoEntity);
    }

    /**
     * Looks up each row's views once, so bind only sets their values.
     */
    public static class VisitorViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        GroupSexTagView sexTagView;
        TextView locationView;
        TextView sloganView;
        TextView timeView;

        public VisitorViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_visitor_avatar);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_visitor_name);
            this.sexTagView = (GroupSexTagView) itemView.findViewById(R.id.tv_visitor_age_sex);
            this.locationView = (TextView) itemView.findViewById(R.id.tv_visitor_location);
            this.sloganView = (TextView) itemView.findViewById(R.id.tv_visitor_slogan);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_visitor_time);
        }

        /**
         * A null entity leaves the row as it was; an empty name, location or slogan shows a fixed
         * placeholder instead.
         */
        public void bind(VisitorInfoEntity entity) {
            if (entity != null) {
                // The default avatar for the entity's sex is passed to the image loader along with
                // the logo.
                AppHelper.getLoginListener().displayImageSimple(entity.getUserLogo(), this.avatarView, DefaultAvatarRes.getDefaultAvatarBySex(entity.getSex()));
                this.nameView.setText(TextUtils.isEmpty(entity.getNickName()) ? "未知" : entity.getNickName());
                this.sexTagView.setSex(entity.getSex());
                // The tag view shows the age through its member-count text.
                this.sexTagView.setMemberCount(String.valueOf(entity.getAge()));
                this.locationView.setText(TextUtils.isEmpty(entity.getLocation()) ? "未知" : entity.getLocation());
                this.sloganView.setText(TextUtils.isEmpty(entity.getSlogan()) ? "未知" : entity.getSlogan());
                // The stored time is multiplied by 1000 because Date takes milliseconds;
                // non-positive times leave the time text unchanged.
                if (entity.getLastVisitTime() > 0) {
                    this.timeView.setText(DateFormatUtils.formatChatTime(new Date(1000 * entity.getLastVisitTime())));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds.
        bindViewHolder((VisitorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setVisitors(List<VisitorInfoEntity> visitors) {
        // Cleared first, so passing null empties the adapter.
        this.visitors.clear();
        if (visitors != null) {
            this.visitors.addAll(visitors);
        }
        notifyDataSetChanged();
    }

    public void appendVisitors(List<VisitorInfoEntity> visitors) {
        if (visitors != null) {
            this.visitors.addAll(visitors);
            // The start index is the size before adding: 20 existing plus 10 new gives a size of
            // 30 and a range of 10 items starting at 20.
            notifyItemRangeInserted(this.visitors.size() - visitors.size(), visitors.size());
        }
    }

    public void removeVisitor(long kugouId) {
        // Non-positive ids are ignored and only the first match is removed; returning right after
        // the removal stops the loop from running on shifted indices.
        if (this.visitors != null && kugouId > 0) {
            for (int i = 0; i < this.visitors.size(); i++) {
                if (kugouId == this.visitors.get(i).getKugouId()) {
                    this.visitors.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }
    }

    public VisitorViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_look_me_user_item, parent, false);
        return new VisitorViewHolder(itemView);
    }

    public void bindViewHolder(final VisitorViewHolder holder, final int position) {
        // The position and entity are captured at bind time and passed unchanged to the listener.
        final VisitorInfoEntity entity = this.visitors.get(position);
        holder.bind(entity);
        // A new detector is built on each bind; onSingleTapConfirmed fires only once a double tap
        // is ruled out, so taps are reported shortly after release.
        final GestureDetector gestureDetector = new GestureDetector(holder.itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.d("VisitorAdapter", "onLongPress");
                if (VisitorAdapter.this.clickListener != null) {
                    VisitorAdapter.this.clickListener.onVisitorLongPress(e, position, holder.itemView, entity);
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("VisitorAdapter", "触发onSingleTapConfirmed");
                if (VisitorAdapter.this.clickListener != null) {
                    VisitorAdapter.this.clickListener.onVisitorTap(e, position, holder.itemView, entity);
                }
                return true;
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the touch is consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Returning true marks the view's own long clicks as handled, leaving long presses to the
        // detector.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports 0 if the list is null.
        return this.visitors == null ? 0 : this.visitors.size();
    }

    public void setOnVisitorClickListener(OnVisitorClickListener listener) {
        this.clickListener = listener;
    }
}
