/*
 * Abstract AdapterView item-click listener base that adds no members itself.
 */
package com.talvidex.lenwave.views.listviews;

import android.widget.AdapterView;

public abstract class AbstractItemClickListener implements AdapterView.OnItemClickListener {

}
