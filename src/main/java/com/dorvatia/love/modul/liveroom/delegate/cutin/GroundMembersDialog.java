/*
 * Bottom dialog that shows a tabbed pager of member lists and, in the invite variant, a
 * male/female checkbox pair setting whose invite requests are accepted. The type argument read in
 * onCreate picks the pages, which initViews builds during onCreateView; onStart then sizes the
 * window, selects the requested start tab and restores the saved preference. The preference sits
 * in static fields shared by every instance and is saved per account in SharedPrefs; changes post
 * an InviteConditionChangedEvent, and a visible VisibilityEvent switches it to accept everyone.
 * The dialog registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.FragmentTabAdapter;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.smarttablayout.SmartTabLayout;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.InviteConditionChangedEvent;
import com.dorvatia.love.modul.liveroom.event.VisibilityEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;

import de.greenrobot.event.EventBus;

public class GroundMembersDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private LinearLayout inviteConditionLayout;
    private CheckBox maleRadioButton;
    private CheckBox femaleRadioButton;

    /**
     * Shared by all instances and only reloaded from SharedPrefs in onStart when the account id is
     * positive, so otherwise the last value in memory carries over.
     */
    public static int inviteCheck = 0;//0:只接收男用户请求1:只接收女用户请求2:接收所有用户请求
    public static int maleValue = 0;//男用户邀请数值
    public static int femaleValue = 1;//女用户邀请数值
    /**
     * Uses 1 and 2, while inviteCheck uses 0 and 1 for the same genders; onClick and the event
     * handler keep the two in step.
     */
    public static int genderSelection = 1;//1:男，2:女
    /**
     * Set by showDialog before the dialog starts; 1, 2 and 3 pick pager items 0, 1 and 2, and any
     * other value keeps the first tab.
     */
    private int initialPage;

    private long roomId;
    private long kugouId;
    private int delegateType;//100：嘉宾列表，200：邀请列表，300：群成员
    /**
     * Static, so the latest newInstance call replaces it for every instance, and it is not kept in
     * the arguments bundle.
     */
    public static LiveRoomHost roomDelegate;

    public static GroundMembersDialog newInstance(long roomId, long kugouId, final int type, LiveRoomHost delegate){
        Bundle data = new Bundle();
        data.putLong("roomId", roomId);
        data.putLong("kugouId", kugouId);
        data.putInt("EXTRA_DELEGATE_TYPE",type);
        GroundMembersDialog frag = new GroundMembersDialog();
        frag.setArguments(data);
        // The delegate cannot go into the Bundle, so it is handed over through the static field
        // instead.
        GroundMembersDialog.roomDelegate = delegate;
        return frag;
    }

    public GroundMembersDialog() {
        int dialogTheme = R.style.fa_Dorvatia_LiveRoom_Dialog;
        setStyle(STYLE_NO_TITLE, dialogTheme);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null){
            roomId = data.getLong("roomId",0);
            kugouId = data.getLong("kugouId",0);
            // Missing arguments leave roomId, kugouId and delegateType at 0.
            delegateType = data.getInt("EXTRA_DELEGATE_TYPE", 0);
        }
        // Paired with the unregister in onDestroy so events stop reaching the dialog once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The window sits at the bottom, full width, 378.5 dp tall on a transparent background so
        // the layout's own shape shows.
        lp.height = SystemUtils.dpToPx(getActivity(),378.5f);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.fa_transparent);
        //设置初始显示页
        if (initialPage == 1){
            // Each branch checks the page count, so page 3 on the two-page guest list (type 100)
            // leaves the pager unchanged.
            if (viewPager != null && pagerAdapter !=null && pagerAdapter.getCount()>0){
                viewPager.setCurrentItem(0);
            }
        }else if(initialPage == 2){
            if (viewPager != null && pagerAdapter !=null && pagerAdapter.getCount()>1){
                viewPager.setCurrentItem(1);
            }
        }else if (initialPage == 3){
            if (viewPager != null && pagerAdapter !=null && pagerAdapter.getCount()>2){
                viewPager.setCurrentItem(2);
            }
        }

        //设置性别偏好
        if (UserSession.getAccountId()>0) inviteCheck = (int) SharedPrefs.getSharedData(UserSession.getAccountId()+"_invite_check",0);
        // Both boxes are cleared first, so a stored inviteCheck of 2 (accept everyone) leaves
        // neither checked and genderSelection unchanged.
        maleRadioButton.setChecked(false);
        femaleRadioButton.setChecked(false);
        if (inviteCheck == maleValue){
            maleRadioButton.setChecked(true);
            genderSelection = 1;
            // Choosing male here also clears the account's free-join flag, matching what a male
            // click does.
            if (UserSession.getAccountId()>0) SharedPrefs.writeSharedDataDefault(UserSession.getAccountId()+"_male_free_join_check",false);
        }else if (inviteCheck == femaleValue){
            femaleRadioButton.setChecked(true);
            genderSelection = 2;
        }
        maleRadioButton.setOnClickListener(this);
        femaleRadioButton.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A plain Fragment returns null from onCreateView, so the layout is normally inflated here
        // and initViews runs once per view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cp_liveroom_ground_members_fragment, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        // Static flag on GroupMembersFragment, set before any of its pages are built.
        GroupMembersFragment.showTitleLine = true;
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.cp_liveroom_ground_members_stl);
        tabLayout.setTabViewSelectTextBold(true);
        viewPager = (ViewPager) rootView.findViewById(R.id.cp_liveroom_ground_members_vp);
        inviteConditionLayout = (LinearLayout) rootView.findViewById(R.id.cp_invite_condition_setting_layout);
        maleRadioButton = (CheckBox) rootView.findViewById(R.id.cp_male_radio_btn);
        femaleRadioButton = (CheckBox) rootView.findViewById(R.id.cp_female_radio_btn);

        FragmentTabAdapter.PageInfo[] pages;
        // Type 300 gives one group-member page with fragment type 201; 100 gives two pages; any
        // other type, 200 included, gives three.
        if (delegateType == 300){
            //群成员只有一页
            pages = new FragmentTabAdapter.PageInfo[1];

            pages[0] = new FragmentTabAdapter.PageInfo();
            pages[0].fragmentClass = GroupMembersFragment.class.getName();
            pages[0].args = new Bundle();
            pages[0].title = "示例用户的相亲群【示例相亲群】";
            pages[0].args.putInt("EXTRA_FRAGMENT_TYPE", 201);
        }else{
            pages = new FragmentTabAdapter.PageInfo[(delegateType==200)?3:2];
            pages[0] = new FragmentTabAdapter.PageInfo();
            pages[0].args = new Bundle();
            pages[1] = new FragmentTabAdapter.PageInfo();
            pages[1].args = new Bundle();

            if (delegateType==100){
                inviteConditionLayout.setVisibility(View.GONE);
                // Role 1 lists guests with GuestListFragment, other roles use CutinApplyFragment;
                // either way page 0 gets fragment type 2 and page 1 type 1.
                if(RoomState.resolveRole() == 1){
                    pages[0].fragmentClass = GuestListFragment.class.getName();
                    pages[1].fragmentClass = GuestListFragment.class.getName();
                }else{
                    pages[0].fragmentClass = CutinApplyFragment.class.getName();
                    pages[1].fragmentClass = CutinApplyFragment.class.getName();
                }
                pages[0].title = "女嘉宾";
                pages[1].title = "男嘉宾";
                pages[0].args.putInt("EXTRA_FRAGMENT_TYPE", 2);
                pages[1].args.putInt("EXTRA_FRAGMENT_TYPE", 1);
            }else{
                inviteConditionLayout.setVisibility(View.VISIBLE);
                // With the condition row shown, the tab strip's margins are zeroed.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                tabLayout.setLayoutParams(layoutParams);
                pages[2] = new FragmentTabAdapter.PageInfo();
                pages[2].args = new Bundle();
                pages[0].fragmentClass = GroupMembersFragment.class.getName();
                pages[0].title = "房间观众";
                pages[0].args.putInt("EXTRA_FRAGMENT_TYPE", 102);

                pages[1].fragmentClass = GroupMembersFragment.class.getName();
                pages[1].title = "在线群员";
                pages[1].args.putInt("EXTRA_FRAGMENT_TYPE", 101);

                // This third page gets an empty args bundle with no EXTRA_FRAGMENT_TYPE.
                pages[2].fragmentClass = RecommendInviteFragment.class.getName();
                pages[2].title = "在线用户";
            }
        }
        // Pages are held by the child fragment manager so they belong to this dialog and go away
        // with it.
        pagerAdapter = new FragmentTabAdapter(getActivity(), getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public void showDialog(FragmentManager fm, String tag, int page) {
        initialPage = page;
        // show commits normally and is refused once the manager has saved state, so then the add
        // is committed allowing state loss.
        if(fm.isStateSaved())
        {
            FragmentTransaction fmt = fm.beginTransaction();
            fmt.add(this,tag);
            fmt.commitAllowingStateLoss();
        }else{
            show(fm, tag);
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Null when the view was never created; release is only called on an adapter that exists.
        if(pagerAdapter != null) {
            pagerAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * visible 为 true 时将邀请条件设为 2 并保存，否则恢复之前的勾选状态
     */
    public void onEventMainThread(VisibilityEvent event){
        if (event.visible){
            // Turning visibility on means accepting every request: the value 2 and a true
            // free-join flag are saved for the account.
            inviteCheck = 2;
            if (UserSession.getAccountId()>0) SharedPrefs.writeSharedDataDefault(UserSession.getAccountId()+"_male_free_join_check",true);
            if (UserSession.getAccountId()>0) SharedPrefs.writeSharedDataDefault(UserSession.getAccountId()+"_invite_check",inviteCheck);
            // The change event is posted only when genderSelection really changes, so a male
            // selection already in place posts nothing.
            if (genderSelection != 1) {
                genderSelection = 1;
                EventBus.getDefault().post(new InviteConditionChangedEvent());
            }
        }else{
            // Turning off re-checks the box for the stored choice; with inviteCheck still 2
            // neither box is checked.
            if (inviteCheck == 0){
                maleRadioButton.setChecked(true);
            }else if (inviteCheck == 1){
                femaleRadioButton.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A CheckBox toggles itself before onClick, so isChecked gives the new state; tapping a
        // box that was already checked unchecks it, and the else branch checks it again so one box
        // always stays on.
        if (view.getId() == R.id.cp_male_radio_btn){
            if (maleRadioButton.isChecked()){
                femaleRadioButton.setChecked(false);
                inviteCheck = 0;
                if (UserSession.getAccountId()>0) SharedPrefs.writeSharedDataDefault(UserSession.getAccountId()+"_invite_check",inviteCheck);
                // genderSelection moves back to 1 and the event is posted only when it was 2
                // before.
                if (genderSelection != 1) {
                    genderSelection = 1;
                    EventBus.getDefault().post(new InviteConditionChangedEvent());
                }
                if (UserSession.getAccountId()>0) SharedPrefs.writeSharedDataDefault(UserSession.getAccountId()+"_male_free_join_check",false);
            }else{
                maleRadioButton.setChecked(true);
            }
        }else if (view.getId() == R.id.cp_female_radio_btn){
            if (femaleRadioButton.isChecked()){
                maleRadioButton.setChecked(false);
                // Unlike the male branch, this posts the change event on every click that leaves
                // female checked, even if female was already chosen.
                genderSelection = 2;
                inviteCheck = 1;
                if (UserSession.getAccountId()>0) SharedPrefs.writeSharedDataDefault(UserSession.getAccountId()+"_invite_check",inviteCheck);
                EventBus.getDefault().post(new InviteConditionChangedEvent());
            }else{
                femaleRadioButton.setChecked(true);
            }
        }
    }
}
