/*
 * Lets the user search hosts by type and name, page through the results, and pick one to return to
 * the calling screen. queryHost stores the spinner choice in Consts.hostType, resets paging to the
 * first page and fetches on a worker thread. Scrolling to the bottom fetches the next page the
 * same way. Both threads only replace hostArrayList (and, for a search, countAll), then post to
 * queryHostHandler, which rebuilds the adapter, status line and footer on the UI thread. Tapping a
 * row writes the chosen host's name and derived ID into Consts and finishes with RESULT_OK.
 */
package gxlu.mobi.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryHost_Act extends BaseActivity {
	
	/**
	 * Kept so the anonymous listeners and the handler can reach the activity as a Context.
	 */
	private QueryHost_Act root;
	
	/**
	 * Created only in queryHost; queryHostHandler dismisses it after each fetch.
	 */
	private ProgressDialog pd;
	private Spinner spnType;
	private EditText name;
	private ListView listView;
	/**
	 * Rows parsed from the server's dataList; each map needs NAME for the adapter and NAME and ID
	 * for the item click. It is null after a failed search.
	 */
	private List<Map<String, Object>> hostArrayList;

	// 查询计数
	private int COUNT = 0;
	// 每页显示的记录数
	private int COUNTPERPAGE = 20;
	// 查询的记录总数
	private int countAll;
	/**
	 * Footer holding the loading bar. It stays in the list for good, so totalItemCount in onScroll
	 * counts it as one extra row.
	 */
	private View listMoreView;
	private View listMoreBar;
	private TextView txvListBar;
	/**
	 * Set by onScroll and read when scrolling stops, so a page load starts only once the list
	 * comes to rest at its end.
	 */
	private boolean isBottom;
	// 最底一条项记录数
	private int lastItem;
	/**
	 * Blocks a second page request while one is in flight; queryHostHandler clears it.
	 */
	private boolean isLoading = false;
	
	private QueryResourceSrv service = new QueryResourceSrvImpl(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_host);
		
		root = this;
		
		txvListBar = (TextView) findViewById(R.id.txvListBar);
		
		spnType = (Spinner) findViewById(R.id.spn_hostType);
		name = (EditText) findViewById(R.id.hostName);
		listView = (ListView) findViewById(R.id.listHost);
		
		listMoreView = this.getLayoutInflater().inflate(R.layout.querylist_more_view, null);
		listMoreBar = (LinearLayout) listMoreView.findViewById(R.id.listMoreBar);
		listMoreBar.setVisibility(View.GONE);
		listView.addFooterView(listMoreView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only an idle list resting on its last row triggers loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom == true) {
					// More rows exist than are loaded. For example, with countAll 45 and 40 loaded
					// another page is fetched; with 45 loaded the toast is shown instead.
					if (countAll > hostArrayList.size()) {
						if (!isLoading) {
							// The page index advances before the request, so the second page has
							// COUNT 1 and startrow = 1 * 20 = 20. getHost takes only the name, so
							// the window is set in Consts just before the call.
							COUNT += 1;
							Consts.startrow = COUNT * COUNTPERPAGE;
							Consts.countPerPage = COUNTPERPAGE;
							listMoreBar.setVisibility(View.VISIBLE);
							isLoading = true;
							
							new Thread() {
								public void run() {
									String dataStr = service.getHost(name.getText().toString());
									try {
										JSONObject jsonObj = new JSONObject(dataStr);
										// Appends to a copy in the background thread, so the list the
										// adapter shows is not changed; the adapter is rebuilt on the
										// copy only in queryHostHandler on the UI thread.
										List<Map<String, Object>> more = new ArrayList<Map<String, Object>>(hostArrayList);
										more.addAll(JSONUtil.getList(jsonObj.getString("dataList")));
										hostArrayList = more;
									} catch (JSONException e) {
										e.printStackTrace();
										// 本页未加载，下次滚到底部时重新请求本页
										COUNT -= 1;
									}
									// Posted even after a parse error: the list is still non-null,
									// so the handler hides the bar and clears isLoading.
									Message msg = new Message();
									queryHostHandler.sendMessage(msg);
								}
							}.start();
						}
					} else {
						Toast.makeText(root, "已加载所有数据！",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount. With 20 rows plus the footer, first 15 and
				// 6 visible gives 21 == 21, so the list is at the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}
				// The number of rows up to the last visible one; the handler uses it to restore
				// the position after a page load.
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				if (item == null) {   // 点的是底部的“加载更多”行
					return;
				}
				// The name and ID are published through Consts; only the name also goes into the
				// result Intent.
				Consts.hostName = item.get("NAME").toString();
				// 创建一个临时变量保存此节点的ID
				int hostid = Integer.valueOf(item.get("ID").toString());
				// 根据局端类别创建最终的局端ID
				if ("1".equals(Consts.hostType)) {
					// Type 1 adds 200000000, every other type adds 300000000. For example, type 1
					// with ID 57 gives "200000057".
					Consts.hostId = String.valueOf(200000000 + hostid);
				} else {
					Consts.hostId = String.valueOf(300000000 + hostid);
				}
				Intent intent = new Intent();
				intent.putExtra("hostName", Consts.hostName);
				root.setResult(RESULT_OK, intent);
				root.finish();
			}
		});
	}
	
	/**
	 * Created on the main thread with the activity, so all view updates after a fetch run here. A
	 * new SimpleAdapter is set each time, binding each row's NAME to host_name.
	 */
	private Handler queryHostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (hostArrayList == null) {
				Toast.makeText(root, R.string.msgOperEr, Toast.LENGTH_LONG).show();
				listView.setAdapter(null);   // 不再显示上一次查询的结果
			} else {
				SimpleAdapter adapter = new SimpleAdapter(root, hostArrayList,
						R.layout.query_host_item, new String[] { "NAME" },
						new int[] { R.id.host_name });
				listView.setAdapter(adapter);
				if (COUNT == 0) {   // COUNT == 0，直接居首
					listView.setSelection(0);
				} else {            // 否则倒数第三条记录居首
					// For example, lastItem 21 puts row 18 at the top, so the last few rows loaded
					// earlier stay in view.
					listView.setSelection(lastItem - 3);  
				}
				// Status line, for example 共45条，每页20条，已加载40条.
				txvListBar.setText("共" + countAll + "条，每页" + Consts.countPerPage 
						+ "条，已加载" + hostArrayList.size() + "条");
				isLoading = false;
				listMoreBar.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 
	 * 查询按钮事件
	 * 
	 * @param v          事件源
	 */
	public void queryHost(View v) {
		// 局端类型从1开始，故选中位置加1
		int hostType = spnType.getSelectedItemPosition() + 1;
		// The item click reads this again to choose the ID offset.
		Consts.hostType = String.valueOf(hostType);
		
		pd = ProgressDialog.show(root, "处理中", "请您稍微等候...", true, true);
		
		// A new search always restarts at page 0, so the handler selects row 0 and the first 20
		// rows come back.
		COUNT = 0;
		// 查询起始记录数
		Consts.startrow = COUNT * COUNTPERPAGE;
		// 查询记录数
		Consts.countPerPage = COUNTPERPAGE;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A JSON error sets hostArrayList to null, so the handler shows the error toast
				// instead of the previous search's results.
				isLoading = true;
				String hostList = service.getHost(name.getText().toString());
				try {
					JSONObject jsonObj = new JSONObject(hostList);
					// Only a full search sets countAll; page loads keep this value.
					countAll = jsonObj.getInt("countAll");
					hostArrayList = JSONUtil.getList(jsonObj.getString("dataList"));
				} catch (JSONException e) {
					e.printStackTrace();
					hostArrayList = null;
				} 
				Message message = new Message();
				queryHostHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 
	 * 返回按钮事件
	 * 
	 * @param v          事件源
	 */
	public void turnBack(View v) {
		finish();
	}

}
