/*
 * Shows, per city, counts of new and finished danger points for a chosen time window, and opens
 * the point list for that city and status when a non-zero count is tapped. Choosing a window
 * stores the date and mode in Consts, where the list screen's query also reads them, then starts a
 * query on a background thread. queryHandler then removes every row below the header and adds one
 * row per statistics record.
 */
package gxlu.mobi.act.dangerpoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class DangerPointTable_Act extends BaseActivity {
	private ProgressDialog pd;
	private Button btnBack;
	private TableLayout table;
	private Spinner spnTime;

	private List<Map<String, Object>> datalist;
	private SecurityInsuranceSrv securityService = new SecurityInsuranceSrvImpl();
	/**
	 * Positions 0 to 2 are recent windows queried with mode 0; 往年 at position 3 uses mode 1.
	 */
	private String[] timeData = new String[] { "最近一周", "最近一个月", "今年","往年" };
	private ArrayAdapter<String> timeAdapter;

	private Context root;

	/**
	 * Runs on the UI thread after the query thread has set datalist.
	 */
	private Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			initTableRow();
			for (int i = 0; i < datalist.size(); i++) {
				table.addView(bulidTableRow(datalist.get(i)));
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent() is called twice, so this activity must be hosted two levels deep.
		root = this.getParent().getParent(); //取得子窗口的父窗口
		LayoutInflater mInflater = LayoutInflater.from(root);
		View view = mInflater.inflate(R.layout.dangerpoint_table_view, null);

		setContentView(view);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears every view in the shared container and starts the main menu in its place
				// under the same Module1 id.
				MainMenuGroup_Act.container.removeAllViews();
				Intent spp = new Intent(DangerPointTable_Act.this,
						MainMenu_Act.class);
				View view = MainMenuGroup_Act.group
						.getLocalActivityManager()
						.startActivity("Module1",
								spp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuGroup_Act.container.addView(view);
			}
		});

		table = (TableLayout) findViewById(R.id.dangerPointTable);

		spnTime = (Spinner) findViewById(R.id.spnTime);
		timeAdapter = new ArrayAdapter<String>(root,
				R.layout.spinner_item_view, timeData);
		timeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnTime.setAdapter(timeAdapter);
		// onCreate starts no query; each selection, including the first one Android reports after
		// layout, runs doQuery.
		spnTime.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: picking 最近一个月 (position 1) stores CommonUtils.getDate(1) with mode 0,
				// and picking 往年 stores getDate(3) with mode 1.
				Consts.pointQueryTime = CommonUtils.getDate(position);
				if(position < 3 )
					Consts.pointTimeQueryMode = 0;
				else
					Consts.pointTimeQueryMode = 1;
				doQuery();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	private void doQuery() {
		pd = ProgressDialog.show(root, "处理中", "正在查询...", true,
				true);
		new Thread() {
			@Override
			public void run() {
				// Queries by the user's own domain code, not by a selected one.
				datalist = securityService.getDangerPointsStatistics(Consts.userDomainCode,Consts.pointQueryTime,Consts.pointTimeQueryMode);
				Message msg = new Message();
				queryHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void initTableRow() {
		// Row 0 is kept as the header and rows are removed from the end down to index 1; with 4
		// children, rows 3, 2 and 1 go.
		int rowNum = table.getChildCount();
		if (rowNum > 1) {
			for (int i = rowNum - 1; i > 0; i--) {
				table.removeViewAt(i);
			}
		}
		return;
	}

	private TableRow bulidTableRow(Map<String, Object> data) {
		final String city = data.get("NAME").toString();
		// Both counts must parse as integers; they decide whether each cell is clickable.
		int newCount = Integer.parseInt(data.get("NEW_COUNT").toString());
		int doneCount = Integer.parseInt(data.get("FINISH_COUNT").toString());
		TableRow tableRow = (TableRow) getLayoutInflater().inflate(
				R.layout.dangerpoint_tablerow_view, null);
		tableRow.setLayoutParams(new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1.0f));
		TextView tv_domain = (TextView) tableRow.findViewById(R.id.tvDomain);
		tv_domain.setText(city);

		TextView tv_newCount = (TextView) tableRow.findViewById(R.id.tvNewCount);
		tv_newCount.setText(String.valueOf(newCount));
		// Only non-zero counts become blue links, so a tap never opens a list with nothing in it.
		if (newCount > 0) {
			tv_newCount.setTextColor(Color.BLUE);
			tv_newCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status 0 matches 新增 in the list screen's status spinner; the 1 below matches
					// 解决.
					showDangerPointList(city, 0);
				}
			});
		}

		TextView tv_doneCount = (TextView) tableRow.findViewById(R.id.tvDoneCount);
		tv_doneCount.setText(String.valueOf(doneCount));
		if (doneCount > 0) {
			tv_doneCount.setTextColor(Color.BLUE);
			tv_doneCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDangerPointList(city, 1);
				}
			});
		}

		return tableRow;
	}

	private void showDangerPointList(String city, int status) {
		Intent intent = new Intent(this, DangerPointList_Act.class);
		Bundle it = new Bundle();
		// The list screen looks this name up in its city spinner texts, so it must be one of them.
		it.putString("city", city);
		it.putInt("status", status);
		intent.putExtras(it);
		View view = MainMenuGroup_Act.group
				.getLocalActivityManager()
				.startActivity("Module1",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		MainMenuGroup_Act.container.addView(view);
	}
}
