package com.renvavo.zhima.ui.fragment.list;

import com.renvavo.zhima.ui.fragment.BaseFragment;

/**
 * Base of the list fragments (a pull-to-refresh list filled page by page through
 * ListRequestManager): the app, the host activity, the root view and the analytics page name
 * come from BaseFragment.
 */
public class BaseListFragment extends BaseFragment {
}
