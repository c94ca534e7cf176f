/*
 * Shows a screen after a ticket is grabbed, with a share image and a commit image; onCreate looks
 * up both views, then attaches this activity as their click listener, and tapping either one
 * finishes the activity.
 */
package com.renvavo.zhima.ui.activity.article;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvavo.zhima.R;

/**抢票后分享到界面
 */
public class QiangPiaoShare extends Activity implements View.OnClickListener{

	
	private ImageView shareIV, commitIV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiangpiao_share);
		initView();
		// Runs after initView because it attaches listeners to the views that initView looks up.
		initListener();
	}
	
	private void initView(){
		shareIV =  (ImageView) findViewById(R.id.qiangpiao_share_iv);
		commitIV =  (ImageView) findViewById(R.id.qiangpiao_commit_iv);

	}
	
	private void initListener(){
		shareIV.setOnClickListener(this);
		commitIV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons take the same path: the activity closes and the previous screen shows
		// again.
		case R.id.qiangpiao_share_iv:
			finish();
			break;
		case R.id.qiangpiao_commit_iv:
			finish();
			break;
			
		default:
			break;
		}
	}
		

}
