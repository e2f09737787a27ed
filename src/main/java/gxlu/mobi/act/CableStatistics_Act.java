/*
 * Shows a per-domain cable statistics table. onCreate wires the back button and calls doQuery,
 * which shows a progress dialog and fetches rows for Consts.userDomainCode on a worker thread. The
 * worker stores the rows in datalist and then posts an empty message. queryHandler dismisses the
 * dialog and appends one inflated row per map through bulidTableRow. Because datalist is written
 * before the message is sent, the handler reads it only after the fetch has finished.
 */
package gxlu.mobi.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;

import java.util.List;
import java.util.Map;

/**
 * 光缆资源统计汇总
 */
public class CableStatistics_Act extends BaseActivity{
	private Context root;
	private Button btnBack;
	private TableLayout table;
	private List<Map<String, Object>> datalist;
	private ProgressDialog pd;
	private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cable_statistics_view);
		
		// The dialog is shown on the grandparent activity, so this activity must be hosted two
		// levels deep inside parent activities.
		root = this.getParent().getParent();
		
		btnBack = (Button)findViewById(R.id.btnBack);		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the menu by replacing the group container's content: the container is
				// cleared, MainMenu_Act is started under the id "Module1" with CLEAR_TOP, and its
				// window's decor view is added back.
				MainMenuGroup_Act.container.removeAllViews();
				Intent spp = new Intent(CableStatistics_Act.this, MainMenu_Act.class);
				View view = MainMenuGroup_Act.group.getLocalActivityManager().startActivity("Module1",spp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				MainMenuGroup_Act.container.addView(view);
			}
		});
		
		table = (TableLayout)findViewById(R.id.cableTable);
		doQuery();
	}
	
	private void doQuery(){
		// The dialog is indeterminate and cancelable, and it stays up until queryHandler dismisses
		// it.
		pd = ProgressDialog.show(root,"处理中","正在查询...", true, true);
		new Thread() {
			public void run() {
				datalist = queryService.cableStatistics(Consts.userDomainCode);
				Message msg=new Message();	    			    	
				queryHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * thread that built the activity, where the table may be changed.
	 */
	private Handler queryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			
			for(int i=0; i<datalist.size(); i++)
			{
				table.addView(bulidTableRow(datalist.get(i)));			
			}
		}
	};
	
	/**
	 * Every listed key must be present. Numeric fields are parsed as doubles and printed back, so
	 * a value of "12" shows as "12.0".
	 */
	private TableRow bulidTableRow(Map<String, Object> data)
	{
		TableRow tableRow = (TableRow)this.getLayoutInflater().inflate(R.layout.cable_tablerow_view, null);  
		// Full width, zero height and weight 1, so the rows share the table's height.
		tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,0, 1));
	    TextView tv_domain = (TextView) tableRow.findViewById(R.id.tvDomain);
	    tv_domain.setText(data.get("DOMAIN").toString());
	    TextView tv_AllCount =(TextView)tableRow.findViewById(R.id.tvAllCount);
	    tv_AllCount.setText(Double.parseDouble(data.get("ALLCOUNT").toString())+"");
	    TextView tv_AllLen =(TextView)tableRow.findViewById(R.id.tvAllLen);
	    tv_AllLen.setText(Double.parseDouble(data.get("ALLLENGTH").toString())+"");
	    TextView tv_Count0 =(TextView)tableRow.findViewById(R.id.tvCount0);
	    tv_Count0.setText(Double.parseDouble(data.get("COUNT0").toString())+"");
	    TextView tv_Len0 =(TextView)tableRow.findViewById(R.id.tvLen0);
	    tv_Len0.setText(Double.parseDouble(data.get("LENGTH0").toString())+"");
	    TextView tv_Count1 =(TextView)tableRow.findViewById(R.id.tvCount1);
	    tv_Count1.setText(Double.parseDouble(data.get("COUNT1").toString())+"");
	    TextView tv_Len1 =(TextView)tableRow.findViewById(R.id.tvLen1);
	    tv_Len1.setText(Double.parseDouble(data.get("LENGTH1").toString())+"");
	    TextView tv_Count2 =(TextView)tableRow.findViewById(R.id.tvCount2);
	    tv_Count2.setText(Double.parseDouble(data.get("COUNT2").toString())+"");
	    TextView tv_Len2 =(TextView)tableRow.findViewById(R.id.tvLen2);
	    tv_Len2.setText(Double.parseDouble(data.get("LENGTH2").toString())+"");
	    TextView tv_Count3 =(TextView)tableRow.findViewById(R.id.tvCount3);
	    tv_Count3.setText(Double.parseDouble(data.get("COUNT3").toString())+"");
	    TextView tv_Len3 =(TextView)tableRow.findViewById(R.id.tvLen3);
	    tv_Len3.setText(Double.parseDouble(data.get("LENGTH3").toString())+"");
		return tableRow;
	}
}
