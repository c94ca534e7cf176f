package com.renvavo.zhima;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.HttpRemoteCall;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Offers a new version of the app. The version record is the one the start screens saved as
 * "SYSTEM_UPDATE" (or, when asked from the settings, a fresh one from the server). A forced
 * update can only be installed or the app left; a suggested one can be put off for this run.
 * The apk is downloaded from the record's URL and handed to the package installer.
 */
public class UpdateManager {

	private static final String KEY_SYSTEM_UPDATE = "SYSTEM_UPDATE";
	/** A suggested update is offered once per run of the app. */
	private static boolean sSuggestShown = false;
	/** Only one update dialog or download at a time. */
	private static boolean sWorking = false;

	private final Context mContext;
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** Offers the saved update record, if it asks for an update. */
	public void checkUpdate(AppContext app) {
		checkUpdate(app, false);
	}

	/**
	 * @param isShowMsg true when the user asked (settings): the server is asked again, and the
	 *                  result is told even when there is nothing new.
	 */
	public void checkUpdate(final AppContext app, final boolean isShowMsg) {
		if (!isShowMsg) {
			offer(readUpdate(app), false);
			return;
		}
		HttpRemoteCall.checkAppVersionUpdate(new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Update u = null;
				ParseUtils.ServerDataEntity<Update> sde = ParseUtils.parseUpdate(result);
				if (sde != null && sde.isOk()) {
					u = sde.getEntity();
				}
				app.saveObject(KEY_SYSTEM_UPDATE, u);
				offer(u, true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				toast("检查更新失败，请稍后再试");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/** True when the saved version record offers an update (suggested or forced). */
	public boolean checkNew(AppContext app) {
		Update u = readUpdate(app);
		return u != null && (u.forceUpdate() || u.suggestUpdate()) && !TextUtils.isEmpty(u.getUrl());
	}

	private Update readUpdate(AppContext app) {
		Object o = app.readObject(KEY_SYSTEM_UPDATE);
		return o instanceof Update ? (Update) o : null;
	}

	private void offer(final Update u, boolean isShowMsg) {
		if (u == null || TextUtils.isEmpty(u.getUrl()) || !(u.forceUpdate() || u.suggestUpdate())) {
			if (isShowMsg) {
				toast("当前已是最新版本");
			}
			return;
		}
		if (sWorking || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
			return;
		}
		final boolean force = u.forceUpdate();
		if (!force && sSuggestShown && !isShowMsg) {
			return;
		}
		String msg = !TextUtils.isEmpty(u.mForceMsg) ? u.mForceMsg
				: "发现新版本" + (TextUtils.isEmpty(u.mLatestVersion) ? "" : " " + u.mLatestVersion) + "，是否更新？";
		AlertDialog.Builder b = new AlertDialog.Builder(mContext)
				.setTitle(force ? "版本更新（必须更新后才能使用）" : "版本更新")
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(u, force);
					}
				})
				.setNegativeButton(force ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sWorking = false;
						if (force) {
							AppContext.exit();
						}
					}
				});
		sWorking = true;
		sSuggestShown = sSuggestShown || !force;
		b.create().show();
	}

	private void download(final Update u, final boolean force) {
		File dir = new File(FileUtils.DOWNLOADPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final String path = FileUtils.DOWNLOADPATH + "app_" + u.getName() + ".apk";
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle("正在下载新版本");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
		HttpRemoteCall.downloadFile(u.getUrl(), path, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				if (mProgressDialog != null && total > 0) {
					mProgressDialog.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(File file) {
				dismissProgress();
				sWorking = false;
				install(file);
				if (force) {
					AppContext.exit();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dismissProgress();
				sWorking = false;
				toast("新版本下载失败");
				if (force) {
					AppContext.exit();
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
				dismissProgress();
				sWorking = false;
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window is gone already
			}
		}
		mProgressDialog = null;
	}

	/** Hands the apk to the package installer. */
	private void install(File apk) {
		if (apk == null || !apk.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			mContext.startActivity(i);
		} catch (RuntimeException e) {
			toast("无法打开安装程序：" + apk.getAbsolutePath());
		}
	}

	private void toast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
