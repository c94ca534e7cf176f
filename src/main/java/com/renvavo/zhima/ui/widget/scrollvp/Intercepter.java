/*
 * Hooks that ObservableRelativeLayout asks whether a touch gesture may go to its parent.
 */
package com.renvavo.zhima.ui.widget.scrollvp;

public interface Intercepter {
	public boolean onIntercept();
	public boolean interceptUp();
	public boolean interceptDown();
}
