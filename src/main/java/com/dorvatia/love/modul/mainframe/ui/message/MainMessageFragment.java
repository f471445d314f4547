package com.dorvatia.love.modul.mainframe.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.R;
import com.dorvatia.love.badgesys.view.RedDotView;
import com.dorvatia.love.common.widget.smarttablayout.SmartTabLayout;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.MessageTabAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendApplyUnreadCountEntity;
import com.zaltatro.common.utils.DensityUtil;

import java.lang.ref.WeakReference;

/**
 * Hosts the message, friend and group tabs in a ViewPager and a friend-request red dot whose
 * position follows the selected tab.
 */
public class MainMessageFragment extends MainTabFragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private WeakReference<View> cachedView;
    private MessageTabAdapter adapter;
    private RedDotView redDot;

    private ConstraintLayout.LayoutParams redDotParams;

    private boolean hasUnread = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("MainMessageFragment", "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
        View rootView = null;
        // The view kept by onDestroyView is reused while it is still reachable; otherwise a new
        // one is inflated. initViews runs in both cases, so the adapter and page listener are
        // rebuilt every time.
        if (cachedView != null) {
            rootView = cachedView.get();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cp_main_message_fragment, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        viewPager = (ViewPager) rootView.findViewById(R.id.main_msg_fragment_viewpager);
        redDot = (RedDotView) rootView.findViewById(R.id.cp_msg_apply_friend_red_dot);


        adapter = new MessageTabAdapter(getChildFragmentManager(), getActivity());
        final MessageTabAdapter.TabInfo[] tabs = new MessageTabAdapter.TabInfo[]{
                new MessageTabAdapter.TabInfo(TabItem.ID_MESSAGE, getString(R.string.tab_title_message), InnerMessageFragment.class),
                new MessageTabAdapter.TabInfo(TabItem.ID_FRIEND, getString(R.string.tab_title_friend), InnerFriendFragment.class),
                new MessageTabAdapter.TabInfo(TabItem.ID_GROUP, getString(R.string.tab_title_group), InnerGroupFragment.class),
        };
        adapter.setTabs(tabs);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                adapter.setSelectedPosition(position);
                // The dot only moves or shows after a count in 1..99 has arrived. It is hidden on
                // the friend tab (position 1) and placed 125dp from the left on position 2, 140dp
                // elsewhere.
                if (hasUnread) {
                    redDot.setVisibility(position == 1 ? View.GONE:View.VISIBLE);
                    final int dp = position == 2?125:140;
                    redDotParams.setMargins(DensityUtil.dip2px(dp),DensityUtil.dip2px(5),0,0);
                }
            }
        });
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.main_msg_fragment_tab_layout);
        tabLayout.setTabViewSelectTextBold(true);
        // A limit equal to the tab count keeps all three pages alive, so no cached fragment is
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(tabs.length);
        adapter.setSelectedPosition(0);
        tabLayout.setViewPager(viewPager);

        redDotParams = (ConstraintLayout.LayoutParams) redDot.getLayoutParams();
        // Fallback for when the layout supplies no params, so the page listener always has an
        // object to set margins on.
        if (redDotParams == null) {
            redDotParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When shown, only the current page is told it is visible; when hidden, every child page
        // is told it is not.
        if (visible && adapter != null && viewPager != null) {
            adapter.setSelectedPosition(viewPager.getCurrentItem());
        } else {
            if (adapter != null && viewPager != null) {
                adapter.hideAll();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that is still alive is kept rather than replaced. The weak reference lets it be
        // collected if memory is needed.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<>(getView());
        }
    }

    /**
     * The text always changes, but hasUnread only becomes true for counts 1..99 and is never set
     * back to false here.
     */
    public void onEventMainThread(FriendApplyUnreadCountEntity entity) {
        redDot.setText(String.valueOf(entity.friendApplyUnreadCount));
        if (entity.friendApplyUnreadCount <= 99 && entity.friendApplyUnreadCount > 0){
            hasUnread = true;
        }
    }

    /**
     * Tab ids start at 1 and are separate from the 0-based pager positions used in the page
     * listener.
     */
    private static final class TabItem {

        static final int ID_MESSAGE = 1;
        static final int ID_FRIEND = 2;
        static final int ID_GROUP = 3;
    }

}
