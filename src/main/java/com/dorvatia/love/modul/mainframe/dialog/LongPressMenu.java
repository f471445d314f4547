package com.dorvatia.love.modul.mainframe.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.PopupAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.bean.TitledAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu shown on a long press of a row, next to the touch point. It holds the row's item
 * (getSelected). Unless other actions are set, it has one, delete, which hands the listener a
 * message with what 1 and the item.
 */
public class LongPressMenu<T> {

    public interface PopupMenuListener {
        boolean handleMessage(Message msg);
    }

    /** Restores the pressed row's look when the menu closes. */
    public interface ViewDecorator {
        void decorate(View view);
    }

    private final Context context;
    private final PopupMenuListener listener;
    private final PopupAdapter adapter = new PopupAdapter();
    private List<TitledAction> actions = new ArrayList<>();
    private PopupWindow popup;
    private ViewDecorator viewDecorator;
    private View anchor;
    private T selected;

    public LongPressMenu(Context context, PopupMenuListener listener) {
        this.context = context;
        this.listener = listener;
        actions.add(addAction(context.getString(R.string.text_delete), new TitledAction.ActionListener() {
            @Override
            public void onAction() {
                if (LongPressMenu.this.listener != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = selected;
                    LongPressMenu.this.listener.handleMessage(msg);
                }
            }
        }));
    }

    public TitledAction addAction(String title, TitledAction.ActionListener action) {
        TitledAction titled = new TitledAction();
        titled.setTitle(title);
        titled.setAction(action);
        return titled;
    }

    public void setActions(List<TitledAction> actions) {
        this.actions = new ArrayList<>(actions);
    }

    public void setViewDecorator(ViewDecorator viewDecorator) {
        this.viewDecorator = viewDecorator;
    }

    public T getSelected() {
        return selected;
    }

    public void show(View view, T item, float x, float y) {
        show(view, item, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * With Gravity.NO_GRAVITY the menu opens over the row's middle, x from its left (x and y are
     * the row's place in its list); with another gravity (x, y) are screen coordinates.
     */
    public void show(View view, T item, int gravity, float x, float y) {
        if (view == null) {
            return;
        }
        dismiss();
        anchor = view;
        selected = item;
        View content = LayoutInflater.from(context).inflate(R.layout.cp_conversation_pop_layout, null);
        ListView list = (ListView) content.findViewById(R.id.cp_pop_list);
        list.setAdapter(adapter);
        adapter.setItems(actions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TitledAction action = actions.get(position);
                if (action.getAction() != null) {
                    action.getAction().onAction();
                }
                dismiss();
            }
        });
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (viewDecorator != null && anchor != null) {
                    viewDecorator.decorate(anchor);
                }
            }
        });
        if (gravity == Gravity.NO_GRAVITY) {
            popup.showAsDropDown(view, (int) x, -view.getHeight() / 2);
        } else {
            popup.showAtLocation(view, gravity, (int) x, (int) y);
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /** Closes the menu when its screen goes to the background. */
    public void hide() {
        dismiss();
    }

    /** Closes the menu and lets go of the row and its item. */
    public void release() {
        dismiss();
        anchor = null;
        selected = null;
    }
}
