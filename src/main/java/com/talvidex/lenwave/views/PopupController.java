/*
 * Wraps a full-screen PopupWindow. inflateContent inflates the layout and builds a new window
 * around it, which showAtLocation and dismiss then use, so inflateContent must run first.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopupController {

	private PopupWindow mPopupWindow;
	private View mContentView;
	private Context mContext;
	
	public PopupController(Context context) {
		mContext = context;
	}
	
	public void inflateContent(int layoutId){
		mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
		setupPopup();
	}
	
	private void setupPopup(){
		mPopupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		// The background drawable is set so that outside touches and the back key can dismiss the
		// window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
	public void showAtLocation(int gravity, int x, int y){
		// A window that is already showing is dismissed first, so it reappears at the new
		// position.
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			dismiss();
		}
		mPopupWindow.showAtLocation(mContentView, gravity, x, y);
	}
	
	public void dismiss(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}

	public View getContentView() {
		return mContentView;
	}
	
}
