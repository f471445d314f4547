/*
 * Shows a chat group's details screen and lets the user join it, edit it or leave it, passing
 * every server call to GroupDetailsPresenter. onCreate builds the views, reads a group id, owner
 * id or cached GroupInfoItemEntity from the intent, then posts a fetch whose results come back
 * through the GroupChatView callbacks. Those callbacks fill the header, the member grid and the
 * location line, and toggle the join bar. Owner state is set in showGroupInfo and the join bar's
 * visibility stands for "joined", so the member grid, the more-options popup and setMuted all read
 * these values. Edits to the announcement and the location, and leaving the group, go through the
 * dialog and picker built here.
 */
package com.dorvatia.love.modul.chat.group;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ImageLoadHelper;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.CompoundDrawableUtils;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.ContainerLayout;
import com.dorvatia.love.common.widget.FixGridLayoutManager;
import com.dorvatia.love.common.widget.recyclerview.GridDividerDecoration;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.adapter.GroupMemberAdapter;
import com.dorvatia.love.modul.chat.bean.GroupMemberPreview;
import com.dorvatia.love.modul.chat.group.pending.GroupItem;
import com.dorvatia.love.modul.chat.presenter.GroupDetailsPresenter;
import com.dorvatia.love.modul.chat.view.GroupChatView;
import com.dorvatia.love.modul.group.GroupUpdater;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.mainframe.ui.message.views.GroupSexTagView;
import com.dorvatia.love.modul.me.picker.PickerDialog;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;
import com.dorvatia.love.widget.ReportDialog;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class GroupDetailsActivity extends BaseUIActivity implements View.OnClickListener, GroupChatView {
    /**
     * Created only by the popup's exit option and dismissed in hideLoading3, so that callback
     * assumes the exit option has already been used.
     */
    private Dialog quitDialog;
    /**
     * Built lazily on the first edit click and reused afterwards; hideMenu dismisses it once an
     * edit succeeds.
     */
    @Nullable private Dialog announcementDialog;
    /**
     * Set only when the intent carries a cached entity; it is passed on to the delete-members
     * screen and is not refreshed by later fetches.
     */
    private GroupInfoItemEntity groupInfo;

    /**
     * Written in showGroupInfo; setMuted reads it, so the more-options button stays right only if
     * group info arrives first.
     */
    private boolean isOwner;

    private ViewGroup editGroupWrapper;
    private View moreOptionsButton;
    private TextView joinGroupButton;
    private ViewGroup joinGroupWrapper;

    private TextView announcementText;
    private TextView groupNameText;
    private TextView memberCountText;
    private TextView locationText;

    private ImageView coverImage;
    private GroupSexTagView femaleTag;
    private GroupSexTagView maleTag;

    private GroupMemberAdapter memberAdapter;
    private RecyclerView memberPreviewList;
    private TextView checkMemberText;
    /**
     * Becomes true once an invite entry has been put at index 0 of the member grid, which makes a
     * tap on position 0 mean "invite".
     */
    private boolean canInviteMembers;

    private GroupDetailsPresenter presenter;

    /**
     * Location picker; its result reaches the presenter through the listener set in
     * setupLocationCallback.
     */
    private PickerDialog locationEditor;
    /**
     * Created on the first more-options tap and then reused; onBackPressed closes it before
     * leaving the screen.
     */
    private MoreOptionsPopup morePopup;
    private static final String TAG = "GroupDetailsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the status bar setting is in place when the base
        // activity sets up its window.
        setStatusBarTint(false);
        super.onCreate(savedInstanceState);
        showError();
        setContentView(R.layout.layout_group_details);

        // Created before setupLocationCallback attaches its listener.
        locationEditor = new PickerDialog(this);
        // Views must exist before readIntentExtras, which may call showGroupInfo synchronously
        // with a cached entity.
        initViews();

        // The presenter is created after the views and before the extras are read, since reading
        // the extras writes the group and owner ids into it.
        presenter = new GroupDetailsPresenter(this);
        readIntentExtras();

        setupLocationCallback();
    }

    /**
     * Attaches a ContainerLayout to this activity and makes it fit the system windows; nothing
     * else here holds on to it.
     */
    private void showError() {
        ContainerLayout mContainer = new ContainerLayout(asActivity());
        mContainer.attach(asActivity());
        mContainer.setFitsSystemWindows(true);
    }


    private void setupLocationCallback() {
        locationEditor.setListener(new PickerDialog.OnPickListener() {
            @Override public void onSelected(int type, int value, String optionText) {

            }

            // The picker's numeric value is sent as a string id together with its display text;
            // the presenter performs the update.
            @Override public void onLocationSelected(int type, int value, String optionText) {
                presenter.updateLocation(String.valueOf(value), optionText);
            }
        });
    }

    private void initViews() {
        memberPreviewList = findView(R.id.group_details_group_member_preview);

        announcementText = findView(R.id.group_details_announcement);
        groupNameText = findView(R.id.group_details_groupname);
        memberCountText = findView(R.id.group_details_group_member);
        locationText = findView(R.id.group_details_location);

        femaleTag = findView(R.id.group_details_group_member_female);
        femaleTag.asFemale();
        maleTag = findView(R.id.group_details_group_member_male);
        maleTag.asMale();

        coverImage = findView(R.id.group_details_cover);

        editGroupWrapper = findView(R.id.group_details_edit_group_wrapper);
        editGroupWrapper.setOnClickListener(this);

        joinGroupWrapper = findView(R.id.join_group_wrapper);
        joinGroupWrapper.setOnClickListener(this);
        joinGroupButton = findView(R.id.join_group_btn);

        moreOptionsButton = findView(R.id.group_details_more_options);
        moreOptionsButton.setOnClickListener(this);
        findView(R.id.group_details_back_btn).setOnClickListener(this);

        // Five columns, so the preview cap of 10 entries set in showMembers fills two rows.
        FixGridLayoutManager manager = new FixGridLayoutManager(this, 5);
        memberPreviewList.setLayoutManager(manager);

        memberAdapter = new GroupMemberAdapter(this);
        memberPreviewList.addItemDecoration(new GridDividerDecoration(DensityUtil.dpToPx(10), 1));
        memberAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GroupMemberPreview>() {
            @Override public void onItemClick(View view, @Nullable GroupMemberPreview entity, int position) {
                // Null entries are ignored. After that the checks run in order: not joined, then
                // invite slot, then delete slot, then member profile.
                if (entity == null) return;

                if (!presenter.isJoined()) {
                    ToastUtils.showShort(R.string.group_member_info_join_group_tips);
                } else if (canInviteMembers && position == 0) {
                    // A group whose member size is above 199, for example 200, gets the "group
                    // full" toast instead of the invite screen.
                    if (presenter.getGroupInfo() != null && presenter.getGroupInfo().getMemberSize() > 199) {
                        ToastUtils.showShort(R.string.group_member_info_group_max_tips);
                    } else {
                        ActivityNavigator.openInviteFriendJoinGroup(GroupDetailsActivity.this, presenter.getGroupId(), presenter.getOwnerId());
                    }
                } else if ("".equals(entity.getKugouId())) {
                    ActivityNavigator.openGroupMembersForDelete(GroupDetailsActivity.this, presenter.getGroupId(), true, groupInfo);
                } else if (!TextUtils.isEmpty(entity.getKugouId())&&TextUtils.isDigitsOnly(entity.getKugouId())) {
                    ActivityNavigator.openUserInfo(GroupDetailsActivity.this, Long.parseLong(entity.getKugouId()));
                }

            }
        });
        memberPreviewList.setAdapter(memberAdapter);

        checkMemberText = findView(R.id.group_details_check_group_member_text);
        checkMemberText.setOnClickListener(this);

        final Drawable drawable = AppResources.getDrawable(R.drawable.fa_arrow_right_icon_gray);
        // setCompoundDrawables uses these bounds as given: a 10dp square arrow offset by 5dp.
        drawable.setBounds(DensityUtil.dpToPx(5), DensityUtil.dpToPx(5), DensityUtil.dpToPx(15), DensityUtil.dpToPx(15));
        CompoundDrawableUtils.setCompoundDrawables(checkMemberText, null, null, drawable, null);
    }

    /**
     * Accepts either a serialized group entity, which is shown at once, or bare group_id and
     * master_id strings. With no extras at all it returns early and no fetch is made.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.d(TAG, "initBundles() called with null bundle.");
            return;
        }

        if (bundle.containsKey("group_info")) {
            groupInfo = (GroupInfoItemEntity) bundle.getSerializable("group_info");

            if (groupInfo != null) {
                presenter.setGroupId(groupInfo.getChatTag());
                presenter.setOwnerId(groupInfo.getMasterId());

                showGroupInfo(groupInfo);
            }
        } else {
            String groupIdStr = bundle.getString("group_id");
            presenter.setGroupId(groupIdStr);
            String ownerIdStr = bundle.getString("master_id");
            presenter.setOwnerId(ownerIdStr);
        }

        // The fetch is posted to the decor view, so it runs on the main thread after onCreate
        // returns and the ids are set.
        getWindow().getDecorView().post(new Runnable() {
            @Override public void run() {
                presenter.fetchGroupInfo(presenter.getGroupId());
            }
        });
    }

    @Override
    public void showGroupInfo(@NonNull GroupInfoItemEntity data) {
        Log.d(TAG, "onGroupDetailsReceived() called with: " + "data = [" + data + "]");
        // Guards against a null entity even though the parameter is marked NonNull; the user sees
        // a data error and the screen closes.
        if( data==null) {
            ToastUtils.showShort(R.string.fa_data_error);
            finish();
            return;
        }

        groupNameText.setText(data.getGroupName());
        // Owners get the clickable location text and the edit entry; everyone else sees plain
        // text.
        if (data.amIGroupOwner()) {
            isOwner = true;
            showEditableLocation(data);
        } else {
            isOwner = false;
            showLocationOnly(data);
        }
        announcementText.setText(data.getIntroduction());

        femaleTag.setMemberCount(String.format(getString(R.string.text_people_count), data.getGirlSize()));
        maleTag.setMemberCount(String.format(getString(R.string.text_people_count), data.getBoySize()));
        memberCountText.setText(String.valueOf(data.getMemberSize()));

        final String groupPortrait = data.getUserLogo();
        // Skips Glide when there is no portrait URL or the activity is already destroyed.
        if (!TextUtils.isEmpty(groupPortrait)&&!ImageLoadHelper.isActivityDestroyed(asActivity())) {
            Glide.with(this)
                    .load(groupPortrait)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_default_group_details)
                            .transform(new CenterCrop()))
                    .into(coverImage);
        }
        // Pushes the latest name and logo for this chat tag to GroupUpdater on every render.
        GroupUpdater.syncGroupInfo(data.getChatTag(), data.getGroupName(), data.getUserLogo());
    }

    private void showLocationOnly(GroupInfoItemEntity data) {
        // locationFormat is a format string resource that gets the location substituted in.
        locationText.setText(String.format(locationFormat, data.getLocation()));
    }


    /**
     * Adds a "tap to change" hint after the formatted location, turns on the click that opens the
     * picker, and shows the edit wrapper.
     */
    private void showEditableLocation(GroupInfoItemEntity data) {
        StringBuilder stringBuilder = new StringBuilder(String.format(locationFormat, data.getLocation()));
        String changeLocation = AppResources.getString(R.string.click_to_change_location);
        stringBuilder.append(changeLocation);
        locationText.setText(stringBuilder);
        locationText.setOnClickListener(this);
        editGroupWrapper.setVisibility(View.VISIBLE);
    }


    @Override
    public void showMembers(List<GroupMemberPreview> memberPreviewList) {
        if (memberPreviewList != null && !memberPreviewList.isEmpty()) {
            Collections.sort(memberPreviewList);
            boolean isNotDelete=joinGroupWrapper.getVisibility()==View.GONE;

            if (isNotDelete) {
                canInviteMembers = true;
                GroupMemberPreview entity = new GroupMemberPreview();
                entity.setNickName(AppResources.getString(R.string.invite_member_text));
                // Inserting at index 0 moves the first real member to index 1, so the owner's
                // delete entry below lands right after the invite slot.
                memberPreviewList.add(0, entity);
            }
            if(presenter.isOwner()) {
                GroupMemberPreview entity = new GroupMemberPreview();
                entity.setNickName(AppResources.getString(R.string.delete_member_text));
                entity.setKugouId("");
                // add(1) is valid because the list holds at least one element after the emptiness
                // check.
                memberPreviewList.add(1, entity);
            }

            if (memberPreviewList.size() > 10) {
                checkMemberText.setVisibility(View.VISIBLE);
                // addItems is given a subList view of the first 10 entries.
                memberAdapter.addItems(memberPreviewList.subList(0, 10));
            } else {
                memberAdapter.addItems(memberPreviewList);
            }

        }
    }

    @Override
    public void setMuted(boolean isJoined) {
        if (!isOwner&&isJoined) {
            moreOptionsButton.setVisibility(View.VISIBLE);
        }
        setJoinWrapperVisible(isJoined);
    }

    /**
     * A hidden join bar means "joined": showMembers and showMoreOptions both read that visibility
     * instead of asking the presenter.
     */
    private void setJoinWrapperVisible(boolean isJoined) {
        if (isJoined) {
            joinGroupWrapper.setVisibility(View.GONE);
        } else {
            joinGroupWrapper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFollowResult(HttpResponse<BaseResponseEntity<Integer>> event) {
        // Response code 601 is handled as a low balance: the wallet opens and a balance toast is
        // shown. Any other outcome goes to the shared error display.
        BaseResponseEntity<Integer> data = event.data;
        if (data != null && data.code == 601) {
            ActivityNavigator.openMyWallet(this);
            ToastUtils.showShort(R.string.money_not_enough);
        } else {
            LiveApiRequests.showRequestError(event, "");
        }
    }

    @Override
    public void showLoading4() {
        ToastUtils.showShort("");
        RoomState.setJoinedGroup(true);
        EventBus.getDefault().post(new EnterGroundEvent());
        setJoinWrapperVisible(true);
        GroupInfoItemEntity entity = presenter.getGroupInfo();
        if (entity != null) {
            ActivityNavigator.openGroupChat(this,
                    entity.getGroupName(), entity.getChatTag(), entity.getChatTag());
        }
    }


    @Override
    public void hideLoading3() {
        ToastUtils.showShort(R.string.quit_group_suc);
        quitDialog.dismiss();
        navigateAfterQuit();

        GroupItem item = new GroupItem(presenter.getGroupId());
        item.timestamp = StringUtils.parseLongOrDefault(presenter.getOwnerId(), 0);
        EventBus.getDefault().post(item);
    }

    private void navigateAfterQuit() {
        // Non-male sessions go to fast login with argument 5. Male sessions return result code 2
        // and close this screen.
        if(!UserSession.isMale()) {
            AppHelper.startFastLogin(this, 5);
        } else {
            new Intent(this, GroupChatActivity.class).putExtra("group_id", presenter.getGroupId());
            setResult(2);

            finish();
        }
    }

    @Override
    public void showUnfollowResult(HttpResponse<BaseResponseEntity<Integer>> event) {
        LiveApiRequests.showRequestError(event, "");
    }

    /**
     * Runs after a successful edit: it hides the keyboard and closes the announcement dialog if
     * one was ever built.
     */
    @Override public void hideMenu() {
        ToastUtils.showShort(R.string.edit_group_suc);
        SystemUtils.hideSoftInput(this);
        if (announcementDialog != null) {
            announcementDialog.dismiss();
        }
    }

    @Override public void showToast(String toastMsg) {
        // An empty message falls back to the generic edit-failed string.
        if (TextUtils.isEmpty(toastMsg)) {
            ToastUtils.showShort(R.string.edit_group_failed);
        } else {
            ToastUtils.showShort(toastMsg);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_details_back_btn:
                onBackPressed();
                break;
            case R.id.group_details_edit_group_wrapper:
                showAnnouncementDialog();
                break;
            case R.id.group_details_check_group_member_text:
                if (presenter.isJoined()) {
                    ActivityNavigator.openGroupMembers(this, presenter.getGroupId());
                } else {
                    ToastUtils.showShort(R.string.group_member_info_join_group_tips);
                }
                break;
            case R.id.group_details_location:
                // The picker starts from the presenter's current location, or from an empty string
                // before group info has loaded.
                String location="";
                if(presenter!=null&&presenter.getGroupInfo()!=null){
                    location=presenter.getGroupInfo().getLocation();
                }
                locationEditor.showPicker(1,location);
                break;
            case R.id.group_details_more_options:
                showMoreOptions();
                break;
            case R.id.join_group_wrapper:
                // The join tap goes to presenter.quitGroup() through joinGroup. The click is then
                // reported with the group id, but only if group info is loaded.
                joinGroup();
                if(presenter!=null&&presenter.getGroupInfo()!=null){
                    EventReporter.reportEvent("qb_joingroup_click",String.valueOf(3),presenter.getGroupInfo().getGroupId(),null,null);
                }
                break;
        }
    }

    /**
     * Builds the dialog once with a 30-character limit, 20dp margins, a dark bold title and a
     * listener that focuses the field and opens the keyboard when the dialog appears. Every call
     * then resets the text to the presenter's current introduction and puts the cursor at the end.
     */
    private void showAnnouncementDialog() {
        if (announcementDialog == null) {
            final View configView = getLayoutInflater().inflate(R.layout.edit_change_group_announcement_dialog, null);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            final EditText announcementEdit = configView.findViewById(R.id.change_group_announcement_et);
            announcementEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) } );
            int margin = DensityUtil.dpToPx(20);
            params.setMargins(margin, margin, margin, margin);
            configView.setLayoutParams(params);

            announcementDialog = DialogUtils.showCustomDialog(this, configView,
                    getString(R.string.text_group_announcement), "",
                    "", "", false, true,
                    new DialogUtils.DialogListener() {
                        @Override public void onPositive(DialogInterface dialog) {
                            // Sends the text as typed; on success hideMenu closes the dialog, and
                            // on failure showToast reports the error.
                            presenter.updateIntroduction(announcementEdit.getText().toString());
                        }

                        @Override public void onNegative(DialogInterface dialog) {
                            // Clears focus and closes the keyboard before dismissing, so the input
                            // method does not stay open over the details screen.
                            announcementEdit.clearFocus();
                            SystemUtils.toggleSoftInput(GroupDetailsActivity.this, false);
                            dialog.dismiss();
                        }
                    });
            TextView title = announcementDialog.findViewById(android.R.id.title);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTypeface(Typeface.DEFAULT_BOLD);

            announcementDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override public void onShow(DialogInterface dialog) {
                    EditText editText = configView.findViewById(R.id.change_group_announcement_et);
                    editText.requestFocus();
                    SystemUtils.toggleSoftInput(GroupDetailsActivity.this, true);
                }
            });
        }


        // Looked up again from the dialog on every call because announcementEdit is only in scope
        // on the first build.
        EditText editText = announcementDialog.findViewById(R.id.change_group_announcement_et);
        String originalText = "";
        if (presenter.getGroupInfo() != null) {
            originalText = presenter.getGroupInfo().getIntroduction();
        }
        editText.setText(originalText);
        editText.setSelection(originalText.length());

        announcementDialog.show();
    }

    private void joinGroup() {
        presenter.quitGroup();
    }

    /**
     * Initialized when the activity object is constructed, before onCreate, so showLocationOnly
     * and showEditableLocation can always use it.
     */
    private final String locationFormat = AppResources.getString(R.string.group_location_str_holder);

    @Override public void onBackPressed() {
        // An open more-options popup takes the back press first; only a second press leaves the
        // screen.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Drop-down menu with two entries, exit and report. It writes quitDialog in the outer activity
     * and reads the presenter's group info.
     */
    private final class MoreOptionsPopup extends PopupWindow implements View.OnClickListener {
        private Context context;
        private View contentView;

        public MoreOptionsPopup(Context context) {
            super(context);
            this.context = context;
            initView();
        }

        private void initView() {
            // Being focusable and touchable outside lets the popup take key events and close when
            // the user taps elsewhere.
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_more_options_dialog, null);
            contentView.findViewById(R.id.group_details_more_options_exit).setOnClickListener(this);
            contentView.findViewById(R.id.group_details_more_options_alarm).setOnClickListener(this);

            this.setContentView(contentView);
        }

        /**
         * The exit entry is removed from layout (GONE) rather than made invisible, so the popup
         * shrinks when the user has not joined.
         */
        public void setExitVisible(boolean visible) {
            if (visible) {
                contentView.findViewById(R.id.group_details_more_options_exit).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.group_details_more_options_exit).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_details_more_options_exit:
                    String confirmQuit = context.getString(R.string.ensure_quit_group);
                    String negative = context.getString(R.string.cancel);
                    String title = "";
                    String positive = context.getString(R.string.quit_group_now);
                    // Keeps the dialog in quitDialog so hideLoading3 can dismiss it once the
                    // presenter finishes; the popup closes right away.
                    quitDialog = DialogUtils.showCustomDialog(context, null, title, confirmQuit, positive, negative, true, true, quitDialogListener);
                    dismiss();
                    break;
                case R.id.group_details_more_options_alarm:
                    String groupName="";
                    if(presenter.getGroupInfo()!=null){
                        groupName=presenter.getGroupInfo().getGroupName();
                    }
                    // The report dialog gets the group name, which is empty before group info
                    // loads, and empty strings for its other three arguments.
                    new ReportDialog(GroupDetailsActivity.this).show(GroupDetailsActivity.this, groupName+"", "", "");
                    morePopup.dismiss();
            }
        }
    }

    private DialogUtils.DialogListener quitDialogListener = new DialogUtils.DialogListener() {
        @Override
        public void onPositive(DialogInterface dialog) {
            // Confirming hands the leave request to presenter.dismissGroup(). The dialog itself is
            // dismissed later in hideLoading3, not here.
            presenter.dismissGroup();
        }

        @Override
        public void onNegative(DialogInterface dialog) {
            dialog.dismiss();
        }
    };

    private void showMoreOptions() {
        if (morePopup == null) {
            morePopup = new MoreOptionsPopup(this);
        }
        // A join bar that is not visible counts as joined, and only then is the exit entry shown.
        boolean hasJoinGroup = joinGroupWrapper.getVisibility() != View.VISIBLE;
        morePopup.setExitVisible(hasJoinGroup);
        morePopup.setWidth(DensityUtil.dpToPx(90));
        morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background keeps the layout's own look while giving the popup a
        // background drawable for its outside-touch handling.
        morePopup.setBackgroundDrawable(new ColorDrawable(0));
        morePopup.setOutsideTouchable(true);
        // Anchored under the more-options button, with a fixed width of 90dp and a height that
        // wraps its content.
        morePopup.showAsDropDown(findView(R.id.group_details_more_options));
    }
}
