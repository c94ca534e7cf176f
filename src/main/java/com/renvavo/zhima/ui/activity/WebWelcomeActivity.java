/*
 * Runs the launch screen: on each resume it first requires a network connection, then requests
 * storage and location permissions once, then starts one version check. A forced update hands
 * control to UpdateManager, or calls AppContext.exit() when storage is unusable. Otherwise the
 * site address is fetched from the server and stored as the "web_d_url_" property, or removed when
 * absent, and the guide or main screen opens. Two boolean flags ensure the permission request and
 * the version check each start at most once per activity instance, so later resumes, such as after
 * the permission dialog or the settings screen, do not repeat them.
 */
package com.renvavo.zhima.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UpdateManager;
import com.renvavo.zhima.analytics.AnalyticsUtil;
import com.renvavo.zhima.bean.PermissionUtil;
import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.bean.WebConf;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.HttpRemoteCall;
import com.renvavo.zhima.test.util.receiver.NetworkStateChangeReceiver;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.List;

public class WebWelcomeActivity extends BaseActivity {

    /**
     * Created only on the first forced-update reply, so a repeated callback does not start a
     * second update check.
     */
    private UpdateManager mForceUpdateManager = null;

    /**
     * 控制授权代码是否被触发的标志, 控制其只触发一次.
     */
    private boolean hasGrantPermissionsMethodCalled = false;

