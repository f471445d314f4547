/*
 * Shows one group's members in pages of 30, either as a plain list or, when the launching extras
 * ask for it, as a checkable list from which members are deleted. onCreate reads the extras,
 * builds the views and the page delegate, then starts the first load. The delegate's requestPage
 * asks the presenter for a page, and showList takes each loaded batch. The adapter holds the rows
 * and the current selection, which drives the delete button's text and enabled state. A confirmed
 * delete goes to the presenter, and onRefreshDone clears the selection and reloads from the first
 * page.
 */
package com.dorvatia.love.modul.chat.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DialogHelper;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.adapter.GroupMemberListAdapter;
import com.dorvatia.love.modul.chat.bean.GroupMemberBean;
import com.dorvatia.love.modul.chat.decoration.ChatMemberSelection;
import com.dorvatia.love.modul.chat.presenter.GroupMemberPresenter;
import com.dorvatia.love.modul.chat.view.ChatListView;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;

import java.util.List;

public class GroupMembersActivity extends BaseUIActivity implements View.OnClickListener, ChatListView {
    private TextView titleView;
    private GroupMemberListAdapter memberAdapter;
    private RecyclerView recyclerView;
    private GroupMemberPresenter presenter;
    private AbsPageDelegate pageDelegate;
    private TextView deleteView;
    private boolean isDelete = false; //删除 还是 列表
    private GroupInfoItemEntity groupInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_memeber_page);
        // Created before the extras are read, because showError hands the group id straight to it.
        presenter = new GroupMemberPresenter(this);
        // Reads the extras; it must run before initViews, which sets up delete mode from isDelete.
        showError();
        initViews();
        setupPageDelegate(findView(android.R.id.content));
        pageDelegate.setAutoRefreshEnabled(false);
        pageDelegate.refresh(true);
    }

    private void showError() {
        Bundle intent = getIntent().getExtras();
        // Without extras the group id stays unset, isDelete stays false and groupInfo stays null,
        // so the page opens as a plain list and no delete can be sent.
        if (intent == null) {
            Log.d("GroupMembersActivity", "initBundles() called with null bundle.");
            return;
        }
        String groupId = intent.getString("group_id");
        presenter.setGroupId(groupId);
        //群成员列表 或者 群成员删除
        isDelete = intent.getBoolean("is_delete", false);
        // Used only when a delete is confirmed; its group id is sent along with the selected
        // members.
        groupInfo = (GroupInfoItemEntity) intent.getSerializable("group_info");
    }

    private void setupPageDelegate(View root) {
        // 30 is the page size that requestPage passes on to the presenter.
        pageDelegate = new MembersPageDelegate(asActivity(), 30);
        pageDelegate.setPtrEnabled(true);
        pageDelegate.setStateViewEnabled(true);
        pageDelegate.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.setContentViewId(R.id.fa_common_pulltorefresh_layout);
        pageDelegate.bindView(root);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.fa_recyclerview);
        titleView = (TextView) findView(R.id.title_tv);
        deleteView = (TextView) findView(R.id.tv_delete_memeber);
        deleteView.setEnabled(false);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Takes the last child the layout manager has attached, which is null while
                // nothing is shown.
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) {
                    return;
                }
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                // Prefetches once the last attached row is within the final three items: with 30
                // items loaded, positions 27 to 29 trigger the next page.
                if (pageDelegate.hasNextPage() && lastPosition >= recyclerView.getLayoutManager().getItemCount() - 3) {
                    pageDelegate.loadNextPage(false);
                }
            }
        });

        memberAdapter = new GroupMemberListAdapter(this);
        //点击
        memberAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GroupMemberBean>() {
            @Override
            public void onItemClick(View v, @Nullable GroupMemberBean bean, int position) {
                if (bean == null)
                    return;
                int viewId = v.getId();
                if (viewId == R.id.group_member_item_avatar
                        && !TextUtils.isEmpty(bean.getKugouId())
                        && TextUtils.isDigitsOnly(bean.getKugouId())) {
                    ActivityNavigator.openUserInfo(GroupMembersActivity.this, Long.parseLong(bean.getKugouId()));
                }
            }
        });
        memberAdapter.setListener(new GroupMemberListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateDeleteButton();
            }
        });

        recyclerView.addItemDecoration(new ChatMemberSelection(memberAdapter));
        recyclerView.setAdapter(memberAdapter);
        memberAdapter.setCheckable(isDelete);

        findView(R.id.title_back_btn).setOnClickListener(this);

        presenter.setExcludeSelf(isDelete);
        if (isDelete) {
            //删除
            titleView.setText(AppResources.getString(R.string.delete_member_text));
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        }
    }

    //刷新 删除按钮文字
    private void updateDeleteButton() {
        String text = AppResources.getString(R.string.cp_photo_delete);
        // With three members selected the label becomes the delete string followed by (3) and the
        // button is enabled; with none it is the bare string and the button is disabled.
        if (memberAdapter.getSelectedMembers().size() > 0) {
            text = text + "(" + memberAdapter.getSelectedMembers().size() + ")";
            deleteView.setEnabled(true);
        } else {
            deleteView.setEnabled(false);
        }
        deleteView.setText(text);
    }

    @Override
    public void showList(List<GroupMemberBean> items) {
        int lastPageNum = pageDelegate.getCurrentPage();
        String owner = AppResources.getString(R.string.text_group_owner);
        String member = AppResources.getString(R.string.text_group_member);
        // isFirstPage is asked about the page after the current one, and a true answer means this
        // batch replaces the list rather than extending it.
        if (pageDelegate.isFirstPage(lastPageNum + 1)) { //下拉刷新
            int memberFirstIndex = -1;
            int ownerFirstIndex = -1;
            // Tags each row with an owner or member section title and records the first index of
            // each kind. For owner, member, member the owner index is 0 and the member index is 1,
            // while a kind that never appears keeps -1.
            for (int i = 0; i < items.size(); i++) {
                GroupMemberBean bean = items.get(i);
                if (bean.isOwner()) {
                    bean.setGroupTitle(owner);
                    if (ownerFirstIndex == -1) {
                        ownerFirstIndex = i;
                    }
                } else {
                    bean.setGroupTitle(member);
                    if (memberFirstIndex == -1) {
                        memberFirstIndex = i;
                    }
                }
            }
            // A new first page makes any earlier selection stale, so the selection is cleared and
            // the button reset before the new rows are set.
            memberAdapter.clearSelection();
            updateDeleteButton();
            // Both first indexes, possibly -1, go to the adapter before its items are replaced.
            memberAdapter.setLeftMargin(memberFirstIndex);
            memberAdapter.setRightMargin(ownerFirstIndex);
            memberAdapter.setItems(items);
        } else {//上拉加载
            // Rows on later pages are all titled as members; only the first page hands out the
            // owner title.
            for (GroupMemberBean item : items) {
                item.setGroupTitle(member);
            }
            memberAdapter.addItems(items);
        }

    }

    @Override
    public void showEmpty() {
        pageDelegate.onLoadingFailed(false, -1, "加载失败");
    }

    @Override
    public void showError(int errCode) {
        pageDelegate.onLoadingSuccess(errCode, false, System.currentTimeMillis(), false);
    }

    @Override
    public void onRefreshDone() {
        // Clears the selection, reloads from the first page, then resets the delete button to its
        // zero-selection state.
        memberAdapter.clearSelection();
        pageDelegate.setAutoRefreshEnabled(false);
        pageDelegate.refresh(true);
        updateDeleteButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_btn) {
            onBackPressed();
        } else if (id == R.id.tv_delete_memeber) {
            // With an empty or null selection no confirmation dialog opens at all.
            if (memberAdapter.getSelectedMembers() == null || memberAdapter.getSelectedMembers().size() <= 0) {
                return;
            }
            //弹出确认
            DialogHelper.showDialog(asActivity(), "", getResources().getString(R.string.im_delete_memeber_tip), "删除", "取消", true, true, new DialogUtils.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    // Without group info from the extras, confirming only closes the dialog and
                    // deletes nothing.
                    if (groupInfo != null) {
                        presenter.deleteMembers(memberAdapter.getSelectedMembers(), groupInfo.getGroupId());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    private class MembersPageDelegate extends AbsPageDelegate {

        public MembersPageDelegate(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        protected boolean hasData() {
            // Returns true when nothing is listed yet: no adapter, no item list, or zero items.
            return memberAdapter == null || memberAdapter.getItems() == null || memberAdapter.getItems().size() < 1;
        }

        @Override
        protected void requestPage(PageItem pageItem) {
            Log.d("AbsPageDelegate", "requestPageDatas() called with: page = [" + pageItem + "]");
            // Uses the presenter's stored group id with the page size of 30 and the page number
            // the delegate asks for.
            presenter.fetchMembers(presenter.getGroupId(), getPageSize(), pageItem.getPage());
        }
    }

}
