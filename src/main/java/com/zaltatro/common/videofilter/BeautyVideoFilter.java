/*
 * Runs incoming frames through a native beauty effect on its own GL thread and hands the result
 * texture back to the SDK client. allocateAndStart starts a handler thread, creates the EGL
 * context, a texture and the effect there, and blocks until that is done. stopAndDeAllocate tears
 * these down on the same thread and then ends it. Frames pass through a pool of direct byte
 * buffers in three steps: the SDK gets an index from dequeueInputBuffer, fills the buffer from
 * getInputBuffer, and returns it with queueInputBuffer, which queues it and posts the GL work. The
 * settings methods call the effect directly and do nothing before it exists.
 */
package com.zaltatro.common.videofilter;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.dorvatia.love.modul.liveroom.entity.StatusListener;
import com.zaltatro.beauty.NativeVideoEffect;
import com.zaltatro.beauty.assets.AssetCopier;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.gles.EglCore;
import com.zaltatro.common.gles.GlUtil;
import com.zaltatro.common.utils.GlFrameUtil;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.filter.AnimationRenderFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class BeautyVideoFilter extends ZegoVideoFilter {

	private Client client = null;

	private HandlerThread thread = null;
	private volatile Handler handler = null;
	private NativeVideoEffect effect;
	private AnimationRenderFilter animationFilter;

	static class Frame {
		public ByteBuffer buffer;
		public int width;
		public int height;
		public int stride;
		public long timestamp;
	}

	/**
	 * Pool of pixel buffers, each frameSize bytes. freeFrameCount counts how many may still be
	 * handed out, and inputIndex counts frames queued since the pool was built.
	 */
	private ArrayList<Frame> frames = new ArrayList<Frame>();
	private int inputIndex = 0;
	private int freeFrameCount = 0;
	/**
	 * Concurrent queue because the SDK thread adds to it while the handler thread polls it.
	 */
	private ConcurrentLinkedQueue<Frame> filledQueue = new ConcurrentLinkedQueue<Frame>();
	private EglCore glCore;
	private int frameSize = 0;
	private int textureId = 0;
	private boolean viewportSet = false;
	private volatile StatusListener callback = null;
	private int width;
	private int height;
	private int[] fboTexture;

	public void setCallback(StatusListener inteface) {
		this.callback = inteface;
	}

	private int renderFlag = 0;

	public BeautyVideoFilter() {
	}

	@Override
	public void allocateAndStart(Client client) {

		this.client = client;
		thread = new HandlerThread("video-filter");
		thread.start();
		handler = new Handler(thread.getLooper());
		viewportSet = false;

		// Makes allocateAndStart wait until GL setup has run, so glCore, textureId and effect
		// exist before the first frame arrives.
		final CountDownLatch latch = new CountDownLatch(1);

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					glCore = EglCore.create(null, EglCore.DEFAULT_CONFIG);
					glCore.setup();
					glCore.makeCurrent();
				} catch (RuntimeException e1) {
					glCore.releaseSurface();
					throw e1;
				}

				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
				applyViewport();
				if (effect == null) {
					effect = new NativeVideoEffect(AppHelper.getApplication());
					AssetCopier.listAssetFiles(AppHelper.getApplication(), "");
				}

				// 通知回调
				if (callback != null) {
					// The listener hears of the ready filter on the GL thread, before the latch
					// opens.
					callback.onSuccess3();
				}

				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The pool is emptied so that the first dequeueInputBuffer builds it for the real frame
		// size.
		frames.clear();
		filledQueue.clear();
		inputIndex = 0;
		freeFrameCount = 0;
		frameSize = 0;
	}

	@Override
	public void stopAndDeAllocate() {

		final CountDownLatch latch = new CountDownLatch(1);
		// Teardown runs on the handler thread because GL objects must be deleted where their
		// context is current.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (effect != null) {
					effect.DestroyBeauty();
					effect = null;
				}
				deleteLutTexture();
				client.destroy();
				client = null;
				if (textureId != 0) {
					int[] textures = new int[] { textureId };
					GLES20.glDeleteTextures(1, textures, 0);
					textureId = 0;
				}

				glCore.release();
				glCore = null;

				// The latch opens before the listener call, so stopAndDeAllocate may return while
				// onFailure2 is still running.
				latch.countDown();

				// 通知回调
				if (callback != null) {
					callback.onFailure2();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Quitting the looper discards any tasks still pending, such as frame work posted after
		// teardown.
		handler = null;
		thread.quit();
		thread = null;
	}

	@Override
	public synchronized int dequeueInputBuffer(int blockMs, int width,
			int height) {

		// requireSize is width times height; for example, 640 by 480 gives 307200. A larger
		// request replaces the pool with four buffers of that many bytes, while a smaller one
		// reuses the current pool.
		int requireSize = width * height;
		if (requireSize > frameSize) {
			if (frameSize != 0) {
				frames.clear();
			}
			frameSize = requireSize;
			allocateFrames(4);
		}

		// -1 tells the SDK that no buffer is free, and queueInputBuffer ignores that index.
		if (freeFrameCount == 0) {
			return -1;
		}

		--freeFrameCount;
		// Returns the slot after the last queued frame, wrapping at the pool size. After
		// allocateFrames, inputIndex is -1, so the first call returns 0. After four queued frames,
		// it returns 4 % 4 = 0.
		return (inputIndex + 1) % frames.size();
	}

	@Override
	public synchronized ByteBuffer getInputBuffer(int bufferIndex) {
		if (frames.isEmpty()) {
			return null;
		}
		ByteBuffer buffer = frames.get(bufferIndex).buffer;
		buffer.position(0);
		return buffer;
	}

	private void applyViewport() {
		if (viewportSet == false) {
			GLES20.glViewport(0, 0, width, height);
			viewportSet = true;
		}
	}

	@Override
	public synchronized void queueInputBuffer(int bufferIndex, int width,
			int height, int stride, final long timestamp) {

		if (bufferIndex == -1) {
			return;
		}
		Frame frame = frames.get(bufferIndex);
		frame.width = width;
		frame.height = height;
		frame.stride = stride;
		frame.timestamp = timestamp;
		frame.buffer.limit(stride * height);
		filledQueue.add(frame);
		++inputIndex;

		// Each call posts one task that polls one frame, so tasks and queued frames stay paired
		// and are handled in order.
		handler.post(new Runnable() {
			@Override
			public void run() {

				Frame frame = pollFrame();
				if (frame == null) {
					return;
				}
				glCore.makeCurrent();
				// textureId就是原图输出texture id
				int resultTexture = textureId;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

				frame.buffer.position(0);
				// Uploads the RGBA pixels into textureId on texture unit 1, replacing its previous
				// contents.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, // target
						0, // level
						GLES20.GL_RGBA, // internal format
						frame.width, // texture width
						frame.height, // texture height
						0, // border
						GLES20.GL_RGBA, // format
						GLES20.GL_UNSIGNED_BYTE, // type
						frame.buffer); // pixels

				applyViewport();
				// Without an effect, the raw uploaded texture goes to the client unchanged.
				if (resultTexture != -1 && effect != null) {
					renderFlag = 0;

					resultTexture = effect.Render(resultTexture, width,
							height, pointData, rotateMatrix,
							transformMatrix, renderFlag);

					// Created once, on the first rendered frame, and reused afterwards;
					// deleteLutTexture frees it at teardown.
					if (fboTexture == null) {
						fboTexture = new int[1];
						GlFrameUtil.createFrameTexture(width, height, fboTexture);
					}

					effect.KuGouDrawOnTexture(resultTexture, width, height,
							fboTexture[0]);
					resultTexture = fboTexture[0];
				}
				client.onProcessCallback(resultTexture, frame.width,
						frame.height, frame.timestamp);
				glCore.swapBuffers();

				// Returns the slot to the pool. It is counted only when its capacity matches the
				// current frameSize, so buffers from a replaced, smaller pool are not counted.
				releaseFrame(frame);

			}
		});
	}

	private void allocateFrames(int count) {
		for (int i = 0; i < count; ++i) {
			Frame frame = new Frame();
			frame.buffer = ByteBuffer.allocateDirect(frameSize);
			frames.add(frame);
		}
		freeFrameCount = count;
		inputIndex = -1;
	}

	private Frame pollFrame() {
		if (filledQueue.isEmpty()) {
			return null;
		}

		return filledQueue.poll();
	}

	private synchronized void releaseFrame(Frame frame) {
		if (frame.buffer.capacity() == frameSize) {
			++freeFrameCount;
		}
	}

	@Override
	public SurfaceTexture getSurfaceTexture() {
		return null;
	}

	@Override
	public int supportBufferType() {
		return 16;
	}

	@Override
	public void onProcessCallback(int texture_id, int width, int height,
			long timestamp) {

	}

	private void deleteLutTexture() {
		if (fboTexture != null && fboTexture[0] != -1) {
			GLES20.glDeleteTextures(1, fboTexture, 0);
			fboTexture = null;
		}

	}

	// 滤镜设置
	public void setLookTable(final int resID, final String filterTablePath,
			final float level) {
		if (effect == null) {
			return;
		}
		// Sets the table path first, then applies level as its intensity.
		effect.SetKuGouFilterLookTablePngPath(filterTablePath);
		effect.SetKuGouBeautyTensity(2, 1,
				level);
	}

	public void setBeautyLevel(int key, float value) {
		if (effect == null) {
			return;
		}

		// Keys 200 to 206 and 300 to 309 each map to a fixed pair of arguments for the effect's
		// intensity call. Any other key is ignored.
		switch (key) {
		case 200:
			effect.SetKuGouBeautyTensity(
					1, 1, value);
			break;

		case 201:
			effect.SetKuGouBeautyTensity(
					1, 2, value);
			break;

		case 202:
			effect.SetKuGouBeautyTensity(
					1, 3, value);
			break;

		case 203:
			effect.SetKuGouBeautyTensity(
					1, 4, value);
			break;

		case 204:
			effect.SetKuGouBeautyTensity(
					1, 5, value);
			break;

		case 205:
			effect.SetKuGouBeautyTensity(
					1, 6, value);
			break;

		case 206:
			effect.SetKuGouBeautyTensity(
					1, 7, value);
			break;

		case 300:
			effect.SetKuGouBeautyTensity(
					3, 1, value);
			break;

		case 301:
			effect.SetKuGouBeautyTensity(
					3, 2, value);
			break;

		case 302:
			effect.SetKuGouBeautyTensity(
					3, 4, value);
			break;

		case 303:
			effect.SetKuGouBeautyTensity(
					3, 3, value);
			break;

		case 304:
			effect.SetKuGouBeautyTensity(
					3, 5, value);
			break;
		case 305:
			effect.SetKuGouBeautyTensity(
					3, 6, value);
			break;
		case 306:
			effect.SetKuGouBeautyTensity(
					3, 8, value);
			break;
		case 307:
			effect.SetKuGouBeautyTensity(
					3, 7, value);
			break;
		case 308:
			effect.SetKuGouBeautyTensity(
					3, 9, value);
			break;
		case 309:
			effect.SetKuGouBeautyTensity(
					3, 10, value);
			break;
		default:
			break;
		}

	}

	private float[][] pointData = new float[3][212];
	private float[][] rotateMatrix = new float[3][3];
	private float[][] transformMatrix = new float[3][4];

	/** Shows a 2D sticker (its folder) of the given type on the picture. */
	public void setSticker(String path, int type) {
		if (effect == null) {
			return;
		}
		effect.SetKuGouSticker2dPath(path, type, true);
	}

	public synchronized void setAnimationFilter(AnimationRenderFilter filter) {
		this.animationFilter = filter;
	}
}
