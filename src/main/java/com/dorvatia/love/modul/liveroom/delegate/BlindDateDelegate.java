/*
 * Shows a blind-date pendant in the live room and keeps it up to date by polling.
 * loadBlindDateInfo fetches the activity for the current chat and chooses a mode from the
 * response. Type 1 shows the ranking, hides the close button and polls loadRank. Any other type
 * shows the close button and polls loadMicCount. Polls run on a main-looper Handler: each
 * successful response reposts itself after the server-given interval and sends the figures to the
 * host as message 1000091. pendantVisible records the last show or hide decision, so
 * setTemporarilyHidden can restore it later.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.BlindDateEntity;
import com.dorvatia.love.modul.liveroom.entity.BlindDateInfoEntity;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;

public class BlindDateDelegate extends BaseRoomPresenter implements View.OnClickListener
{
	private RelativeLayout blindDateLayout;

	private TextView rankingText;

	private TextView joinCountText;

	private ImageView closeButton;

	/**
	 * Upper bound for a displayable rank; when it is zero or negative, every rank shows as not
	 * ranked.
	 */
	private int maxRank = 0;

	/**
	 * Poll interval in seconds, replaced by any positive refreshIntervalTime from the server.
	 */
	private int refreshInterval = 5;

	/**
	 * Read from a per-account preference in loadBlindDateInfo and left false when no account is
	 * logged in; it hides the pendant only for activities other than type 1.
	 */
	private boolean closedToday = false;

	/**
	 * 1 selects ranking mode and any other value selects mic-count mode; it also picks the "1" or
	 * "2" parameter for reported events.
	 */
	private int activityType = 0;

	/**
	 * Replaced by every info response, possibly with null, and handed to the host when the pendant
	 * is tapped.
	 */
	private BlindDateInfoEntity blindDateInfo = new BlindDateInfoEntity();

	/**
	 * Created lazily the first time a poll response carries a positive interval, and cleared of
	 * callbacks on close, destroy and inactive responses.
	 */
	private Handler handler;

	/**
	 * Last decision on whether the pendant should show, kept apart from temporary hiding.
	 */
	private boolean pendantVisible = false;

	public BlindDateDelegate(Activity activity, LiveRoomHost host)
	{
		super(activity, host);
	}

	@Override
	public void attachView(View view)
	{
		super.attachView(view);
		// Both clickable views route to onClick, which tells them apart by id.
		blindDateLayout = (RelativeLayout)view.findViewById(R.id.cp_date_blind_layout);
		rankingText = (TextView)view.findViewById(R.id.cp_date_blind_ranking_text);
		joinCountText = (TextView)view.findViewById(R.id.cp_date_blind_join_count_text);
		closeButton = (ImageView)view.findViewById(R.id.cp_date_blind_close_btn);
		blindDateLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	public void refresh()
	{
		// rootView is null until attachView has run, so a refresh before then does nothing.
		if (rootView != null)
			loadBlindDateInfo();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks arriving within a second of the previous accepted one are dropped.
		if (!ClickThrottle.acceptClick1s())
			return;
		if (v.getId() == R.id.cp_date_blind_layout)
		{
			if (activityType == 1)
				EventReporter.reportEvent("qb_matchlink_pendant_click", "1");
			else
				EventReporter.reportEvent("qb_matchlink_pendant_click", "2");
			// A status of 0 means the activity has ended and shows a toast. Otherwise message
			// 1000090 goes to the host with the info, which may be null.
			if ((blindDateInfo != null) && (blindDateInfo.status == 0))
				ToastUtils.showShort("活动已结束");
			else
				dispatchMessage(obtainMessage(1000090, blindDateInfo));
		}
		else if (v.getId() == R.id.cp_date_blind_close_btn)
		{
			EventReporter.reportEvent("qb_matchlink_pendant_close", "2");
			// The close is persisted only for a logged-in account. Without one, closedToday stays
			// false and the next load shows the pendant again.
			if (UserSession.getAccountId() > 0)
			{
				SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_date_blind_close", Boolean.valueOf(true));
			}
			pendantVisible = false;
			rootView.setVisibility(View.GONE);

			// Stops any pending poll so a hidden pendant stops querying.
			if (handler != null)
				handler.removeCallbacksAndMessages(null);
		}
	}

	public void loadBlindDateInfo()
	{
		LiveApiRequests.queryBlindDateInfo(RoomState.getChatId(), new ResponseCallbacks.ObjectCallback<BlindDateInfoEntity>()
		{
			@Override
			public void onEntity(BlindDateInfoEntity entity)
			{
				// Returns before touching views when isUnavailable() reports true.
				if (isUnavailable())
					return;
				blindDateInfo = entity;
				// A positive status means the activity is running. Null, zero or negative status,
				// like a failure, hides the pendant.
				if ((entity != null) && (entity.status > 0))
				{
					maxRank = entity.maxRank;
					activityType = entity.activityType;
					if (UserSession.getAccountId() > 0)
					{
						closedToday = ((Boolean)SharedPrefs.getSharedData(UserSession.getAccountId() + "_date_blind_close", Boolean.valueOf(false))).booleanValue();
					}
					// A closed pendant stays hidden unless the activity is of type 1
					if ((closedToday) && (activityType != 1))
					{
						pendantVisible = false;
						rootView.setVisibility(View.GONE);
					}
					else
					{
						pendantVisible = true;
						rootView.setVisibility(View.VISIBLE);
						if (entity.refreshIntervalTime > 0)
							refreshInterval = entity.refreshIntervalTime;
						// Removes pending polls before starting a new chain, so repeated refreshes
						// never run two chains at once.
						if (handler != null)
							handler.removeCallbacksAndMessages(null);
						if (activityType == 1)
						{
							// The show event is reported once per account and mode, with a
							// preference flag marking it as sent.
							if (!((Boolean)SharedPrefs.getSharedData(UserSession.getAccountId() + "_date_blind_show_match", Boolean.valueOf(false))).booleanValue())
							{
								EventReporter.reportEvent("qb_matchlink_pendant_show", "1");
								SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_date_blind_show_match", Boolean.valueOf(true));
							}
							rankingText.setVisibility(View.VISIBLE);
							closeButton.setVisibility(View.GONE);
							// loadRank and loadMicCount do nothing without an account, so no
							// polling starts then.
							loadRank();
						}
						else
						{
							if (!((Boolean)SharedPrefs.getSharedData(UserSession.getAccountId() + "_date_blind_show_user", Boolean.valueOf(false))).booleanValue())
							{
								EventReporter.reportEvent("qb_matchlink_pendant_show", "2");
								SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_date_blind_show_user", Boolean.valueOf(true));
							}
							rankingText.setVisibility(View.GONE);
							closeButton.setVisibility(View.VISIBLE);
							loadMicCount();
						}
					}
				}
				else
				{
					pendantVisible = false;
					rootView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(Integer code, String message)
			{
				if (isUnavailable())
					return;
				pendantVisible = false;
				rootView.setVisibility(View.GONE);
			}

			@Override
			public void onNetworkError()
			{
				if (isUnavailable())
					return;
				pendantVisible = false;
				rootView.setVisibility(View.GONE);
			}
		});
	}

	public void loadRank()
	{
		if (UserSession.getAccountId() > 0)
		{
			LiveApiRequests.startBlindDate(UserSession.getAccountId(), RoomState.getChatId(), new ResponseCallbacks.ObjectCallback<BlindDateEntity>()
			{
				@Override
				public void onEntity(BlindDateEntity entity)
				{
					if (isUnavailable())
						return;
					if ((entity != null) && (entity.status > 0))
					{
						// With maxRank 50, rank 0 or 51 shows not ranked and rank 12 shows 12.
						if ((entity.rank <= 0) || (maxRank <= 0) || (entity.rank > maxRank))
							rankingText.setText("排名:未上榜");
						else
							rankingText.setText("排名:" + entity.rank);
						// A negative count leaves the previous text in place.
						if (entity.micCount >= 0)
						{
							joinCountText.setText("有效连麦数:" + entity.micCount);
						}
						// The host receives the raw rank even when it displays as not ranked.
						notifyRankChanged(entity.rank, entity.micCount, maxRank);
						// With no positive interval in the response, nothing is reposted and
						// polling stops.
						if (entity.refreshIntervalTime > 0)
						{
							refreshInterval = entity.refreshIntervalTime;
							if (handler == null)
							{
								handler = new Handler(Looper.getMainLooper());
							}
							if (refreshInterval > 0)
							{
								// Poll again after the server-given interval in seconds
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										loadRank();
									}
								}, refreshInterval * 1000);
							}
						}
					}
					else
					{
						// An inactive response hides the pendant and ends polling.
						pendantVisible = false;
						rootView.setVisibility(View.GONE);
						if (handler != null)
							handler.removeCallbacksAndMessages(null);
					}
				}

				@Override
				public void onFail(Integer code, String message)
				{
					// Failures neither reschedule nor hide, so polling pauses until
					// loadBlindDateInfo runs again.
					if (isUnavailable())
						;
				}

				@Override
				public void onNetworkError()
				{
					if (isUnavailable())
						;
				}
			});
		}
	}

	public void loadMicCount()
	{
		if (UserSession.getAccountId() > 0)
		{
			LiveApiRequests.endBlindDate(UserSession.getAccountId(), RoomState.getChatId(), new ResponseCallbacks.ObjectCallback<BlindDateEntity>()
			{
				@Override
				public void onEntity(BlindDateEntity entity)
				{
					if (isUnavailable())
						return;
					if ((entity != null) && (entity.status > 0))
					{
						if (entity.micCount >= 0)
						{
							joinCountText.setText("有效连麦场次:" + entity.micCount);
						}
						notifyRankChanged(entity.rank, entity.micCount, maxRank);
						if (entity.refreshIntervalTime > 0)
						{
							refreshInterval = entity.refreshIntervalTime;
							if (handler == null)
							{
								handler = new Handler(Looper.getMainLooper());
							}
							// Unlike loadRank, this reposts only while the pendant should show. A
							// response that arrives after the close button hid it therefore does
							// not restart polling.
							if ((refreshInterval > 0) && pendantVisible)
							{
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										loadMicCount();
									}
								}, refreshInterval * 1000);
							}
						}
					}
					else
					{
						pendantVisible = false;
						rootView.setVisibility(View.GONE);
						if (handler != null)
							handler.removeCallbacksAndMessages(null);
					}
				}

				@Override
				public void onFail(Integer code, String message)
				{
					if (isUnavailable())
						;
				}

				@Override
				public void onNetworkError()
				{
					if (isUnavailable())
						;
				}
			});
		}
	}

	public void notifyRankChanged(int rank, int micCount, int maxRank)
	{
		// The host reads these keys from message 1000091.
		Bundle bundle = new Bundle();
		bundle.putInt("rank", rank);
		bundle.putInt("micCount", micCount);
		bundle.putInt("maxRank", maxRank);
		dispatchMessage(obtainMessage(1000091, bundle));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (handler != null)
		{
			// Prevents queued polls from running after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void setTemporarilyHidden(boolean hidden)
	{
		if (rootView == null)
		{
			return;
		}
		if (hidden)
		{
			rootView.setVisibility(View.GONE);
		}
		else
		{
			// Unhiding restores the last decision instead of forcing the pendant visible, so a
			// pendant hidden by the server or by the user stays hidden.
			if (pendantVisible)
			{
				rootView.setVisibility(View.VISIBLE);
			}
			else
			{
				rootView.setVisibility(View.GONE);
			}
		}
	}
}
