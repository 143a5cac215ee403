/*
 * Callback that receives the View that was clicked.
 */
package com.talvidex.lenwave.views;

import android.view.View;

public interface ViewClickListener {
	public void onClick(View view);
}
