/*
 * Lists offline resource records read from sysParamSrv.showOfflineData as checkable rows and lets
 * the user delete or upload the checked ones. Each row is a map of string columns plus a Boolean
 * ISCHECKED that the row's checkbox toggles in place. Deleting runs on the UI thread and rebinds
 * the list at once. Uploading runs on a worker thread that sends each checked row through
 * queryService, removes uploaded rows from local storage and counts outcomes in success, failed
 * and repeat, which message 2 of handler reports and resets. doSurvey uses the same
 * worker-then-handler pattern with resourceSurveyHandler.
 */
package gxlu.mobi.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDataManager_Act extends BaseActivity {
	
	private Button btn_offlineDataUpDelete;
	private Button btn_offlineDataUpload;
	
	/**
	 * Upload tallies are written by the worker thread and read on the UI thread only after it
	 * posts message 2; repeat is a subset of failed.
	 */
	private int success=0;
	private int failed=0;
	private int repeat=0;
	private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);
	private SysParamSrv sysParamSrv = new SysParamSrvImpl(this);
	private ImageButton btnBack;
	private Context root;
	private ProgressDialog pd;
	private TextView textview_title;
	/**
	 * Only doSurvey reads these, and it needs dataKeyArray and datacount to be at least as long as
	 * categoryArray.
	 */
	private String[] datacount;
	private String[] dataKeyArray;	
	private String[] categoryArray;
	private int categoryArraySize;
	private listAdapter mAdapter;
	/**
	 * The current rows. Every adapter this class builds is given this list, and both the delete
	 * button and upload completion replace it with a fresh read.
	 */
	private List<Map<String,Object>> results = new ArrayList<Map<String, Object>>();
	private ListView list;
	/**
	 * Case 1 only redraws the list. Case 2 ends an upload by reloading and rebinding the results,
	 * closing the progress dialog and reporting the counts.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();				
				break;
			case 2:
				// 上传结束后重新读取离线数据，与重绑列表在同一条消息里完成
				results=sysParamSrv.showOfflineData();
				mAdapter = new listAdapter(root, results);
				list.setAdapter(mAdapter);
				pd.dismiss();
				mAdapter.notifyDataSetChanged();
				// Example: three checked rows, one with a taken name, one rejected by resourceAdd
				// and one accepted, report success 1, failed 2 and repeat 1.
				Toast.makeText(root, "成功上传"+success+"条,失败"+failed+"条,其中重名"+repeat+"条.", Toast.LENGTH_SHORT).show();
				// Counters are zeroed so the next upload starts its tallies from nothing.
				success=0;
				failed=0;
				repeat=0;
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinedatamanager_view);
		// root keeps the activity as the Context for the dialogs, toasts and adapters created
		// inside handlers and threads.
		root=this;
		results = sysParamSrv.showOfflineData();
		btnBack = (ImageButton) findViewById(R.id.offlineDataManagerImgBack);
		btnBack.setOnClickListener(this);
		
		btn_offlineDataUpDelete=(Button) findViewById(R.id.btn_offlineDataUpDelete);
		btn_offlineDataUpDelete.setOnClickListener(this);
		btn_offlineDataUpload=(Button) findViewById(R.id.btn_offlineDataUpload);
		btn_offlineDataUpload.setOnClickListener(this);
		
		list=(ListView) findViewById(R.id.listview_offlineDataManager);		
		mAdapter = new listAdapter(this,results);
        list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
			}
		});
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offlineDataManagerImgBack:
			OfflineDataManager_Act.this.finish();
			break;
		case R.id.btn_offlineDataUpload:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setTitle("是否上传所选项");				
			builder.setPositiveButton(R.string.btnConfirm,new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					doUpload();
				}
			});
			builder.setNegativeButton(R.string.btnCancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.btn_offlineDataUpDelete:			
			// Deletes each checked row by its stored id, a string parsed to int; the null check
			// skips the loop when nothing was loaded.
			for(int i=0;results!=null&&i<results.size();i++){
				if((Boolean)(results.get(i).get("ISCHECKED"))){
					sysParamSrv.deleteOfflineData(Integer.parseInt(
							(String)results.get(i).get("id")));
				}
				
			}
			// The list is read again rather than edited in place, so the view shows what storage
			// now holds.
			results=sysParamSrv.showOfflineData();
			mAdapter = new listAdapter(this,results);
			list.setAdapter(mAdapter);
			handler.sendEmptyMessage(1);	
			break;
		};
	}
	private void doUpload() {
		// Indeterminate and cancelable; handler case 2 closes it.
		pd=ProgressDialog.show(root, "处理中", "正在上传数据.....", true, true);
		// 上传线程只读确认上传时的这份列表：进度框可取消，期间删除按钮会替换results
		final List<Map<String,Object>> results = this.results;
		new Thread() {
			public void run() {
				try {
					// A one-second pause before the work starts; an interrupt is only logged and
					// the upload continues.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These four values are sent empty for every row.
				String networkString="";
				String pbossBBCTypeString="";
				String pbossRegionString="";
				String PCGMString="";				
				for(int i=0;results!=null&&i<results.size();i++){
					if((Boolean)(results.get(i).get("ISCHECKED"))){
						String name=(String) results.get(i).get("NAME");
						String resAddDataKey=(String) results.get(i).get("RESADDDATAKEY");
						// The table name is the part of RESADDDATAKEY before the first '-'. A
						// positive name count counts the row as both repeat and failed and leaves
						// it stored.
						if(queryService.checkName(resAddDataKey.split("-")[0],name)>0){
							repeat++;
							failed++;
						}else{
							double geox = Double.parseDouble((String) results.get(i).get("GEOX"));
							double geoy = Double.parseDouble((String) results.get(i).get("GEOY"));
							String selectType=(String) results.get(i).get("SELECTTYPE");
							int resAddGeomType = Integer.parseInt((String) results.get(i).get("RESADDGEOMTYPE"));
							String selectRegion=(String) results.get(i).get("SELECTREGION");
							String propertyString=(String) results.get(i).get("PROPERTYTYPESTR");
							String longOrLocalStr=(String) results.get(i).get("LONGORLOCALSTRING");
							String address=(String) results.get(i).get("ADDRESS");
							String coverAreaString=(String) results.get(i).get("COVERAREASTR");
							String installModeString=(String) results.get(i).get("INSTALLMODE");
							String principalString=(String) results.get(i).get("PRINCIPAL");
							String maintenanceManString=(String) results.get(i).get("MAINTENANCEMAN");
							int r=queryService.resourceAdd(resAddDataKey,geox, geoy, selectType, resAddGeomType, name,
									(String) results.get(i).get("DOMAINCODE"),selectRegion,Consts.userLoginName,propertyString,
									longOrLocalStr,address,coverAreaString
									,networkString,pbossBBCTypeString,pbossRegionString
									,PCGMString,installModeString,principalString
									,maintenanceManString);
													
							// A return of -1 from resourceAdd marks a failure and keeps the row
							// for a later try; any other value counts as success and removes the
							// row from local storage by id.
							if(r==-1){
								failed++;
							}else{
								success++;
								sysParamSrv.deleteOfflineData(Integer.parseInt((String) results.get(i).get("id")));
							}
						}
					}
				}
				// The handler reloads the rows and rebinds them.
				handler.sendEmptyMessage(2);
			};
		}.start();
		
	}
	
	/**
	 * For each category, fetches the site resource list for the ID in Consts.attributeData and the
	 * table part of dataKeyArray[i], and stores its countAll in datacount[i]. A null or empty
	 * reply returns from run at once, so no message is sent; a malformed reply is only logged and
	 * leaves that count unchanged.
	 */
	private void doSurvey(final int radius) {
		pd=ProgressDialog.show(root, "处理中", "正在上传数据.....", true, true);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String json;
				Consts.survey_tableName.equals(dataKeyArray[0]);
				for (int i = 0; i < categoryArray.length; i++) {
					json = queryService.getSiteResourceList(Integer.parseInt(Consts.attributeData.get("ID").toString()), dataKeyArray[i].split("-")[0], "type");
					if(json == null || json.isEmpty()){
						return;
					}
					try{		
						JSONObject jsonObj = new JSONObject(json);
						datacount[i] = jsonObj.getString("countAll");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("radius", radius);
				msg.setData(b);
				resourceSurveyHandler.sendMessage(msg);
			};
		}.start();
		
	}
	private Handler resourceSurveyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog opened by doSurvey and rebinds the current rows.
			pd.dismiss();
			msg.getData().getInt("radius");
			list.setAdapter(new listAdapter(root, results));
		}
	};
	private class listAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String,Object>> result;
		private Context context;
		
		public listAdapter(Context context,List<Map<String,Object>> result) {
			this.context = context;
			this.result = result;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return (result == null) ? 0 : result.size();
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row view and holder and does not reuse convertView.
			View view = mInflater.inflate(R.layout.offlinedatamanager_list_item,
					null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view
					.findViewById(R.id.textview_offlineDataManager_name);
			viewHolder.details = (TextView) view
					.findViewById(R.id.textview_offlineDataManager_details);
			viewHolder.check=(CheckBox) view
					.findViewById(R.id.checkbox_offlineDataManager_check);
			view.setTag(viewHolder);		
			// The type label comes from the table part of RESADDDATAKEY, and an unlisted table
			// leaves it empty, so details then begins with '/'. Example: a row whose table part is
			// GISPOLE shows 电杆, then '/', the domain code, '/' and the timestamp.
			String tableName=result.get(position).get("RESADDDATAKEY").toString().split("-")[0];
			String resType="";
			if("GISSITE".equalsIgnoreCase(tableName)){
				resType="局站";
			}else if("GISCABLETERM".equalsIgnoreCase(tableName)){
				resType="设备";
			}else if("GISBROADBANDCOMMUNITY".equalsIgnoreCase(tableName)){
				resType="小区";
			}else if("GISWELL".equalsIgnoreCase(tableName)){
				resType="管井";
			}else if("GISPOLE".equalsIgnoreCase(tableName)){
				resType="电杆";
			}
			viewHolder.name.setText(result.get(position).get("NAME").toString());
			viewHolder.details.setText(resType+"/"+result.get(position).get("DOMAINCODE").toString()+"/"+result.get(position).get("TIMESTAMP").toString());
			// The box is checked before the listener is attached, so restoring a stored true state
			// does not flip the flag.
			if((Boolean)(result.get(position).get("ISCHECKED"))){
				viewHolder.check.setChecked(true);
			}
			viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Flips the stored flag. The box already holds the new state, so setChecked
					// makes no change and does not call the listener again. The listener reads the
					// activity's results, which is the list each adapter here is built from, so
					// position indexes the same row.
					if((Boolean)(results.get(position).get("ISCHECKED"))){
						viewHolder.check.setChecked(false);
						results.get(position).put("ISCHECKED", false);
					}else{
						viewHolder.check.setChecked(true);
						results.get(position).put("ISCHECKED", true);
					}
				}
			});
			
			return view;
		}

		class ViewHolder {
			CheckBox check;
			TextView name;
			TextView details;
		}
	}
}
