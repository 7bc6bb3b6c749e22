/*
 * Detects the soft keyboard by comparing the root view's height with the window's visible frame on
 * every layout pass of the view tree. The constructor registers the watcher on the view's
 * ViewTreeObserver. When the height difference changes, it either reports the keyboard height as a
 * fraction of the root height or, once the difference drops below 100 pixels, reports the keyboard
 * hidden, in each case to every non-null listener.
 */
package com.tencent.tmgp.wec.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener{

	public static interface Listener {
		public void onKeyboardHidden();
		public void onKeyboardRatioChanged(float ratio);
	}
	
	private final List<Listener> listeners = new LinkedList<Listener>();

	private final View view;
	/**
	 * Height difference from the last layout that passed the change check. It starts at 0, so a
	 * first layout with no difference returns early.
	 */
	private int previousHeight;
	/**
	 * Whether listeners currently think the keyboard is up; the hidden callback fires only on the
	 * shown-to-hidden transition.
	 */
	private boolean keyboardShown;
	private int keyboardHeight;
	
	
	public SoftKeyboardWatcher(View view){
		this(view, false);
	}
	
	public SoftKeyboardWatcher(View view, boolean shown){
		this.view = view;
		this.keyboardShown = shown;
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.previousHeight = 0;
	}
	
	@Override
	public void onGlobalLayout() {
		// 获取可见区域的尺寸
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);

		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();// 取得Cocos2dx的Activity 
        Window window = activity.getWindow();
        Rect frame = new Rect();
        if (null != window.getDecorView()) {
        	window.getDecorView().getWindowVisibleDisplayFrame(frame);
        }
		// Space the keyboard or window decoration takes up: a root of 2000 px with a visible frame
		// from 0 to 1400 gives 600.
		int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
		
		if (previousHeight == heightDiff){
			return;
		}	
		Cocos2dxGLSurfaceView glSurfaceView = null;
		if (view instanceof Cocos2dxGLSurfaceView){
			 glSurfaceView = (Cocos2dxGLSurfaceView) view;
		}	
		// Differences under 100 px count as no keyboard; in the 600 example the ratio sent is 600
		// / 2000 = 0.3.
		if (heightDiff >= 100) {
			//软键盘弹出
			if (!keyboardShown) {	
				keyboardShown = true;
			}	
			notifyKeyboardHeight(heightDiff, view.getRootView().getHeight());
		} else {
			if(null != glSurfaceView && heightDiff == 0) {
				//外接键盘弹出
				View currentFocusedView = ((Activity) Cocos2dxActivity.getContext()).getCurrentFocus();
				if ( currentFocusedView instanceof Cocos2dxEditBox && ((Cocos2dxEditBox) currentFocusedView).getMultilineEnable() ) {
					// 多行输入框获得焦点时，将焦点交回 SurfaceView
					glSurfaceView.requestFocus();					
				}
			
			}
			
			//软/外接键盘收起
			if (keyboardShown) {
				keyboardShown = false;			
				notifyKeyboardHidden();
			}	
		}		
		previousHeight = heightDiff;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	private void notifyKeyboardHeight(int keyboardHeight,int screenHeight) {
		this.keyboardHeight = keyboardHeight;
		for (Listener listener : listeners) {
			if (listener != null)
				listener.onKeyboardRatioChanged((float)keyboardHeight/screenHeight);
		}	
	}

    private void notifyKeyboardHidden() {
        for (Listener listener : listeners) {
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }
}
