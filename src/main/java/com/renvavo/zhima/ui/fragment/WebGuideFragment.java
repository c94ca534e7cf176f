/*
 * Shows one of three guide images, chosen by index, which setIndex must set before the view is
 * created. The default is 1, and values outside 1 to 3 leave the image unset. Only the third image
 * reacts to taps, and a tap moves on to the main page through the owning WebGuideActivity.
 */
package com.renvavo.zhima.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.WebGuideActivity;

/**
 * 引导界面Fragment.
 */
public class WebGuideFragment extends BaseFragment {

    private WebGuideActivity mActivityBelong = null;

    private int index = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires WebGuideActivity as the host, because the tap handler for the last
        // image calls its gotoMainPage.
        mActivityBelong = (WebGuideActivity) getActivity();
        contextView = inflater.inflate(R.layout.fragment_guide_web, container, false);
        ImageView iv = (ImageView) contextView.findViewById(R.id.guide_image);
        switch (index) {
            case 1:
                iv.setImageResource(R.drawable.guide1);
                break;
            case 2:
                iv.setImageResource(R.drawable.guide2);
                break;
            case 3:
                iv.setImageResource(R.drawable.guide3);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivityBelong.gotoMainPage();
                    }
                });
                break;
            default:
                break;
        }

        return contextView;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
