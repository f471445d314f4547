/*
 * Bottom-anchored gift panel with two pages, a shop page and a warehouse page, plus a receiver
 * header, a coin balance, a count tab bar and a send button. Static fields hold the room host, the
 * agent, each page's selected gift and the entry source, so every instance shares them.
 * newInstance sets the statics, showForReceiver sets the receiver before show, and onCreateView
 * inflates the layout, wires the views, fills them and registers on EventBus; onStart then sizes
 * the window. The send button routes by current page to sendGift or sendWarehouseGift. Each
 * resolves a gift and a count and passes a GiftDto to the agent, whose callbacks re-enable the
 * button and record the recent gift.
 */
package com.dorvatia.love.modul.liveroom.gift.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.StringValidate;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.GiftNumTabbar;
import com.dorvatia.love.common.widget.NoScrollViewPager;
import com.dorvatia.love.common.widget.smarttablayout.SmartTabLayout;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.event.RatioEvent;
import com.dorvatia.love.modul.liveroom.gift.adapter.GiftPagerAdapter;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgent;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftDto;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.numinput.NumInputDialog;
import com.dorvatia.love.modul.liveroom.gift.numinput.NumInputEventRelay;
import com.dorvatia.love.modul.liveroom.gift.service.GiftCoinManager;
import com.dorvatia.love.modul.liveroom.giftanim.RecentItems;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class GiftStoreDialog extends DialogFragment {

    /**
     * Static, so newInstance overwrites it for every instance; giftSender below behaves the same
     * way.
     */
    public static LiveRoomHost roomInfo;
    public static String giftTabTag = "gift_tab";
    public static String warehouseTabTag = "warehouse_tab";
    /**
     * sendGift and sendWarehouseGift use these as the default gifts when no override is passed,
     * and each shows a message and stops while its gift is null.
     */
    public static GiftListInfo.GiftList giftTabGift;
    public static GiftListInfo.GiftList warehouseGift;
    public static int entrySource;//记住打开入口

    /**
     * The page-change listener switches this between the two tag constants: position 0 maps to the
     * gift tab, any other position to the warehouse tab.
     */
    public String currentTab = giftTabTag;

    private View rootView;
    private SmartTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private GiftPagerAdapter tabAdapter;
    private GiftStoreFragment.SelectedGift lastGiftRecord = null;
    private GiftPanelFragment.GiftSelection lastWarehouseRecord = null;
    private ImageView receiverLogo;
    private TextView receiverName;
    private TextView balanceText;
    private Button sendButton;
    private GiftNumTabbar numTabbar;
    private int selectedTabIndex;
    private static GiftAgent giftSender;
    private int screenWidth;
    private int dialogHeight;
    /**
     * Starts at 1. The value -1 means "All in", which resolveCount turns into the affordable count
     * at send time.
     */
    private int giftCount = 1;
    private LinkedList<GiftNumTabbar.NumTabItem> numTabItems = new LinkedList<>();

    /**
     * Public so that GiftDialogPresenter's event handler can replace it; showForReceiver also sets
     * it.
     */
    public GiftTarget receiver;
    private NumInputDialog numPicker;

    /**
     * A numeric label sets the count and "All in" sets -1. "自定义" moves the bar back to the
     * previous tab and opens the picker, so the count changes only after the picker confirms,
     * through setCount.
     */
    private GiftNumTabbar.NumTabListener numTabListener = new GiftNumTabbar.NumTabListener() {
        @Override
        public void onTabSelected(int i, String num) {
            if (StringValidate.isNumeric(num)) {
                selectedTabIndex = i;
                giftCount = Integer.parseInt(num);
            } else if ("All in".equals(num)) {
                selectedTabIndex = i;
                giftCount = -1;
            } else if ("自定义".equals(num)) {
                numTabbar.setCurrentItem(selectedTabIndex);
                showNumPicker();
            }
        }
    };

    public GiftStoreDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fa_Dorvatia_LiveRoom_Dialog);
    }

    public static GiftStoreDialog newInstance(LiveRoomHost roomInfo1, GiftAgent giftAgent) {
        GiftStoreDialog giftStore = new GiftStoreDialog();
        // Written to static fields, so the host and agent from the latest call apply to every
        // existing instance too.
        roomInfo = roomInfo1;
        giftSender = giftAgent;
        return giftStore;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fragment.onCreateView returns null unless overridden, so the inflate branch is the usual
        // path.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fa_liveroom_new_giftstore_layout, null);
            initViews();
            setupAll();
        }
        // Registers on each view creation; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return rootView;
    }

    public void showForReceiver(FragmentManager fm, String tag, GiftTarget receiver, int source) {
        // Set before show so that refreshReceiver, run from setupAll during onCreateView, finds
        // it.
        this.receiver = receiver;
        // entrySource is static, so this write is seen by every instance.
        this.entrySource = source;//来源
        show(fm, tag);
    }

    public void initViews() {
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.cp_gift_tab_viewpager);
        tabAdapter = new GiftPagerAdapter(getChildFragmentManager(), getActivity());
        // Page order must match the listener below: index 0 is GiftStoreFragment (gift tab), index
        // 1 is GiftPanelFragment (warehouse).
        GiftPagerAdapter.PageInfo[] pageInfos = new GiftPagerAdapter.PageInfo[]{new GiftPagerAdapter.PageInfo(1, getString(R.string.tab_title_gift), GiftStoreFragment.class), new GiftPagerAdapter.PageInfo(2, getString(R.string.tab_title_warehouse), GiftPanelFragment.class)};
        tabAdapter.setPageInfos(pageInfos);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.setSelectedPage(position);
                if (position == 0) {
                    currentTab = giftTabTag;
                } else {
                    currentTab = warehouseTabTag;
                }

            }
        });


        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.gift_tab_layout);
        tabLayout.setTabViewSelectTextBold(true);

        // A limit of 2 keeps both pages alive, so each page's selection survives switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabAdapter.setSelectedPage(0);
        tabLayout.setViewPager(viewPager);

        receiverLogo = (ImageView) rootView.findViewById(R.id.cp_gift_receiver_logo_iv);
        receiverName = (TextView) rootView.findViewById(R.id.cp_gift_receiver_name_tv);

        balanceText = (TextView) rootView.findViewById(R.id.fa_account_total_balance_text);
        rootView.findViewById(R.id.fa_account_recharge_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeated taps within the throttle window, then opens the wallet and
                // closes the panel.
                if (!ClickThrottle.acceptClick1s()) return;
                openRecharge();
                dismiss();
            }
        });

        sendButton = (Button) rootView.findViewById(R.id.fa_send_gift_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null and 0 makes the send use that page's selected gift and
                // resolveCount.
                if (currentTab == giftTabTag) {
                    sendGift(null, 0);
                } else {
                    sendWarehouseGift(null, 0);
                }
            }
        });

        numTabbar = (GiftNumTabbar) rootView.findViewById(R.id.fa_gift_num_tabbar);
        numTabbar.setOnTabBarItemClickListener(numTabListener);
    }

    public void setupAll() {
        // Must run after initViews, because resetCount writes to numTabbar.
        resetCount();
        refreshBalance();
        refreshReceiver();
        GiftCoinManager.getInstance().refreshCoin();
    }

    private void refreshBalance() {
        if (balanceText != null) {
            // The balance is read from UserSession.getLatitude and shown with a "金币" suffix;
            // onEventMainThread later replaces it with RatioEvent values.
            balanceText.setText(NumberUtils.formatDouble(UserSession.getLatitude()) + "金币");
        }
    }

    public void onEventMainThread(RatioEvent event) {
        if (balanceText == null && event != null) {
            return;
        }
        balanceText.setText(NumberUtils.formatDouble(event.ratio) + "金币");
    }

    private void refreshReceiver() {
        // Returns while the views are not created yet or no receiver has been set, leaving the
        // header unchanged.
        if (receiverLogo == null || receiverName == null || receiver == null) {
            return;
        }
        GiftTarget target = this.receiver;
        if (target == null) {
            return;
        }
        // Falls back to the default avatar for the target's sex.
        AppHelper.getLoginListener().displayImage(target.logoUrl, receiverLogo,
                DefaultAvatarRes.getDefaultAvatarBySex(target.sex));
        receiverName.setText(target.userName);
    }

    private void resetCount() {
        giftCount = 1;
        updateNumTabs(String.valueOf(1), "自定义");
    }

    private void openRecharge() {
        ActivityNavigator.openMyWallet(getActivity());
    }

    /**
     * A non-null giftOverride overrides giftTabGift, and a positive giftCount overrides the field;
     * otherwise resolveCount decides. A resolved count of 0 or less, or a null giftSender, ends
     * the call with no send and no message.
     */
    public void sendGift(GiftListInfo.GiftList giftOverride, int giftCount) {
        if (receiver == null) {
            ToastUtils.showShort(getActivity(), "请重新选择送礼对象");
            return;
        }

        GiftListInfo.GiftList gift = giftOverride != null ? giftOverride : GiftStoreDialog.giftTabGift;
        if (gift == null) {
            ToastUtils.showShort(getActivity(), "请选中要赠送的礼物");
            return;
        }
        int amount = giftCount > 0 ? giftCount : resolveCount(gift);

        if (amount <= 0) return;
        if (giftSender != null) {
            // The page index is captured before the send so the stored record names the page shown
            // at send time.
            final int pageIndex = GiftStoreFragment.giftPager != null ? GiftStoreFragment.giftPager.getCurrentItem() : 0;
            final GiftDto giftDto = new GiftDto.Builder(gift.id)
                    .setGift(gift)
                    .setTarget(receiver)
                    .setNumber(amount)
                    .build();
            final GiftListInfo.GiftList selectedItem = gift;
            giftSender.sendGift(giftDto, new GiftAgentCallback() {
                @Override
                public void onGiftSending(GiftDO gift) {
                    // A send in progress refreshes the coin balance, stores id, count, page and
                    // price in lastGiftRecord, adds the gift to the recent list and reloads the
                    // shop adapter.
                    GiftCoinManager.getInstance().refreshCoin();
                    setSendEnabled(true);
                    if (GiftStoreFragment.adapter != null) {
                        GiftStoreFragment.SelectedGift selected = new GiftStoreFragment.SelectedGift(
                                selectedItem.id, gift.num, pageIndex, (int) gift.price);
                        lastGiftRecord = selected;

                        GiftStoreFragment.giftManager.recordRecentGift(gift.gift);
                        GiftStoreFragment.adapter.reload();
                    }
                }

                @Override
                public void onGiftSent(GiftDO gift) {
                    setSendEnabled(true);
                }

                @Override
                public void onGiftFailed(GiftDO gift) {
                    setSendEnabled(true);
                }

                // A cancel closes the panel, when it shows (快速送礼 sends with it unopened), and
                // leaves the button disabled.
                @Override
                public void onGiftCancelled(GiftDO gift) {
                    if (isAdded()) {
                        dismiss();
                    }
                    setSendEnabled(false);
                }
            });
        }
    }

    public void sendWarehouseGift(GiftListInfo.GiftList giftOverride, int giftCount) {
        if (receiver == null) {
            ToastUtils.showShort(getActivity(), "请重新选择送礼对象");
            return;
        }

        GiftListInfo.GiftList gift = giftOverride != null ? giftOverride : GiftStoreDialog.warehouseGift;
        if (gift == null) {
            ToastUtils.showShort(getActivity(), "请选中要赠送的礼物");
            return;
        }
        int iGiftCount = giftCount > 0 ? giftCount : resolveCount(gift);

        if (iGiftCount <= 0) return;

        // "All in" resolves against the coin balance, not the stock. Example: a balance of 1000
        // and a price of 10 give 100, which a stock of 5 refuses with this message.
        if (iGiftCount > gift.num) {
            ToastUtils.showShort("包裹里没有足够数量的礼物，请重新选择");
            return;
        }

        if (giftSender != null) {

            final int amount = iGiftCount;
            final int pageIndex = GiftPanelFragment.pager != null ? GiftPanelFragment.pager.getCurrentItem() : 0;
            final GiftDto giftDto = new GiftDto.Builder(gift.id)
                    .setGift(gift)
                    .setTarget(receiver)
                    .setNumber(amount)
                    .build();

            final GiftListInfo.GiftList selectedItem = gift;

            // Goes through sendGiftDirect, and unlike sendGift its callback does not refresh the
            // coin balance.
            giftSender.sendGiftDirect(giftDto, new GiftAgentCallback() {
                @Override
                public void onGiftSending(GiftDO gift) {
                    setSendEnabled(true);
                    if (GiftPanelFragment.pagerAdapter != null) {
                        GiftPanelFragment.GiftSelection selected = new GiftPanelFragment.GiftSelection(
                                selectedItem.id, gift.num, pageIndex, (int) gift.price);
                        lastWarehouseRecord = selected;

                        GiftPanelFragment.giftStore.recordRecentGift(gift.gift);
                        GiftPanelFragment.pagerAdapter.reload();
                    }
                }

                @Override
                public void onGiftSent(GiftDO gift) {
                    setSendEnabled(true);
                }

                @Override
                public void onGiftFailed(GiftDO gift) {
                    setSendEnabled(true);
                }

                @Override
                public void onGiftCancelled(GiftDO gift) {
                    if (isAdded()) {
                        dismiss();
                    }
                    setSendEnabled(false);
                }
            });
        }
    }

    //没有选新的用数量，则沿用原有数量，没有原有数量则计算最多可以赠送数量
    private int resolveCount(GiftListInfo.GiftList gift) {
        // Returns the stored count unless it is -1, in which case it returns the affordable count
        // for this gift.
        int amount = giftCount;
        if (giftCount == -1 && gift != null) {
            amount = calcAffordableCount(gift);
        }
        return amount;
    }

    /**
     * Writes its result into the giftCount field, so after one "All in" send the fixed number
     * stays selected. With a balance of 0 or less, or a price of 0 or less, the field stays -1 and
     * the caller stops without sending.
     */
    private int calcAffordableCount(GiftListInfo.GiftList giftList) {
        final double balance = UserSession.getLatitude();
        double giftPrice;
        if (giftList != null && balance > 0 && giftList.price > 0) {
            if ((giftPrice = balance / giftList.price) > Integer.MAX_VALUE) {
                giftCount = Integer.MAX_VALUE;
            } else {
                // Truncates toward zero. Example: a balance of 250.5 and a price of 100 give
                // 2.505, so 2 gifts.
                giftCount = (int) giftPrice;
            }
        }
        return giftCount;
    }

    private void setSendEnabled(boolean enable) {
        if (sendButton != null) {
            sendButton.setEnabled(enable);
        }
    }

    private void showNumPicker() {
        // Created once and reused; its callback routes the confirmed number to setCount.
        if (numPicker == null) {
            numPicker = new NumInputDialog(getActivity(), false);
            numPicker.setCallback(new NumInputEventRelay.NumInputCallback() {
                @Override
                public void onNumberConfirmed(int count) {
                    setCount(count);
                }
            });
        }
        // Uses the sizes computed in onStart, so it relies on onStart having run.
        numPicker.show(0, screenWidth, dialogHeight);
    }

    private void setCount(int count) {
        // Stores the picked count and rebuilds the tabs so that the picked count appears and is
        // selected.
        giftCount = count;
        updateNumTabs(String.valueOf(count), "自定义");
    }

    /**
     * Builds five tabs: "1", up to three count options read from the end of the option list, then
     * lastTabLabel. Example with no recent counts and selectedCount "1": the options become 1314, 520, 100, giving
     * tabs 1, 100, 520, 1314, lastTabLabel with "1" selected.
     */
    private void updateNumTabs(String selectedCount, String lastTabLabel) {
        numTabItems.clear();
        int indexSelected = 0;
        LinkedList<Integer> countOptions = new LinkedList<>();
        LinkedList<Integer> recentCounts = RecentItems.getInstance().getItems();
        // The recent counts are copied into a new list, so fillNumOptions never alters
        // RecentItems. Example: recents 5, 8, 10, 20 need no padding and show tabs 1, 20, 10, 8,
        // "自定义".
        countOptions.addAll(recentCounts);

        fillNumOptions(countOptions, selectedCount);

        // Only the last three options are shown. An option equal to selectedCount gets index size - i,
        // which is its position once "1" is added in front: options 520, 100, 66 with selectedCount "66"
        // select index 1.
        for (int i = countOptions.size() - 1; i >= 0; i--) {
            final int k = countOptions.get(i);
            if (numTabItems.size() < 3) {
                GiftNumTabbar.NumTabItem item;
                // A -1 entry shows as "All in", which the tab listener maps back to -1.
                if (k == -1) {
                    item = new GiftNumTabbar.NumTabItem("All in");
                } else {
                    item = new GiftNumTabbar.NumTabItem(k + "");
                }
                numTabItems.add(item);
                if (selectedCount.equals(String.valueOf(k))) {
                    indexSelected = countOptions.size() - i;
                }
            }
        }

        // When no option matches, indexSelected stays 0, which selects this "1" tab.
        numTabItems.addFirst(new GiftNumTabbar.NumTabItem("1"));
        numTabItems.addLast(new GiftNumTabbar.NumTabItem(lastTabLabel));
        numTabbar.setItems(numTabItems);
        selectedTabIndex = indexSelected;
        numTabbar.setCurrentItem(indexSelected);
    }

    /**
     * Pads the list up to three entries by putting the first missing value of 100, 520, 1314 at
     * the front; the loop ends because three distinct defaults always reach three. A selectedCount
     * that is not 1 and not already listed then replaces the first entry and is added at the end.
     * A non-numeric selectedCount leaves the list unchanged.
     */
    private void fillNumOptions(LinkedList<Integer> countOptions, String selectedCount) {
        final int[] defaultCounts = {100, 520, 1314};
        if (countOptions.size() < 3) {
            while (countOptions.size() < 3) {
                for (int n : defaultCounts) {
                    if (!countOptions.contains(n)) {
                        countOptions.addFirst(n);
                        break;
                    }
                }
            }
        }
        // A non-numeric string leaves count at 1, which skips the replacement below.
        int count = 1;
        try {
            count = Integer.parseInt(selectedCount);
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(selectedCount) && !selectedCount.equals("1") && !countOptions.contains(count) && count != 1) {
            // Dropping the first entry and appending the count puts it last, so the reverse loop
            // in updateNumTabs shows it first. Example: options 100, 520, 1314 with count 66
            // become 520, 1314, 66.
            countOptions.removeFirst();
            countOptions.add(count);
        }
    }

    /**
     * Runs on every start: bottom gravity, full display width, and a height of max(displayWidth /
     * 2, two item heights) plus 166dp. Example: a displayWidth of 1920 and an item height of 300
     * give 960 plus 166dp. The stored sizes also position the count picker.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // A touch outside the window cancels the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.BOTTOM;
        // This width is used for the window and for the picker, while the getScreenWidth value
        // below only drives the height.
        screenWidth = SystemUtils.getDisplayWidth(getContext());
        final int displayWidth = SystemUtils.getScreenWidth(getContext());
        int height = Math.max(displayWidth / 2,
                getContext().getResources().getDimensionPixelOffset(R.dimen.fa_liveroom_giftstore_item_height) * 2);
        dialogHeight = height + SystemUtils.dpToPx(getContext(), 164f) + SystemUtils.dpToPx(getContext(), 2f);
        lp.height = dialogHeight;
        lp.width = screenWidth;
        window.setAttributes(lp);
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(R.color.fa_transparent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