    /**
     * 控制版本检测访问是否开启的标志, 控制其只触发一次.
     */
    private boolean hasStartVersionCheckServiceMethodCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent only brings an existing task to the front, this new instance
        // closes at once, so the running screens stay in place instead of restarting the welcome
        // flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Window features must be requested before setContentView, which is why the no-title
            // request comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_welcome);
            // umeng analytics init
            AnalyticsUtil.initUmengAnalaytics(this);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        /* 通过杀死进程来终止App */
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. When the user returns from the system settings screen, the
        // flow continues if the network is now up, or the dialog shows again if it is not.
        if (!NetworkStateChangeReceiver.isNetworkConnected(this)) {
            showNetworkSettingTipDialog();
        } else {
            // The first connected resume starts the permission request. Later resumes start the
            // version check only if nothing has started it yet, for example after the permission
            // dialog closes.
            if (!hasGrantPermissionsMethodCalled) {
                grantPermissions();
            } else {
                if (!hasStartVersionCheckServiceMethodCalled) {
                    startVersionCheckService();
                }
            }
        }
    }

    private void grantPermissions() {
        if (!hasGrantPermissionsMethodCalled) {
            // Set before the request, so the pause and resume caused by the system permission
            // dialog cannot re-enter this method.
            hasGrantPermissionsMethodCalled = true;
            String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
            };
            // Request code 0 must match the check in onRequestPermissionsResult. A true result
            // starts the check at once; otherwise only a tip shows, and the flow waits for the
            // result callback or the next resume.
            boolean permissionGranted = PermissionUtil.grantPermission(this, permissions, 0);
            if (permissionGranted) {
                startVersionCheckService();
            } else {
                Toast.makeText(this, R.string.permissions_tip, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag inside startVersionCheckService stops this from starting a second check when
        // onResume has already started one.
        if (requestCode == 0) {
            // 版本检测不受授权结果影响
            startVersionCheckService();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showNetworkSettingTipDialog() {
        AlertDialog.Builder builder = null;
        // The Holo dialog theme exists from API 11 (Honeycomb) on, so older systems fall back to
        // the plain light theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder = 
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar));
        }
        builder.setTitle("提示");
        builder.setMessage("无网络连接，请设置");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After the settings screen closes, onResume checks the network again and either
                // continues or shows this dialog anew.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The negative button ends the app, since the launch flow has no way forward
                // without a network.
                AppContext.getInstance();
                AppContext.exit();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false); /* 点击返回键, dialog不会消失 */
        dialog.setCanceledOnTouchOutside(false); /* 点击dialog的外围区域时，dialog不会消失 */
        dialog.show();
    }

    private void startVersionCheckService() {
        if (!hasStartVersionCheckServiceMethodCalled) {
            // Set before the network call, so resumes that happen while the request is pending do
            // not send another one.
            hasStartVersionCheckServiceMethodCalled = true;
            CommonCallback<String> versionCheckCallBack = new CommonCallback<String>() {

                @Override
                public void onSuccess(String str) {
                    Update u = parse(str);
                    // The parsed result is saved under "SYSTEM_UPDATE" before the forced-update
                    // decision. It is null when the server reply was not ok.
                    CommonUtils.saveObject(AppContext.getInstance(), "SYSTEM_UPDATE", u);
                    // A forced update starts only when storage permission is granted and the card
                    // is ready; otherwise a tip shows and the app exits. A null result or a
                    // non-forced update moves on to fetching the site address.
                    if (u != null && u.forceUpdate()) {
                        if (!FileUtils.hasExternalStoragePermissionGranted()) {
                            showToast(getString(R.string.no_sdcard_permission_tip));
                            AppContext.exit();
                        } else if (!FileUtils.isSDCardReady()) {
                            showToast(getString(R.string.no_sdcard_tip));
                            AppContext.exit();
                        } else if (mForceUpdateManager == null) {
                            mForceUpdateManager = new UpdateManager(WebWelcomeActivity.this);
                            mForceUpdateManager.checkUpdate(AppContext.getInstance());
                        }
                    } else {
                        afterVersionCheckAndNoNeedForceUpdate();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed version check does not block launch: the flow continues as if no
                    // forced update were needed.
                    afterVersionCheckAndNoNeedForceUpdate();
                }

                // A cancelled check leaves the screen where it is, because nothing moves the flow
                // forward here.
                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                }

                /**
                 * 解析版本检测返回内容
                 */
                private Update parse(String str) {
                    Update u = null;
                    ParseUtils.ServerDataEntity<Update> sde = ParseUtils.parseUpdate(str);
                    // Only an ok server reply yields an Update. Anything else gives null, which
                    // onSuccess treats as no forced update.
                    if (sde != null && sde.isOk()) {
                        u = sde.getEntity();
                    }
                    return u;
                }
            };
            HttpRemoteCall.checkAppVersionUpdate(versionCheckCallBack);
        }
    }

    private void afterVersionCheckAndNoNeedForceUpdate() {
        // Fetches the site base address. The success and error paths both end in
        // afterWebUrlFetched, so either one leads to the next screen.
        CommonCallback<String> webUrlFetchListener = new CommonCallback<String>() {

            @Override
            public void onSuccess(String str) {
                WebConf webConf = parse(str);
                // An empty or unparsable list gives null, which afterWebUrlFetched treats as no
                // address.
                String webUrl = webConf == null ? null : webConf.getValue();
                afterWebUrlFetched(webUrl);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                afterWebUrlFetched(null);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            /**
             * 解析返回的内容
             */
            private WebConf parse(String str) {
                WebConf webConf = null;
                List<WebConf> webConfs = ParseUtils.parseWebConfs(str);
                // Only the first configuration entry is used, and any further entries are ignored.
                if (webConfs != null && webConfs.size() > 0) {
                    webConf = webConfs.get(0);
                }
                return webConf;
            }
        };
        HttpRemoteCall.getWebSiteFromServer(webUrlFetchListener);
    }

    private void afterWebUrlFetched(String url) {
        // Removing the property on a null or empty url makes MainA_Fragments fall back to its
        // built-in addresses rather than keep an old base.
        if (url == null || "".equals(url)) {
            AppContext.getInstance().removeProperty("web_d_url_");
        } else {
            AppContext.getInstance().setProperty("web_d_url_", url);
        }
        gotoNextPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void gotoNextPage() {
        // The guide opens when the stored "LASTVERSIONNAME" differs from the running version name,
        // including when the property is missing, because equals returns false for null. Both
        // branches finish this activity.
        String version = CommonUtils.getAppVersionName(this);
        String str = AppContext.getInstance().getProperty("LASTVERSIONNAME");
        if (!version.equals(str)) {
            WebGuideActivity.startMe(this);
            finish();
        } else {
            MainActivity.startMe(this);
            finish();
        }
    }
}
