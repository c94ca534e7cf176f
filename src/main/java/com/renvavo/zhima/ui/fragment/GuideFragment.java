/*
 * Builds one page of an intro guide, chosen by the integer "index" argument. Index 1, 2 or 3 each
 * inflates its own layout and looks up the views that page animates. Only page 1 starts its
 * animation while the view is created, and initAnimation is public so a caller can start a page's
 * animation later. Any other index inflates nothing.
 */
package com.renvavo.zhima.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.R;

public class GuideFragment extends BaseFragment {

    private int index;
    private ImageView guideAirIV;
    private RelativeLayout guideScaleRL;
    private ImageView guideScaleIV_1;
    private ImageView guideScaleIV_2;
    private ImageView guideScaleIV_3;
    private ImageView guideScaleIV_4;
    private ImageView guideScaleIV_5;
    private RelativeLayout planeRL;
    private ImageView guideStayIV;
    private ImageView guidePlaneIV;
    private ImageView animationAlphaIV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this throws. A missing "index" key reads as 0 and falls to the default branch.
        index = getArguments().getInt("index");
        switch (index) {
            case 1:
                contextView = inflater.inflate(R.layout.fragment_guide_1, container, false);
                animationAlphaIV = (ImageView) contextView.findViewById(R.id.guide_animation_alpha);
                guideStayIV = (ImageView) contextView.findViewById(R.id.guide_stay);
                initAnimation();
                break;
            case 2:
                contextView = inflater.inflate(R.layout.fragment_guide_2, container, false);
                planeRL = (RelativeLayout) contextView.findViewById(R.id.guide_animation_plane_rl);
                guideAirIV = (ImageView) contextView.findViewById(R.id.guide_animation_air);
                guidePlaneIV = (ImageView) contextView.findViewById(R.id.guide_animation_plane);
                break;
            case 3:
                contextView = inflater.inflate(R.layout.fragment_guide_3, container, false);
                guideScaleIV_1 = (ImageView) contextView.findViewById(R.id.guide_animation_scale_1);
                guideScaleIV_2 = (ImageView) contextView.findViewById(R.id.guide_animation_scale_2);
                guideScaleIV_3 = (ImageView) contextView.findViewById(R.id.guide_animation_scale_3);
                guideScaleIV_4 = (ImageView) contextView.findViewById(R.id.guide_animation_scale_4);
                guideScaleIV_5 = (ImageView) contextView.findViewById(R.id.guide_animation_scale_5);
                break;
            default:
                break;
        }

        return contextView;
    }

    /**
     * Loads a new alpha animation on each call, so every view gets its own instance.
     */
    public void alphaImpl(View v) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.guide_alpha);
        v.startAnimation(animation);
    }

    /**
     * The caller supplies the animation, so several views can share one instance and run in step.
     */
    public void scaleImpl(View v, Animation animation) {
        v.startAnimation(animation);
    }

    public void translateImpl(View v) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.guide_translate);
        v.startAnimation(animation);
    }

    /**
     * Runs the animation set for the page given by index. Page 1 fades one image, page 2 moves the
     * plane layout and scales the air image, and page 3 scales five images with one shared
     * animation.
     */
    public void initAnimation() {
        switch (index) {
            case 1:
                alphaImpl(animationAlphaIV);
                break;
            case 2:
                guideStayIV.setImageDrawable(getResources().getDrawable(R.drawable.guide_anim_2));
                translateImpl(planeRL);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.guide_air_scale);
                scaleImpl(guideAirIV, animation);
                break;
            case 3:
                guideStayIV.setImageDrawable(getResources().getDrawable(R.drawable.guide_anim_3));
                Animation animationLight = AnimationUtils.loadAnimation(activity, R.anim.guide_scale);
                scaleImpl(guideScaleIV_1, animationLight);
                scaleImpl(guideScaleIV_2, animationLight);
                scaleImpl(guideScaleIV_3, animationLight);
                scaleImpl(guideScaleIV_4, animationLight);
                scaleImpl(guideScaleIV_5, animationLight);

                break;
            default:
                break;
        }
    }
}
