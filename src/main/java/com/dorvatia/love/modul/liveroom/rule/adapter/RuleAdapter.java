/*
 * ListView adapter that shows a list of rules, each as a line of text with an optional reward
 * table drawn by LianLianKanRewardsView. Rows are recycled through a view holder kept in each
 * view's tag. getView reads the rules list by position.
 */
package com.dorvatia.love.modul.liveroom.rule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.entity.RuleVoEntity;
import com.dorvatia.love.modul.liveroom.weight.LianLianKanRewardsView;

import java.util.List;

public class RuleAdapter extends BaseAdapter {
    private List<RuleVoEntity> rules;

    /**
     * Only swaps the reference; a list view already using this adapter redraws only after
     * notifyDataSetChanged is called.
     */
    public void setRules(List<RuleVoEntity> ruleVoList) {
        this.rules = ruleVoList;
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so lookups through getItem give nothing; getView reads
        // the rules list directly instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        RuleViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(
                    R.layout.cp_liveroom_lianliankan_rule_item,
                    parent, false);
            viewHolder = new RuleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RuleViewHolder) convertView.getTag();
        }
        // Null entries are not bound; the table is filled only when the row layout contains one,
        // and it is hidden when hasTable is false.
        if (rules.get(i) != null) {
            viewHolder.ruleText.setText(rules.get(i).getRule());
            if (viewHolder.ruleForm != null) {
                viewHolder.ruleForm.setTableHeadList(rules.get(i).getTableHead());
                viewHolder.ruleForm.setTableBodyList(rules.get(i).getTableBody());
                viewHolder.ruleForm.setVisibility(rules.get(i).hasTable() ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }

    private static class RuleViewHolder {
        TextView ruleText;
        LianLianKanRewardsView ruleForm;

        public RuleViewHolder(View _convertView) {
            ruleText = (TextView) _convertView.findViewById(R.id.cp_rule_one);
            ruleForm = (LianLianKanRewardsView) _convertView.findViewById(R.id.cp_rule_form);
        }
    }
}
