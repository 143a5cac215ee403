/*
 * Contract that supplies per-position item views and flags: header, item type, span, selectable
 * and enabled.
 */
package com.talvidex.lenwave.views.listviews;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemAdapter {
  View getItemView(int position, View convertView, ViewGroup parent);

  boolean isHeader(int position);

  int getItemType(int position);

  int getItemSpan(int position);

  boolean isItemSelectable(int position);

  boolean isItemEnabled(int position);
}
