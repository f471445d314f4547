/*
 * Draws karaoke lyrics on two lines: the current row is painted in the text color, then repainted
 * in the highlight color clipped to the width of the words reached so far, while the other line
 * shows the next row. Rows alternate position: with an even row index the current row sits on top
 * and the next below, otherwise the current row is at the bottom and the next on top. A row wider
 * than the view scrolls left through computeTextX once the highlight passes three quarters of the
 * width. drawLyric fires the row-changed callback near each row's end, guarded by
 * lastTriggeredRow, and updateDisplay repaints only the clip rectangle drawLyric records when
 * nothing else moves.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 双排歌词控件：当前排歌词高亮滚动显示，另一排显示下一句歌词；无歌词时显示提示文字。
 * 当一排歌词的最后一个词滚完的时候触发 RowChangedListener.onRowChanged() 事件。
 */
public class StarLyricView extends LyricViews {
	/** 用于将矩形区域标记为更新. */
	private Rect clipRect = new Rect();
	/** 下一排歌词的字体大小，为0时与 textSize 一致. */
	private float secondaryTextSize;

	private float textSize;
	/** 左右对齐的方式，取 Gravity 的值. */
	private int gravity;
	/**
	 * True after one full invalidate following a change, so later steady frames repaint only
	 * clipRect.
	 */
	private boolean fullInvalidated = false;
	/**
	 * 最后一个词的结束时间与当前播放进度相差小于此时长（毫秒）时，触发一次换行回调
	 */
	private long refreshStep = 500;

	/** 当前排歌词向左滚动的位移. */
	private int scrollOffset;

	/**
	 * Index of the last row for which onRowChanged fired; -1 means none, so row 0 can still fire.
	 */
	private int lastTriggeredRow = -1;

	private RowChangedListener rowChangedListener;

	/** 一排歌词的最后一个词滚完时调用. */
	public interface RowChangedListener {
		void onRowChanged();
	}

	public void setOnRowChangedListener(RowChangedListener listener) {
		this.rowChangedListener = listener;
	}

	public StarLyricView(Context context) {
		super(context);
	}

	public StarLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawEmptyHint(Canvas canvas) {
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		float offsetTxtSize = 1.0f * hintTextHeight / 2;
		// Baseline that centers the hint vertically: half the view height plus half the hint text
		// height, lifted by the font descent.
		float x = 1.0f * this.getHeight() / 2 + offsetTxtSize - paint.getFontMetrics().descent;
		canvas.drawText("音乐总有新玩法", getPaddingLeft(), x, paint);
	}

