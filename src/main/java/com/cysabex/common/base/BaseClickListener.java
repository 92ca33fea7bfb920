/*
 * Abstract click callback; subclasses implement onClick for a View.
 */
package com.cysabex.common.base;

import android.view.View;

public abstract class BaseClickListener {
	private static final String TAG = BaseClickListener.class.getName();
	
	public abstract void onClick(View v);
}
