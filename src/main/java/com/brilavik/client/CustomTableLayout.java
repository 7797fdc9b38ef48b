package com.brilavik.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * The table of rows every table screen (TableView, MyFragment) fills; inflated from the
 * details_table element of its layout.
 */
public class CustomTableLayout extends TableLayout {

	/**
	 * The constructor layout inflation uses.
	 */
	public CustomTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
