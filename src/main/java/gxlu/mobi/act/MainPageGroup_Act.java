/*
 * Top-level group that hosts the tabbed main screen and quits on a broadcast. onCreate puts the
 * user name in the title, publishes itself and its container through static fields, and starts
 * MainTab_Act under "Module1". It registers a receiver for Consts.CLOSE_ACTION that finishes this
 * activity; onDestroy unregisters it. Back needs two presses within 3000 ms: the first shows a
 * toast and arms isExit, and the second broadcasts the close action and finishes.
 */
package gxlu.mobi.act;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.SysParamSrvImpl;

public class MainPageGroup_Act extends ActivityGroup {
	public static ActivityGroup group;
	public static FrameLayout container;
	
	private SysParamSrv service = new SysParamSrvImpl(this);
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          //quit
        	finish();
        }
      };
      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage_group_view);
		this.setTitle(getString(R.string.app_name)+"-用户:"+Consts.userName);

		group = this;
		container = (FrameLayout) findViewById(R.id.container);
		Intent intent = new Intent(MainPageGroup_Act.this,
				MainTab_Act.class);
		View view = getLocalActivityManager().startActivity("Module1",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		container.addView(view);
		
		//register QUIT broadcast
		IntentFilter filter = new IntentFilter();
	    filter.addAction(Consts.CLOSE_ACTION);
	    // Kept until onDestroy, so a close broadcast sent by either group's exit reaches this
	    // activity too.
	    registerReceiver(broadcastReceiver, filter); 
	}
	
	@Override
	protected void onDestroy() {
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)//keyCode为按下的按键的键值,event 是事件的对象
		{
			exit();
			ret = false;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	/**
	 * True from a first back press until mHandler resets it.
	 */
	private boolean isExit = false;
	
	public void exit()
	{
		if(!isExit)
		{
			isExit = true;
			Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
			//handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
		else
		{
			//send broadcast
    		Intent intent = new Intent();
    		intent.setAction(Consts.CLOSE_ACTION);
    		sendBroadcast(intent);
			
			super.finish();
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
            isExit = false;  
        } 
	};
}
