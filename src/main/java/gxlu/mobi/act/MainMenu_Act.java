/*
 * Menu page whose buttons all report to onClick, which picks a page by view id. Setup, statistics,
 * break points and danger points are placed in intent and shown inside MainMenuGroup_Act's
 * container in place of this menu. The other six pages are launched with startActivity as separate
 * activities and leave intent null, so the container is not touched for them.
 */
package gxlu.mobi.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import gxlu.mobi.R;
import gxlu.mobi.act.breakpoint.BreakPointTable_Act;
import gxlu.mobi.act.dangerpoint.DangerPointTable_Act;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.SysParamSrvImpl;

/**
 * Menu page of the more tab: setup and the statistics pages open inside the menu group, the pages
 * without a back button of their own open with startActivity.
 */
public class MainMenu_Act extends BaseActivity {
	private SysParamSrv sysParamSrv = new SysParamSrvImpl(this);
	private Button btnToSetup;
	
    private String[] domains;
    private String[] allDomains;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu_view);
		
		btnToSetup = (Button) this.findViewById(R.id.btnToSetup);
		btnToSetup.setOnClickListener(this);
		// Each button sends its click to onClick, which tells them apart by view id.
		findViewById(R.id.btnToStatistics).setOnClickListener(this);
		findViewById(R.id.btnToBreakPoint).setOnClickListener(this);
		findViewById(R.id.btnToDangerPoint).setOnClickListener(this);
		findViewById(R.id.btnToMapTiles).setOnClickListener(this);
		findViewById(R.id.btnToBarcodeScan).setOnClickListener(this);
		findViewById(R.id.btnToCheckOpCable).setOnClickListener(this);
		findViewById(R.id.btnToGPSLocation).setOnClickListener(this);
		findViewById(R.id.btnToONUPortSetup).setOnClickListener(this);
		findViewById(R.id.btnToPicUpload).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
	    // Stays null for the directly launched pages and for any id not listed, which skips the
	    // container swap below.
	    Intent intent = null;
	    
		switch(arg0.getId()){
		case R.id.btnToSetup:
			intent = new Intent(MainMenu_Act.this, SetupParam_Act.class);
			break;
		case R.id.btnToStatistics:
			intent = new Intent(MainMenu_Act.this, CableStatistics_Act.class);
			break;
		case R.id.btnToBreakPoint:
			intent = new Intent(MainMenu_Act.this, BreakPointTable_Act.class);
			break;
		case R.id.btnToDangerPoint:
			intent = new Intent(MainMenu_Act.this, DangerPointTable_Act.class);
			break;
		case R.id.btnToMapTiles:
			startActivity(new Intent(MainMenu_Act.this, MapTilesDown_Act.class));
			break;
		case R.id.btnToBarcodeScan:
			startActivity(new Intent(MainMenu_Act.this, BarcodeScan_Act.class));
			break;
		case R.id.btnToCheckOpCable:
			startActivity(new Intent(MainMenu_Act.this, CheckOpCable_Act.class));
			break;
		case R.id.btnToGPSLocation:
			startActivity(new Intent(MainMenu_Act.this, GPSLocation_Act.class));
			break;
		case R.id.btnToONUPortSetup:
			startActivity(new Intent(MainMenu_Act.this, ONUPortSetup_Act.class));
			break;
		case R.id.btnToPicUpload:
			startActivity(new Intent(MainMenu_Act.this, PicUpload_Act.class));
			break;
		}

		if(intent != null){
			// The current view is cleared first so that only the chosen page remains in the
			// container.
			MainMenuGroup_Act.container.removeAllViews();
			// Starts the page under the same "Module1" id the group used for the menu; its
			// window's view becomes the container's only child.
			View view = MainMenuGroup_Act.group.getLocalActivityManager().startActivity("Module1",
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			MainMenuGroup_Act.container.addView(view);
		}
	}
}
