/*
 * Shows the details of one break point whose id arrives as the "id" intent extra. onCreate starts
 * a background thread that fetches the record as a map into the shared field data, then posts
 * runnableUi to a handler on the UI thread. runnableUi closes the progress dialog and binds
 * MyDetailAdpater, which turns each configured column key into a "label: value" row.
 */
package gxlu.mobi.act.breakpoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.act.MainMenuGroup_Act;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.srv.SecurityInsuranceSrv;
import gxlu.mobi.srv.impl.SecurityInsuranceSrvImpl;

import java.util.Map;

public class BreakPointDetail_Act extends BaseActivity {
	private ListView listDetail;
	/**
	 * Written by the worker thread and read by runnableUi only after the post, so it is set before
	 * it is read; null means the query failed.
	 */
	private Map<String, Object> data;
	private SecurityInsuranceSrv securityService = new SecurityInsuranceSrvImpl();
	private Button btnBack;
	private ProgressDialog pd;
	/**
	 * Created while the activity is built on the UI thread, so runnables posted to it run on the
	 * main thread, where views may be touched.
	 */
	private Handler queryHandler = new Handler();

	// 初始化界面，并根据传入的断点id加载详情
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breakpoint_detail_view);
		// 点击“返回”按钮，回到上一层视图
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index 2 is the detail view that the list's detail button appended to the
				// container above the list view at index 1.
				MainMenuGroup_Act.container.removeViewAt(2);
			}
		});
		// 获取listView视图
		listDetail = (ListView) findViewById(R.id.listDetail);
		// 获取传递的断点id
		Intent intent = getIntent();
		// Without extras nothing is queried, no dialog is shown and the list stays empty.
		if (intent.getExtras() != null) {
			final int id = intent.getExtras().getInt("id");
			// 通过跳转传递过来的断点id，查询数据
			pd = ProgressDialog.show(this.getParent().getParent(), "提示",
					"正在加载断点信息...", true, true);
			new Thread() {
				public void run() {
					data = securityService.getBreakPointDetail(id);
					// Hands the result back to the main thread because listDetail and the dialog
					// must not be changed from this worker thread.
					queryHandler.post(runnableUi);

				}
			}.start();
		}

	}

	// 实现runnable接口，重写run方法，处理子线程和UI层
	Runnable runnableUi = new Runnable() {
		public void run() {
			// Dismissed before the null check so the dialog closes on both the failure and the
			// success path.
			pd.dismiss();
			// 查询失败时data为null：提示失败，不显示详情
			if (data == null) {
				Toast.makeText(BreakPointDetail_Act.this, R.string.msgOperEr, Toast.LENGTH_LONG).show();
				return;
			}
			// 获取表头数据
			String[] texts = getResources().getStringArray(R.array.breakpoint_show_text);
			// Parallel arrays: texts[i] is the label for the map key columns[i], so texts needs at
			// least as many entries as columns.
			String[] columns = getResources().getStringArray(R.array.breakpoint_show_column);
			// 自定义 MyDetailAdpater 类，指定数据适配器
			listDetail.setAdapter(new MyDetailAdpater(BreakPointDetail_Act.this,  
					data,texts,columns));
		}
	};

	// 自定义 MyDetailAdpater 类，指定数据适配器
	private class MyDetailAdpater extends BaseAdapter {
		private Context context;
		private Map<String, Object> data;
		private String[] texts;
		private String[] columns;

		public MyDetailAdpater(Context context, Map<String, Object> data,
				String[] texts, String[] columns) {
			this.context = context;
			this.data = data;
			this.texts = texts;
			this.columns = columns;
		}

		public int getCount() {
			// One row per configured column, not per map entry; for example five columns give five
			// rows even if the map holds more keys.
			return columns.length;
		}

		public Object getItem(int position) {
			return data.get(columns[position]);
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh row on every call instead of reusing convertView.
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv_text = new TextView(context);
			tv_text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tv_text.setTextColor(Color.BLACK);
			tv_text.setTextSize(16);
			tv_text.setText(texts[position] + ": ");

			TextView tv_value = new TextView(context);
			// Zero width with weight 1 lets the value take all the width left after the label.
			tv_value.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			tv_value.setTextColor(Color.BLACK);
			tv_value.setTextSize(16);
			String value = data.get(columns[position]).toString();
			// A value whose text is "null" in any letter case is shown blank.
			if (value.equalsIgnoreCase("null"))
				value = "";
			tv_value.setText(value);

			layout.addView(tv_text);
			layout.addView(tv_value);
			return layout;
		}
	}
}
