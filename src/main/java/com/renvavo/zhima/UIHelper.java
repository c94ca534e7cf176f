/*
 * Static UI helpers shared across the app's screens: click throttling, a back-press exit check,
 * toasts, simple dialogs, a debug tools menu, launcher shortcut handling, keyboard hiding, WebView
 * JavaScript bridges and a long list of start methods that open other screens. Most start methods
 * build an explicit Intent, attach named extras and call startActivity or startActivityForResult,
 * so each extra key must match the key the target screen reads. Shared state is held in three
 * static fields: two click timestamps and one reused Toast. Overloads usually fill in defaults and
 * hand off to one fuller variant, so new defaults belong in the delegating overload.
 */
package com.renvavo.zhima;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavo.zhima.analytics.AnalyticsUtil;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Carousel;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Place;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Thing;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.OnWebViewButtonListener;
import com.renvavo.zhima.common.OnWebViewImageListener;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.database.DbManager;
import com.renvavo.zhima.location.GaoDeMapActivity;
import com.renvavo.zhima.location.RouteActivity;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.AboutUsActivity;
import com.renvavo.zhima.ui.activity.FeedbackActivity;
import com.renvavo.zhima.ui.activity.GrabTicketActivity;
import com.renvavo.zhima.ui.activity.GuideActivity;
import com.renvavo.zhima.ui.activity.HeadlineDetailActivity;
import com.renvavo.zhima.ui.activity.IdentifyCodeActivity;
import com.renvavo.zhima.ui.activity.ImageViewActivity;
import com.renvavo.zhima.ui.activity.LoginActivity;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.MyZoneActivity;
import com.renvavo.zhima.ui.activity.PasswordActivity;
import com.renvavo.zhima.ui.activity.PhoneBindActivity;
import com.renvavo.zhima.ui.activity.RegisterActivity;
import com.renvavo.zhima.ui.activity.SettingActivity;
import com.renvavo.zhima.ui.activity.ThingDetailActivity;
import com.renvavo.zhima.ui.activity.VoucherActivity;
import com.renvavo.zhima.ui.activity.WebActivity;
import com.renvavo.zhima.ui.activity.WebGuideActivity;
import com.renvavo.zhima.ui.activity.WebToCarouselActivity;
import com.renvavo.zhima.ui.activity.WebToInviteActivity;
import com.renvavo.zhima.ui.activity.WebToPayActivity;
import com.renvavo.zhima.ui.activity.WebToZhuanActivity;
import com.renvavo.zhima.ui.activity.WelcomeActivity;
import com.renvavo.zhima.ui.activity.ZoneActivity;
import com.renvavo.zhima.ui.activity.article.ActFoundListActivity;
import com.renvavo.zhima.ui.activity.article.ActMoreListActivity;
import com.renvavo.zhima.ui.activity.article.ActNewDetailActivity;
import com.renvavo.zhima.ui.activity.article.CategoryActivity;
import com.renvavo.zhima.ui.activity.article.CategorySearchActivity;
import com.renvavo.zhima.ui.activity.article.CommentActivity;
import com.renvavo.zhima.ui.activity.article.CommentPostActivity;
import com.renvavo.zhima.ui.activity.article.PartnerPostActivity;
import com.renvavo.zhima.ui.activity.article.PastActListActivity;
import com.renvavo.zhima.ui.activity.article.PlaceDetailActivity;
import com.renvavo.zhima.ui.activity.article.PlaceNewDetailActivity;
import com.renvavo.zhima.ui.activity.article.PublishActActivity;
import com.renvavo.zhima.ui.activity.article.QiangPiaoShare;
import com.renvavo.zhima.ui.activity.article.SearchActivity;
import com.renvavo.zhima.ui.activity.article.ZhuanListActivity;
import com.renvavo.zhima.ui.activity.commu.CommuCommentActivity;
import com.renvavo.zhima.ui.activity.commu.CommuDetialActivity;
import com.renvavo.zhima.ui.activity.commu.CommuReplyPostActivity;
import com.renvavo.zhima.ui.activity.commu.CommuSearchListActivity;
import com.renvavo.zhima.ui.activity.commu.CommuTopicPostActivity;
import com.renvavo.zhima.ui.activity.commu.CommunListActivity;
import com.renvavo.zhima.ui.activity.commu.ConverDetailActivity;
import com.renvavo.zhima.ui.activity.commu.ConverEditActivity;
import com.renvavo.zhima.ui.activity.commu.ConverImageEditActivity;
import com.renvavo.zhima.ui.activity.commu.ConverSearchActivity;
import com.renvavo.zhima.ui.activity.commu.ConverTextEditActivity;
import com.renvavo.zhima.ui.activity.commu.HotConversActivity;
import com.renvavo.zhima.ui.activity.commu.ImagePostActivity;
import com.renvavo.zhima.ui.activity.commu.NearUsersActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyActActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyCommentActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyDetailActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyEditActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyHotListActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyImageEditActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyTextEditActivity;
import com.renvavo.zhima.ui.activity.payment.OrderActivity;
import com.renvavo.zhima.ui.activity.payment.OrderComfirmActivity;
import com.renvavo.zhima.ui.activity.payment.OrderDetailActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentResultActivity;
import com.renvavo.zhima.ui.activity.payment.RefundActivity;
import com.renvavo.zhima.ui.activity.personal.LikeMeActivity;
import com.renvavo.zhima.ui.activity.personal.MyConverListActivity;
import com.renvavo.zhima.ui.activity.personal.MyFavoriteActivity;
import com.renvavo.zhima.ui.activity.personal.MyFollowerActivity;
import com.renvavo.zhima.ui.activity.personal.MyGoldActivity;
import com.renvavo.zhima.ui.activity.personal.MyNoticeActivity;
import com.renvavo.zhima.ui.activity.personal.MyOrderActivity;
import com.renvavo.zhima.ui.activity.personal.MyPartnerActivity;
import com.renvavo.zhima.ui.activity.personal.MyPublishActivity;
import com.renvavo.zhima.ui.activity.personal.MyStrategyListActivity;
import com.renvavo.zhima.ui.activity.personal.MyVoucherActivity;
import com.renvavo.zhima.ui.activity.personal.MyWalletActivity;
import com.renvavo.zhima.ui.activity.personal.ProfileActivity;
import com.renvavo.zhima.ui.activity.personal.TalentIntroAcitivity;
import com.renvavo.zhima.ui.imagescan.ImageEditorActivity;
import com.renvavo.zhima.ui.imagescan.ShowImageFolderActivity;
import com.renvavo.zhima.ui.imagescan.gpuimage.ImageFilterActivity;
import com.renvavo.zhima.ui.widget.ImageZoomActivity;
import com.renvavo.zhima.webmodule.WebModuleActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
@SuppressLint("ResourceAsColor")
public class UIHelper {
    /**
     * Time in milliseconds of the last click that isFastDoubleClick let through. It is shared by
     * every caller in the process, so a click on one screen can throttle a click on another within
     * the same 500 ms.
     */
    private static long lastClickTime;
    /**
     * Time of the first back press that doubleClickToExit answered with a toast. It starts at 0,
     * so the first press ever always counts as a first press.
     */
    private static long lastClickBackTime;
    /**
     * Single Toast reused by showToastNotRepate and showToastWithYellow, so a new message replaces
     * the one on screen instead of queuing behind it. It keeps the context it was first built
     * with.
     */
    private static Toast mToast;

