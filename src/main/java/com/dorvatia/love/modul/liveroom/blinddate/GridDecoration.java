/*
 * Item decoration for a RecyclerView grid: it adds gaps of spacing height below the middle rows
 * and paints a coloured strip of that height under each visible child.
 */
package com.dorvatia.love.modul.liveroom.blinddate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class GridDecoration extends RecyclerView.ItemDecoration {

    /**
     * 横向个数
     */
    private int spanCount;

    /**
     * item，宽高间距
     */
    private int spacing;

    /**
     * 第一个item左右是否有边距
     */
    private boolean hasEdge;

    private Paint dividerPaint;

    public GridDecoration(int spanCount, int spacing, boolean hasEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.hasEdge = hasEdge;
        dividerPaint = new Paint();
        dividerPaint.setColor(AppResources.getColor(R.color.fa_c_FFDDEA));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only rows strictly between the first and the last get a bottom gap. With spanCount 3 and
        // 10 items, the last row index is (10-1)/3 = 3, so positions 3 to 8 in rows 1 and 2 get
        // spacing below.
        int position = parent.getChildAdapterPosition(view);
        // 第一行和最后一行不设置bottom
        if(position/spanCount >0 && position/spanCount < (parent.getAdapter().getItemCount() - 1)/spanCount){
            outRect.bottom = spacing;
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            FxLogger.debug("GridLianLianKanFormDecoration", "position = "+position + ";i = "+i);
            // Each child gets a strip of spacing height drawn down from its bottom edge. The strip
            // is inset 30px on the left in the first column and 30px on the right in the last
            // column.
            int height = spacing;
            int left = child.getLeft() + (position%spanCount == 0?30:0);
            int top = child.getBottom();
            int right = child.getRight() - (position%spanCount == spanCount-1?30:0);
            int bottom = top + height;
            c.drawRect(left,top,right,bottom,dividerPaint);
        }
    }
}
