/*
 * Detects soft keyboard and navigation bar changes. It shows a popup that takes no focus or
 * touches over the activity. On every global layout of the popup's content view, it compares the
 * window's visible display frame with screen sizes measured when show runs. show() measures the
 * screen, creates the popup, registers the layout listener and displays the popup, and dismiss()
 * removes that same listener and closes it. dispatchLayout maps each frame to keyboard states 0 or
 * 1 and navigation states 2 or 3, calling the notify methods only when the recorded state differs
 * from the new one.
 */
package com.dorvatia.love.modul.liveroom.widget.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorvatia.love.common.utils.SystemUtils;
import com.zaltatro.common.AppHelper;

public class KeyboardWatcher {
    /**
     * These screen metrics are static, so every instance shares the values from the last
     * measureScreen call.
     */
    private static int navigationBarHeight;
    private static int maxScreenSide;
    private static int minScreenSide;
    private static int screenWidthMax;
    /**
     * Gap between the longer screen side and the visible bottom on the first layout; a later
     * portrait gap equal to it counts as keyboard hidden.
     */
    private int baseOffset;
    /**
     * True until the first dispatchLayout finishes; while it is true, state changes are recorded
     * but the listener is not told.
     */
    private boolean firstLayout = true;
    private int keyboardHeight;
    // keyboard state: 0 shown, 1 hidden
    private int keyboardState = 1;
    /**
     * Portrait keyboard height with any shown navigation bar removed; 0 means no height has been
     * measured yet.
     */
    private int lastKeyboardOffset;
    // navigation bar state: 2 shown, 3 hidden
    private int navigationState = 3;
    private KeyboardPopupWindow popup;
    /**
     * Kept so that dismiss can remove the same listener instance that show registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set once show displays the popup; it blocks a second popup for this instance.
     */
    private boolean popupShown;
    private Rect visibleFrame = new Rect();

    // Compares the visible display frame with the screen size to detect keyboard and navigation bar changes.
    private void dispatchLayout(View view, Activity activity, KeyboardListener listener) {
        if (view != null && activity != null && listener != null) {
            int diff;
            // Cleared before each fill, so no bounds from the previous layout remain.
            this.visibleFrame.setEmpty();
            view.getWindowVisibleDisplayFrame(this.visibleFrame);
            if (this.firstLayout) {
                // Measured against the longer side in either orientation, but only the portrait
                // branch reads it.
                this.baseOffset = maxScreenSide - this.visibleFrame.bottom;
            }
            int currentKeyboardOffset;
            if (isLandscape(activity)) {
                // In landscape the visible bottom is compared with the shorter side, and any
                // positive gap is the keyboard height, for example 1080 - 680 = 400.
                currentKeyboardOffset = minScreenSide - this.visibleFrame.bottom;
                if (currentKeyboardOffset == 0 && this.keyboardState != 1) {
                    notifyKeyboardState(listener, 1, currentKeyboardOffset);
                } else if (currentKeyboardOffset > 0 && this.keyboardState != 0) {
                    notifyKeyboardState(listener, 0, currentKeyboardOffset);
                }
                if (hasNavigationBar()) {
                    // In landscape a shown navigation bar narrows the visible width. With a longer
                    // side of 2340 and a visible width of 2210, diff is 130 and the bar counts as
                    // shown.
                    diff = screenWidthMax - this.visibleFrame.width();
                    if (diff > 0 && this.navigationState != 2) {
                        notifyNavigationState(listener, 2, diff);
                    } else if (diff == 0 && this.navigationState != 3) {
                        notifyNavigationState(listener, 3, diff);
                    }
                }
            } else {
                // Portrait gap between the longer side and the visible bottom. The branches test,
                // in order, no gap, the bar alone, the first-layout gap, then the keyboard. Gaps
                // up to the bar height that match none of these leave both states unchanged.
                currentKeyboardOffset = maxScreenSide - this.visibleFrame.bottom;
                if (currentKeyboardOffset == 0) {
                    if (hasNavigationBar() && this.navigationState != 3) {
                        notifyNavigationState(listener, 3, 0);
                    }
                    if (this.keyboardState != 1) {
                        notifyKeyboardState(listener, 1, 0);
                    }
                } else if (hasNavigationBar() && currentKeyboardOffset == navigationBarHeight) {
                    if (this.navigationState != 2) {
                        notifyNavigationState(listener, 2, navigationBarHeight);
                    }
                    if (this.keyboardState != 1) {
                        notifyKeyboardState(listener, 1, 0);
                    }
                } else if (currentKeyboardOffset == this.baseOffset) {
                    if (this.keyboardState != 1) {
                        notifyKeyboardState(listener, 1, 0);
                    }
                } else if (currentKeyboardOffset > navigationBarHeight) {
                    if (this.lastKeyboardOffset == 0) {
                        // First measurement: the bar height is subtracted if the bar is recorded
                        // as shown, so a gap of 1040 with a 130 bar stores 910.
                        this.lastKeyboardOffset = currentKeyboardOffset - getKeyboardOffset();
                        if (this.keyboardState != 0) {
                            notifyKeyboardState(listener, 0, this.lastKeyboardOffset);
                        }
                    } else if (currentKeyboardOffset == this.lastKeyboardOffset) {
                        if (this.navigationState != 3) {
                            notifyNavigationState(listener, 3, 0);
                        }
                        if (this.keyboardState != 0) {
                            notifyKeyboardState(listener, 0, this.lastKeyboardOffset);
                        }
                    } else if (currentKeyboardOffset == this.lastKeyboardOffset + navigationBarHeight) {
                        if (this.navigationState != 2) {
                            notifyNavigationState(listener, 2, navigationBarHeight);
                        }
                        if (this.keyboardState != 0) {
                            notifyKeyboardState(listener, 0, this.lastKeyboardOffset);
                        }
                    } else {
                        // Any other gap is taken as a new keyboard height and measured the same
                        // way as the first time.
                        this.lastKeyboardOffset = currentKeyboardOffset - getKeyboardOffset();
                        if (this.keyboardState != 0) {
                            notifyKeyboardState(listener, 0, this.lastKeyboardOffset);
                        }
                    }
                }
            }
            // Runs after the branches, so the first frame only records states silently, and
            // onInitialLayout fires once per instance.
            if (this.firstLayout) {
                this.firstLayout = false;
                listener.onInitialLayout();
            }
        }
    }

