/*
 * A SurfaceView that binds its drawing surface to a RoomMediaPlayer and keeps that binding right
 * as the surface appears, resizes or disappears, or as the player is swapped. A shared lock guards
 * the player reference, surface and size, because surface callbacks and callers on other threads
 * can race. It can also subscribe to EventBus to receive encoded frames, which it decodes, scales
 * to the surface size and passes to a frame listener.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvatia.love.modul.liveroom.entity.BindingSurface;
import com.dorvatia.love.modul.liveroom.entity.ByteArrayHolder;
import com.dorvatia.love.modul.liveroom.media.inner.BitmapCallback;

import de.greenrobot.event.EventBus;

/**
 * 该类会使用{@link RoomMediaPlayer}并且显示到视图上,用到{@link SurfaceView},所以要考虑surfaceview的层级关系.
 */
public class VideoView extends SurfaceView {

    private RoomMediaPlayer playerManager;
    private int surfaceWidth;
    private int surfaceHeight;
    private BitmapCallback frameListener;
    private Surface surface = null;
    /**
     * Monitor used by the player and surface updates below.
     */
    final Object lock = new Object();
    SurfaceHolder surfaceHolder = getHolder();

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceCallback();
    }

    /**
     * Only swaps the reference; unlike attachPlayer, it neither stops the old player nor binds the
     * surface.
     */
    public void setPlayer(RoomMediaPlayer playerManager) {
        synchronized (lock) {
            this.playerManager = playerManager;
        }
    }


    public void setPlaySource(String uri) {
        synchronized (lock) {
            // A null player or an empty uri is silently ignored.
            if (playerManager != null && !TextUtils.isEmpty(uri)) {
                playerManager.setPlaySource(uri);

            }
        }
    }

    /**
     * 这个方法用于切换播放器，会先停止上一个播放器，再把当前surface绑定到新的播放器上
     */
    public boolean attachPlayer(RoomMediaPlayer playerManager) {
        synchronized (lock) {
            // Returns false for a null player or for the one already held. The old player is
            // stopped only if it had a bound surface.
            if (playerManager != null && playerManager != this.playerManager) {

                if (this.playerManager != null && this.playerManager.getBindingSurface() != null) {
                    this.playerManager.stop();
                }
            } else {
                return false;
            }
            this.playerManager = playerManager;
            BindingSurface bSurface = this.playerManager.getBindingSurface();
            // If the new player is already bound to this very surface, nothing is done. Otherwise
            // it is stopped when bound elsewhere, then given the current surface if one exists
            // yet; without a surface, binding happens later in surfaceChanged.
            if (bSurface != null && surface == bSurface.mSurface) {

            } else {
                if (bSurface != null) {
                    this.playerManager.stop();
                }
                if (surface != null) {

                    this.playerManager.attachSurface(surface, surfaceWidth, surfaceHeight);
                }
            }
            return true;
        }
    }

    public void stopPlayer() {
        synchronized (lock) {
            if (playerManager != null) {
                playerManager.stop();
            }
        }
    }


    public Surface getSurface() {
        return surface;
    }


    public RoomMediaPlayer getPlayerManager() {
        synchronized (lock) {
            return playerManager;
        }
    }

    private void initSurfaceCallback() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                synchronized (lock) {
                    // The surface and size are recorded first so a later attachPlayer can bind
                    // with them.
                    if (holder != null)
                        surface = holder.getSurface();
                    surfaceWidth = width;
                    surfaceHeight = height;
                    if (playerManager != null && surface != null) {
                        BindingSurface bSurface = playerManager.getBindingSurface();
                        if (bSurface != null && surface == bSurface.mSurface) {
                            // 已绑定同一个surface，无需重新绑定
                        } else {
                            // A player bound to another surface is stopped before this one is
                            // attached.
                            if (bSurface != null) {
                                playerManager.stop();
                            }
                            playerManager.attachSurface(surface, surfaceWidth, surfaceHeight);
                        }
                    }
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (lock) {
                    if (playerManager != null) {
                        // The player is stopped and surface cleared, so attachPlayer will not bind
                        // a destroyed surface and waits for the next surfaceChanged.
                        playerManager.stop();
                    }
                    surface = null;
                }

            }

        });
    }


    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }


    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread after registerEventBus. It decodes the bytes, scales
     * the bitmap to the current surface size, recycles the unscaled copy and hands the result to
     * frameListener.
     */
    public void onEventMainThread(ByteArrayHolder holder) {
        if (holder != null && holder.data != null && frameListener != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(holder.data, 0, holder.data.length, null);
            Bitmap bitmap = Bitmap.createScaledBitmap(bmp, surfaceWidth, surfaceHeight, false);
            bmp.recycle();
            frameListener.onBitmap(bitmap);
        }

    }
}
