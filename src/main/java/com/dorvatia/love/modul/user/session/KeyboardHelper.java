/*
 * Adds an on-screen number pad to the bottom of a given container and forwards its presses to one
 * CodeInputListener. init must run first: it inflates the pad, binds its keys and attaches it, and
 * show, hide and showCancelMode do nothing before that. Digit and cancel presses send the text
 * shown on the pressed key through onKeyPressed, while the delete key calls onDeletePressed. Both
 * drop the press when no listener is set.
 */
package com.dorvatia.love.modul.user.session;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;

public class KeyboardHelper {

    private View container;
    private Context context;
    /**
     * Null until init runs; show and hide check it for that reason.
     */
    private View keyboardView;
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView zeroKey;
    /**
     * A plain View, unlike the other keys, because it has its own listener and sends no text.
     */
    private View deleteKey;
    private TextView cancelKey;

    /**
     * The container must be a RelativeLayout; init casts it and throws ClassCastException
     * otherwise.
     */
    public KeyboardHelper(@NonNull View container, @NonNull Context context) {
        this.container = container;
        this.context = context;
    }

    public void init() {

        // Add the keyboard panel at the bottom of the container
        View keyboardView = View.inflate(context, R.layout.fa_starbeans_keyboard_layout, null);
        // Kept so show and hide can toggle the whole pad later.
        this.keyboardView = keyboardView;
        bindKeys(keyboardView);
        // Full width and only as tall as its content, pinned to the container's bottom edge by the
        // rule below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        keyboardView.setLayoutParams(layoutParams);
        ((RelativeLayout) container).addView(keyboardView);
    }

    /**
     * Bind the keyboard buttons
     */
    private void bindKeys(View view) {
        // All four rows use the same item ids, so each key is looked up inside its own row.
        View layout1 = view.findViewById(R.id.fa_starbeans_keyboard_layout1);
        View layout2 = view.findViewById(R.id.fa_starbeans_keyboard_layout2);
        View layout3 = view.findViewById(R.id.fa_starbeans_keyboard_layout3);
        View layout4 = view.findViewById(R.id.fa_starbeans_keyboard_layout4);

        key1 = (TextView) layout1.findViewById(R.id.fa_keyboard_item1);
        key2 = (TextView) layout1.findViewById(R.id.fa_keyboard_item2);
        key3 = (TextView) layout1.findViewById(R.id.fa_keyboard_item3);
        key4 = (TextView) layout2.findViewById(R.id.fa_keyboard_item1);
        key5 = (TextView) layout2.findViewById(R.id.fa_keyboard_item2);
        key6 = (TextView) layout2.findViewById(R.id.fa_keyboard_item3);
        key7 = (TextView) layout3.findViewById(R.id.fa_keyboard_item1);
        key8 = (TextView) layout3.findViewById(R.id.fa_keyboard_item2);
        key9 = (TextView) layout3.findViewById(R.id.fa_keyboard_item3);
        // The last row is laid out as cancel, zero, delete across item1 to item3.
        zeroKey = (TextView) layout4.findViewById(R.id.fa_keyboard_item2);
        deleteKey = layout4.findViewById(R.id.fa_keyboard_item3);
        cancelKey = (TextView) layout4.findViewById(R.id.fa_keyboard_item1);

        // Key labels and click events
        zeroKey.setText("0");
        // Labels double as key values: keyClickListener sends this text, so changing a label
        // changes what the listener receives.
        key1.setText("1");
        key2.setText("2");
        key3.setText("3");
        key4.setText("4");
        key5.setText("5");
        key6.setText("6");
        key7.setText("7");
        key8.setText("8");
        key9.setText("9");

        key1.setOnClickListener(keyClickListener);
        key2.setOnClickListener(keyClickListener);
        key3.setOnClickListener(keyClickListener);
        key4.setOnClickListener(keyClickListener);
        key5.setOnClickListener(keyClickListener);
        key6.setOnClickListener(keyClickListener);
        key7.setOnClickListener(keyClickListener);
        key8.setOnClickListener(keyClickListener);
        key9.setOnClickListener(keyClickListener);
        zeroKey.setOnClickListener(keyClickListener);
        // The cancel key uses the same text-sending listener, so it sends whatever its label
        // shows, and showCancelMode replaces that label.
        cancelKey.setOnClickListener(keyClickListener);

        deleteKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeletePressed();
            }
        });
    }

    /**
     * Field initializers run before any constructor body, so this is already set when init calls
     * bindKeys. Every view it is attached to must be a TextView.
     */
    public View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The key's current text is the value, e.g. a press on key7 sends "7".
            String value = ((TextView) view).getText().toString();
            onKeyPressed(value);
        }
    };

    /**
     * Public, so callers can also feed text in directly without a key press.
     */
    public void onKeyPressed(String value) {
        if (listener != null) {
            listener.onKeyInput(value);
        }
    }

    public void onDeletePressed() {
        if (listener != null) {
            listener.onDelete();
        }
    }

    /**
     * Null until setListener is called; presses made before then are dropped.
     */
    private CodeInputListener listener;

    public void setListener(CodeInputListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (keyboardView != null) {
            // GONE removes the pad from the layout, so the container's other views can use its
            // height.
            keyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * Only restyles the cancel key, and does nothing if init has not bound the keys yet.
     */
    public void showCancelMode() {
        if (cancelKey != null) {
            cancelKey.setBackgroundResource(R.color.fa_white);
            cancelKey.setText(R.string.fa_fastlogin_mobile_code_cancel);
        }
    }
}
