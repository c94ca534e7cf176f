/*
 * Default Intercepter whose three checks all return false, so no scrolling is intercepted in
 * either direction.
 */
package com.renvavo.zhima.ui.fragment;

import com.renvavo.zhima.ui.widget.scrollvp.Intercepter;

/**
 * Description : 不拦截任何滑动的Intercepter默认实现
 * 
 * 
 */
public class BaseScrotabScrollFragment implements Intercepter {

	@Override
	public boolean onIntercept() {
		return false;
	}

	@Override
	public boolean interceptDown() {
		return false;
	}

	@Override
	public boolean interceptUp() {
		return false;
	}
}
