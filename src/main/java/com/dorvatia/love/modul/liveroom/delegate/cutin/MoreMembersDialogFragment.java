/*
 * A bottom-anchored dialog lists a room's group members and offers a button to join or enter the
 * group. onCreateView builds the view and adds a GroupMembersFragment child, configured with type
 * 201, into the list container under a fixed tag. It then sets the button's title and description
 * from RoomState. The button either hands a message to the hosting LiveRoomHost activity, or opens
 * the group chat and dismisses the dialog. An EnterGroundEvent re-applies the title and
 * description, with EventBus registration tied to attach and detach.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.EnterGroupDialog;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class MoreMembersDialogFragment extends DialogFragment {
    private long roomId;
    private long ownerKugouId;
    private TextView memberNumView;
    private TextView groundNameView;
    private TextView enterGroundTitle;
    private View enterGroundDesc;
    private FrameLayout listContainer;
    private View dialogView;
    private View enterGroundButton;
    /**
     * Set only when the attaching activity implements LiveRoomHost; the enter button does nothing
     * while it is null.
     */
    private LiveRoomHost roomHost;


    /**
     * onCreate reads these arguments back, using 0 as the default for either key.
     */
    public static MoreMembersDialogFragment newInstance(long roomId, long kugouId) {
        Bundle args = new Bundle();
        args.putLong("roomId", roomId);
        args.putLong("kugouId", kugouId);
        MoreMembersDialogFragment fragment = new MoreMembersDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MoreMembersDialogFragment() {
        // Set in the constructor so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fa_Dorvatia_LiveRoom_Dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LiveRoomHost) {
            roomHost = (LiveRoomHost) activity;
        }
        // Registered on attach and unregistered in onDetach, so events reach the dialog only while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            roomId = args.getLong("roomId", 0);
            ownerKugouId = args.getLong("kugouId", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window layout needs the dialog, which is absent when the fragment is not shown as a
        // dialog.
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Height is fixed at 389.5dp converted to pixels; the width fills the screen and the
        // window sits at the bottom.
        params.height = SystemUtils.dpToPx(getActivity(), 389.5f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.fa_transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is inflated and its views
        // are wired here.
        dialogView = super.onCreateView(inflater, container, savedInstanceState);
        if (dialogView == null) {
            dialogView = inflater.inflate(R.layout.cp_more_members_dialog, null);
            initViews();
        }
        // Runs on every view creation, so role changes since the last showing are reflected.
        refreshEnterGroundState();
        return dialogView;
    }

    private void refreshEnterGroundState() {
        groundNameView.setText(StringUtils.nullToEmpty(RoomState.getOwnerId()));
        // Role 1 or forced visibility gives the enter title with no description; otherwise the
        // join title is shown with its description.
        if (RoomState.resolveRole() == 1) {
            enterGroundDesc.setVisibility(View.GONE);
            enterGroundTitle.setText("进入相亲群");
        } else if (RoomState.isForceVisible()) {
            enterGroundTitle.setText("进入相亲群");
            enterGroundDesc.setVisibility(View.GONE);
        } else {
            enterGroundDesc.setVisibility(View.VISIBLE);
            enterGroundTitle.setText("加入相亲群");
        }
    }

    private void initViews() {
        groundNameView = (TextView) dialogView.findViewById(R.id.cp_more_members_ground_name);
        listContainer = (FrameLayout) dialogView.findViewById(R.id.cp_more_members_list_content);
        enterGroundButton = dialogView.findViewById(R.id.cp_more_members_enter_ground);
        enterGroundDesc = dialogView.findViewById(R.id.cp_more_members_enter_ground_desc);
        enterGroundTitle = (TextView) dialogView.findViewById(R.id.cp_more_members_enter_ground_title);
        memberNumView = (TextView) dialogView.findViewById(R.id.cp_more_members_num);
        GroupMembersFragment delegate = new GroupMembersFragment();
        // A class-wide setting, so it applies to every GroupMembersFragment, not only this child.
        GroupMembersFragment.showTitleLine = false;
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FRAGMENT_TYPE", 201);
        delegate.setArguments(bundle);
        // The tag check stops a second child from being added when one already exists.
        // commitAllowingStateLoss lets the commit go through after state has been saved.
        if (getChildFragmentManager().findFragmentByTag("MoreMembersDelegate") == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.cp_more_members_list_content, delegate, "MoreMembersDelegate");
            transaction.show(delegate);
            transaction.commitAllowingStateLoss();
        }
        enterGroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomHost != null) {
                    // A user with no role 1 and no forced visibility sends message 1000044 to the
                    // host, with the user type in arg2. Everyone else opens the group chat,
                    // passing the cursor for both cursor arguments, and then closes this dialog.
                    if (!RoomState.isForceVisible() && RoomState.resolveRole() != 1) {
                        EnterGroupDialog.setEnterSource(2);
                        Message msg = new Message();
                        msg.what = 1000044;
                        msg.arg2 = UserSession.getUserType();
                        msg.arg1 = 0;
                        roomHost.handleMessage(msg);
                    } else {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ActivityNavigator.openGroupChat(getActivity()
                                    , RoomState.getOwnerId()
                                    , RoomState.getCursor()
                                    , RoomState.getCursor()
                            );
                            dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Works only after onCreateView has set memberNumView. The count is wrapped in a colour tag
     * and rendered through Html.fromHtml.
     */
    public void setMemberCount(final int memberCount) {
        memberNumView.setText(Html.fromHtml("当前群内共" + StringUtils.wrapInColorTag("#333333", String.valueOf(memberCount)) + "人，根据群最近的活跃度高低进行排序"));
    }

    public void onEventMainThread(EnterGroundEvent event) {
        // Mirrors refreshEnterGroundState but leaves role 1 untouched.
        if (RoomState.resolveRole() != 1) {
            if (RoomState.isForceVisible()) {
                enterGroundTitle.setText("进入相亲群");
                enterGroundDesc.setVisibility(View.GONE);
            } else {
                enterGroundDesc.setVisibility(View.VISIBLE);
                enterGroundTitle.setText("加入相亲群");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
