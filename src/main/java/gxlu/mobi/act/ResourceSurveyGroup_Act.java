/*
 * Hosts the resource survey pages in one FrameLayout and handles leaving the app. onCreate starts
 * ResourceSurvey_Act under the id Module1 and adds its window as the container's first child. The
 * static group and container let child pages stack further views on top. Back needs two presses
 * within three seconds: the first shows a toast, the second broadcasts CLOSE_ACTION and finishes.
 */
package gxlu.mobi.act;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.Consts;

public class ResourceSurveyGroup_Act extends ActivityGroup {
	
	/**
	 * Set in onCreate; child pages use them to start and stack pages, so they are valid only once
	 * this group exists.
	 */
	public static ActivityGroup group;
	public static FrameLayout container;
	
	private boolean isExit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resourcesurvey_group_view);
		
		group = ResourceSurveyGroup_Act.this;
		container = (FrameLayout) findViewById(R.id.container);
		
		final View view = getLocalActivityManager()
				.startActivity("Module1",
						new Intent(ResourceSurveyGroup_Act.this, ResourceSurvey_Act.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		
		container.addView(view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back never reaches the superclass and always goes to exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = false;
			exit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// mHandler clears isExit after 3000 ms, which ends the window for the second press.
			mHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			Intent intent = new Intent();
			intent.setAction(Consts.CLOSE_ACTION);
			sendBroadcast(intent);
			super.finish();
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

}
