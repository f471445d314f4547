/*
 * Loads the filter list for either the self or the non-self case from FilterConfigUtils and keeps
 * the selected position. That position is saved in the private ds_filter_cache preferences, under
 * a separate key for each case. Each entry is a StringTriple read as name, image URL and model
 * path. The stored index is read back once in the constructor, and setSelectedIndex saves it
 * before updating the field.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvatia.love.modul.liveroom.entity.StringTriple;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.customWrapper.utils.FilterConfigUtils;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.List;

public class FilterProvider implements FilterSelector {
    private int selectedIndex = 0;
    private List<StringTriple> filters = new ArrayList<>();
    private SharedPreferences prefs;
    private boolean self;

    public FilterProvider(Context context, boolean self) {
        this.self = self;
        prefs = context.getSharedPreferences("ds_filter_cache", Context.MODE_PRIVATE);
        if (self) {
            filters.addAll(FilterConfigUtils.readSelfFilters(AppHelper.getApplication(), "ds_filter_self"));
            int lastIndex = prefs.getInt("self_ds_last_filter_type", 0);
            // An out-of-range stored index falls back to 0, e.g. 5 filters with stored 7: 4 < 7
            // gives 0; the non-self default of 1 likewise becomes 0 when only one filter exists.
            selectedIndex = filters.size() - 1 < lastIndex ? 0 : lastIndex;
        } else {
            filters.addAll(FilterConfigUtils.readFilters(AppHelper.getApplication(), "ds_filter"));
            int lastIndex = prefs.getInt("ds_last_filter_type", 1);
            selectedIndex = filters.size() - 1 < lastIndex ? 0 : lastIndex;
        }
    }

    @Override
    public String getName(int i) {
        if (i < 0 || filters == null || i >= filters.size()) {
            return null;
        }
        return filters.get(i).first;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getFilterStyle(int i) {
        // Always 0, so FilterAdapter draws these filters from their image URL or its default
        // drawable.
        return 0;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // apply() writes the preference in the background, so the field update below does not wait
        // for the write to finish.
        if (self) {
            prefs.edit().putInt("self_ds_last_filter_type", selectedIndex).apply();
        } else {
            prefs.edit().putInt("ds_last_filter_type", selectedIndex).apply();
        }
        FxLogger.debug("IResourceProvider", "save filter. new index is " + selectedIndex);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String getModelPath(int i) {
        if (i < 0 || filters == null || i >= filters.size()) {
            return null;
        }
        return filters.get(i).third;
    }

    @Override
    public String getImageUrl(int i) {
        if (i < 0 || filters == null || i >= filters.size()) {
            return null;
        }
        return filters.get(i).second;
    }

    @Override
    public int getStoredIndex(int i) {
        // The self list always yields 0; the other list yields the position unchanged.
        return self ? 0 : i;
    }
}
