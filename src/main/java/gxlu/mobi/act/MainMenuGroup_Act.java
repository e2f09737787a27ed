/*
 * Hosts the pages of the more tab in a FrameLayout and handles the back key with a
 * press-twice-to-exit rule. onCreate publishes itself and the container through static fields, so
 * hosted pages can swap views in it, and starts MainMenu_Act under the id "Module1". A second back
 * press within 3000 ms of the first broadcasts Consts.CLOSE_ACTION, finishes and kills the
 * process.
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

public class MainMenuGroup_Act extends ActivityGroup {
	/**
	 * Assigned in onCreate and null until this group has been created; child pages read it to
	 * start activities.
	 */
	public static ActivityGroup group;
	public static FrameLayout container;
	
	/**
	 * True from a first back press until mHandler resets it 3000 ms later.
	 */
	private boolean isExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu_group_view);
		group = this;
		container = (FrameLayout) findViewById(R.id.menuContainer);
		Intent intent = new Intent(MainMenuGroup_Act.this,
				MainMenu_Act.class);
		View view = getLocalActivityManager().startActivity("Module1",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		container.addView(view);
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
	
	public void exit(){  
        if (!isExit) {  
            isExit = true;  
            // 利用Toast对用户进行提示  
            Toast.makeText(getApplicationContext(), "再按一次退出程序",  
                    Toast.LENGTH_SHORT).show();  
            // 利用handler延迟发送更改状态信息    
            mHandler.sendEmptyMessageDelayed(0, 3000);  
        } else {  
        	//send broadcast
    		Intent intent = new Intent();
    		intent.setAction(Consts.CLOSE_ACTION);
    		sendBroadcast(intent);
    		
            super.finish();  
            android.os.Process.killProcess(android.os.Process.myPid());  //退出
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
