/*
 * Shows a wallet screen with two tabs. onCreate inflates the layout, sets the title and turns
 * swipe-back off, then showError wires a ViewPager holding a wallet fragment and a coupon fragment
 * to a SmartTabLayout. Each page change tells the adapter which tab is selected and, when the
 * coupon page is selected, marks CouponFragment's static presenter as selected.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.widget.smarttablayout.SmartTabLayout;
import com.dorvatia.love.modul.me.adapter.TabPagerAdapter;

public class MyWalletActivity extends BaseUIActivity {
    //ui
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TabPagerAdapter adapter;

    /**
     * Starts the screen without any extras.
     */
    public static void start(Activity activity){
        Intent startIntent = new Intent(activity, MyWalletActivity.class);
        activity.startActivity(startIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        setTopBarTitle("我的钱包");
        setSlidingEnabled(false);
        showError();
    }

    /**
     * Builds the tabs rather than showing an error, and must run after setContentView because it
     * looks up views in that layout.
     */
    public void showError(){
        viewPager = (ViewPager) findViewById(R.id.my_wallet_viewpager);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), asActivity());
        TabPagerAdapter.TabInfo[] tabs = new TabPagerAdapter.TabInfo[]{
                new TabPagerAdapter.TabInfo(1, getString(R.string.tab_title_wallet),
                        WalletFragment.class),
                new TabPagerAdapter.TabInfo(2, getString(R.string.tab_title_coupon),
                        CouponFragment.class),
        };
        adapter.setTabs(tabs);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.selectTab(position);
                Object fragment = adapter.getItem(position);
                // Reaches the coupon presenter through a static field on CouponFragment, not
                // through the fragment instance returned by getItem.
                if (fragment instanceof CouponFragment){
                    CouponFragment.couponPresenter.setSelected(true);
                }
            }
        });
        tabLayout = (SmartTabLayout) findViewById(R.id.my_wallet_tab_layout);
        // 选中的标签文字加粗显示
        tabLayout.setTabViewSelectTextBold(true);
        // A limit of 2 keeps both tab pages alive, so switching tabs does not recreate either one.
        viewPager.setOffscreenPageLimit(2);
        // Tab 0 is marked selected by hand because onPageSelected is not called for the page shown
        // at first.
        adapter.selectTab(0);
        tabLayout.setViewPager(viewPager);
    }

}
