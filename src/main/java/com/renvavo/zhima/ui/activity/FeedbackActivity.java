/*
 * Lets the user type feedback text, sends it to the server's feedback endpoint, then thanks them
 * and closes the screen. The toolbar's right-side area and the in-page submit button both go
 * through onClick. onClick applies the same empty-text check and then calls feedback(), which
 * builds a POST with the user's rid and content and queues it under tag 1001. The shared listener
 * handles the reply: a parsable JSON body leads to a thank-you toast and finish(). A request error
 * only shows a toast and leaves the typed text in place for another try.
 */
package com.renvavo.zhima.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private AlertDialog dialog;
	private EditText contentET;
	private Button submitBT;
	private Handler handler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	        
	    }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initActionBar();
		actionbarTitle.setText("意见反馈");
		leftIV.setVisibility(View.VISIBLE);
		rightIV.setVisibility(View.GONE);
		rightParent.setVisibility(View.VISIBLE);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("提交");
		initView();
		initListener();

	}

	private void initView() {
		dialog = new AlertDialog.Builder(this).setTitle("感谢反馈").setMessage("非常感谢！您的反馈意见已经提交!")
				.create();
		submitBT = (Button) findViewById(R.id.fb_submit);
		contentET = (EditText) findViewById(R.id.fb_content);
	}

	private void initListener() {
		submitBT.setOnClickListener(this);
		rightParent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_parent:
			// Only an empty string fails this check; text made of spaces passes and is sent as is.
			if (TextUtils.isEmpty(contentET.getText().toString())) {
				contentET.setError("反馈内容必须填写！");
			} else {
				// feedback() only queues the request. The toast and finish() run in the listener
				// once the server reply arrives.
				feedback();
			}
			break;
		case R.id.fb_submit:
			if (TextUtils.isEmpty(contentET.getText().toString())) {
                contentET.setError("反馈内容必须填写！");
            } else {
                feedback();
            }
			break;
		default:
			break;
		}

	}

	private void feedback() {
		// Repeats the empty check so the method refuses empty content on its own, not only when
		// reached through onClick.
		if (TextUtils.isEmpty(contentET.getText().toString())) {
			contentET.setError("反馈内容必须填写！");
		} else {
			String url=Constants.API_ROOT + "feedback.do";
			Map<String, String>  params=new HashMap<String, String>();
			// The id comes from the stored token user; this screen has no inputs for qq or phone,
			// so both go as empty strings.
			params.put("rid", TokenUtils.getUser().getRid());
			params.put("qq", "");
			params.put("phone", "");
			params.put("content", contentET.getText().toString());
			// method 1 = POST
			StringRequest request=new StringRequest(1, url,listener);
			request.putParams(params);
			// Tag 1001 comes back as 'what' in the listener, and only that value leads to the
			// toast and finish().
			app.addRequestQueue(1001, request, this);
		}

	}
	RequestListener<String> listener=new RequestListener<String>() {
		
		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				JSONObject resultObj = null;
				// A body that is not a JSON object is reported through AppException.json and
				// leaves resultObj null, so no toast shows and the activity stays open.
				try {
					resultObj = (JSONObject) JSON.parse(response);
				} catch (Exception e) {
					AppException.json(e);
				}
				if (resultObj != null) {
					resultObj.getInteger("status").intValue();
					UIHelper.showToastShort(FeedbackActivity.this, "非常感谢，您的意见已经提交，我们会尽快处理！");
					finish();
				}
				break;

			default:
				break;
			}
			
		}
		
		@Override
		protected void onError(int what, int code, String message) {
			// Every request error, whatever its code, shows the same not-connected message.
			UIHelper.showToastShort(FeedbackActivity.this, getString(R.string.network_not_connected));
			
		}
	};
}
