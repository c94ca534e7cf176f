/*
 * Runs one Alipay or WeChat payment from start to finish. doPay asks the backend for order data
 * through HttpRemoteCall, and this instance's callbacks parse the reply into AlipayOrderInfo or
 * WXPayOrderInfo and then call the matching SDK. Alipay's blocking PayTask runs on a worker thread
 * that posts its result back through the main-looper Handler. WeChat's result arrives through a
 * listener registered with WXPayEntryActivity and removed in afterWXPay. A successful SDK result
 * is then checked against the backend by PaymentCheckUtil, which retries, and outcomes reach the
 * caller's IPayListener, with onPayProgress switched on and off around network steps.
 */
package com.renvavo.zhima.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renvavo.zhima.net.HttpRemoteCall;
import com.renvavo.zhima.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.xutils.common.Callback;

/**
 * 支付
 * 支持 支付宝 or 微信
 */
public class PayUtil {
	/**
	 * Callers receive onPayProgress(true) before each backend request and false after it; onPay
	 * carries the final status, a user-facing tip and this PayUtil so order details can be read.
	 */
	public interface IPayListener {
		void onPayProgress(boolean on);
		void onPay(int status, String reason, PayUtil payUtil);
	}

	/**
	 * Failures and user cancels are both reported with iCODE_FAIL, told apart only by the tip; a
	 * verified success passes on the backend's own code, which is 0.
	 */
	public static final int iCODE_SUCCESS = 0;
	public static final int iCODE_FAIL = -1;
	public static final int iCODE_CANCEL = 10;
	
	/**
	 * These strings go to IPayListener.onPay as the reason whenever the backend supplies none of
	 * its own.
	 */
	public final static String TIP_ORDER_FAIL = "订单生成失败";
	public final static String TIP_PAY_FAIL = "支付失败";
	public static final String TIP_CANCEL_PAY = "您订单已提交未付款，请到“订单”查看";
	public static final String TIP_TIME_OUT = "连接超时";
	public static final String TIP_WXPAY_NOT_INSTALL = "您尚未安装微信客户端，请选择其他方式支付";
	public static final String TIP_WXPAY_NOT_SUPPORT = "微信版本不支持，请升级或选择其他方式支付";
	
	/**
	 * doPay acts only on these two values; any other pay type makes no request and never calls the
	 * listener.
	 */
	public static final int PAY_TYPE_ALI = 0;
	public static final int PAY_TYPE_WX = 1;
	/**
	 * Static and bound to the main looper, so results from the Alipay worker thread and the
	 * delayed retries all run their listener calls on the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private int mPayType = -1;
	private IPayListener mPayListener = null;
	private AlipayOrderInfo mAlipayOrderInfo = null;
	private WXPayOrderInfo mWXPayOrderInfo = null;
	/**
	 * The SDK results are kept on the instance because PaymentCheckUtil reads them later to build
	 * its verification request.
	 */
	private AliResult mAlipayResult = null;
	private BaseResp mWXPayResult = null;
	private Activity mContext = null;

	/**
	 * The constructor is private so that each payment gets a fresh instance from doPay, and no
	 * order info, result or listener is shared between attempts.
	 */
	private PayUtil(int payType, Activity context) {
		mContext = context;
		mPayType = payType;
	}

	public int getPayType() {
		return mPayType;
	}
	
	public AlipayOrderInfo getAliPayOrderInfo() {
		return mAlipayOrderInfo;
	}
	
	public WXPayOrderInfo getWXPayOrderInfo() {
		return mWXPayOrderInfo;
	}

