/*
 * Decides whether pull-to-refresh may start: a refresh is allowed only when the content view
 * cannot scroll any further up, and subclasses still supply onRefreshBegin.
 */
package com.dorvatia.love.common.widget.ptr;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        // API 14 and above delegate to ViewCompat.canScrollVertically with direction -1, meaning
        // upward; older versions inspect the list, the RecyclerView or the plain scroll offset by
        // hand.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // A list can scroll up if a later item is first visible or if the first child's
                // top sits above the top padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                if (recyclerView.getChildCount() <= 0) {
                    return false;
                }
                if (recyclerView.getChildPosition(recyclerView.getChildAt(0)) == 0) {
                    View firstItemView = recyclerView.getChildAt(0);
                    int top = firstItemView.getTop();
                    // When the first item is on screen, a negative top means it is partly scrolled
                    // off; a top within a tenth of its height counts as at rest, so a height of
                    // 200 allows tops from 0 to 20, and a larger top returns true.
                    if (top < 0)
                        return true;
                    else if (top <= firstItemView.getHeight() / 10)
                        return false;
                    else
                        return true;
                }
                return true;
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    public static boolean canDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !canChildScrollUp(content);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return canDoRefresh(frame, content, header);
    }

    @Override
    public void onReset() {
    }
}
