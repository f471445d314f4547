/*
 * RecyclerView decoration that draws grouped-list section headers, using titles supplied per
 * adapter position by SelectionChangeListener. A section starts wherever a position's title
 * differs from the one before it. getItemOffsets reserves headerHeight above each section's first
 * item, and onDraw paints the header into that gap. onDrawOver paints headers on top of the items,
 * holding the top one at the list's top edge and pushing it up when the next section's first item
 * arrives. A title of "-1" gets no reserved space.
 */
package com.dorvatia.love.modul.chat.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.utils.DensityUtil;

public class ChatMemberSelection extends RecyclerView.ItemDecoration {
    /**
     * X coordinate for header text drawn in onDrawOver; onDraw uses the list's left padding
     * instead.
     */
    public static final int TEXT_START_X = DensityUtil.dpToPx(13);
    private final Paint backgroundPaint;
    private final TextPaint textPaint;
    private final Paint.FontMetrics fontMetrics;
    private SelectionChangeListener listener;
    private int headerHeight;
    /**
     * Gap between the header's bottom edge and the text baseline in onDrawOver.
     */
    private int textBottomPadding = DensityUtil.dpToPx(8);

    public ChatMemberSelection(SelectionChangeListener listener) {
        this.listener = listener;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.dpToPx(14));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        headerHeight = DensityUtil.dpToPx(30);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取当前view的position
        int position = parent.getChildAdapterPosition(view);
        // getSectionTitle must not return null here, since equals is called on it; "-1" leaves
        // outRect as super set it, with no header gap.
        String title = listener.getSectionTitle(position);
        if(title.equals("-1")){
            return;
        }
        if (position == 0 || isSectionStart(position)) {
            outRect.top = headerHeight;
        }else{
            outRect.top=0;
        }
    }

    /**
     * Position 0 always starts a section; otherwise only the titles of this position and the one
     * before are compared.
     */
    private boolean isSectionStart(int position) {
        if (position == 0)
            return true;
        String lastTitle = listener.getSectionTitle(position - 1);
        String curTitle = listener.getSectionTitle(position);
        //条目的分类title不是上个条目的分类，说明换了一个区域
        return !lastTitle.equals(curTitle);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int firstLeft = parent.getPaddingLeft();
        int firstRight = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            //获取子view的position
            int position = parent.getChildAdapterPosition(child);
            String title = listener.getSectionTitle(position);
            // An empty title ends the whole pass, so no later visible child gets an inline header
            // in this frame.
            if(TextUtils.isEmpty(title)){
                c.drawRect(firstLeft, child.getTop(), firstRight, child.getTop(), backgroundPaint);
                return;
            }
            //判断是否为true，为true时候为不同类型视图
            if ((position == 0 || isSectionStart(position))) {
                // Fills the headerHeight gap that getItemOffsets reserved above the child.
                float top = child.getTop() - headerHeight;
                float bottom = child.getTop();
                //绘制矩形
                c.drawRect(firstLeft, top, firstRight, bottom, backgroundPaint);
                c.drawText(title, firstLeft, bottom, textPaint);
            }
        }
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        float textSize = textPaint.getTextSize();
        float descent = fontMetrics.descent;
        // Starting at "-1" makes the first visible child draw a header unless its own title is
        // "-1"; a header is then drawn at each title change among visible children.
        String previousTitle = "-1";
        //遍历可见区域的子view
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            //获取每个子view position相对应的title值
            String currentTitle = listener.getSectionTitle(position);
            //上面返回的值与之前的有变化，开始绘制
            if (!currentTitle.equals(previousTitle)) {
                //子view底部坐标
                int viewBottom = child.getBottom();
                // Clamping to headerHeight keeps the header's bottom at least headerHeight down,
                // so it stays pinned at the top while its item scrolls above.
                float top = Math.max(headerHeight, child.getTop());
                //下一个条目属于另一个分类且当前条目底部已高于标题栏时，标题栏随之上移
                boolean b = position + 1 < itemCount && !currentTitle.equals(listener.getSectionTitle(position + 1))
                        && viewBottom < top;
                if(b) {
                    top = viewBottom;
                }
                c.drawRect(left, top - headerHeight, right, top, backgroundPaint);
                // The baseline sits textBottomPadding plus the font descent above the header's
                // bottom edge.
                c.drawText(currentTitle, TEXT_START_X, top - textBottomPadding - fontMetrics.descent, textPaint);
            }
            previousTitle = currentTitle;
        }

    }

    public interface SelectionChangeListener {
        String getSectionTitle(int position);
    }

}