    /**
     * Records the state and height, reporting 0 with the height or 1 with zero; any other state
     * value is ignored.
     */
    private void notifyKeyboardState(KeyboardListener listener, int state, int offsetY) {
        if (state == 0) {
            this.keyboardState = 0;
            this.keyboardHeight = offsetY;
            if (!this.firstLayout) {
                listener.onKeyboardStateChanged(0, offsetY);
            }
        } else if (state == 1) {
            this.keyboardState = 1;
            this.keyboardHeight = 0;
            if (!this.firstLayout) {
                listener.onKeyboardStateChanged(1, 0);
            }
        }
    }

    /**
     * Records the navigation state; 3 is always reported with zero, and values other than 2 or 3
     * are ignored.
     */
    private void notifyNavigationState(KeyboardListener listener, int state, int offsetY) {
        if (state == 2) {
            this.navigationState = 2;
            if (!this.firstLayout) {
                listener.onNavigationStateChanged(2, offsetY);
            }
        } else if (state == 3) {
            this.navigationState = 3;
            if (!this.firstLayout) {
                listener.onNavigationStateChanged(3, 0);
            }
        }
    }

    /**
     * The longer of the real display height and the real screen width becomes both screenWidthMax
     * and maxScreenSide, and the shorter becomes minScreenSide.
     */
    public void measureScreen() {
        navigationBarHeight = SystemUtils.getNavigationBarHeight(AppHelper.getApplication());
        screenWidthMax = Math.max(SystemUtils.getRealDisplaySize(AppHelper.getApplication()).y, SystemUtils.getRealScreenWidth(AppHelper.getApplication()));
        maxScreenSide = screenWidthMax;
        minScreenSide = Math.min(SystemUtils.getRealDisplaySize(AppHelper.getApplication()).y, SystemUtils.getRealScreenWidth(AppHelper.getApplication()));
    }

    /**
     * Does nothing if the popup is already shown, if the activity is destroyed or finishing, or if
     * its content view has no window token yet, because the popup is anchored to that attached
     * view.
     */
    public void show(final Activity activity, final KeyboardListener listener) {
        if (!this.popupShown && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            final View parentView = activity.findViewById(android.R.id.content);
            if (parentView != null && parentView.getWindowToken() != null) {
                measureScreen();
                this.popup = new KeyboardPopupWindow(activity);
                // The listener is registered before the popup is shown, so the popup's first
                // layout is caught and handled as the initial layout.
                this.popup.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        KeyboardWatcher.this.dispatchLayout(KeyboardWatcher.this.popup.getContentView(), activity, listener);
                    }
                });
                this.popupShown = true;
                this.popup.showAtLocation(parentView, 0, 0, 0);
            }
        }
    }

    private boolean isLandscape(Activity activity) {
        // Each null check returns false instead of throwing, so a missing configuration is treated
        // as portrait.
        return activity != null && activity.getResources() != null && activity.getResources().getConfiguration() != null && activity.getResources().getConfiguration().orientation == 2;
    }

    /**
     * Does nothing if show never created a popup; the listener is removed even when the popup is
     * no longer showing.
     */
    public void dismiss() {
        if (this.popup != null) {
            this.popup.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            if (this.popup.isShowing()) {
                this.popup.dismiss();
            }
        }
    }

    public int getKeyboardOffset() {
        // Amount to subtract from a measured gap: the bar height while the bar is recorded as
        // shown, otherwise 0.
        return this.navigationState == 2 ? navigationBarHeight : 0;
    }

    public boolean hasNavigationBar() {
        // A zero bar height makes dispatchLayout skip the navigation-only checks.
        return navigationBarHeight > 0;
    }
}
