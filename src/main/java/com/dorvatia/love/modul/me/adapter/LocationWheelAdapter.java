/*
 * Supplies wheel-picker text from either a location list or a job list, chosen by the type given
 * at construction. Types 1 and 2 read locations, type 3 reads jobs, and any other type gives zero
 * rows and empty text. The row at selectedIndex is drawn as black HTML text and the rest as plain
 * names. setLocations and setJobs refresh the wheel through notifyDataChanged.
 */
package com.dorvatia.love.modul.me.adapter;

import android.content.Context;
import android.text.Html;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.me.widget.wheel.WheelAdapter;
import com.dorvatia.love.modul.user.entity.JobConfigEntity;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;

import java.util.List;

public class LocationWheelAdapter extends WheelAdapter {

    private List<LocationConfigEntity> locations;

    private List<JobConfigEntity> jobs;

    // 1 and 2 show locations, 3 shows jobs
    private int type;

    /**
     * Defaults to 1, the second row, until setSelectedIndex is called; changing it does not
     * refresh the wheel by itself.
     */
    private int selectedIndex = 1;

    public LocationWheelAdapter(Context context, int type) {
        super(context, R.layout.fx_user_update_location_cities_list_item, 0);
        setTextViewResId(R.id.fa_name);
        this.type = type;
    }


    public void setLocations(List<LocationConfigEntity> locations) {
        this.locations = locations;
        notifyDataChanged();
    }

    public void setJobs(List<JobConfigEntity> jobs) {
        this.jobs = jobs;
        notifyDataChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes only from the list that matches the type; with type 3, a set location
        // list still gives zero rows unless jobs are set.
        if (type == 1 || type == 2) {
            if (this.locations != null) {
                return locations.size();
            }
        } else if (type == 3) {
            if (this.jobs != null) {
                return this.jobs.size();
            }
        }
        return 0;
    }

    @Override
    protected CharSequence getItemText(int index) {

        if (selectedIndex == resolveIndex(index)) {
            if (type == 1 || type == 2) {
                CharSequence text = Html.fromHtml("<font color=\"#000000\">" + locations.get(resolveIndex(index)).name + "</font>");

                return text;
            } else if (type == 3) {
                CharSequence text = Html.fromHtml("<font color=\"#000000\">" + jobs.get(resolveIndex(index)).name + "</font>");

                return text;
            }

        } else {
            if (type == 1 || type == 2) {

                return locations.get(resolveIndex(index)).name;
            } else if (type == 3) {
                return jobs.get(resolveIndex(index)).name;
            }
        }

        // Reached only for types other than 1, 2 and 3.
        return "";
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Identity mapping used for both the selection check and the list lookup; overriding it in a
     * subclass remaps both.
     */
    public int resolveIndex(int index) {
        return index;
    }
}
