/*
 * Holds a row's child views, looked up once when the row is inflated, so rebinding a recycled row
 * skips findViewById; owner is its adapter.
 */
package com.ralvodor.busattence.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.busattence.view.TextFont;

class ViewHolder {
	final CardListAdapter owner;
	TextView nameView;
	LinearLayout container;
	TextFont checkIcon;
	View divider;

	ViewHolder(CardListAdapter adapter) {
		super();
		owner = adapter;
	}


}
