/*
 * Shows two pages of friend applications in a ViewPager with a tab strip: received applications on
 * page 0 and the user's own sent applications on page 1. onCreate sets the layout and then calls
 * showError. showError finds the views, builds a FriendPagerAdapter from two PageItems and links
 * the pager to the tab strip. It also wires page changes to fragment visibility updates, a sliding
 * switch and event reports. Tapping the title area closes the screen.
 */
package com.dorvatia.love.modul.friend;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.widget.smarttablayout.SmartTabLayout;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.friend.adapter.FriendPagerAdapter;
import com.dorvatia.love.modul.friend.fragment.ReceivedApplyFragment;
import com.dorvatia.love.modul.friend.fragment.SentApplyFragment;

public class ApplyFriendActivity extends BaseUIActivity{
    private android.widget.LinearLayout titleLayout;
    private com.dorvatia.love.common.widget.smarttablayout.SmartTabLayout tabLayout;
    private android.support.v4.view.ViewPager viewPager;
    private FriendPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cp_friend_apply_activity);

        // Must run after setContentView, because showError looks up its views by id in that layout
        // and findViewById would find none earlier.
        showError();
    }

    private void showError(){
        titleLayout = (LinearLayout) findViewById(R.id.cp_apply_friend_title_ll);
        tabLayout = (SmartTabLayout) findViewById(R.id.apply_friend_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.cp_apply_friend_viewpager);

        FriendPagerAdapter.PageItem receiveFragment = new FriendPagerAdapter.PageItem(0, getString(R.string.cp_friend_apply), ReceivedApplyFragment.class);
        //第二个是我的申请
        FriendPagerAdapter.PageItem addFriendFragment = new FriendPagerAdapter.PageItem(1, getString(R.string.cp_friend_my_apply), SentApplyFragment.class);

        // Array order sets tab order. The page listener below relies on index 0 being the received
        // list.
        FriendPagerAdapter.PageItem[] items = new FriendPagerAdapter.PageItem[]{receiveFragment, addFriendFragment};
        pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setItems(items);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tells each fragment the adapter has already created whether it is now the
                // visible one.
                pagerAdapter.setSelectedPage(position);
                if (position == 0) {
                    // Sliding is enabled only on the first page and turned off on the second.
                    setSlidingEnabled(true);
                    EventReporter.onEvent("qb_makefriends_apply_page_show");
                } else {
                    setSlidingEnabled(false);
                    EventReporter.onEvent("qb_makefriends_myapply_page_show");
                }
            }
        });

        tabLayout.setTabViewSelectTextBold(true);

        // With only two pages, a limit of 2 keeps both fragments attached while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        // The listener only fires when the page changes, so the starting page 0 is marked selected
        // by hand. Fragments not yet created are skipped by setSelectedPage's null check.
        pagerAdapter.setSelectedPage(0);

        tabLayout.setViewPager(viewPager);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
