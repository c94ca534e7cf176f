/*
 * Runs the first-launch guide: a full-screen pager of three picture pages, plus a fourth page for
 * baby details when no user is logged in. Selecting a page plays that page's entry animation on
 * views looked up by id at that moment. On the last page it also fades in a start button. When the
 * user is logged out, the button sends the entered sex and birthday as the user profile. It then
 * opens the identify-code screen or the main screen, with the voucher screen on top when one is
 * stored. Finally it closes the guide and records the current version code and name in the public
 * preferences.
 */
package com.renvavo.zhima.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.receiver.PushUtil;
import com.renvavo.zhima.ui.fragment.GuideFragment;
import com.renvavo.zhima.ui.fragment.InfoCollectFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity {
    private MyFragmentAdapter mAdapter;
    private ViewPager mPager;
    private IconPageIndicator mIndicator;
    private Button button;
    private Animation fadeIn;

    /**
     * Created by the adapter only when no user is logged in; updateUser reads its inputs by view
     * id.
     */
    private InfoCollectFragment infoCollectFragment;

    private ImageView animationAlphaIV, guidePlaneIV, guideAirIV,
            guideScaleIV_1, guideScaleIV_2, guideScaleIV_3, guideScaleIV_4,
            guideScaleIV_5;
    private RelativeLayout planeRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the platform throws; the flags
        // then hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        initViews();
        initListener();
    }

    private void initViews() {
        button = (Button) findViewById(R.id.button);
        // Kept hidden and unclickable until the last page is selected, so the guide cannot be left
        // from an earlier page.
        button.setVisibility(View.GONE);
        button.setClickable(false);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        button.setAnimation(fadeIn);

        this.mAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        this.mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(this.mAdapter);
        this.mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
        this.mIndicator.setViewPager(mPager);
    }

    private void initListener() {
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Must equal the adapter's page count minus one: four pages (index 3) when logged
                // out, three (index 2) without the info page.
                int lastPageIndex = 3;
                if (TokenUtils.isLogined()) {
                    lastPageIndex = 2;
                }
                if (position == lastPageIndex) {
                    button.startAnimation(fadeIn);
                    button.setVisibility(View.VISIBLE);
                    button.setClickable(true);
                } else {
                    // Leaving the last page hides the button again, so swiping back disables it.
                    button.setVisibility(View.GONE);
                    button.setClickable(false);
                }
                switch (position) {
                // Views are found through the activity, which searches the attached fragment
                // layouts, at the moment their page is selected.
                case 0:
                    animationAlphaIV = (ImageView) findViewById(R.id.guide_animation_alpha);
                    break;
                case 1:
                    planeRL = (RelativeLayout) findViewById(R.id.guide_animation_plane_rl);
                    guideAirIV = (ImageView) findViewById(R.id.guide_animation_air);
                    guidePlaneIV = (ImageView) findViewById(R.id.guide_animation_plane);
                    break;
                case 2:
                    guideScaleIV_1 = (ImageView) findViewById(R.id.guide_animation_scale_1);
                    guideScaleIV_2 = (ImageView) findViewById(R.id.guide_animation_scale_2);
                    guideScaleIV_3 = (ImageView) findViewById(R.id.guide_animation_scale_3);
                    guideScaleIV_4 = (ImageView) findViewById(R.id.guide_animation_scale_4);
                    guideScaleIV_5 = (ImageView) findViewById(R.id.guide_animation_scale_5);
                    break;
                case 3:
                    break;
                default:
                    break;
                }
                // Runs after the lookups above so initAnimation sees this page's views.
                initAnimation(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users have just passed the info page, so their entries are saved
                // before leaving; logged-in users go straight to the main screen.
                if (!TokenUtils.isLogined()) {
                    updateUser();
                    // Only the exact value "yes" routes to the identify-code screen; a missing key
                    // reads as empty and falls to the main screen.
                    if (app.getPublicPreference().getString("APP_SHOWVALID",
                            "").equals("yes")) {
                        UIHelper.startIdentifyCodeActivity(GuideActivity.this,
                                1);
                        overridePendingTransition(R.anim.in_form_left,
                                R.anim.out_of_right);
                    } else {
                        UIHelper.startMainActivity(GuideActivity.this);

                        String voucherStr = app.getPrivatePreference()
                                .getString("USER_VOUCHER", "");
                        // The voucher screen opens over the main screen only when both a stored
                        // voucher and a user id are non-empty.
                        if (!StringUtils.isEmpty(voucherStr)
                                && !StringUtils.isEmpty(TokenUtils.getUser()
                                        .getUserId())) {
                            UIHelper.startVoucherActivity(GuideActivity.this);
                        }
                    }
                } else {
                    UIHelper.startMainActivity(GuideActivity.this);
                }
                // finish() only schedules the close, so the preference writes below still run.
                finish();

                SharedPreferences appsharedPreferences = app
                        .getPublicPreference();
                SharedPreferences.Editor editor = appsharedPreferences.edit();
                int versionCode = app.getAppVersionCode();
                editor.putInt("LASTVERSION", versionCode).commit();
                String versionCodeName = app.getAppVersionName();
                editor.putString("LASTVERSIONNAME", versionCodeName).commit();
            }
        });

    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    // onclick 的时候送数据登记
    private void updateUser() {
        User user = TokenUtils.getUser();
        RadioGroup sexRG;
        DatePicker birthdayPicker;
        sexRG = (RadioGroup) findViewById(R.id.sex_rg);
        birthdayPicker = (DatePicker) findViewById(R.id.birthdayPicker);
        // Both inputs live in the info page's layout; if either is not found, nothing is saved or
        // sent.
        if (sexRG != null && birthdayPicker != null) {
            Integer babySex;
            // Any state other than the male button checked, including none checked, gives 0.
            if (sexRG.getCheckedRadioButtonId() == R.id.sex_male) {
                babySex = 1;
            } else {
                babySex = 0;
            }
            user.setBabySex(babySex);
            // DatePicker months are zero-based, hence +1, and parts are not zero-padded: month
            // index 2 and day 5 end in "-3-5".
            String babyBirthday = birthdayPicker.getYear() + "-"
                    + (birthdayPicker.getMonth() + 1) + "-"
                    + birthdayPicker.getDayOfMonth();
            user.setBabyBirthday(babyBirthday);
            String[] babysex = getResources().getStringArray(R.array.sex);
            // The array runs opposite to the sex code: code 1 takes babysex[0], code 0 takes
            // babysex[1], and the result becomes the only push tag.
            String s = user.getBabySex() == 0 ? babysex[1]
                    : babysex[0];
            List<String> tags = new ArrayList<String>();
            tags.add("baby_sex:" + s);
            PushUtil.setPushTags(tags);
            
            // The user is saved locally before the update is queued; the empty callbacks mean the
            // server's answer is not acted on, so the local copy stays changed either way.
            TokenUtils.saveUser(user);
            StringRequest request = TokenUtils.update(user,new RequestListener<String>() {

                @Override
                protected void onSuccess(int what, String response) {
                    
                }

                @Override
                protected void onError(int what, int code, String message) {
                    
                }
            });
            app.addRequestQueue(1001, request, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to doubleClickToExit instead of closing the guide directly.
        UIHelper.doubleClickToExit(this);
    }

    class MyFragmentAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
            // Indexes start at 1, so the GuideFragments at pager positions 0..2 receive 1..3.
            for (int i = 1; i <= 3; i++) {
                GuideFragment gf = new GuideFragment();
                Bundle args = new Bundle();
                args.putInt("index", i);
                gf.setArguments(args);
                fragments.add(gf);
            }
            // Appended only for logged-out users, which makes it position 3 and the last page.
            if (!TokenUtils.isLogined()) {
                infoCollectFragment = new InfoCollectFragment();
                fragments.add(infoCollectFragment);
            }
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

        @Override
        public int getIconResId(int index) {

            return R.drawable.selector_view_pager_indicator;
        }

    }

    public void alphaImpl(View v) {
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.guide_alpha);
        v.startAnimation(animation);
    }

    public void scaleImpl(View v, Animation animation) {
        v.startAnimation(animation);
    }

    public void translateImpl(View v) {
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.guide_translate);
        v.startAnimation(animation);
    }

    public void initAnimation(int index) {

        switch (index) {
        case 0:
            alphaImpl(animationAlphaIV);
            break;
        case 1:
            translateImpl(planeRL);
            // Page 1 moves the plane container and scales the air image together.
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.guide_air_scale);
            scaleImpl(guideAirIV, animation);
            break;
        case 2:
            // One Animation instance is shared by all five views, so they scale in step.
            Animation animationLight = AnimationUtils.loadAnimation(this,
                    R.anim.guide_scale);
            scaleImpl(guideScaleIV_1, animationLight);
            scaleImpl(guideScaleIV_2, animationLight);
            scaleImpl(guideScaleIV_3, animationLight);
            scaleImpl(guideScaleIV_4, animationLight);
            scaleImpl(guideScaleIV_5, animationLight);
            break;
        case 3:
            break;
        default:
            break;
        }
    }
}