	@Override
	protected void drawLyric(Canvas canvas) {
		synchronized (this) {
			if (lyricData != null && canvas != null) {
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				int width = this.getWidth();
				int height = this.getHeight();

				final int actualWidth = width - getPaddingLeft() - getPaddingRight();
				final int iHalf = height - getPaddingTop() - getPaddingBottom();
				final int smallWidth = (int) (actualWidth * 0.75);
				int rowIndex = lyricData.getRowIndex();
				int wordIndex = lyricData.getWordIndex();
				boolean isOddRow = rowIndex % 2 == 0;

				// 处在新一行的开头，不滚动
				if (lyricData.isRowChanged()) {
					scrollOffset = 0;
					// If the previous row never fired its callback (the last fired row is two
					// behind), it fires now at the start of the new row; e.g. entering row 5 with
					// row 3 last fired records row 4 and notifies.
					if (rowIndex != 0 && lastTriggeredRow == rowIndex - 2) {
						// 上一行没有触发过回调时，补发一次
						lastTriggeredRow = rowIndex - 1;
						notifyRowChanged();
					}
				}

				String[] words = lyricData.getWords()[rowIndex];
				int wordCount = words.length;
				StringBuilder rowTextBuilder = new StringBuilder();
				StringBuilder hiliteTextBuilder = new StringBuilder();
				for (int i = 0; i < wordCount; i++) {
					String word = words[i];
					rowTextBuilder.append(word);
					// Words up to and including wordIndex form the highlighted prefix; its
					// measured width sets the highlight clip.
					if (i <= wordIndex) {
						hiliteTextBuilder.append(word);
					}
				}
				String rowText = rowTextBuilder.toString();
				String hiliteText = hiliteTextBuilder.toString();

				float rowWidth = paint.measureText(rowText);
				float hiliteWidth = paint.measureText(hiliteText);

				// 刚刚结束的那个歌词行, 只回调处理一次
				if (wordIndex == wordCount - 1 && rowIndex != (lastTriggeredRow)) {
					long lastWordBeginTime;
					long lastWordDelayTime;
					if (wordIndex >= 0 && rowIndex >= 0) { // 防止程序出未知错误
						// 最后一个词开始滚动的时间
						lastWordBeginTime = lyricData.getWordBeginTime()[rowIndex][wordIndex];
						// 最后一个词的滚动时长
						lastWordDelayTime = lyricData.getWordDelayTime()[rowIndex][wordIndex];
					} else {
						lastWordBeginTime = 0;
						lastWordDelayTime = 0;
					}
					// 这行歌词的开始播放时间
					long rowBeginTime = rowIndex >= 0 ? lyricData.getRowBeginTime()[rowIndex] : 0;
					if (lastWordDelayTime > 5000) { // 滚动时长最多按5000毫秒计
						lastWordDelayTime = 5000;
					}
					// 歌词播放进度-（这行歌词的开始播放时间+歌词滚动时间）=歌词过期的时间
					long lateTime = lyricData.getCurrentTime()
							- (rowBeginTime + lastWordBeginTime + lastWordDelayTime);
					// Math.abs lets the callback fire slightly before the last word ends as well
					// as slightly after.
					if (Math.abs(lateTime) < refreshStep) { // 只要是在一个刷新范围内，均可处理一次事件回调
						lastTriggeredRow = rowIndex;
						notifyRowChanged();
					}
				}

				String nextRowText = "";
				// The last row has no successor, so the other line stays blank.
				if (rowIndex < lyricData.getWords().length - 1) {
					// 下一排
					String[] nextRows = lyricData.getWords()[rowIndex + 1];
					int nextCount = nextRows.length;
					StringBuilder rowNextBuilder = new StringBuilder();
					for (int i = 0; i < nextCount; i++) {
						String word = nextRows[i];
						rowNextBuilder.append(word);
					}
					nextRowText = rowNextBuilder.toString();
				}

				if (isOddRow) { // 是否是奇数行
					// Records the top half as the area a partial refresh will repaint.
					clipRect.set(0, 0, actualWidth, iHalf / 2);
					// 歌词开始的x坐标
					float x = getPaddingLeft();
					// 上排歌词的基准线
					float y = height / 2 - (float) rowSpacing / 2 - paint.getFontMetrics().descent;
					// 当前排歌词宽于可用宽度时，高亮部分超过0.75宽度后歌词向左滚动
					float rowX = computeTextX(actualWidth, smallWidth, rowWidth, hiliteWidth, x);
					// 下排歌词的y
					float nextY = height - paint.getFontMetrics().descent;
					// 下一排歌词的宽度
					float nextW = paint.measureText(nextRowText);
					// 下一排歌词的x
					float nextX = getPaddingLeft();
					if (gravity == Gravity.CENTER) { // 歌词居中
						nextX += (actualWidth - nextW) / 2;
					} else if (gravity == Gravity.RIGHT) {
						nextX += actualWidth - nextW;
					}

					// 先绘制整排歌词，再裁剪绘制高亮部分
					canvas.drawText(rowText, rowX, y, paint);
					canvas.save();
					// The clip ends at the highlight width shifted by the same scrollOffset as the
					// text and by the data's move offset, so only the sung part shows in the
					// highlight color.
					canvas.clipRect(0f, 0f, hiliteWidth - scrollOffset - lyricData.getMoveX(), iHalf / 2);
					paint.setColor(highlightColor);
					canvas.drawText(hiliteText, rowX, y, paint);
					canvas.restore();

					// 开始绘制第二排歌词
					paint.setColor(textColor);
					// A secondary size of 0 means the next row uses the main text size.
					paint.setTextSize(secondaryTextSize == 0f ? textSize : secondaryTextSize);
					canvas.drawText(nextRowText, nextX, nextY, paint);
				} else { // 偶数行歌词
					// Records the bottom half as the partial refresh area.
					clipRect.set(0, iHalf / 2, actualWidth, iHalf);

					float x = getPaddingLeft();
					float y = height / 2 - (float) rowSpacing / 2 - paint.getFontMetrics().descent;
					if (gravity == Gravity.CENTER) {
						x += (actualWidth - rowWidth) / 2;
					} else if (gravity == Gravity.RIGHT) {
						x += actualWidth - rowWidth;
					}
					float nextY = height - paint.getFontMetrics().descent;
					float nextX = getPaddingLeft();
					// 当前排歌词宽于可用宽度时，高亮部分超过0.75宽度后歌词向左滚动
					float rowX = computeTextX(actualWidth, smallWidth, rowWidth, hiliteWidth, nextX);
					canvas.drawText(rowText, rowX, nextY, paint);
					canvas.save();
					canvas.clipRect(0f, height / 2, hiliteWidth - scrollOffset - lyricData.getMoveX(), height);
					paint.setColor(highlightColor);
					canvas.drawText(hiliteText, rowX, nextY, paint);
					canvas.restore();

					paint.setColor(textColor);
					paint.setTextSize(secondaryTextSize == 0f ? textSize : secondaryTextSize);
					canvas.drawText(nextRowText, x, y, paint);
				}
			}
		}
	}

