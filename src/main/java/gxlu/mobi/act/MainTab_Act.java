/*
 * Builds the tab host: each tab runs its own activity from an intent and gets a head view from
 * createTabView by tab number. The TabHost sits in a static field, so setTab can switch tabs from
 * other classes. The close-action receiver is registered at the end of onCreate and released in
 * onDestroy.
 */
package gxlu.mobi.act;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.comm.Consts;

/**
 * Four-tab main screen: map, query, survey and more functions. A "QUIT" broadcast finishes it.
 */
public class MainTab_Act extends TabActivity {
	/**
	 * Static so setTab can reach it; holds the host of the instance created last and is null
	 * before onCreate.
	 */
	private static TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab_view);

		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("tab01")
				.setIndicator(createTabView(0)) // 指定TAB标签和图标
				.setContent(new Intent(this, MainPage_Act.class))); // 设置选项卡的视图内容

		tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(
				createTabView(1)).setContent(
				new Intent(this, QueryResource_Act.class)));
		
		tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator(
				createTabView(2)).setContent(
				new Intent(this, ResourceSurveyGroup_Act.class)));
		
		tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator(
				createTabView(3)).setContent(
				new Intent(this, MainMenuGroup_Act.class)));
		
		// With comeFromIFC set, the screen opens on index 2, the survey group; otherwise it opens
		// on index 0, the map page.
		if(!Consts.comeFromIFC){
			tabHost.setCurrentTab(0);
		}else{
			tabHost.setCurrentTab(2);
		}
		
		//register QUIT broadcast
		IntentFilter filter = new IntentFilter();
	    filter.addAction(Consts.CLOSE_ACTION);
	    registerReceiver(broadcastReceiver, filter); 
	}
	@Override
	protected void onDestroy() {
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
		}
		
		super.onDestroy();
	}

	// 收到QUIT广播时结束当前界面
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
           @Override
           public void onReceive(Context context, Intent intent) {
        	 //quit
        	finish();
           }
         };
         
	/**
	 * Must be called after onCreate has run; tabNo indexes the tabs in the order added, 0 to 3.
	 */
	public static void setTab(int tabNo){
		tabHost.setCurrentTab(tabNo);
	}

	/**
	 * 得到自定义的View
	 * @param tabNo 标签序号
	 * @return 标签视图
	 */
	private View createTabView(int tabNo) {
		// Inflated without a parent; the tab host attaches it as the tab's head.
		View view = getLayoutInflater().inflate(R.layout.maintab_tabview,
				null);
		ImageView img_tab = (ImageView) view.findViewById(R.id.img_tab);
		TextView tx_tab = (TextView) view.findViewById(R.id.tx_tab);
		// A number outside 0 to 3 leaves the layout's default icon and text.
		switch (tabNo) {
		case 0:
			img_tab.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_map1));
			tx_tab.setText(R.string.mainTab_map);
			break;
		case 1:
			img_tab.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_queryresource));
			tx_tab.setText(R.string.mainTab_query);
			break;
		case 2:
			img_tab.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_survey));
			tx_tab.setText(R.string.res_survey_title);
			break;
		case 3:
			img_tab.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_more_func));
			tx_tab.setText(R.string.mainTab_more);
			break;
		}
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported unhandled and super is not called, so this activity's own Back
		// handling never runs.
		return false;
	}
}
