package com.zaltatro.framework.lyric;

import android.graphics.Paint;

/**
 * The rows of a lyric with the time of each row and word (word times count from the row's
 * begin), and where the playback stands in them: the row and word being sung and how much of the
 * word is still to be highlighted.
 */
public class LyricData {
    private String[][] words;
    private long[] rowBeginTime;
    private long[] rowDelayTime;
    private long[][] wordBeginTime;
    private long[][] wordDelayTime;

    private long currentTime;
    private int rowIndex;
    private int wordIndex = -1;
    private boolean rowChanged = true;
    private boolean moving;
    private float wordProgress;
    private float moveX;

    public LyricData(String[][] words, long[] rowBeginTime, long[] rowDelayTime, long[][] wordBeginTime,
                     long[][] wordDelayTime) {
        this.words = words;
        this.rowBeginTime = rowBeginTime;
        this.rowDelayTime = rowDelayTime;
        this.wordBeginTime = wordBeginTime;
        this.wordDelayTime = wordDelayTime;
    }

    public String[][] getWords() { return words; }
    public void setWords(String[][] words) { this.words = words; }
    public long[] getRowBeginTime() { return rowBeginTime; }
    public long[] getRowDelayTime() { return rowDelayTime; }
    public long[][] getWordBeginTime() { return wordBeginTime; }
    public void setWordBeginTime(long[][] wordBeginTime) { this.wordBeginTime = wordBeginTime; }
    public long[][] getWordDelayTime() { return wordDelayTime; }
    public void setWordDelayTime(long[][] wordDelayTime) { this.wordDelayTime = wordDelayTime; }

    public long getCurrentTime() { return currentTime; }
    public int getRowIndex() { return rowIndex; }
    public int getWordIndex() { return wordIndex; }
    /** True once after the row changed, until the row has been drawn. */
    public boolean isRowChanged() { return rowChanged; }
    /** True when the last position moved to another row. */
    public boolean isRowChanging() { return rowChanging; }
    /** True while a word is being highlighted. */
    public boolean isMoving() { return moving; }
    /** The width of the current word not yet highlighted. */
    public float getMoveX() { return moveX; }

    private boolean rowChanging;

    /**
     * Moves to the row and word that are sung at the given time.
     */
    public synchronized void syncTo(long time) {
        currentTime = time;
        if (words == null || words.length == 0) {
            return;
        }
        int row = 0;
        for (int i = 0; i < rowBeginTime.length && i < words.length; i++) {
            if (rowBeginTime[i] <= time) {
                row = i;
            }
        }
        int word = -1;
        long inRow = time - rowBeginTime[row];
        for (int j = 0; j < wordBeginTime[row].length; j++) {
            if (wordBeginTime[row][j] <= inRow) {
                word = j;
            }
        }
        rowChanging = row != rowIndex;
        if (rowChanging) {
            rowChanged = true;
        }
        rowIndex = row;
        wordIndex = word;
        moving = false;
        wordProgress = 1f;
        if (word >= 0) {
            long into = inRow - wordBeginTime[row][word];
            long duration = wordDelayTime[row][word];
            if (duration > 0 && into < duration) {
                moving = true;
                wordProgress = (float) into / duration;
            }
        }
    }

    /**
     * Works out getMoveX with the paint the view draws with.
     */
    public synchronized void updateMoveX(Paint paint) {
        if (words == null || wordIndex < 0 || rowIndex >= words.length || wordIndex >= words[rowIndex].length) {
            moveX = 0;
            return;
        }
        moveX = paint.measureText(words[rowIndex][wordIndex]) * (1f - wordProgress);
    }

    /** The row has been drawn from its start. */
    public synchronized void markRowDrawn() {
        rowChanged = false;
    }

    /** Back to before the first word. */
    public synchronized void reset() {
        currentTime = 0;
        rowIndex = 0;
        wordIndex = -1;
        rowChanged = true;
        rowChanging = false;
        moving = false;
        moveX = 0;
    }
}
