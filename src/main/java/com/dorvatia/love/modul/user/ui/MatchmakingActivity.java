/*
 * Shows the matchmaking screen reached after login. It asks the server for a recommended owner and
 * shows that owner's avatar, a tip chosen by the owner's sex, and the room id that the continue
 * button needs. Leaving through skip or continue closes the screen, posts to the main frame or
 * opens the room, reports a stats event tagged with the stored login type, and sets
 * MainFrameActivity.loginSuccessPending.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.guard.LoadingStateController;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.mainframe.holder.MainFrameEvent;
import com.dorvatia.love.modul.user.entity.RecommendInfoEntity;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class MatchmakingActivity extends BaseNoNotificationActivity implements View.OnClickListener {

	public static void start(Activity context) {
		Intent intent = new Intent(context, MatchmakingActivity.class);
		context.startActivity(intent);
	}

	private View parentLayout;
	private TextView tipsView;
	private LoadingStateController matchList;
	private ImageView headerImage;

	/**
	 * Stays 0 until a response carries a room; the continue button opens a room only when this is
	 * positive.
	 */
	private long ownerRoomId = 0;
	/**
	 * Login type stored in shared prefs, sent with each stats event; it is "1" when nothing is
	 * stored.
	 */
	private String loginType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchmaking);
		setSlidingEnabled(false);
		// Must run before loadRecommend, because it creates matchList, which loadRecommend uses at
		// once.
		showError();
		loadRecommend();

		loginType = (String) SharedPrefs.readSharedData(asActivity(), "login_type", "1");
		EventReporter.reportEvent("qb_matchmaker_pulling_page_show", loginType);
	}

	/**
	 * Finds the views, sets up the top bar with its skip button, and creates the loading-state
	 * controller.
	 */
	public void showError() {
		parentLayout = findViewById(R.id.match_maker_parent_layout);
		tipsView = (TextView) findViewById(R.id.cp_matchmaking_tips);
		setTopBarTitleWithBack("红娘牵线", true);
		addSkipButton();

		setSlidingEnabled(false);
		initMatchList();
		findViewById(R.id.go_on_btn).setOnClickListener(this);
		headerImage = (ImageView) findViewById(R.id.match_maker_header);
		AppHelper.getLoginListener().displayResource(R.drawable.cp_matchmaking_default_icon, headerImage, -1);
	}

	public void addSkipButton() {
		TextView button = new TextView(this);
		button.setText("跳过");
		button.setTextColor(getResources().getColor(R.color.fa_c_666666));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.rightMargin = SystemUtils.dpToPx(asActivity(), 15.0f);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				EventBus.getDefault().post(new MainFrameEvent());
				EventReporter.reportEvent("qb_matchmaker_pulling_page_skip_click", loginType);
				// The flag is set only after the screen has finished and the event has been
				// posted.
				MainFrameActivity.loginSuccessPending = true;
			}
		});
		setTopRightViewWithParams(button, params);
	}

	public void initMatchList() {
		matchList = new LoadingStateController(asActivity().getApplicationContext());
		matchList.bindView(parentLayout);
		matchList.setEmptyText("没有用户数据哦");
		matchList.setRefreshClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadRecommend();
			}
		});
		// Either layout may be missing, so each one is checked before it is painted white.
		if (matchList.getLoadingLayout()!=null) {
			matchList.getLoadingLayout().setBackgroundColor(getResources().getColor(R.color.fa_white));
		}
		if (matchList.getRefreshLayout()!=null) {
			matchList.getRefreshLayout().setBackgroundColor(getResources().getColor(R.color.fa_white));
		}
	}

	/**
	 * A null entity only hides the loading state, leaving the default icon and the layout's tip
	 * text.
	 */
	public void loadRecommend() {
		matchList.showLoading();
		LiveApiRequests.queryRecommendInfo(new ResponseCallbacks.ObjectCallback<RecommendInfoEntity>() {
			@Override
			public void onEntity(RecommendInfoEntity entity) {
				matchList.hideAll();
				if (entity != null) {
					ownerRoomId = entity.ownerRoomId;

					// An empty logo keeps the default icon set in showError.
					if (!TextUtils.isEmpty(entity.ownerUserLogo)) {
						AppHelper.getLoginListener().displayImageSimple(entity.ownerUserLogo,
								headerImage, R.drawable.cp_matchmaking_default_icon);
					}
					// Sex 1 and 2 pick the male and female tip; any other value leaves the tip as
					// it is.
					if (entity.ownerSex == 1) {
						tipsView.setText(R.string.cp_matchmaking_male_tips);
					} else if (entity.ownerSex == 2) {
						tipsView.setText(R.string.cp_matchmaking_female_tips);
					}
				}
			}

			@Override
			public void onFail(Integer errCode, String errMsg) {
				// On a server failure the loading state is hidden and no error view is shown; only
				// a network error shows the refresh view.
				matchList.hideAll();
			}

			@Override
			public void onNetworkError() {
				matchList.showNetError();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_on_btn) {
			// With no room the user gets a toast and the main frame event instead; the screen
			// closes in both cases.
			if (ownerRoomId > 0) {
				ActivityNavigator.openLiveRoom(this, ownerRoomId, 12, 0L);
			} else {
				ToastUtils.showShort("当前无人相亲，在这找人聊聊吧");
				EventBus.getDefault().post(new MainFrameEvent());
			}
			finish();
			EventReporter.reportEvent("qb_matchmaker_pulling_page_makefriends_click", loginType);
			MainFrameActivity.loginSuccessPending = true;
		}
	}

	@Override
	public void onBackPressed() {
		// back is disabled; the user leaves through skip or the continue button
	}
}
