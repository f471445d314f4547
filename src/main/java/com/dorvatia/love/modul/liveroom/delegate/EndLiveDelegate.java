/*
 * Shows the screen that appears when the anchor ends the live. An IM listener for command 1009,
 * registered in attachView and removed in onDestroy, checks the room and owner and forwards
 * message 1000047 to the host. showEndLive hides the keyboard, posts two EventBus events, reveals
 * rootView and fills in the anchor's name and avatar. When no avatar URL is set, a gender-based
 * default image is used. Otherwise the avatar is loaded asynchronously and drawn as a circle, with
 * a blurred copy as the background. Tapping cp_end_live_tv sends message 1000032.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadingListener;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.LiveEndEvent;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.EndLiveMsg;
import com.dorvatia.love.modul.liveroom.songfriend.hot.SongFriendPlaceholder;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.utils.BlurUtils;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class EndLiveDelegate extends BaseRoomPresenter implements View.OnClickListener
{
	/**
	 * These three views are looked up in showEndLive, not in attachView, so they are null until it
	 * runs.
	 */
	private TextView nicknameText;

	private ImageView logoView;

	private View blurView;

	private final TypedCommandDispatcher<EndLiveMsg> endLiveListener = new TypedCommandDispatcher<EndLiveMsg>(EndLiveMsg.class)
	{
		@Override
		public void onContent(EndLiveMsg msg)
		{
			// Only react to the end of the current room's live by its owner
			if ((msg.roomId != RoomState.getChatId()) || (msg.ownerKugouId != RoomState.getAnchorUid()))
			{
				return;
			}
			// The host decides how to respond to the end; this listener only signals it.
			dispatchMessage(BasePresenter.obtainMessage(1000047));
		}
	};

	public EndLiveDelegate(Activity activity, LiveRoomHost host)
	{
		super(activity, host);
	}

	@Override
	public void attachView(View view)
	{
		super.attachView(view);
		// The command type must match the one used in onDestroy, or the listener outlives the
		// presenter.
		IMManager.getInstance().addMessageListener(1009, endLiveListener);
	}

	public void showEndLive()
	{
		SystemUtils.hideSoftInput(activity);
		EventBus.getDefault().post(new LiveEndEvent());
		EventBus.getDefault().post(new SongFriendPlaceholder());
		rootView.setVisibility(View.VISIBLE);
		// Views are looked up again on every call, so repeated calls rebind them.
		findViewAndBindClick(R.id.cp_end_live_tv, this);
		nicknameText = ((TextView)findViewById(R.id.cp_end_live_nickname));
		logoView = ((ImageView)findViewById(R.id.cp_end_live_user_logo));
		blurView = findViewById(R.id.yd_liveroom_end_live_blur);
		nicknameText.setText(String.valueOf(RoomState.getAnchorName()));
		// With no avatar URL, the gender default is shown and the blurred background is never set.
		if (TextUtils.isEmpty(RoomState.getAnchorAvatar()))
		{
			logoView.setImageResource(DefaultAvatarRes.getDefaultAvatarBySex(RoomState.getAnchorGender()));
			return;
		}
		AppHelper.getLoginListener().loadBitmapAsync(activity, RoomState.getAnchorAvatar(), new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, String failReason)
			{
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				// The load completes asynchronously, so the presenter may be gone by then.
				if (isUnavailable())
					return;
				if ((loadedImage != null) && (!loadedImage.isRecycled()))
				{
					Bitmap circleBitmap = toCircleBitmap(loadedImage);
					logoView.setImageBitmap(circleBitmap);
					// The blurred copy is sized to 360 by 640 dp. Its availability is checked
					// again afterwards because the blur runs before the view is touched.
					final Bitmap blurredBitmap = blurBitmap(loadedImage, SystemUtils.dpToPx(activity, 360.0F), SystemUtils.dpToPx(activity, 640.0F));
					if (isUnavailable())
						return;
					// blurBitmap returns null on any failure, and that case leaves the background
					// unchanged.
					if ((blurredBitmap == null) || (blurredBitmap.isRecycled()))
						return;
					blurView.setBackground(new BitmapDrawable(getHostResources(), blurredBitmap));
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		IMManager.getInstance().removeMessageListener(1009, endLiveListener);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.cp_end_live_tv)
			dispatchMessage(obtainMessage(1000032));
	}

	private Bitmap blurBitmap(Bitmap input, int targetWidth, int targetHeight)
	{
		try
		{
			// Both Exception and Error are caught, such as OutOfMemoryError on a large bitmap, and
			// either one yields null.
			Bitmap blurBitmap = BlurUtils.blurWithDefaults(getContext(), input, targetWidth, targetHeight);
			return blurBitmap;
		}
		catch (Exception | Error e)
		{
		}
		return null;
	}

	// Crops the centre square of the bitmap into a circle
	private Bitmap toCircleBitmap(Bitmap bitmap)
	{
		// For a 200 by 300 image, the diameter is 200, left is 0 and top is 50. The shader shifts
		// up by 50 so the circle covers the centre square.
		int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - diameter) / 2;
		int top = (bitmap.getHeight() - diameter) / 2;
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if ((left != 0) || (top != 0))
		{
			Matrix matrix = new Matrix();
			matrix.setTranslate(-left, -top);
			bitmapShader.setLocalMatrix(matrix);
		}
		paint.setShader(bitmapShader);
		paint.setAntiAlias(true);
		float radius = diameter / 2.0F;
		canvas.drawCircle(radius, radius, radius, paint);
		return output;
	}
}