	/**
	 *
	 * @param payType 支付类型
	 * @param context
	 * @param extraParams 请求数据信息
	 * @param listener
	 */
	public static void doPay(int payType, Activity context, Map<String, String> extraParams, IPayListener listener) {
		// The listener is called without a null check, so it must not be null for either pay type.
		PayUtil pu = new PayUtil(payType, context);
		pu.mPayListener = listener;
		if (payType == PAY_TYPE_ALI) {
			// The caller's map is changed in place, and a null map is passed on to the request as
			// it is.
			if (extraParams != null && null == extraParams.get("service")) {
				extraParams.put("service", "mobile.securitypay.pay");
			}
			pu.mPayListener.onPayProgress(true);
			HttpRemoteCall.doBeforeAliPay(extraParams, pu.ListenerOfGettingAlipayOrderInfo);
		} else if (payType == PAY_TYPE_WX) {
			pu.mPayListener.onPayProgress(true);
			HttpRemoteCall.doBeforeWXPay(extraParams, pu.ListenerOfGettingWXPayOrderInfo);
		}
	}

	/*
	 * 接收后台获得微信订单信息的响应
	 */
	private Callback.CommonCallback<String> ListenerOfGettingWXPayOrderInfo = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			// getInstance returns null only for a body that is not JSON. A server reason overrides
			// the default tip; for example {"code":-1,"reason":"x"} leads to afterWXPay(-1, "x").
			mWXPayOrderInfo = WXPayOrderInfo.getInstance(result);
			String tip = PayUtil.TIP_ORDER_FAIL;
			if (mWXPayOrderInfo != null && !TextUtils.isEmpty(mWXPayOrderInfo.mReason)) {
				tip = mWXPayOrderInfo.mReason;
			}
			if (mWXPayOrderInfo == null || mWXPayOrderInfo.mStatus == PayUtil.iCODE_FAIL) {
				afterWXPay(PayUtil.iCODE_FAIL, tip);
			} else {
				if (!mWXPayOrderInfo.isValidOrderInfo()) {
					afterWXPay(PayUtil.iCODE_FAIL, tip);
				} else {
					doWXPayImpl();
				}
			}
			// The progress indicator is turned off 2000 ms later in every branch, including the
			// one where the WeChat app has just been sent the request.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPayListener.onPayProgress(false);
                }
            }, 2000);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Every transport error is reported with the timeout tip, whatever its actual cause.
			mPayListener.onPayProgress(false);
			String tip = PayUtil.TIP_TIME_OUT;
			afterWXPay(PayUtil.iCODE_FAIL, tip);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	};

	/*
	 * 接收后台获得支付宝订单信息的响应
	 */
	private Callback.CommonCallback<String> ListenerOfGettingAlipayOrderInfo = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			// Besides a null parse and a nonzero code, an empty mInfo also fails, because that
			// string is the only input PayTask.pay receives.
			mAlipayOrderInfo = AlipayOrderInfo.getInstance(result);
			String tip = PayUtil.TIP_ORDER_FAIL;
			if (mAlipayOrderInfo != null && !TextUtils.isEmpty(mAlipayOrderInfo.mReason)) {
				tip = mAlipayOrderInfo.mReason;
			}
			if (mAlipayOrderInfo == null || mAlipayOrderInfo.mStatus == PayUtil.iCODE_FAIL) {
				mPayListener.onPay(PayUtil.iCODE_FAIL, tip, PayUtil.this);
			} else {
				if (!mAlipayOrderInfo.isValidOrderInfo()) {
					mPayListener.onPay(PayUtil.iCODE_FAIL, tip, PayUtil.this);
				} else {
					if (TextUtils.isEmpty(mAlipayOrderInfo.mInfo)) {
						mPayListener.onPay(PayUtil.iCODE_FAIL, tip, PayUtil.this);
					} else {
						doAlipayImpl();
					}
				}
			}
			// Unlike the WeChat path, the indicator is turned off at once, while the Alipay thread
			// may still be running.
			mPayListener.onPayProgress(false);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			mPayListener.onPayProgress(false);
			String tip = PayUtil.TIP_TIME_OUT;
			mPayListener.onPay(PayUtil.iCODE_FAIL, tip, PayUtil.this);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	};
	
	/**
	 * PayTask.pay blocks until the Alipay UI returns, so it runs on its own thread, and only the
	 * result check is posted back to the main Handler.
	 */
	private void doAlipayImpl() {
	
		// 发起支付宝支付
		mAlipayResult = null;

		Runnable monitorOfAlipayAfter = new Runnable() {
			@Override
			public void run() {
				if (mAlipayResult == null) {
					mPayListener.onPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL, PayUtil.this);
				} else {
					// Cancellation is tested before success, so a cancelled payment gets the
					// "order submitted, unpaid" tip rather than the generic failure tip.
					if (mAlipayResult.payCanceled()) {
						mPayListener.onPay(PayUtil.iCODE_FAIL, PayUtil.TIP_CANCEL_PAY, PayUtil.this);
					} else {
						if (!mAlipayResult.paySuccess()) {
							mPayListener.onPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL, PayUtil.this);
						} else {
							// An SDK success is not reported directly; it still has to pass
							// backend verification, which decides the final status.
							PaymentCheckUtil.check(PayUtil.this);
						}
					}
				}
			}
		};

		Thread payThread = new Thread() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mContext);
				String info = mAlipayOrderInfo.mInfo;
				String result = alipay.pay(info);

				mAlipayResult = new AliResult(result);
				mHandler.post(monitorOfAlipayAfter);
			}
		};
		payThread.start();
	}
	
	private void doWXPayImpl() {
		
		// The result listener is registered before any check, so each failure branch below ends in
		// afterWXPay, which unregisters it again.
		WXPayEntryActivity.registerWXPayBackListener(WXPayBackListener);
		IWXAPI wapi = WXAPIFactory.createWXAPI(PayUtil.this.mContext, 
				"YOUR_WX_APP_ID", false);
		
		boolean rs = wapi.isWXAppInstalled();
		if (!rs) {
			afterWXPay(PayUtil.iCODE_FAIL, PayUtil.TIP_WXPAY_NOT_INSTALL);
		} else {
			rs = wapi.isWXAppSupportAPI();
			if (!rs) {
				afterWXPay(PayUtil.iCODE_FAIL, PayUtil.TIP_WXPAY_NOT_SUPPORT);
			} else {
				// getPayRequest returns null for an invalid order, but this method is reached only
				// after isValidOrderInfo passed.
				rs = wapi.sendReq(mWXPayOrderInfo.getPayRequest());
				if (!rs) {
					afterWXPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL);
				} else {
					// 微信支付结果将被 WXPayBackListener 监听
				}
			}
		}
	}
	
	private WXPayEntryActivity.IWXPayBackListener WXPayBackListener = new WXPayEntryActivity.IWXPayBackListener() {
		@Override
		public void WXPayBack(BaseResp resp) {
			// The response is kept so that PaymentCheckUtil can send its transaction id to the
			// backend.
			mWXPayResult = resp;
			if (resp == null) {
				afterWXPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL);
			} else {
				// errCode 0 is verified with the backend only when order info is present;
				// otherwise it falls through to the failure branches.
				if (resp.errCode == 0 && mWXPayOrderInfo != null) {
					PaymentCheckUtil.check(PayUtil.this);
				} else {
					// -2: 用户取消
					if (-2 == resp.errCode) {
						afterWXPay(PayUtil.iCODE_FAIL, TIP_CANCEL_PAY);
					} else {
						afterWXPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL);
					}
				}
			}
		}
	};
	
	private void afterWXPay(int iCode, String tip) {
		// Unregistering comes before the notification, so a later WeChat callback can no longer
		// reach a finished payment.
		WXPayEntryActivity.unregisterWXPayBackListener(WXPayBackListener);
		mPayListener.onPay(iCode, tip, PayUtil.this);
	}

	/*
	 * 向后台检查支付宝/微信支付结果
	 */
	private static class PaymentCheckUtil {
		/**
		 * check creates a new instance each time, so the retry counter belongs to a single
		 * verification run.
		 */
		private PayUtil mPayUtil = null;

		/**
		 * With 2 retries the backend is asked at most three times: the counter goes 0→1 and 1→2 on
		 * the first two failures, each followed by a retry after MAX_RETRY_INTERVAL ms, and on the
		 * third failure 2 >= 2 reports TIP_PAY_FAIL.
		 */
		private int MAX_RETRY_COUNT = 2;
		private final int MAX_RETRY_INTERVAL = 5000;
		private int mCurrentRetryCount;

		public static void check(PayUtil payUtil) {
			PaymentCheckUtil puc = new PaymentCheckUtil();
			puc.mPayUtil = payUtil;
			puc.remoteCheck(payUtil.mPayType);
		}

		private void remoteCheck(int payType) {

			// The counter is reset only here; retries call the doAfter methods directly, so the
			// count builds up across attempts.
			mCurrentRetryCount = 0;
			if (payType == PayUtil.PAY_TYPE_ALI) { // ali pay
				doAfterAlipayRemoteCall();
			} else if (payType == PayUtil.PAY_TYPE_WX) { // wx pay
				doAfterWXPayRemoteCall();
			}
		}

		private void doAfterAlipayRemoteCall() {
			String result = mPayUtil.mAlipayResult.result;
			// checkSign's first element is sent as the signed data and its second as the
			// signature; a missing element is sent as an empty string.
			String[] array = mPayUtil.mAlipayResult.checkSign(result);
			String signData = "";
			String sign = "";
			if (array != null && array.length > 0) {
				signData = array[0];
			}
			if (array != null && array.length > 1) {
				sign = array[1];
			}
			Callback.CommonCallback<String>  ListenerOfAlipay = new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					mPayUtil.mPayListener.onPayProgress(false);
					JSONObject jobj = ParseUtils.getJSONObj(result);
					int code = PayUtil.iCODE_FAIL;
					String reason = PayUtil.TIP_PAY_FAIL;
					if (jobj != null) {
						code = jobj.getInteger("code");
						reason = jobj.getString("reason");
					}
					// A body that is not JSON leaves code at iCODE_FAIL, and any nonzero code is
					// treated like a network error and retried.
					if (code != 0) {
						this.onError(null, false); // go to retry
					} else {
						mPayUtil.mPayListener.onPay(code, reason, mPayUtil);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					mPayUtil.mPayListener.onPayProgress(false);
					if (mCurrentRetryCount >= MAX_RETRY_COUNT) {
						mPayUtil.mPayListener.onPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL, mPayUtil);
					} else {
						mCurrentRetryCount += 1;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								doAfterAlipayRemoteCall();
							}
						}, MAX_RETRY_INTERVAL);
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			};
			// The indicator is turned on before every request, retries included, and each callback
			// path turns it off again.
			mPayUtil.mPayListener.onPayProgress(true);
			HttpRemoteCall.checkAfterAlipay(signData, sign, ListenerOfAlipay);

		}

		private void doAfterWXPayRemoteCall() {
			String orderid = "";
			String transid = "";
			// If either the order info or the WeChat response is missing, both ids are sent as
			// empty strings.
			if (mPayUtil.mWXPayOrderInfo != null && mPayUtil.mWXPayResult != null) {
				orderid = mPayUtil.mWXPayOrderInfo.mOrderId;
				transid = mPayUtil.mWXPayResult.transaction;
			}
			Callback.CommonCallback<String>  ListenerOfWXPay = new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					mPayUtil.mPayListener.onPayProgress(false);
					JSONObject jobj = ParseUtils.getJSONObj(result);
					int code = PayUtil.iCODE_FAIL;
					String reason = PayUtil.TIP_PAY_FAIL;
					if (jobj != null) {
						code = jobj.getInteger("code");
						reason = jobj.getString("reason");
					}
					if (code != 0) {
						this.onError(null, false); // go to retry
					} else {
						// Success goes through afterWXPay rather than straight to the listener, so
						// the WeChat back listener is removed here too.
						mPayUtil.afterWXPay(code, reason);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					mPayUtil.mPayListener.onPayProgress(false);
					if (mCurrentRetryCount >= MAX_RETRY_COUNT) {
						mPayUtil.afterWXPay(PayUtil.iCODE_FAIL, PayUtil.TIP_PAY_FAIL);
					} else {
						mCurrentRetryCount += 1;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								doAfterWXPayRemoteCall();
							}
						}, MAX_RETRY_INTERVAL);
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			};
			mPayUtil.mPayListener.onPayProgress(true);
			HttpRemoteCall.checkAfterWXPay(orderid, transid, ListenerOfWXPay);
		}
	}

	/**
	 * mStatus holds the backend's "code", and an order counts as valid only when that code is 0.
	 */
	public static abstract class OrderInfo {
		public int mStatus;
		public String mReason = null;

		public boolean isValidOrderInfo() {
			return mStatus == 0;
		}
	}
	
	public static class AlipayOrderInfo extends OrderInfo {
		public String mInfo = null;
		public String mOrderID = null;	//后台对应订单ID
		public String mNum = null;
	    public String mOrderPsw = null;
	    public String mPrice = null;
		public String mOrderTitle = null;

		/**
		 * A nonzero code still yields an object whose data fields stay null, and mNum and mPrice
		 * are set to empty strings instead of being read from the data.
		 */
		public static AlipayOrderInfo getInstance(String jsonStr) {
			JSONObject jobj = ParseUtils.getJSONObj(jsonStr);
			if (jobj == null) {
				return null;
			}
			AlipayOrderInfo aoi = new AlipayOrderInfo();
			aoi.mStatus = jobj.getInteger("code");
			aoi.mReason = jobj.getString("reason");
			if (aoi.isValidOrderInfo()) {
				JSONObject dobj = jobj.getJSONObject("data");
				if (dobj != null) {
					aoi.mInfo = dobj.getString("params");
					aoi.mOrderID = dobj.getString("orderid");
					aoi.mNum = "";
					aoi.mOrderPsw = dobj.getString("orderPwd");
					aoi.mPrice = "";
					aoi.mOrderTitle = dobj.getString("orderTitle");
				}
			}
			return aoi;
		}
	}

	public static class WXPayOrderInfo extends OrderInfo {
		public String mNonceStr;
		public String mOrderId;
		public String mPackageValue;
		public String mPrepayId;
		public String mTimeStamp;
		public String mSign;
		public String mNum;
		public String mOrderPwd;
		public String mPrice;
		public String mOrderTitle;

		/**
		 * This is parsed like the Alipay order, but every field comes from the "data" object,
		 * including the prepay, nonce, timestamp, package and sign values that the WeChat request
		 * needs.
		 */
		public static WXPayOrderInfo getInstance(String jsonStr) {
			JSONObject jobj = ParseUtils.getJSONObj(jsonStr);
			if (jobj == null) {
				return null;
			}

			WXPayOrderInfo woi = new WXPayOrderInfo();
			woi.mStatus = jobj.getInteger("code");
			woi.mReason = jobj.getString("reason");
			if (woi.isValidOrderInfo()) {
				JSONObject dobj = jobj.getJSONObject("data");
				if (dobj != null) {
					woi.mOrderId = dobj.getString("orderid");
					woi.mNum = dobj.getString("num");
					woi.mOrderPwd = dobj.getString("orderPwd");
					woi.mPrice = dobj.getString("price");
					woi.mOrderTitle = dobj.getString("orderTitle");
					woi.mPrepayId = dobj.getString("prepay_id");
					woi.mNonceStr = dobj.getString("nonce_str");
					woi.mTimeStamp = dobj.getString("timestamp");
					woi.mPackageValue = dobj.getString("package");
					woi.mSign = dobj.getString("sign");
				}
			}
			return woi;
		}

		/**
		 * This returns null for an invalid order; otherwise it copies the backend's signed values
		 * into the PayReq unchanged and sets the app and partner ids to fixed strings.
		 */
		public PayReq getPayRequest() {
			PayReq pr = null;
			if (!isValidOrderInfo()) {
				
			} else {
				pr = new PayReq();
				pr.appId = "YOUR_WX_APP_ID";
				pr.partnerId = "YOUR_WX_PARTNER_ID";
				pr.prepayId = mPrepayId;
				pr.nonceStr = mNonceStr;
				pr.timeStamp = mTimeStamp;
				pr.packageValue = mPackageValue;
				pr.sign = mSign;
				pr.extData = "app data"; // optional
			}
			return pr;
		}
	}
}
