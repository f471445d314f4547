/*
 * Shows a screen-wide dialog whose grid holds one tile per share channel from a
 * DefaultShareProvider. show builds the view once through setupGrid, which asks the provider for
 * its channels and adds a half-display-width tile for each. A tapped tile, if the click throttle
 * accepts it, runs that channel's share, dismisses the dialog and reports the channel type.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;

import java.util.List;

public class ChannelGridDialog extends DialogPresenter {
    private View contentView;
    private ShareProvider provider;
    public ChannelGridDialog(Activity activity) {
        super(activity);
        // Creating the provider here also adds its result fragment when the activity is a
        // FragmentActivity, so channel activity results can reach it.
        provider = new DefaultShareProvider(activity);
    }


    @Override
    public void attachView(View view) {
        super.attachView(view);
    }

    @Override
    protected View getContentView() {
        // Null until show has run setupGrid.
        return contentView;
    }

    private void setupGrid() {
        contentView = activity.getLayoutInflater().inflate(R.layout.fa_share_clip_one_layout, null);
        GridLayout gridLayout = (GridLayout) contentView.findViewById(R.id.fa_gridlayout);
        // Each tile is half the display width, e.g. 540 px on a 1080 px wide screen.
        int width = SystemUtils.getDisplayWidth(activity)/2;
        if(provider!=null){
            List<ShareChannel> channels = provider.getShareChannels();
            for(ShareChannel channel : channels){
                addChannelItem(gridLayout, width, channel);
            }
        }
    }

    private void addChannelItem(GridLayout gridLayout, int width, final ShareChannel channel) {
        View view = activity.getLayoutInflater().inflate(R.layout.fa_common_share_item_layout, gridLayout, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.acceptClick1s()) {
                    return;
                }

                // The Bundle passed on is null; CopyLinkChannel, for one, returns without copying
                // when it gets null.
                shareVia(channel);
                dismissDialog();

                // The channel type is sent as a string, e.g. "6" for the copy-link channel.
                EventReporter.reportEventWithParams("qb_room_choose_sharechannel_click", String
                        .valueOf(channel.getType()), "1");
            }
        });

        ImageView icon = (ImageView) view.findViewById(R.id.fa_share_icon);
        TextView text = (TextView) view.findViewById(R.id.fa_share_text);
        icon.setImageResource(channel.getIconResId());
        text.setText(channel.getName());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        gridLayout.addView(view, params);
    }
    public void show() {
        if(provider!=null
                && provider.isShareAvailable()){
            // The grid is built only once; later shows reuse the same view and the same channel
            // objects.
            if(contentView==null){
                setupGrid();
            }

            showDialog(SystemUtils.getDisplayWidth(getActivity3()), ViewGroup.LayoutParams.WRAP_CONTENT, true).show();
        }
    }
    private void shareVia(ShareChannel channel){
        channel.share(null);
    }


    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(ShareEvent event) {
    }
}
