/*
 * Base for objects that persist themselves. A subclass receives a Context in the constructor and
 * implements store() and restore(); UserInfo calls these from its constructors.
 */
package com.renvavo.zhima.bean;

import android.content.Context;

public abstract class Storable {
	protected Context mContext = null;
	
	public Storable(Context context) {
		mContext = context;
	}

	protected abstract void store();
	
	protected abstract void restore();
}
