/*
 * Hosts a single WebModuleFragment showing the login page, started for a result from MainActivity
 * or from a fragment. The URL comes from the web_d_url_ property with the login path appended, or
 * a fixed full URL when the property is empty, and reaches the fragment as the wmf_url argument.
 * Back steps the web page back and closes the activity only when the fragment can't.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.fragment.WebModuleFragment;

/**
 * 只用于显示登录页的 Fragment
 *
 */
public class WebLoginActivity extends BaseActivity {
    private static final String TAG = "WebLoginActivity";

    /**
     * Created per instance; replaced in onCreate by the fragment restored under TAG after
     * recreation.
     */
    private WebModuleFragment mWebLoginFragment = new WebModuleFragment();

    /**
     * Uses the fragment's startActivityForResult so the result is routed to that fragment's
     * onActivityResult.
     */
    public static void startMe(Fragment f,
                               Context c, int requestCode) {
        Intent intent = new Intent(c, WebLoginActivity.class);
        f.startActivityForResult(intent, requestCode);
    }

    public static void startMe(Activity a,
                               int requestCode) {
        Intent intent = new Intent(a, WebLoginActivity.class);
        a.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = new Bundle();
        args.putString("wmf_url", getUrl());
        mWebLoginFragment.setArguments(args);

        // After recreation the FragmentManager has already restored the fragment under TAG; it is
        // reused and nothing is added, so two login fragments never stack.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(TAG);
        if (existing instanceof WebModuleFragment) {
            mWebLoginFragment = (WebModuleFragment) existing;
        }

        if (existing == null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.add(android.R.id.content, mWebLoginFragment, TAG);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // 网页不能后退时关闭登录页
        if (!mWebLoginFragment.goBack()) {
            finish();
        }
    }

    protected String getUrl() {
        String theUrl = AppContext.getInstance().getProperty("web_d_url_");
        // An empty property falls back to the built-in full login URL. Otherwise the login path is
        // concatenated with no separator, e.g. a base ending in "/" gives base +
        // "page/login.html?...".
        if (StringUtils.isEmpty(theUrl)) {
            theUrl = "https://m.app.example/page/login.html?fromandroid=android&alone=true";
            Log.e("WLF", "getUrl()-0");
        } else {
            theUrl += "page/login.html?fromandroid=android&alone=true";
            Log.e("WLF", "getUrl()-1");
        }

        Log.e("WLF", "getUrl()-2 url:" + theUrl);
        return theUrl;
    }
}
