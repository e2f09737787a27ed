package gxlu.mobi.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.SysParamSrvImpl;

/**
 * Menu page with a single button that opens parameter setup inside the menu group.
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
	}

	@Override
	public void onClick(View arg0) {
	    Intent intent = null;
	    
		switch(arg0.getId()){
		case R.id.btnToSetup:
			intent = new Intent(MainMenu_Act.this, SetupParam_Act.class);
			break;
		}

		if(intent != null){
			// The current view is cleared first so that only the setup page remains in the
			// container.
			MainMenuGroup_Act.container.removeAllViews();
			View view = MainMenuGroup_Act.group.getLocalActivityManager().startActivity("Module1",
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			MainMenuGroup_Act.container.addView(view);
		}
	}
}
