/*
 * Shows a per-city summary table of break points with new, finished and deleted counts for a time
 * range picked in a spinner, reloading whenever the selection changes. A selection sets the shared
 * Consts query time and mode, and doQuery fetches the statistics on a worker thread into datalist.
 * queryHandler then runs back on the thread that created the activity, clears every table row
 * after the first, and adds one row per result map. A nonzero count is shown in blue and, when
 * tapped, opens BreakPointList_Act for that city with status 0, 1 or 2.
 */
package gxlu.mobi.act.breakpoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.act.MainMenuGroup_Act;
import gxlu.mobi.act.MainMenu_Act;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.SecurityInsuranceSrv;
import gxlu.mobi.srv.impl.SecurityInsuranceSrvImpl;
import gxlu.mobi.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 功能：
 * 断点信息进行汇总，显示出每个地市的新增、完成、删除数量
 */
public class BreakPointTable_Act extends BaseActivity
{
	// 定义控件
	private Context root;
	/**
	 * Keeps its first child across reloads; initTableRow removes only the rows after it.
	 */
	private TableLayout table;
	private Spinner spnTime;
	// 定义变量
	private SecurityInsuranceSrv securityService = new SecurityInsuranceSrvImpl();
	/**
	 * Written by the worker thread in doQuery and read by queryHandler once the completion message
	 * arrives.
	 */
	private List<Map<String, Object>> datalist;
	private String[] timeData = { "最近一周", "最近一个月", "今年", "往年" };
	private ArrayAdapter<String> timeAdapter;
	private ProgressDialog pd;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The grandparent activity is used as the context for the inflater, the spinner adapter
		// and the progress dialog.
		this.root = getParent().getParent();
		LayoutInflater inflater = LayoutInflater.from(root);
		View view = inflater.inflate(R.layout.breakpoint_table_view, null);
		setContentView(view);
		
		// 返回按钮事件绑定
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears the group's container, then restarts MainMenu_Act under the "Module1" id
				// with FLAG_ACTIVITY_CLEAR_TOP and shows its decor view.
				MainMenuGroup_Act.container.removeAllViews();
				Intent spp = new Intent(BreakPointTable_Act.this, MainMenu_Act.class);
				View view = MainMenuGroup_Act.group.getLocalActivityManager().startActivity("Module1", spp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				MainMenuGroup_Act.container.addView(view);
			}
		});
		// 绑定table控件
		table = (TableLayout) findViewById(R.id.breakPointTable);
		// 绑定spinner控件
		spnTime = (Spinner) findViewById(R.id.spnTime);
		timeAdapter = new ArrayAdapter<String>(root, R.layout.spinner_item_view, timeData);
		timeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnTime.setAdapter(timeAdapter);
		spnTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// This listener is the only caller of doQuery, so the table loads only when the
			// spinner reports a selection.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// 获取选择下拉框所设定时间
				Consts.pointQueryTime = CommonUtils.getDate(arg2);
				// Positions 0 to 2 (week, month, this year) use mode 0, and position 3 ("往年") uses
				// mode 1.
				if (arg2 < 3)
					Consts.pointTimeQueryMode = 0;
				else
					Consts.pointTimeQueryMode = 1;
				doQuery();
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}
	
	private void doQuery()
	{
		// The dialog is indeterminate and cancelable, and queryHandler dismisses it when the query
		// finishes.
		pd = ProgressDialog.show(this.root, "处理中", "正在查询...", true, true);
		new Thread()
		{
			public void run()
			{
				datalist = securityService.getBreakPointsStatistics(Consts.userDomainCode, Consts.pointQueryTime, Consts.pointTimeQueryMode);
				
				// The empty message only signals completion, since the result is already stored in
				// datalist.
				Message msg = new Message();
				queryHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Created when the activity is constructed, so handleMessage runs on that thread's looper, and
	 * the table is changed there rather than on the worker thread.
	 */
	private Handler queryHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			pd.dismiss();
			
			initTableRow();
			
			for (int i = 0; i < datalist.size(); i++)
			{
				TableRow row = bulidTableRow(datalist.get(i));
				table.addView(row);
			}
		}
	};
	
	private void initTableRow()
	{
		// With 5 children, the loop removes indices 4 down to 1 and leaves index 0; with 0 or 1
		// children, nothing is removed.
		int rowNum = this.table.getChildCount();
		if (rowNum > 1)
		{
			for (int i = rowNum - 1; i > 0; i--)
			{
				table.removeViewAt(i);
			}
		}
		else
			return;
	}
	
	private TableRow bulidTableRow(Map<String, Object> data)
	{
		final String city = data.get("NAME").toString();
		// The count values are read through toString and then parsed, so a value of "3" in the map
		// becomes 3.
		final int newCount = Integer.parseInt(data.get("NEW_COUNT").toString());
		final int doneCount = Integer.parseInt(data.get("FINISH_COUNT").toString());
		final int deleteCount = Integer.parseInt(data.get("DELETE_COUNT").toString());
		
		TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.breakpoint_tablerow_view, null);
		// Width fills the parent, and weight 1.0 with a height of 0 shares the table's height
		// among the rows.
		tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		TextView tv_domain = (TextView) tableRow.findViewById(R.id.tvDomain);
		tv_domain.setText(city);
		// 新增
		TextView tv_newCount = (TextView) tableRow.findViewById(R.id.tvNewCount);
		tv_newCount.setText(String.valueOf(newCount));
		// A zero count keeps the default colour and gets no click listener, so empty categories
		// cannot be opened.
		if (newCount > 0)
		{
			tv_newCount.setTextColor(Color.BLUE);
			tv_newCount.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Status 0 means new, 1 finished and 2 deleted, matching the three count
					// columns.
					showBreakPointList(city, 0);
				}
			});
		}
		// 完成
		TextView tv_doneCount = (TextView) tableRow.findViewById(R.id.tvDoneCount);
		tv_doneCount.setText(String.valueOf(doneCount));
		if (doneCount > 0)
		{
			tv_doneCount.setTextColor(Color.BLUE);
			tv_doneCount.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showBreakPointList(city, 1);
				}
			});
		}
		// 删除
		TextView tv_deleteCount = (TextView) tableRow.findViewById(R.id.tvDeleteCount);
		tv_deleteCount.setText(String.valueOf(deleteCount));
		if (deleteCount > 0)
		{
			tv_deleteCount.setTextColor(Color.BLUE);
			tv_deleteCount.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showBreakPointList(city, 2);
				}
			});
		}
		
		return tableRow;
	}
	
	private void showBreakPointList(String city, int status)
	{
		Intent intent = new Intent(this, BreakPointList_Act.class);
		Bundle b = new Bundle();
		b.putString("city", city);
		b.putInt("status", status);
		intent.putExtras(b);
		// The list's decor view is added on top of the container's existing children, which are
		// not removed here.
		View view = MainMenuGroup_Act.group.getLocalActivityManager().startActivity("Module1", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		MainMenuGroup_Act.container.addView(view);
	}
}
