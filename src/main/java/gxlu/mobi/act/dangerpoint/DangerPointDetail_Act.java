/*
 * Shows one danger point's details as a label–value list, loaded by the int "id" passed in the
 * intent extras. onCreate starts a worker thread that fetches the detail map. When it finishes, it
 * posts runnableUi to a Handler created with the activity, so the UI is updated on that thread.
 * runnableUi dismisses the progress dialog, then either shows an error toast or sets an adapter
 * that pairs the resource array of labels with the array of column keys.
 */
package gxlu.mobi.act.dangerpoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

/**
 * 功能：
 * 查看断点的明细情况
 */
public class DangerPointDetail_Act extends BaseActivity
{
	// 定义控件
	private ListView listDetail;
	// 定义变量
	private SecurityInsuranceSrv securityService = new SecurityInsuranceSrvImpl();
	/**
	 * Written by the worker thread and read by runnableUi after the post; it is null when the
	 * lookup failed.
	 */
	private Map<String, Object> data;
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangerpoint_detail_view);
		
		// 返回按钮事件绑定
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Removes the container's third child, so this screen's view is expected to sit at
				// index 2 when the back button is pressed.
				MainMenuGroup_Act.container.removeViewAt(2);
			}
		});
		
		// 绑定列表框控件
		listDetail = (ListView) findViewById(R.id.listDetail);
		
		// 获取传递参数
		Intent intent = getIntent();
		// Without extras, no query runs and the list stays empty.
		if (intent.getExtras() != null)
		{
			// Bundle.getInt returns 0 when "id" is absent.
			final int id = intent.getExtras().getInt("id");
			pd = ProgressDialog.show(this.getParent().getParent(), "提示", "正在加载断点信息...", true, true);
			new Thread()
			{
				public void run()
				{
					data = securityService.getDangerPointDetail(id);
					
					queryHandler.post(runnableUi);
				}
			}.start();
		}
	}
	
	private Handler queryHandler = new Handler();
	Runnable runnableUi = new Runnable()
	{
		public void run()
		{
			pd.dismiss();
			// 查询失败时data为null：提示失败，不显示详情
			if (data == null)
			{
				Toast.makeText(DangerPointDetail_Act.this, R.string.msgOperEr, Toast.LENGTH_LONG).show();
				return;
			}
			
			String[] texts = getResources().getStringArray(R.array.dangerpoint_show_text);
			String[] columns = getResources().getStringArray(R.array.dangerpoint_show_column);
			listDetail.setAdapter(new MyDetailAdpater(DangerPointDetail_Act.this, data, texts, columns));
		}
	};
	
	/**
	 * Builds one row per column key: position i shows texts[i] as the label and the value
	 * data[columns[i]].
	 */
	private class MyDetailAdpater extends BaseAdapter
	{
		private Context context;
		private Map<String, Object> data;
		private String[] texts, columns;
		
		public MyDetailAdpater(Context context, Map<String, Object> data, String[] texts, String[] columns)
		{
			this.context = context;
			this.data = data;
			this.texts = texts;
			this.columns = columns;
		}
		
		public int getCount()
		{
			// The row count comes from columns, so texts must hold at least as many entries as
			// columns.
			return columns.length;
		}
		
		public Object getItem(int position)
		{
			return data.get(columns[position]);
		}
		
		public long getItemId(int position)
		{
			return 0;
		}
		
		/**
		 * Builds a new row for each call and does not reuse convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout layout = new LinearLayout(this.context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView tv_text = new TextView(this.context);
			LinearLayout.LayoutParams tv_text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			tv_text.setLayoutParams(tv_text_params);
			tv_text.setTextColor(Color.BLACK);
			tv_text.setTextSize(16);
			tv_text.setText(texts[position] + ": ");
			
			TextView tv_value = new TextView(this.context);
			// The label wraps its content, while the value has width 0 and weight 1, so it takes
			// the remaining row width.
			LinearLayout.LayoutParams tv_val_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
			tv_value.setLayoutParams(tv_val_params);
			tv_value.setTextColor(Color.BLACK);
			tv_value.setTextSize(16);
			// Every column key must be present in data with a non-null value, because toString is
			// called on it.
			String value = this.data.get(columns[position]).toString();
			// A value whose text is "null" in any letter case is shown as blank.
			if (value.equalsIgnoreCase("null"))
				value = "";
			tv_value.setText(value);
			
			layout.addView(tv_text);
			layout.addView(tv_value);
			
			return layout;
		}
	}
}
