/*
 * Shows a paged list of guest applications for the current live room and lets the signed-in user
 * pay coins to move to the head of the queue. ApplyListLoader fetches pages and builds the shared
 * members list, which holds the live guest, then a title row, then applicants. MembersAdapter
 * renders that list by each entry's itemType. Tapping the user's own insert button computes a
 * target coin amount and shows the pay dialog, and confirming it calls requestInsert. One failure
 * code opens an update dialog that sets needRefreshCoin and reloads the list; the next successful
 * load reopens the pay dialog with a recomputed price. EventBus events, registered in initViews
 * and unregistered in onDestroy, refresh the list or close both dialogs.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.AbsPageDelegate;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.ApplyListRepsonseEntity;
import com.dorvatia.love.modul.liveroom.entity.CutinApplyEntity;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersItemEntity;
import com.dorvatia.love.modul.liveroom.event.CloseDialogsEvent;
import com.dorvatia.love.modul.liveroom.event.RefreshApplyListEvent;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.HttpCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CutinApplyFragment extends Fragment {
	private View rootView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ApplyListLoader refreshHelper;
	/**
	 * Shared by the loader and the adapter. Row 0 is the live guest when there is one, then a
	 * title row with itemType 2 when the first page has applicants, then the applicant rows.
	 * Adapter positions index directly into this list.
	 */
	private final List<GroupMembersItemEntity> members = new ArrayList<GroupMembersItemEntity>();
	private MembersAdapter adapter;
	private TextView tipsView;
	/**
	 * Index of the last row whose kugouId matches the signed-in account, recomputed after each
	 * page; it keeps its old value when no row matches.
	 */
	private int myPosition = 0;
	/**
	 * Read from the EXTRA_FRAGMENT_TYPE argument; 1 selects query type 1, and any other value
	 * selects query type 2.
	 */
	private int fragmentType;
	/**
	 * Set when the user asks to update the price; the next successful load clears it and reopens
	 * the pay dialog.
	 */
	private boolean needRefreshCoin = false;
	/**
	 * applyId of the row whose insert button was last tapped, kept so the pay dialog can be
	 * reopened after a reload.
	 */
	private long selectedApplyId = 0L;
	private Dialog insertDialog = null;
	private Dialog updateCoinDialog = null;
	/**
	 * Coins already on the tapped row; the dialogs ask for targetPosCoin minus this amount.
	 */
	private int currentCoin = 0;
	/**
	 * Live guest from the latest response, or null. When it is present, queue positions shift by
	 * one in both the adapter and the price calculation.
	 */
	private GroupMembersItemEntity livingUser;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			fragmentType = args.getInt("EXTRA_FRAGMENT_TYPE");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is built once and then reused, so initViews and its EventBus registration
		// run only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.cp_liveroom_group_members_sub_fragment, container, false);
			initViews();
		}
		return rootView;
	}

	private void initViews() {
		tipsView = (TextView) rootView.findViewById(R.id.cp_liveroom_group_members_tips);
		refreshHelper = new ApplyListLoader(getActivity());
		refreshHelper.setPtrLayoutId(R.id.fa_common_pulltorefresh_layout);
		refreshHelper.setContentViewId(R.id.fa_common_pulltorefresh_layout);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.fa_recyclerview);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		refreshHelper.bindView(rootView);
		adapter = new MembersAdapter(fragmentType);
		recyclerView.setAdapter(adapter);
		// Types 1 and 2 both hide the tips view and set the same empty text; other types leave the
		// tips view as laid out.
		if (fragmentType == 1) {
			tipsView.setVisibility(View.GONE);
			refreshHelper.getStateView().setEmptyText("当前暂时没有嘉宾申请");
		} else if (fragmentType == 2) {
			tipsView.setVisibility(View.GONE);
			refreshHelper.getStateView().setEmptyText("当前暂时没有嘉宾申请");
		}
		refreshHelper.getStateView().setEmptyImage(0);
		refreshHelper.getStateView().setErrorImage(0);
		refreshHelper.getStateView().setNetworkErrorIcon(0);
		// Loads at once only if the fragment is already visible; otherwise setUserVisibleHint
		// triggers the first load.
		if (getUserVisibleHint()) {
			refreshHelper.refresh(true);
		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Uses the last attached child to find the last visible adapter position; with no
				// children there is nothing to page.
				View lastVisibleView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
				if (lastVisibleView == null) {
					return;
				}
				int lastVisibleItemPosition = recyclerView.getLayoutManager().getPosition(lastVisibleView);
				// Loads the next page once the last visible row is within two of the end. For
				// example, with 30 rows, position 28 or 29 triggers it.
				if (refreshHelper.hasNextPage() && lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 2) {
					refreshHelper.loadNextPage(false);
				}
			}
		});
		EventBus.getDefault().register(this);
	}

	/**
	 * Null-guarded because setUserVisibleHint and events can arrive before initViews has created
	 * the loader.
	 */
	public void refreshList() {
		if (refreshHelper != null) {
			refreshHelper.refresh(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshList();
		}
	}

	/**
	 * The prompt shows targetPosCoin minus currentCoin, e.g. a target of 60 with 20 already bid
	 * asks for 40. Confirming passes the full target, not the difference, to requestInsert.
	 */
	private void showPayInsertDialog(final int targetPosCoin, final long applyId) {
		insertDialog = DialogUtils.showLeftAlignedDialog(getActivity()
				, ""
				, "支付" + (targetPosCoin - currentCoin) + "金币即可插到第一哦"
				, "立即插麦"
				, "取消"
				, true
				, true
				, new DialogUtils.DialogCallback() {
					@Override
					public void onPositiveClick(final DialogInterface dialog) {
						requestInsert(targetPosCoin, applyId);
						dialog.dismiss();
					}

					@Override
					public void onNegativeClick(final DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	private void requestInsert(final int targetPosCoin, final long applyId) {
		// Both the success and the failure path do nothing once the fragment is hidden.
		LiveApiRequests.applyCutIn(RoomState.getCurrentChatId(), targetPosCoin, applyId, new ResponseCallbacks.DataCallback<CutinApplyEntity>() {
			@Override
			public void onSuccess(final CutinApplyEntity response) {
				showInsertSuccess(response);
			}

			public void showInsertSuccess(CutinApplyEntity data) {
				if (isHidden()) {
					return;
				}
				ToastUtils.showShort("你已成功插麦至第一");
			}

			@Override
			public void onFail(final Integer errorCode, final String errorMsg) {
				if (isHidden()) {
					return;
				}
				// Code 200044 opens the price-update dialog with the same target. Code 200005
				// shows the message if there is one and opens the wallet. Any other code only
				// shows the message.
				if (errorCode == 200044) {
					showUpdateCoinDialog(targetPosCoin);
				} else if (errorCode == 200005) {
					if (!TextUtils.isEmpty(errorMsg)) {
						ToastUtils.showShort(errorMsg);
					}
					ActivityNavigator.openMyWallet(getActivity());
				}else{
					ToastUtils.showShort(errorMsg);
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
	}

	/**
	 * Its confirm button sets needRefreshCoin before refreshing, so the load callback reopens the
	 * pay dialog with a fresh price.
	 */
	private void showUpdateCoinDialog(final int targetPosCoin) {
		updateCoinDialog = DialogUtils.showLeftAlignedDialog(getActivity()
				, ""
				, "支付" + (targetPosCoin - currentCoin) + "金币即可插到第一哦\n当前置顶金额已变，请点击更新"
				, "更新金额"
				, ""
				, true
				, true
				, new DialogUtils.DialogCallback() {
					@Override
					public void onPositiveClick(final DialogInterface dialog) {
						dialog.dismiss();
						needRefreshCoin = true;
						refreshList();
					}

					@Override
					public void onNegativeClick(final DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * EventBus calls this on the main thread while the fragment is registered.
	 */
	public void onEventMainThread(RefreshApplyListEvent event) {
		refreshList();
	}

	/**
	 * Dismisses whichever dialogs were last shown; the fields keep their references after
	 * dismissal.
	 */
	public void onEventMainThread(CloseDialogsEvent event) {
		if (insertDialog != null) {
			insertDialog.dismiss();
		}
		if (updateCoinDialog != null) {
			updateCoinDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class TitleHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		public TitleHolder(View itemView, int fragmentType) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.cp_apply_list_title_text);
		}
	}

	private class ApplyItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout parentLayout;
		public TextView orderText;
		public ImageView userLogo;
		public TextView insertMicView;
		public TextView meTagView;
		public TextView nicknameView;
		public TextView infoView;
		public TextView heightView;
		public TextView ageView;
		public View divider;
		public TextView signView;
		public TextView coinText;

		public ApplyItemHolder(View itemView, int fragmentType) {
			super(itemView);
			parentLayout = (LinearLayout) itemView.findViewById(R.id.cp_apply_list_parent_layout);
			orderText = (TextView) itemView.findViewById(R.id.cp_apply_list_order_text);
			userLogo = (ImageView) itemView.findViewById(R.id.cp_liveroom_group_members_user_logo);
			insertMicView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_insert_mic);
			meTagView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_me_tag);
			nicknameView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_nickname);
			infoView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_info);
			heightView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_height);
			ageView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_age);
			divider = itemView.findViewById(R.id.cp_liveroom_group_members_divider);
			signView = (TextView) itemView.findViewById(R.id.cp_liveroom_group_members_sign);
			coinText = (TextView) itemView.findViewById(R.id.cp_apply_coin_text);
			// A row tap reads the item from the view tag set in onBindViewHolder and opens the
			// user profile only when kugouId is positive.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (v.getTag() instanceof GroupMembersItemEntity) {
						GroupMembersItemEntity item = (GroupMembersItemEntity) v.getTag();
						if (item.kugouId > 0) {
							ActivityNavigator.openUserInfo(getContext(), (((GroupMembersItemEntity) v.getTag()).kugouId));
						}
					}
				}
			});
		}
	}

	private class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private int fragmentType;

		public MembersAdapter(int fragmentType) {
			this.fragmentType = fragmentType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// View type 1 is an applicant row and type 2 is the title row, matching the itemType
			// that getItemViewType returns.
			if (viewType == 1) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_liveroom_guest_apply_list_item, parent, false);
				return new ApplyItemHolder(itemView, fragmentType);
			}
			if (viewType == 2) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_liveroom_apply_list_title_item, parent, false);
				return new TitleHolder(itemView, fragmentType);
			}
			return null;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof ApplyItemHolder) {
				final GroupMembersItemEntity item = members.get(position);
				if (item != null) {
					ApplyItemHolder applyItemHolder = (ApplyItemHolder) holder;
					applyItemHolder.insertMicView.setTag(item);
					applyItemHolder.itemView.setTag(item);
					// The avatar falls back to a default image chosen by gender.
					AppHelper.getLoginListener().displayImage(item.userLogo, applyItemHolder.userLogo, DefaultAvatarRes.getDefaultAvatarBySex(item.gender));
					// Shows the city, or the province when the city is empty.
					if (!TextUtils.isEmpty(item.cityName)) {
						applyItemHolder.infoView.setText(StringUtils.nullToEmpty(item.cityName));
					} else {
						applyItemHolder.infoView.setText(StringUtils.nullToEmpty(item.provinceName));
					}
					applyItemHolder.ageView.setText(item.age + "岁");
					// Height and its divider are shown or hidden together; a height of 0 or less
					// hides both.
					if (item.height > 0) {
						applyItemHolder.heightView.setText(item.height + "cm");
						applyItemHolder.heightView.setVisibility(View.VISIBLE);
						applyItemHolder.divider.setVisibility(View.VISIBLE);
					} else {
						applyItemHolder.heightView.setVisibility(View.GONE);
						applyItemHolder.divider.setVisibility(View.GONE);
					}
					applyItemHolder.nicknameView.setText(String.valueOf(item.name));
					// joinStatus 1 marks the live guest row, since the loader forces it on
					// livingUser. That row hides the queue number and the coins.
					if (item.joinStatus == 1) {
						applyItemHolder.signView.setBackgroundResource(R.drawable.cp_member_join_bg);
						applyItemHolder.signView.setText("连麦中");
						applyItemHolder.signView.setTextColor(getActivity().getResources().getColor(R.color.fa_white));
						applyItemHolder.orderText.setVisibility(View.GONE);
						applyItemHolder.coinText.setVisibility(View.GONE);
						applyItemHolder.parentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.fa_white));
					} else {
						applyItemHolder.signView.setBackgroundResource(R.drawable.cp_member_join_waitting_bg);
						applyItemHolder.signView.setText("排麦中");
						applyItemHolder.signView.setTextColor(getActivity().getResources().getColor(R.color.fa_c_ff5544));
						applyItemHolder.orderText.setVisibility(View.VISIBLE);
						// Queue numbers skip the leading rows that are not applicants. With a live
						// guest, position 2 (after the guest and the title) shows 1; without one,
						// position 1 shows 1.
						if (livingUser != null) {
							applyItemHolder.orderText.setText((position - 1) + "");
						} else {
							applyItemHolder.orderText.setText(position + "");
						}
						if (item.coin > 0) {
							applyItemHolder.coinText.setText(item.coin + "金币");
							applyItemHolder.coinText.setVisibility(View.VISIBLE);
						} else {
							applyItemHolder.coinText.setVisibility(View.GONE);
						}
						// Only the user's own row is highlighted and may show the insert button.
						// The button is hidden when that row is already first in the queue:
						// position 2 with a live guest, position 1 without.
						if (item.kugouId == UserSession.getAccountId()) {
							applyItemHolder.parentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.cp_c_FFF8ED));
							if (livingUser != null) {
								if (position == 2) {
									applyItemHolder.insertMicView.setVisibility(View.GONE);
								} else {
									applyItemHolder.insertMicView.setVisibility(View.VISIBLE);
								}
							} else {
								if (position == 1) {
									applyItemHolder.insertMicView.setVisibility(View.GONE);
								} else {
									applyItemHolder.insertMicView.setVisibility(View.VISIBLE);
								}
							}
							applyItemHolder.meTagView.setVisibility(View.VISIBLE);
						} else {
							applyItemHolder.parentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.fa_white));
							applyItemHolder.insertMicView.setVisibility(View.GONE);
							applyItemHolder.meTagView.setVisibility(View.GONE);
						}
						applyItemHolder.insertMicView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// The target is the first applicant's coin plus
								// RoomState.getSceneIndex(), e.g. 50 + 10 = 60. With too few rows
								// it stays 0, and selectedApplyId keeps its previous value.
								int targetPosCoin = 0;
								if (livingUser != null && members != null && members.size() > 2) {
									targetPosCoin = members.get(2).coin + RoomState.getSceneIndex();
									selectedApplyId = item.applyId;
								} else if (members != null && members.size() > 1) {
									targetPosCoin = members.get(1).coin + RoomState.getSceneIndex();
									selectedApplyId = item.applyId;
								}
								currentCoin = item.coin;
								showPayInsertDialog(targetPosCoin, selectedApplyId);
							}
						});
					}
				}
			} else if (holder instanceof TitleHolder) {
				TitleHolder titleHolder = (TitleHolder) holder;
				titleHolder.titleView.setText("排麦太久？点击“一键插麦”试试");
			}
		}

		@Override
		public int getItemCount() {
			return members.size();
		}

		@Override
		public int getItemViewType(final int position) {
			// Each entry's itemType picks the holder. The loader sets 2 on the title row, and the
			// other entries keep the value they arrived with.
			return members.get(position).itemType;
		}
	}

	/**
	 * Page delegate with a page size of 30. requestPage fills members and reports back through
	 * onLoadingSuccess or onLoadingFailed.
	 */
	public class ApplyListLoader extends AbsPageDelegate {

		public ApplyListLoader(Activity activity) {
			super(activity, 30);
		}

		@Override
		protected boolean hasData() {
			return members.isEmpty();
		}

		@Override
		protected void requestPage(final PageItem page) {
			final int queryType = fragmentType == 1 ? 1 : 2;
			LiveApiRequests.queryApplyList(new HttpCallback<BaseResponseEntity<ApplyListRepsonseEntity>>() {
				@Override
				public void onSuccess(HttpResponse<BaseResponseEntity<ApplyListRepsonseEntity>> response) {
					// Drops the response if getActivity2() is null or finishing.
					if (getActivity2() == null || getActivity2().isFinishing()) {
						return;
					}
					List<GroupMembersItemEntity> responseList = new ArrayList<GroupMembersItemEntity>();
					if (response.body != null && response.body.data != null) {
						// The live guest is prepended only on the first page, but livingUser is
						// updated from every page.
						if (response.body.data.livingUser != null) {
							response.body.data.livingUser.joinStatus = 1;
							if (page.isFirstPage()) {
								responseList.add(response.body.data.livingUser);
							}
							livingUser = response.body.data.livingUser;
						} else {
							livingUser = null;
						}
						// The title row is added only on the first page, and only when that page
						// has applicants.
						if (page.isFirstPage()) {
							if (response.body.data.applyList != null && response.body.data.applyList.size() > 0) {
								GroupMembersItemEntity entity = new GroupMembersItemEntity();
								entity.itemType = 2;
								responseList.add(entity);
							}
						}
						if (response.body.data.applyList != null) {
							responseList.addAll(response.body.data.applyList);
						}
					}
					// A first page replaces the list; later pages append to it.
					if (page.isFirstPage()) {
						members.clear();
					}
					members.addAll(responseList);
	                /*计算自己的位置*/
					for (int i = 0; i < members.size(); i++) {
						if (members.get(i).kugouId == UserSession.getAccountId()) {
							myPosition = i;
						}
					}
					if (response.body != null && response.body.data != null) {
						// Reports this page's size, counting the live-guest and title rows. More
						// pages are signalled only when hasMore equals 1.
						onLoadingSuccess(responseList.size(), false, System.currentTimeMillis(), (response.body.data.hasMore == 1) ? true : false);
					} else {
						onLoadingSuccess(responseList.size(), false, System.currentTimeMillis(), false);
					}

					// Scrolls toward the user's own row before the adapter is notified.
					recyclerView.smoothScrollToPosition(myPosition);
					adapter.notifyDataSetChanged();
					// Recomputes the target price from the reloaded list and reopens the pay
					// dialog for the same applyId. currentCoin still holds the value from the
					// original tap.
					if (needRefreshCoin) {
						needRefreshCoin = false;
						int targetPosCoin = 0;
						if (livingUser != null && members != null && members.size() > 2) {
							targetPosCoin = members.get(2).coin + RoomState.getSceneIndex();
						} else if (members != null && members.size() > 1) {
							targetPosCoin = members.get(1).coin + RoomState.getSceneIndex();
						}
						showPayInsertDialog(targetPosCoin, selectedApplyId);
					}
				}

				@Override
				public void onFailure(HttpResponse<BaseResponseEntity<ApplyListRepsonseEntity>> response) {
					if (getActivity2() == null || getActivity2().isFinishing()) {
						return;
					}
					// With the custom flag on, the failure is reported with the response code and
					// exception message; otherwise the refresh is ended and the loading state is
					// shown.
					if (AppHelper.isCustomFlagEnabled()) {
						refreshHelper.onLoadingFailed(false, response.code, response.exception.getMessage());
					} else {
						refreshHelper.completeRefresh();
						refreshHelper.showLoading();
					}
				}
			}, RoomState.getChatId(), page.getPage(), page.getPageSize(), queryType);
		}
	}

}
