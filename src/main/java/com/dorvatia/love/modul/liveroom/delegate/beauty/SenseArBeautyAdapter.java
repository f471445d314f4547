/*
 * Lists beauty effects as rows of name, seek bar and number, backed by an internal list of
 * SenseArBeautyEntity that callers fill through addDatas. Each row shows its entity's integer
 * value. When the user drags a seek bar, the entity's value is updated in place and an EffectParam
 * with the effect code and the value times 0.01 goes to the OnEffectChangeListener. Progress
 * changes made by code rather than touch only update the number text.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.List;

public class SenseArBeautyAdapter extends RecyclerView.Adapter<SenseArBeautyAdapter.EffectViewHolder> {
    private Context context;
    /**
     * Holds no null items, because addDatas drops them before adding.
     */
    private final ArrayList<SenseArBeautyEntity> entities;

    private OnEffectChangeListener listener;
    private String tag = SenseArBeautyAdapter.class.getSimpleName();

    public SenseArBeautyAdapter(@NonNull Context context) {
        this.context = context;
        this.entities = new ArrayList<>();
    }

    public void setListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.fx_sense_beauty_item, null);
        return new EffectViewHolder(view);
    }

    /**
     * With update true the list is replaced and fully refreshed, even when datas is null or empty,
     * which leaves it empty; with update false the non-null items are appended and only the new
     * range is announced, e.g. 3 rows plus 2 items inserts at 3 with count 2.
     */
    public void addDatas(List<SenseArBeautyEntity> datas, boolean update) {
        if (update) {
            this.entities.clear();
        }
        if (datas != null && datas.size() > 0) {
            ArrayList<SenseArBeautyEntity> tmpList = new ArrayList<>();
            for (SenseArBeautyEntity entity : datas) {
                if (entity != null) {
                    tmpList.add(entity);
                }
            }
            if (tmpList.size() > 0) {
                int start = entities.size();
                entities.addAll(tmpList);
                // The range insert is skipped on update because notifyDataSetChanged below already
                // redraws every row.
                if (!update) {
                    notifyItemRangeInserted(start, tmpList.size());
                }
            }
        } else {
            FxLogger.debug(tag, "addDatas: datas==null");
        }
        if (update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final EffectViewHolder holder, int position) {
        SenseArBeautyEntity entity = getEntity(position);
        // Out-of-range positions leave the holder untouched.
        if (entity == null) {
            return;
        }
        if (holder.nameView != null) {
            holder.nameView.setText(entity.getKey());
        }
        if (holder.valueView != null) {
            holder.valueView.setText(String.valueOf(entity.getValue()));
        }
        if (holder.progressBar != null) {
            // setProgress runs before the new listener is attached, so on a recycled holder it may
            // reach the previous binding's listener, which sees fromUser false and only rewrites
            // this holder's number text.
            holder.progressBar.setProgress(entity.getValue());
            holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is scaled to the effect strength, e.g. 35 becomes 0.35; the number
                    // text keeps the raw progress.
                    float changedValue = progress * 0.01f;
                    if (holder.valueView != null) {
                        holder.valueView.setText(String.valueOf(progress));
                    }
                    // Only touch changes are stored and reported, so a programmatic setProgress
                    // never sends an EffectParam.
                    if (fromUser) {
                        entity.setValue(progress);
                        if (listener != null) {
                            EffectParam param = new EffectParam(entity.getEffect(), changedValue);
                            listener.onEffectChanged(param);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }


    /**
     * Returns null for a negative or too-large position instead of throwing.
     */
    public SenseArBeautyEntity getEntity(int position) {
        if (entities == null) {
            return null;
        }
        return position >= 0 && position < entities.size() ? entities.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private SeekBar progressBar;
        private TextView valueView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.fx_ds_beauty_name);
            progressBar = (SeekBar) itemView.findViewById(R.id.fx_ds_beauty_progress);
            valueView = (TextView) itemView.findViewById(R.id.fx_ds_beauty_num);
        }
    }

    /**
     * Row model: key is the label shown, value is the integer seek-bar position, and effect is the
     * code passed on in EffectParam.
     */
    public static class SenseArBeautyEntity implements Entity {
        private String key;
        private int value;
        private int effect;

        public SenseArBeautyEntity(String key, int value, int effect) {
            this.key = key;
            this.value = value;
            this.effect = effect;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getEffect() {
            return effect;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }
    }

    /**
     * 美颜的监听接口
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(EffectParam param);
    }

}