    /**
     * Returns true when called less than 500 ms after the last accepted click. The timestamp moves
     * only on accepted clicks, so rejected clicks do not extend the window: clicks at 0, 300 and
     * 600 ms give false, true, false, because 600 - 0 is not below 500.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    /**
     * Exits on the second back press within 2000 ms of the first. A press at 10000 ms shows the
     * toast and stores 10000; a press at 11500 ms gives a gap of 1500, so the app exits. The
     * stored time is reset to 0 first, so the next press starts over.
     */
    public static void doubleClickToExit(Activity activity) {
        if (System.currentTimeMillis() - lastClickBackTime > 2000) {
            showToastVeryShort(activity, "再按一次退出");
            lastClickBackTime = System.currentTimeMillis();
        } else {
            lastClickBackTime = 0L;
            AppContext.getInstance().exit();
        }
    }

    /**
     * Writes to logcat under the tag "zhima" only when AppContext reports debug mode, so release
     * builds stay quiet.
     */
    public static void printDebugLog(final String log) {
        if (AppContext.getInstance().isDebugMode()) {
            Log.d("zhima", log);
        }
    }

    /**
     * 设置host地址切换
     *
     * @param view
     * @param activity
     */
    public static void setDebugHostSwitch(final View view,
                                          final Activity activity) {
        // Captured once, before the listener is set, and used by the listener for every long
        // click.
        final AppContext app = AppContext.getInstance();
        // The tools menu opens on a long press of the given view. Returning true consumes the long
        // press, so no normal click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Read fresh on every long press and used both to preselect a menu row and to
                // restore the real-host setting after the store wipes in cases 6 and 7.
                final boolean hostisreal = app.realHostFlag();
                // Menu rows in this order; the index of each row is the value of which in the
                // switch below, so rows must not be reordered without renumbering the cases.
                String arr[] = {"TestHost", "RealHost", "RequestTest",
                        "DeviceInfo", "ClearLocation", "ClearVersion",
                        "ClearDataCache", "ClearAllStorage", "ResetNotices", "ClearGuideTip"};
                // Single-choice list: row 1 is shown as checked when the real host is active,
                // otherwise row 0. Picking a row runs its action at once; there is no confirm
                // button.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("TestTools")
                        .setSingleChoiceItems(arr, hostisreal ? 1 : 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Cases 2 and 3 return early, so the dialog stays open and no
                                // shutdown happens. Every other row, including the default, falls
                                // through to cancel the dialog and call app.shutdown().
                                switch (which) {
                                    case 0:
                                        app.resetDebugHostFlag();
                                        break;
                                    case 1:
                                        app.setDebugHostFlag();
                                        break;
                                    case 2:
                                        // http_get returns the response body as a value, so it
                                        // waits for the network; running it on the thread pool
                                        // keeps that wait off the UI thread. The body is logged
                                        // under tag X and written to a file named "testLog" plus
                                        // the network type.
                                        Runnable task = new Runnable() {
                                            @Override
                                            public void run() {
                                                String url = "http://203.0.113.10:8002/api/update.do";
                                                try {
                                                    String json = ApiClient.http_get(app, url);
                                                    Log.d("X", "" + json);
                                                    FileUtils.writeFile("testLog" + app.getNetworkType(), json);
                                                } catch (AppException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        // The task runs later on the pool; returning here skips
                                        // the cancel and shutdown below, so the dialog stays open
                                        // while the request is in flight.
                                        MyThreadPool.getInstance().execute(task);
                                        return;
                                    case 3:
                                        showToastShort(app, "see it in the logcat of tag X");
                                        Log.d("X", AnalyticsUtil.getDeviceInfo(activity));
                                        // Device info is only logged under tag X; the toast tells
                                        // the tester where to look.
                                        return;
                                    case 4:
                                        // Clears every entry in the location preferences.
                                        app.getLocationPreference().edit().clear().commit();
                                        break;
                                    case 5:
                                        // Removes just the two stored version entries from the
                                        // public preferences and leaves the rest.
                                        app.getPublicPreference().edit().remove("LASTVERSION").commit();
                                        app.getPublicPreference().edit().remove("LASTVERSIONNAME").commit();
                                        break;
                                    case 6:
                                        // Wipes the whole public preference store; when the dialog
                                        // opened in the real-host state, setDebugHostFlag is
                                        // called again afterwards so that choice is restored.
                                        app.getPublicPreference().edit().clear().commit();
                                        if (hostisreal) {
                                            app.setDebugHostFlag();
                                        }
                                        break;
                                    case 7:
                                        // Deletes the saved object under the token key, then both
                                        // preference stores; the real-host setting is restored the
                                        // same way as in case 6.
                                        app.removeObject(TokenUtils.getSaveKey());
                                        app.getPrivatePreference().edit().clear().commit();
                                        app.getPublicPreference().edit().clear().commit();
                                        if (hostisreal) {
                                            app.setDebugHostFlag();
                                        }
                                        break;
                                    case 8:
                                        // Calls deleteAllNums for the current user id from
                                        // TokenUtils, so TokenUtils.getUser() must return a user
                                        // when this row is picked.
                                        DbManager dbManageer = new DbManager(
                                                app);
                                        dbManageer.deleteAllNums(TokenUtils.getUser().getUserId());
                                        break;
                                    case 9:
                                        // Removes each guide-shown marker so every guide tip is
                                        // treated as not yet seen.
                                        app.getPublicPreference().edit().remove("GUIDE_VIEW_CLICK_PHOTO").commit();
                                        app.getPublicPreference().edit().remove("GUIDE_VIEW_COMMU").commit();
                                        app.getPublicPreference().edit().remove("GUIDE_VIEW_PHOTO").commit();
                                        app.getPublicPreference().edit().remove("GUIDE_VIEW_PHOTO_CORP").commit();
                                        app.getPublicPreference().edit().remove("GUIDE_VIEW_PUBLISH").commit();
                                        app.getPublicPreference().edit().remove("APP_GUIDE_VIEW_DRAGITEM").commit();
                                        app.getPublicPreference().edit().remove("APP_GUIDE_VIEW_PHOTO_DESC")
                                                .commit();
                                        break;
                                    default:
                                        break;
                                }
                                // Reached for every row except 2 and 3: the menu closes, then
                                // app.shutdown() runs.
                                dialogInterface.cancel();
                                app.shutdown();

                            }
                        });
                dialog.create().show();
                return true;

            }
        });
    }

    /**
     * Uses the same LENGTH_SHORT duration as showToastShort.
     */
    public static void showToastVeryShort(Context content, String text) {
        showToastShort(content, text);
    }

    /**
     * 短时间显示Toast
     *
     * @param content
     * @param text
     */
    public static void showToastShort(Context content, String text) {
        // A null context makes this a no-op rather than building a Toast.
        if (content != null)
            Toast.makeText(content, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     *
     * @param content
     * @param text
     */
    public static void showToastLong(Context content, String text) {
        // Has no null check on the context, unlike showToastShort.
        Toast.makeText(content, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Reuses mToast so rapid calls update one toast rather than stacking several. Toast.setText
     * throws a RuntimeException when the toast holds a custom view without the standard message
     * view, as it does after showToastWithYellow; in that case a fresh standard toast replaces the
     * shared one.
     */
    public static void showToastNotRepate(Context context, String text) {
        if (mToast != null) {
            try {
                mToast.setText(text);
            } catch (RuntimeException e) {
                mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 带颜色的toast
     *
     * @param context
     * @param text
     */
    public static void showToastWithYellow(Context context, String text) {
        // The span covers the whole string, from 0 to text.length(), so every character is drawn
        // in the light yellow color.
        SpannableString content = new SpannableString(text);
        content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.backgroud_yellow_light)),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Inflated with a null parent, so the custom_toast layout is used as is and must contain a
        // TextView with id toast_text.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.custom_toast, null);
        TextView toastTV = (TextView) view.findViewById(R.id.toast_text);
        toastTV.setText(content);
        // The shared toast keeps its old context and just gets the new view; it is created only
        // when none exists yet.
        if (mToast != null) {
            mToast.setView(view);
        } else {
            mToast = new Toast(context);
            mToast.setView(view);
        }
        // Duration, gravity and offset are set on every call because the shared toast may have
        // been built with other settings.
        mToast.setDuration(Toast.LENGTH_LONG);
        // Centered, then moved down by 100 pixels on the y axis.
        mToast.setGravity(Gravity.CENTER, 0, 100);
        mToast.show();
    }

    /**
     * Builds a centered "加载更多" label in 14 sp gray text, meant for a load-more row.
     */
    public static TextView getLoadTextView(final Context mContext) {
        TextView loadTV = new TextView(mContext);
        loadTV.setGravity(Gravity.CENTER);
        loadTV.setText("加载更多");
        loadTV.setTextSize(14f);
        loadTV.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        // Padding is in pixels: 10 above and 10 below, none at the sides.
        loadTV.setPadding(0, 10, 0, 10);
        return loadTV;
    }

    /**
     * Default labels "确定" and "取消", with no message line.
     */
    public static void showSimpleDialog(Activity activity, String title,
                                        DialogInterface.OnClickListener posListener,
                                        DialogInterface.OnClickListener negListener) {
        showSimpleDialog(activity, title, posListener, negListener, "确定", "取消", null);
    }

    /**
     * Shows an AlertDialog directly from the given activity.
     */
    public static void showSimpleDialog(Activity activity, String title,
                                        DialogInterface.OnClickListener posListener,
                                        DialogInterface.OnClickListener negListener, String posStr, String negStr, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // A null or empty negStr leaves out the negative button entirely, so callers get a
        // one-button dialog by passing "" or null.
        if (!TextUtils.isEmpty(negStr)) {
            builder.setNegativeButton(negStr == null ? "" : negStr, negListener);
        }
        // The positive button is always added; a null label becomes an empty string.
        builder.setPositiveButton(posStr == null ? "" : posStr, posListener);
        // The message line appears only when message is non-empty, otherwise only the title shows.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.show();
    }

    public static void showListDialog() {

    }

    /**
     * ShortCut
     */
    public static void createShortCut(Activity act) {
        // Sends the launcher broadcast that asks for a home-screen shortcut.
        Intent shortcutintent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // duplicate=false asks the launcher not to add a second shortcut with the same name.
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(act.getApplicationContext(), R.drawable.ic_launcher);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // The shortcut reopens the calling activity's own class, through the application context.
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(act.getApplicationContext(), act.getClass()));
        act.sendBroadcast(shortcutintent);
    }

    public static void dismisInputMethod(Activity activity) {
        // isActive() is true when any view is connected to the input method. Hiding needs a
        // focused view, so nothing is done when getCurrentFocus() is null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a view has focus, using that
        // view's window token.
        boolean isOpen = imm.isActive();
        if (isOpen && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks for a launcher shortcut whose title equals the app name, which is the name
     * createShortCut gives it.
     */
    public static boolean hasShortCut(Context context) {
        String url;
        // SDK levels below 8 use the older launcher settings authority; all later levels use
        // launcher2.
        if (getSystemVersion() < 8) {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        ContentResolver resolver = context.getContentResolver();
        // A null cursor, for example when no provider answers the URI, is treated as no shortcut
        // found.
        Cursor cursor = resolver.query(Uri.parse(url), null, "title=?",
                new String[]{context.getString(R.string.app_name)}, null);
        // Any matching row means the shortcut exists; the cursor is closed on both paths before
        // returning.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    public static void startMainWebActivity(Activity activity) {
        Intent intent = new Intent(activity, WebModuleActivity.class);
        activity.startActivity(intent);
    }

    public static void startProfileActivity(Activity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens login without waiting for a result.
     */
    public static void startLoginActivity(Activity activity) {
        startLoginActivity(activity, null);
    }

    /**
     * A null requestCode starts the screen normally; a non-null one starts it for a result with
     * that code.
     */
    public static void startLoginActivity(Activity activity, Integer requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The literal 0 is an int, so this picks the int overload with flag 0, not the Integer
     * overload.
     */
    public static void startPhoneBindActivity(Activity activity) {
        startPhoneBindActivity(activity, 0);
    }


    /**
     * The "Flag" extra is added only for flag > 0, so with 0 the receiving screen sees no extra at
     * all.
     */
    public static void startPhoneBindActivity(Activity activity, int flag) {
        Intent intent = new Intent(activity, PhoneBindActivity.class);
        if (flag > 0)
            intent.putExtra("Flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Same pattern as startLoginActivity: null means no result expected.
     */
    public static void startPhoneBindActivity(Activity activity, Integer requestCode) {
        Intent intent = new Intent(activity, PhoneBindActivity.class);
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens RegisterActivity, with APP_RESETPWS_PHONE set to true for the reset-password path.
     */
    public static void startResetPwdActivity(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("APP_RESETPWS_PHONE", true);
        activity.startActivity(intent);
    }

    /**
     * Opens RegisterActivity without the reset extra, for a result with the caller's code.
     */
    public static void startRegActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFeedbackActivity(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    public static void startCollectActivity(Activity activity) {
        Intent intent = new Intent(activity, MyFavoriteActivity.class);
        activity.startActivity(intent);
    }

    public static void startNoticeActivity(Activity activity) {
        Intent intent = new Intent(activity, MyNoticeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * PositionFlag tells MyFollowerActivity which position to use.
     */
    public static void startMyFollowerActivity(Activity activity, int positionFlag) {
        Intent intent = new Intent(activity, MyFollowerActivity.class);
        intent.putExtra("PositionFlag", positionFlag);
        activity.startActivity(intent);
    }

    /**
     * 邀你去玩中跳转“我的跟班”
     *
     * @param activity
     * @param positionFlag
     */
    public static void startMyFollowerActivity(Activity activity, int positionFlag, Article article) {
        // Same as the two-argument form, plus the article under the "article" key.
        Intent intent = new Intent(activity, MyFollowerActivity.class);
        intent.putExtra("PositionFlag", positionFlag);
        intent.putExtra("article", article);
        activity.startActivity(intent);
    }

    public static void startAboutActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 图片放大展示
     *
     * @param context
     * @param imgUrl
     */
    public static void showImageZoomDialog(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putExtra("IMAGE_URL", imgUrl);
        context.startActivity(intent);
    }

    public static void startSettingActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMyZoneActivity(Activity activity) {
        Intent intent = new Intent(activity, MyZoneActivity.class);
        activity.startActivity(intent);
    }

    public static void startZoneActivity(Activity activity) {
        Intent intent = new Intent(activity, ZoneActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The article extra is attached only when article is non-null.
     */
    public static void startZoneActivity(Activity activity, Article article) {
        Intent intent = new Intent(activity, ZoneActivity.class);
        if (article != null) {
            intent.putExtra("article", article);
        }
        activity.startActivity(intent);
    }

    public static void startMyOrderActivity(Activity activity) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes "" as content, which the four-argument form treats as no content.
     */
    public static void startWebActivity(Activity activity, String title, String url) {
        startWebActivity(activity, title, url, "");
    }

    public static void startWebActivity(Activity activity, String title, String url, String content) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The content extra is added only when non-empty, so "" and null both leave it out.
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        activity.startActivity(intent);
    }

    public static void startWebToInviteActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebToInviteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Opens the same WebToInviteActivity with the same two extras as startWebToInviteActivity.
     */
    public static void startWebToYuebanActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebToInviteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Passes the carousel item under the "recom" key, alongside the title and url.
     */
    public static void startWebToCarouselActivity(Activity activity, String title, String url, Carousel recom) {
        Intent intent = new Intent(activity, WebToCarouselActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("recom", recom);
        activity.startActivity(intent);
    }

    public static void startWebToZhuanActivity(Activity activity, String title, String url, Zhuan zhuan) {
        Intent intent = new Intent(activity, WebToZhuanActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("zhuan", zhuan);
        activity.startActivity(intent);
    }

    /**
     * The pay extra is attached only when pay is non-null.
     */
    public static void startWebToPayActivity(Activity activity, String title, String url, Pay pay) {
        Intent intent = new Intent(activity, WebToPayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (pay != null) {
            intent.putExtra("pay", pay);
        }
        activity.startActivity(intent);
    }

    public static void starRefundAcitivity(Activity activity) {
        Intent intent = new Intent(activity, RefundActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Goes through startOrderActivity with a null article and flag 0, so the screen opened is
     * OrderActivity.
     */
    public static void starOrderDetailActivity(Activity activity, boolean isLoc) {
        startOrderActivity(activity, null, isLoc);
    }

    /**
     * Opens OrderDetailActivity; the oid extra is added only when oid is non-empty.
     */
    public static void starOrderDetailActivity(Activity activity, String oid) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        if (!TextUtils.isEmpty(oid)) {
            intent.putExtra("oid", oid);
        }
        activity.startActivity(intent);
    }

    public static void startPasswordActivity(Activity activity) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Logs the coordinates in debug mode before building the intent.
     */
    public static void startMapActivity(Activity activity, String address, String title, Double lat, Double lng) {
        printDebugLog("Map,lat: " + lat + " lng: " + lng);
        Intent intent = new Intent(activity, GaoDeMapActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing map screen in this task to the front
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // lat and lng are Double objects, so they are stored as Serializable extras and may be
        // null.
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("address", address);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Carries start and end coordinates plus the city, and reorders an existing route screen to
     * the front like startMapActivity.
     */
    public static void StartRouteSearchActivity(Activity activity, String city, Double latStart, Double lngStart,
                                                Double latEnd, Double lngEnd) {
        Intent intent = new Intent(activity, RouteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("latStart", latStart);
        intent.putExtra("lngStart", lngStart);
        intent.putExtra("latEnd", latEnd);
        intent.putExtra("lngEnd", lngEnd);
        intent.putExtra("city", city);
        activity.startActivity(intent);
    }

    public static void startWelcomeActivity(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        activity.startActivity(intent);
    }

    public static void startGuideActivity(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }

    public static void startWebGuideActivity(Activity activity) {
        Intent intent = new Intent(activity, WebGuideActivity.class);
        activity.startActivity(intent);
    }

    public static void startQuestionActivity(Activity activity, Article article) {
    }

    /**
     * Same as startCommentActivityRefresh without the clear-top flag.
     */
    public static void startCommentActivity(Activity activity, Article article) {
        startCommentActivityRefresh(activity, article, false);
    }

    /**
     * With refresh true, FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing
     * CommentActivity in the task and returns to it.
     */
    public static void startCommentActivityRefresh(Activity activity, Article article, boolean refresh) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("article", article);
        if (refresh) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    public static void startCommunicationActivity(Activity activity, Communication communication) {
        startCommuDetialActivityRefresh(activity, communication, false);
    }

    /**
     * Unlike the comment screen, the refresh value is also sent as an extra, so the detail screen
     * can read it.
     */
    public static void startCommuDetialActivityRefresh(Activity activity, Communication communication, boolean refresh) {
        Intent intent = new Intent(activity, CommuDetialActivity.class);
        intent.putExtra("communication", communication);
        intent.putExtra("refresh", refresh);
        if (refresh) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the comment screen for the given communication with no reply extras.
     */
    public static void startCommuCommentActivityRefresh(Activity activity, Communication communication) {
        Intent intent = new Intent(activity, CommuCommentActivity.class);
        intent.putExtra("communication", communication);
        activity.startActivity(intent);
    }

    /**
     * Fills in aid "", aidType 0 and isActPostCommu false, so the screen starts without a result
     * and the 102 code goes unused.
     */
    public static void startCommuTopicPostActivity(Activity activity, String sendName, int catid, String actionBarTitle) {
        startCommuTopicPostActivityForResult(activity, sendName, catid, actionBarTitle, "", 0, false, 102);
    }

    /**
     * All extras are sent in both cases; only when isActPostCommu is true does the caller get a
     * result back under requestCode.
     */
    public static void startCommuTopicPostActivityForResult(Activity activity, String sendName,
                                                            int catid, String actionBarTitle, String aid, int aidType, boolean isActPostCommu,
                                                            int requestCode) {
        Intent intent = new Intent(activity, CommuTopicPostActivity.class);
        intent.putExtra("sendName", sendName);
        intent.putExtra("catid", catid);
        intent.putExtra("actionBarTitle", actionBarTitle);
        intent.putExtra("aidType", aidType);
        intent.putExtra("aid", aid);
        intent.putExtra("isActPostCommu", isActPostCommu);
        if (isActPostCommu) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the post screen for an article comment.
     */
    public static void startCommentPostActivity(Activity activity, Article article) {
        Intent intent = new Intent(activity, CommentPostActivity.class);
        intent.putExtra("article", article);
        activity.startActivity(intent);
    }

    /**
     * Topic reply: sets isReplyToTopic true and passes the topic as communication.
     */
    public static void startCommuReplyPostActivity(Activity activity, String sendName, Communication communication) {
        Intent intent = new Intent(activity, CommuCommentActivity.class);
        intent.putExtra("isReplyToTopic", true);
        intent.putExtra("sendName", sendName);
        intent.putExtra("communication", communication);
        activity.startActivity(intent);
    }

    /**
     * Reply to a comment: isReplyToTopic false, with the comment being answered under fmComment
     * and the topic under communication.
     */
    public static void startCommuReplyPostActivity(Activity activity, String sendName, Communication communication, Communication fmComment) {
        Intent intent = new Intent(activity, CommuCommentActivity.class);
        intent.putExtra("isReplyToTopic", false);
        intent.putExtra("sendName", sendName);
        intent.putExtra("fmComment", fmComment);
        intent.putExtra("communication", communication);
        activity.startActivity(intent);
    }

    /**
     * 回复
     *
     * @param activity
     * @param tid
     */
    public static void startCommuReplyPostActivityForResult(Activity activity, Long tid, int requestCode) {
        startCommuReplyPostActivityForResult(activity, tid, null, 0, requestCode);
    }

    /**
     * Reply type 1 with the given comment id.
     */
    public static void startCommuReplyPostActivityForResult(Activity activity, Long tid, String cid, int requestCode) {
        startCommuReplyPostActivityForResult(activity, tid, cid, 1, requestCode);
    }

    /**
     * @param activity
     * @param tid
     * @param cid
     * @param requestCode
     */
    public static void startCommuReplyPostActivityForResult(Activity activity, Long tid, String cid, int replyType, int requestCode) {
        // Tid is a boxed Long, so it is stored as a Serializable extra; Cid may be null.
        Intent intent = new Intent(activity, CommuReplyPostActivity.class);
        intent.putExtra("Type", replyType);
        intent.putExtra("Tid", tid);
        intent.putExtra("Cid", cid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The type string chooses what SearchActivity searches for.
     */
    public static void startSearchActivity(Activity activity, String type) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Sends the sub-type id and category name to the category search screen.
     */
    public static void startCategorySearchActivity(Activity activity, int subTypeId, String catName) {
        Intent intent = new Intent(activity, CategorySearchActivity.class);
        intent.putExtra("subTypeId", subTypeId);
        intent.putExtra("catName", catName);
        activity.startActivity(intent);
    }

    public static void startCommuSearchListActivity(Activity activity) {
        Intent intent = new Intent(activity, CommuSearchListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Fills in ctype "" and subTypeId 0.
     */
    public static void startActFoundListActivity(Activity activity, String titleName,
                                                 boolean toSearch, final List<Cat> childCats) {
        startActFoundListActivity(activity, titleName, "", 0, toSearch, childCats);
    }

    /**
     * Fills in subTypeId 0 and toSearch false.
     */
    public static void startActFoundListActivity(Activity activity, String titleName, String ctype, final List<Cat> childCats) {
        startActFoundListActivity(activity, titleName, ctype, 0, false, childCats);
    }

    /**
     * Fills in ctype "nearby" and toSearch false.
     */
    public static void startActFoundListActivity(Activity activity, String titleName, int subTypeId, final List<Cat> childCats) {
        startActFoundListActivity(activity, titleName, "nearby", subTypeId, false, childCats);
    }

    /**
     * All values go in one Bundle attached to the intent.
     */
    public static void startActFoundListActivity(Activity activity, String titleName, String cType, int subTypeId, boolean toSearch,
                                                 final List<Cat> childCats) {
        Intent intent = new Intent(activity, ActFoundListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        bundle.putString("cType", cType);
        // subTypeId is sent as a String, so 0 arrives as "0"; the receiver must read it with
        // getString.
        bundle.putString("subTypeId", String.valueOf(subTypeId));
        bundle.putBoolean("toSearch", toSearch);
        // The list is cast to Serializable, so callers must pass a serializable List
        // implementation such as ArrayList, or the cast throws ClassCastException.
        bundle.putSerializable("category", (Serializable) childCats);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startCategoryActivity(Activity activity) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Fills in flag 0.
     */
    public static void startOrderActivity(Activity activity, Article article, boolean isLoc) {
        startOrderActivity(activity, article, 0, isLoc);
    }

    /**
     * The article goes under the key "act", not "article".
     */
    public static void startOrderActivity(Activity activity, Article article, int flag, boolean isLoc) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("act", article);
        intent.putExtra("flag", flag);
        intent.putExtra("isLoc", isLoc);
        activity.startActivity(intent);
    }

    /**
     * Only pay is passed; aid is not sent to the screen.
     */
    public static void startOrderComfirmActivity(Activity activity, Pay pay, String aid) {
        Intent intent = new Intent(activity, OrderComfirmActivity.class);
        intent.putExtra("pay", pay);
        activity.startActivity(intent);
    }

    /**
     * Passes a null payment method, which is written into pay.
     */
    public static void startPaymentActivity(Activity activity, Pay pay) {
        startPaymentActivity(activity, pay, null);
    }

    /**
     * pay must be non-null: setPayMent writes the method into the caller's own object before it is
     * attached.
     */
    public static void startPaymentActivity(Activity activity, Pay pay, String payMent) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        pay.setPayMent(payMent);
        intent.putExtra("pay", pay);
        activity.startActivity(intent);
    }

    /**
     * Passes a null Pay, so a new empty Pay is built.
     */
    public static void startPaymentResultActivity(Activity activity, String payMent) {
        startPaymentResultActivity(activity, null, payMent);
    }

    /**
     * A null pay is replaced with a new Pay so the payment method can still be set and sent.
     */
    public static void startPaymentResultActivity(Activity activity, Pay pay, String payMent) {
        Intent intent = new Intent(activity, PaymentResultActivity.class);
        if (pay == null) {
            pay = new Pay();
        }
        pay.setPayMent(payMent);
        intent.putExtra("pay", pay);
        activity.startActivity(intent);
    }

    /**
     * Accepts any Context but adds no FLAG_ACTIVITY_NEW_TASK, unlike startActDetialFromPush.
     */
    public static void startZhuanListActivity(Context activity, Zhuan item) {
        Intent intent = new Intent(activity, ZhuanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("zhuan", item);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    /**
     * Same Bundle pattern as startZhuanListActivity, opening GrabTicketActivity.
     */
    public static void startGrabTicketActivity(Context activity, Zhuan item) {
        Intent intent = new Intent(activity, GrabTicketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("zhuan", item);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * No favorite extra and no flags.
     */
    public static void startActDetailActivity(Activity activity, Article act) {
        startActDetailActivity(activity, act, false);
    }

    /**
     * isFav is fixed at false; setFlag is passed through.
     */
    public static void startActDetailActivity(Activity activity, Article act, boolean setFlag) {
        startActDetailActivity(activity, act, false, setFlag);
    }

    /**
     * The article goes under the key "acticle", and ActNewDetailActivity is the screen opened.
     */
    public static void startActDetailActivity(Activity activity, Article acticle, boolean isFav, boolean setFlag) {
        Intent intent = new Intent(activity, ActNewDetailActivity.class);
        intent.putExtra("acticle", acticle);
        // CLEAR_TOP with SINGLE_TOP reuses an existing detail screen, which then gets the new
        // intent through onNewIntent instead of being recreated.
        if (setFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // A favorite open is marked by the "collect" extra with the value "collect".
        if (isFav) {
            intent.putExtra("collect", "collect");
        }
        activity.startActivity(intent);
    }

    /**
     * article must be non-null, since it is changed before the intent is built.
     */
    public static void startActDetialFromPush(Context mContext, Article article) {
        Intent intent = new Intent(mContext, ActNewDetailActivity.class);
        // Marked read before being put in the intent, so the copy the detail screen gets already
        // has isRead true.
        article.setIsRead(true);
        // NEW_TASK is needed because this may be called with a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("acticle", article);
        mContext.startActivity(intent);
    }

    /**
     * Sends the order and waits for a result under the caller's code.
     */
    public static void startRefundActivityForResult(Activity activity, Order order, int requestCode) {
        Intent intent = new Intent(activity, RefundActivity.class);
        intent.putExtra("order", order);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMyPublishActivity(Activity activity) {
        Intent intent = new Intent(activity, MyPublishActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes a count value to the code screen.
     */
    public static void startIdentifyCodeActivity(Activity activity, int count) {
        Intent intent = new Intent(activity, IdentifyCodeActivity.class);
        intent.putExtra("count", count);
        activity.startActivity(intent);
    }

    /**
     * Opens HeadlineDetailActivity with the headline extra.
     */
    public static void startHeadlineActivity(Activity activity, Headline headline) {
        Intent intent = new Intent(activity, HeadlineDetailActivity.class);
        intent.putExtra("headline", headline);
        activity.startActivity(intent);
    }

    /**
     * Same as startCommunListActivityRefresh without the clear-top flag.
     */
    public static void startCommunListActivity(Activity activity, int cid, String title) {
        startCommunListActivityRefresh(activity, cid, title, false);
    }

    /**
     * refresh true adds CLEAR_TOP, returning to an existing list screen in the task.
     */
    public static void startCommunListActivityRefresh(Activity activity, int cid, String title, boolean refresh) {
        Intent intent = new Intent(activity, CommunListActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("title", title);
        if (refresh) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    public static void startMyVoucherActivity(Activity activity) {
        Intent intent = new Intent(activity, MyVoucherActivity.class);
        activity.startActivity(intent);
    }

    public static void startVoucherActivity(Activity activity) {
        Intent intent = new Intent(activity, VoucherActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 玩乐详情页
     *
     * @param activity
     * @param article
     */
    public static void startPlaceDetailActivity(Activity activity, Article article) {
        // Opens PlaceNewDetailActivity without flags.
        startPlaceDetailActivity(activity, article, false);
    }

    /**
     * The same CLEAR_TOP plus SINGLE_TOP reuse as startActDetailActivity, on
     * PlaceNewDetailActivity.
     */
    public static void startPlaceDetailActivity(Activity activity, Article article, boolean setFlag) {
        Intent intent = new Intent(activity, PlaceNewDetailActivity.class);
        intent.putExtra("article", article);
        if (setFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * 附近详情清单
     *
     * @param activity
     * @param place
     */
    public static void startNearDetailActivity(Activity activity, Place place) {
        // Opens PlaceDetailActivity without flags.
        startNearDetailActivity(activity, place, false);
    }

    /**
     * Opens PlaceDetailActivity with the place extra; setFlag reuses an existing instance.
     */
    public static void startNearDetailActivity(Activity activity, Place place, boolean setFlag) {
        Intent intent = new Intent(activity, PlaceDetailActivity.class);
        intent.putExtra("place", place);
        if (setFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    public static void startQiangPiaoShare(Activity activity) {
        Intent intent = new Intent(activity, QiangPiaoShare.class);
        activity.startActivity(intent);
    }

    public static void startGoldActivity(Activity activity) {
        Intent intent = new Intent(activity, MyGoldActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sends locId to PublishActActivity.
     */
    public static void startPublishActActivity(Activity activity, String locId) {
        Intent intent = new Intent(activity, PublishActActivity.class);
        intent.putExtra("locId", locId);
        activity.startActivity(intent);
    }

    /**
     * Sends the whole image URL array and the index of the image to show first.
     */
    public static void startImageViewAcitity(Activity activity, String[] images, int currentItem) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra("images_url", images);
        intent.putExtra("current_item", currentItem);
        activity.startActivity(intent);
    }

    /**
     * Enables JavaScript and exposes an object named mWebViewImageListener, so page script can
     * call onImageClick to open the image viewer.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void addWebImageShow(final Activity activity,
                                       WebView wv) {
        // 支持javascript
        wv.getSettings().setJavaScriptEnabled(true);
        //给js设置一个JavascriptInterface的Object，叫“mWebViewImageListener”
        wv.addJavascriptInterface(new OnWebViewImageListener() {
            // Runs when the page's script calls the bridge; the @JavascriptInterface annotation is
            // what lets script see this method on newer Android versions.
            @Override
            @JavascriptInterface
            public void onImageClick(String bigImageUrl, int currentItem) {
                // A null URL string from the page is ignored.
                if (bigImageUrl != null) {
                    // The page sends one comma-separated string: "a.jpg,b.jpg" with currentItem 1
                    // becomes ["a.jpg", "b.jpg"] and opens on b.jpg.
                    String[] images = bigImageUrl.split(",");
                    UIHelper.startImageViewAcitity(activity, images, currentItem);
                }
            }
        }, "mWebViewImageListener");
    }

    /**
     * Exposes an object named mWebViewButtonListener to page script; onButtonClick opens the share
     * panel for the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void addWebButttonShow(final Activity activity,
                                         WebView wv) {
        // 支持javascript
        wv.getSettings().setJavaScriptEnabled(true);
        //给js设置一个JavascriptInterface的Object，叫“mWebViewButtonListener”
        wv.addJavascriptInterface(new OnWebViewButtonListener() {
            @Override
            @JavascriptInterface
            public void onButtonClick(String imaggUrl, String url, String title) {

                try {
                    // Matches one character at a time in the range U+4E00 to U+9FA5, the common
                    // CJK block, so only those characters get percent-encoded.
                    Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]")
                            .matcher(url);

                    // The matcher walks the original string; url is reassigned inside the loop but
                    // the matcher does not see that.
                    while (matcher.find()) {

                        String tmp = matcher.group();

                        // Replaces every copy of the character at once: 活 becomes %E6%B4%BB in
                        // UTF-8. A later match of the same character then finds nothing left to
                        // replace.
                        url = url.replaceAll(tmp, URLEncoder.encode(tmp, "utf-8"));

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // title is passed twice, as both the share title and the text, with the image URL
                // and the encoded link.
                OplatformUtil.showShareSDKModle(activity, title, title, imaggUrl, url);

            }
        }, "mWebViewButtonListener");

    }

    /**
     * imagePathList is cast to ArrayList, so callers must pass an ArrayList. The request code
     * tells the caller which kind of post came back: 101 for an edit, 102 for a new post.
     */
    public static void startImagePostActivity(final Activity activity, List<String> imagePathList, String photoPath, String imageUrls, Communication communication, boolean isModify) {
        Intent intent = new Intent(activity, ImagePostActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putStringArrayListExtra("imagePathList", (ArrayList<String>) imagePathList);
        intent.putExtra("communication", communication);
        intent.putExtra("isModify", isModify);
        intent.putExtra("imageUrls", imageUrls);
        if (isModify) {
            activity.startActivityForResult(intent, 101);
        } else {
            activity.startActivityForResult(intent, 102);
        }
    }

    /**
     * New post: no communication and isModify false, so request code 102.
     */
    public static void startImagePostActivity(Activity activity, List<String> imagePathList, String photoPath, String imageUrls) {
        startImagePostActivity(activity, imagePathList, photoPath, imageUrls, null, false);
    }

    /**
     * Always request code 102.
     */
    public static void startImageEditorActivity(final Activity activity, ArrayList<String> imageList) {
        Intent intent = new Intent(activity, ImageEditorActivity.class);
        intent.putStringArrayListExtra("images", imageList);
        activity.startActivityForResult(intent, 102);
    }

    /**
     * The image goes in as the intent data URI, and request code 5 is used.
     */
    public static void startImageFilterActivityForResult(final Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ImageFilterActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * Always request code 2; the three extras set how many images are already chosen and where the
     * picker was opened from.
     */
    public static void startShowImageFolderActivity(Activity activity, int selectedCount, boolean fromMain, boolean toStrategy) {
        Intent intent = new Intent(activity, ShowImageFolderActivity.class);
        intent.putExtra("selectedCount", selectedCount);
        intent.putExtra("fromMain", fromMain);
        intent.putExtra("toStrategy", toStrategy);
        activity.startActivityForResult(intent, 2);
    }

    public static void startNearUsersActivity(Activity activity) {
        Intent intent = new Intent(activity, NearUsersActivity.class);
        activity.startActivity(intent);
    }


    public static void startTalentIntroActivity(Activity activity, User user) {
        Intent intent = new Intent(activity, TalentIntroAcitivity.class);
        intent.putExtra("User", user);
        activity.startActivity(intent);
    }

    public static void startHotConversActivity(Activity activity) {
        Intent intent = new Intent(activity, HotConversActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Always request code 101.
     */
    public static void startConverSearchActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, ConverSearchActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    public static void startConverEditActivityForResult(Activity activity, Conversation conversation, int requestCode) {
        Intent intent = new Intent(activity, ConverEditActivity.class);
        intent.putExtra("conversation", conversation);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startConverEditActivity(Activity activity, Conversation conversation) {
        Intent intent = new Intent(activity, ConverEditActivity.class);
        intent.putExtra("conversation", conversation);
        activity.startActivity(intent);
    }

    /**
     * Request code 102, a null trip and positions 0.
     */
    public static void startConverTextEditForResultActivity(Activity activity) {
        startConverTextEditForResultActivity(activity, 102, null, 0, 0);
    }

    /**
     * Sends the trip plus the outer and inner positions under the keys "postion" and
     * "itemPostion".
     */
    public static void startConverTextEditForResultActivity(Activity activity, int requestCode, Trip trip, int postion,
                                                            int itemPostion) {
        Intent intent = new Intent(activity, ConverTextEditActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("postion", postion);
        intent.putExtra("itemPostion", itemPostion);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as the text editor, opening ConverImageEditActivity.
     */
    public static void startConverImageEditForResultActivity(Activity activity, int requestCode, Trip trip, int postion,
                                                             int itemPostion) {
        Intent intent = new Intent(activity, ConverImageEditActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("postion", postion);
        intent.putExtra("itemPostion", itemPostion);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens StrategyActActivity with request code 104, the same screen and code as
     * startStrategyActActivityForResult.
     */
    public static void startConverActActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, StrategyActActivity.class);
        activity.startActivityForResult(intent, 104);
    }


    public static void startStrategyEditActivity(Activity activity, Strategy strategy) {
        Intent intent = new Intent(activity, StrategyEditActivity.class);
        intent.putExtra("strategy", strategy);
        activity.startActivity(intent);
    }

    /**
     * Request code 101.
     */
    public static void startStrategyEditActivityForResult(Activity activity, Strategy strategy) {
        Intent intent = new Intent(activity, StrategyEditActivity.class);
        intent.putExtra("strategy", strategy);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Request code 102, a null trip and positions 0.
     */
    public static void startStrategyTextEditForResultActivity(Activity activity) {
        startStrategyTextEditForResultActivity(activity, 102, null, 0, 0);
    }

    /**
     * Same extras as the conver text editor, opening StrategyTextEditActivity.
     */
    public static void startStrategyTextEditForResultActivity(Activity activity, int requestCode, Trip trip, int postion,
                                                              int itemPostion) {
        Intent intent = new Intent(activity, StrategyTextEditActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("postion", postion);
        intent.putExtra("itemPostion", itemPostion);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras again, opening StrategyImageEditActivity.
     */
    public static void startStrategyImageEditForResultActivity(Activity activity, int requestCode, Trip trip, int postion,
                                                               int itemPostion) {
        Intent intent = new Intent(activity, StrategyImageEditActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("postion", postion);
        intent.putExtra("itemPostion", itemPostion);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startStrategyActActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, StrategyActActivity.class);
        activity.startActivityForResult(intent, 104);
    }

    /**
     * The balance is a boxed Double under the key "WalletPiace" and may be null.
     */
    public static void startMyWalletActivity(Activity activity,Double walletBalance) {
        Intent intent = new Intent(activity, MyWalletActivity.class);
        intent.putExtra("WalletPiace",walletBalance);
        activity.startActivity(intent);
    }

    /**
     * Sends locId to PastActListActivity.
     */
    public static void starPastActListActivity(Activity activity,String locId) {
        Intent intent = new Intent(activity, PastActListActivity.class);
        intent.putExtra("locId",locId);
        activity.startActivity(intent);
    }

    /**
     * The item goes in a Bundle under the key "thing".
     */
    public static void startThingDetailActivity(Activity activity, Thing item){
        Intent intent = new Intent(activity, ThingDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("thing", item);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 谁赞过我
     * @param activity
     */
    public static void  startLikeMeActivity(Activity activity){
        Intent intent = new Intent(activity, LikeMeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 我的活动
     * @param activity
     */
    public static void startMyPartnerActivity(Activity activity) {
        Intent intent = new Intent(activity, MyPartnerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 我的活动详情
     * @param activity
     * @param article
     * @param atype
     */

    public static void startPartnerPostActivity(Activity activity, Article article,int atype) {
        // The type goes under the key "PartnerType".
        Intent intent = new Intent(activity, PartnerPostActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("PartnerType",atype);
        activity.startActivity(intent);
    }

    /**
     * 热门活动
     *
     * @param activity
     */
    public static void startActMoreListActivity(Activity activity) {
        Intent intent = new Intent(activity, ActMoreListActivity.class);
        activity.startActivity(intent);
    }

    public static void startStrategyDetailActivity(final Activity activity,
                                                   Strategy strategy) {
        // The detail screen opens only when AppContext.isMethodsCompat(HONEYCOMB) returns true;
        // otherwise the call does nothing.
        if (AppContext.isMethodsCompat(Build.VERSION_CODES.HONEYCOMB)) {
            Intent intent = new Intent(activity, StrategyDetailActivity.class);
            // The key here is "Strategy" with a capital S, unlike "strategy" used by the edit
            // screens.
            intent.putExtra("Strategy", strategy);
            activity.startActivity(intent);
        }
    }

    public static void startStrategyHotListActivity(final Activity activity) {
        Intent intent = new Intent(activity, StrategyHotListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 我的攻略目录
     *
     * @param activity
     */
    public static void startMyStrategyListActivity(Activity activity) {
        Intent intent = new Intent(activity, MyStrategyListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 目录清单详情
     *
     * @param activity
     */
    public static void startConverDetailActivity(Activity activity, Conversation conver, boolean isMyConverList) {
        // The key is "Conversation" with a capital C, unlike "conversation" used by the edit
        // screens.
        Intent intent = new Intent(activity, ConverDetailActivity.class);
        intent.putExtra("Conversation", conver);
        intent.putExtra("isMyConverList", isMyConverList);
        activity.startActivity(intent);
    }

    /**
     * 我的目录清单
     *
     * @param activity
     */
    public static void startMyConverListActivity(Activity activity) {
        Intent intent = new Intent(activity, MyConverListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 攻略评论列表
     *
     * @param activity
     * @param tid
     * @param commentCount
     */
    public static void startStrategyCommentActivity(Activity activity, long tid, int commentCount) {
        // tid is a primitive long here, sent with the comment count.
        Intent intent = new Intent(activity, StrategyCommentActivity.class);
        intent.putExtra("Tid", tid);
        intent.putExtra("CommentCount", commentCount);
        activity.startActivity(intent);
    }
}
