/*
 * EditText that lets an outside listener take over key events before the input method sees them.
 */
package com.zaltatro.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 此类重写onKeyPreIme(), 可以通过监听器拦截输入法处理前的按键事件.
 * 
 */
public class InterceptKeyPreImeEditText extends EditText {
  private OnKeyPreImeListener keyPreImeListener;
	public InterceptKeyPreImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public InterceptKeyPreImeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InterceptKeyPreImeEditText(Context context) {
		super(context);
	}
	@TargetApi(21)
	public InterceptKeyPreImeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	  // With a listener set, its return value is the whole answer and super is skipped; returning
	  // true consumes the key before the input method, so even the back key is handled only as the
	  // listener decides.
	  if(keyPreImeListener!=null){
	    return this.keyPreImeListener.onKeyPreIme(keyCode, event);
	  }else{
	    return super.onKeyPreIme(keyCode, event);
	  }
		
	}

	/**
	 * Passing null restores the default handling.
	 */
	public void setOnKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
	  this.keyPreImeListener = keyPreImeListener;
	}
	
	public interface OnKeyPreImeListener{
	  public boolean onKeyPreIme(int keyCode, KeyEvent event);
	}

}
