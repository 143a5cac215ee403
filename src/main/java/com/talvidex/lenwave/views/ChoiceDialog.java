/*
 * Shows a dialog with a title, a body and two options, each option carrying an integer tag.
 * Callers chain the setters to store the values and then show the dialog. onCreate inflates the
 * layout, wires the clicks and copies the stored values into the views. An option view's click
 * handler reads back its tag, hands it to OnModeClickListener and then closes the dialog, while a
 * tap on the background closes it with no callback. Values set after the dialog has been created
 * are not displayed, because the views are filled only once, in onCreate.
 */
package com.talvidex.lenwave.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;

public class ChoiceDialog extends Dialog {
	private TextView titleView, contentView, modeOneView, modeTwoView;
	private LinearLayout backgroundLayout;
	private OnModeClickListener listener;

	private String titleText="";
	private String contentText="";
	private String modeOneText="";
	private String modeTwoText="";

	private int modeOneTag=0,modeTwoTag=0;
	
	public ChoiceDialog(Context context){
		super(context,R.style.MyDialog);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_system);
		// The window is given the system alert type and made fullscreen after setContentView,
		// which lets it appear above other application windows.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		bindViews();
		bindClickListeners();
		// Filling must come after bindViews, since it writes into the view fields that bindViews
		// looks up.
		fillViews();
	}
	private void bindViews(){
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		modeOneView = (TextView) findViewById(R.id.tv_mode_1);
		modeTwoView = (TextView) findViewById(R.id.tv_mode_2);
		backgroundLayout = (LinearLayout) findViewById(R.id.bg);
	}
	public ChoiceDialog setTitleText(String titleText) {
		this.titleText = titleText;
		return this;
	}
	public ChoiceDialog setContentText(String contentText){
		this.contentText = contentText;
		return this;
	}
 	public ChoiceDialog setModeOne(String modeOneText, int modeOneTag) {
		this.modeOneText = modeOneText;
		this.modeOneTag = modeOneTag;
		return this;
	}	
 	public ChoiceDialog setModeTwo(String modeTwoText, int modeTwoTag) {
 		this.modeTwoTag = modeTwoTag;
		this.modeTwoText = modeTwoText;
		return this;
	}
 	public ChoiceDialog setListener(OnModeClickListener listener) {
		this.listener = listener;
		return this;
	}
 	private void bindClickListeners(){
 		modeOneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, tapping an option does nothing and the dialog stays open;
				// dismissal happens only after a callback has been delivered.
				if(listener != null){
					// fillViews stored the tag as an autoboxed int, so this cast unboxes it back
					// to the value given to setModeOne, for example 2.
					listener.onModeOneClick((Integer)v.getTag());
					dismiss();
				}
				
			}
		});
 		
 		modeTwoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onModeTwoClick((Integer)v.getTag());
					dismiss();
				}
				
			}
		});
 		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
 	}

 	private void fillViews(){
 		titleView.setText(titleText);
 		contentView.setText(contentText);
 		modeOneView.setText(modeOneText);
 		modeOneView.setTag(modeOneTag);
 		modeTwoView.setText(modeTwoText);
 		modeTwoView.setTag(modeTwoTag);
 	}
 	
	public interface OnModeClickListener {
		public void onModeOneClick(int modeOneTag);

		public void onModeTwoClick(int modeTwoTag);
	}
}