	/**
	 * Returns the x of the current row and may advance scrollOffset as a side effect. For a row
	 * wider than actualWidth, once the highlighted end (hiliteWidth − scrollOffset) reaches
	 * smallWidth the offset grows by the overflow, capped at smallWidth: with width 400,
	 * smallWidth 300, row 500 and highlight 320, the offset becomes 100 and x shifts 100 left.
	 * Rows that fit are aligned by gravity instead.
	 */
	private float computeTextX(final int actualWidth, final int smallWidth, final float rowWidth,
			final float hiliteWidth, final float x) {
		if (rowWidth > actualWidth) {
			if (hiliteWidth - scrollOffset >= smallWidth) {
				float pos = rowWidth - actualWidth;
				if (pos <= smallWidth) {
					scrollOffset += pos;
				} else {
					scrollOffset += smallWidth;
				}
				return x - scrollOffset;
			} else if (scrollOffset > 0) {
				return x - scrollOffset;
			}
		} else {
			if (gravity == Gravity.CENTER) {
				return x + (actualWidth - rowWidth) / 2;
			} else if (gravity == Gravity.RIGHT) {
				return x + (actualWidth - rowWidth);
			}
		}
		return x;
	}

	@Override
	public synchronized void updateDisplay() {
		if (lyricData != null) {
			// Row changes, movement or a forced refresh repaint the whole view and clear
			// fullInvalidated, so the next steady frame also repaints fully once before partial
			// repaints resume.
			if (lyricData.isRowChanging() || lyricData.isMoving() || forceFullRefresh) {
				invalidate();
				fullInvalidated = false;
				forceFullRefresh = false;
			} else {
				if (!fullInvalidated) {
					invalidate();
					fullInvalidated = true;
				} else {
					invalidate(clipRect);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		// Without an exact height the view asks for two text lines plus top and bottom space and
		// the row spacing.
		if (mode != MeasureSpec.EXACTLY) {
			height = (int) (textHeight * 2.0F + topSpace + bottomSpace + rowSpacing);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		// 使它重新从第一排开始高亮
		lastTriggeredRow = -1;
	}

	private void notifyRowChanged() {
		if (rowChangedListener != null) {
			rowChangedListener.onRowChanged();
		}
	}

	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		this.textSize = textSize;
	}

	public void setSecondaryTextSize(float secondaryTextSize) {
		this.secondaryTextSize = secondaryTextSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setShadowLayer(boolean shadowLayer) {
		if (shadowLayer) {
			// Paint removes the shadow layer when the radius is 0.
			paint.setShadowLayer(1, 1f, 1f, Color.BLACK);
		} else {
			paint.setShadowLayer(0, 1f, 1f, Color.BLACK);
		}
	}

	/** 最后一个词的结束时间与当前播放进度相差小于此时长（毫秒）时，触发一次换行回调. */
	public void setRefreshStep(long refreshStep) {
		this.refreshStep = refreshStep;
	}


	/**
	 * 取得当前播放的歌词行，是一个从0开始排的下标
	 */
	public int getCurrentRowIndex() {
		if (lyricData != null) {
			return lyricData.getRowIndex();
		}
		// Returns 0 with no lyric data, the same value as the first row.
		return 0;
	}

	/**
	 * 返回歌词总行数
	 */
	public int getTotalRows() {
		if (lyricData != null) {
			return lyricData.getWords().length;
		}
		return 0;
	}

}
