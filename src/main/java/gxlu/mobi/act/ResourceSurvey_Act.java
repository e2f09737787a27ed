/*
 * Resource survey menu: the user picks a survey center, a radius and a display mode, then a
 * resource category to open a result page. Choices are kept in static Consts fields. A category
 * tap needs a center with non-zero coordinates and otherwise falls back to the device's latest
 * location. Result pages are started in ResourceSurveyGroup_Act's activity manager and stacked as
 * a second view in its container. A SURVEY_ACTION broadcast removes that view and refreshes the
 * center label.
 */
package gxlu.mobi.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.util.LocationUtil;

/**
 * 
 * 资源查询
 * 
 * @see ResourceSurvey_R_Act
 * 
 */
public class ResourceSurvey_Act extends BaseActivity {
	
	private Context root;                              // 顶层Activity上下文，用于初始化弹出窗
	private AlertDialog alertDialog;
	
	private Button btnSurveyCenter;                    // 查询中心
	private Button btnSurveyRadius;                    // 查询半径
	private Spinner spnSurveyMode;                     // 查询模式
	private Button btnSurveyTopRight;
	private ArrayAdapter<String> spnModeAdapter; 
    
	private String[] categoryArray;                    // 查询类别
	private String[] dataKeyArray;                     // 查询资源项的key数组
	private String[] surveyCenters;                    // 查询中心类型数组
	private String[] surveyRadius;                     // 查询半径数组
	private String[] surveyModes;                      // 查询模式数组
	private String[] jikeType;                         // 集客资源
	
	private ListView list;
	private LocationManager mLocationManager;
	private boolean needMapSurvey = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Two parents up. The page must be hosted by a group that itself has a parent, because
		// getParent() returns null for a top-level activity.
		root = this.getParent().getParent();
		LayoutInflater factory = LayoutInflater.from(root);
		View view = factory.inflate(R.layout.resourcesurvey_view, null);
		setContentView(view);

		// categoryArray and dataKeyArray are read at the same list position, so their order and
		// length must match.
		categoryArray = this.getResources().getStringArray(R.array.resrcTypeText);
		dataKeyArray = this.getResources().getStringArray(R.array.resrcTypeValue);
		surveyCenters = this.getResources().getStringArray(R.array.surveyCenters);
		surveyModes = this.getResources().getStringArray(R.array.surveyModes);
		surveyRadius = this.getResources().getStringArray(R.array.surveyRadius);
		// The dialog compares a chosen entry with a literal label, so the entry text decides the
		// branch.
		jikeType=this.getResources().getStringArray(R.array.jikeType);
		
		// 查询中心
		btnSurveyCenter = (Button) findViewById(R.id.btnSurveyCenter);
		// This activity is the listener; clicks arrive in onClick below.
		btnSurveyCenter.setOnClickListener(this);
		// 已带入查勘点时，用其名称设置中心点
		if (Consts.comeFromIFC) {
			btnSurveyCenter.setText(Consts.survey_entityName);
		}
		// 查询半径
		btnSurveyRadius = (Button) findViewById(R.id.btnSurveyRadius);
		btnSurveyRadius.setOnClickListener(this);
		// 查询模式
		spnSurveyMode = (Spinner) findViewById(R.id.spnSurveyMode);
		spnModeAdapter = new ArrayAdapter<String>(root, R.layout.spinner_item_view, surveyModes);
		spnModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnSurveyMode.setAdapter(spnModeAdapter);
		spnSurveyMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				// 选中第一项时显示全部
				Consts.survey_showAll = position == 0 ? true : false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		list = (ListView) findViewById(R.id.listSurveyCategory);
		list.setAdapter(new listAdapter(this, categoryArray));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// A center counts as set only when both coordinates are non-zero. Any choice in
				// the center dialog zeroes them, so after picking entry 0 the next tap uses GPS.
				if (Consts.survey_geox != 0 && Consts.survey_geoy != 0) {
					showSurveyPage(position);
				} else {
					// If location is off or has no fix, a toast has already been shown and no page
					// opens.
					if (initSurveyParamsFromGPS()) {
						showSurveyPage(position);	
					} 
				}
			}
			
			// Builds the ResourceSurvey_R_Act intent with the category title and data key. It then
			// either asks how to view the result (for GISSITE-TYPE-17) or starts the page
			// directly.
			private void showSurveyPage(final int position) {
				final Intent intent = new Intent(ResourceSurvey_Act.this,ResourceSurvey_R_Act.class);
				Bundle bundle = new Bundle();
				bundle.putString("surveyTitle", categoryArray[position]);
				bundle.putString("dataKey", dataKeyArray[position]);
				
				if (dataKeyArray[position].equals("GISSITE-TYPE-17")) {
					new AlertDialog.Builder(root)
					.setTitle("查看方式")
					.setItems(jikeType, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int which) {
							
							if (jikeType[which].equals("查看新建集客可用资源")) {
								// jikeView tells the new-resource view apart. This branch opens
								// JikeResourceSurvey_Act without the category bundle.
								Consts.jikeView=true;
								final Intent intent_to_jike=new Intent(ResourceSurvey_Act.this,JikeResourceSurvey_Act.class);
								// Started under the same id Module1 as every page in the group.
								// Its decor view goes on top of this page in the container, where
								// the broadcast receiver later removes it.
								final View view=ResourceSurveyGroup_Act.group
								.getLocalActivityManager()
								.startActivity(
										"Module1",
										intent_to_jike
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();
								Animation sliderAnim = AnimationUtils.loadAnimation(ResourceSurvey_Act.this,R.anim.page_slide_in);
								view.startAnimation(sliderAnim);
								ResourceSurveyGroup_Act.container.addView(view);
							} else {
								// The other choice opens the ordinary result page with the
								// category bundle.
								intent.putExtras(bundle);
								final View view = ResourceSurveyGroup_Act.group
										.getLocalActivityManager()
										.startActivity(
												"Module1",
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
										.getDecorView();
								Animation sliderAnim = AnimationUtils.loadAnimation(ResourceSurvey_Act.this,R.anim.page_slide_in);
								view.startAnimation(sliderAnim);
								ResourceSurveyGroup_Act.container.addView(view);
							}
						}

						
					}).setNegativeButton(R.string.btnCancel, null).show();
				} else {	
					// All other categories go straight to the result page in the same way.
					intent.putExtras(bundle);
					final View view = ResourceSurveyGroup_Act.group
							.getLocalActivityManager()
							.startActivity(
									"Module1",
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					Animation sliderAnim = AnimationUtils.loadAnimation(ResourceSurvey_Act.this,R.anim.page_slide_in);
					view.startAnimation(sliderAnim);
					ResourceSurveyGroup_Act.container.addView(view);
				}
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.SURVEY_ACTION);
		
		// Registered for SURVEY_ACTION so that a broadcast closes the stacked result page and
		// updates the center label.
		registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 获取当前GPS定位点作为查勘的中心点
	private boolean initSurveyParamsFromGPS() {
		// 获取LocationManager对象
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// GPS未开启时，可以提示功能不可用   
		if (!LocationUtil.locationEnabled(mLocationManager)) {
			// Returns false after a toast when no location provider is enabled; the caller then
			// opens no page.
			Toast.makeText(root, "GPS模块未开启，请在设置中启动GPS定位", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		
		// The latest fix becomes the center; null means no location is available.
		Location currentBestLocation = LocationUtil.getLatestLocation(mLocationManager);
		
		if (currentBestLocation == null) {
			Toast.makeText(root, "无法获取到当前位置，查勘失败!",
					Toast.LENGTH_LONG).show();
			return false;
		} 
		
		// On success the center becomes a pseudo-entity: id -1, table MYPOSITION, x = longitude, y
		// = latitude. This lets the coordinate check in onItemClick pass on later taps.
		Consts.survey_entityId = -1;
		Consts.survey_tableName = "MYPOSITION";
		Consts.survey_entityName = "我的位置";
		Consts.survey_geox = currentBestLocation.getLongitude();
		Consts.survey_geoy = currentBestLocation.getLatitude();
		
		return true;
	}

	@Override
	public void onClick(View view) {
		// Handles both selector buttons; each opens a list dialog on root.
		switch (view.getId()) {
		case R.id.btnSurveyCenter:
			
			new AlertDialog.Builder(root)
			.setTitle(R.string.res_survey_hint)
			.setItems(surveyCenters, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int which) {
					// Any center choice first clears the old center. Coordinates stay zero until
					// the map, the other tab or GPS sets them.
					btnSurveyCenter.setText(surveyCenters[which]);
					Consts.survey_geox = 0;
					Consts.survey_geoy = 0;
					Consts.survey_tableName = "";
					Consts.survey_entityId = -1;
					Consts.survey_entityName = "";
					
					// 切换到地图界面
					if (which == 1) {
						// 地图
						MainTab_Act.setTab(0);
						// 通知地图选择点，进入查勘界面
						final Intent intent = new Intent();
						// Tab 0 is selected first; then MAP_SURVEY_ACTION asks the map to take the
						// next tap as the survey point.
						intent.setAction(Consts.MAP_SURVEY_ACTION);
						sendBroadcast(intent);
						Toast.makeText(root, "单击地图选择查勘点", Toast.LENGTH_LONG).show();
					} else if (which == 2) {
						// Entry 2 only switches to tab 1. Any other entry leaves the center
						// cleared, so the next category tap falls back to GPS.
						MainTab_Act.setTab(1);
					}
				}
				
			}).setNegativeButton(R.string.btnCancel, null).show();
			
			break;
		case R.id.btnSurveyRadius:
			new AlertDialog.Builder(root)
			.setTitle(R.string.res_survey_radius)
			.setItems(surveyRadius, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int which) {
					// Every entry except 自定义 must be a plain integer string because it goes
					// through parseInt. For example, "500" sets surver_radius to 500.
					String radius = surveyRadius[which];
					if (radius.equals("自定义")) {
						surveyRadiusInput();
					} else {
						btnSurveyRadius.setText(radius);
						Consts.surver_radius = Integer.parseInt(radius);
					}
				}
				
			}).setNegativeButton(R.string.btnCancel, null).show();
			
			break;
			

		default:
			break;
		}
	}
	
	// 查勘半径输入
	private void surveyRadiusInput() {
		// Number-only field; the radius changes only from the confirm button.
		final EditText et = new EditText(root);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		new AlertDialog.Builder(root)
		.setTitle("查勘半径")
		.setView(et)
		.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface arg0, int which) {
				// Empty input leaves the previous radius unchanged.
				if (et.getText() == null || et.getText().toString().length() == 0) {
					Toast.makeText(root, "未输入查勘半径", Toast.LENGTH_SHORT).show();
				} else {
					// Numeric input excludes signs; it is read as a double, so a long string of
					// digits is simply over the cap below instead of overflowing int.
					double r = Double.parseDouble(et.getText().toString());
					// For example, 3000 is accepted and stored, while 6000 is refused with a toast
					// and nothing changes.
					if (r > 5000) {
						Toast.makeText(root, "查勘半径不能超过5000米", Toast.LENGTH_LONG).show();
					} else {
						btnSurveyRadius.setText(et.getText());
						// The button shows the typed text; the stored value is the truncated int.
						Consts.surver_radius = (int) r;
					}
				}
			}
			
			}).show();
	}
	
	/**
	 * 
	 * 资源查询分类列表项Adapter
	 * 
	 * 
	 */
	private class listAdapter extends BaseAdapter {
		
		/**
		 * Labels shown in order. Their positions match categoryArray and dataKeyArray in the click
		 * handler.
		 */
		private String[] datalist;
		private Context context;
		
		public listAdapter(Context context, String[] datalist) {
			super();
			this.datalist = datalist;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.length;
		}

		@Override
		public Object getItem(int position) {
			return datalist[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call builds a new white horizontal row: the label
			// takes the spare width (weight 1) and a gray > sits at the end.
			LinearLayout layout = new LinearLayout(context);

			layout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			layout.setBackgroundColor(Color.WHITE);

			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(10, 10, 10, 10);

			TextView tv = new TextView(context);
			tv.setText(datalist[position]);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18f);

			TextView tv1 = new TextView(context);
			tv1.setText(">");
			tv1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv1.setTextColor(Color.GRAY);

			layout.addView(tv);
			layout.addView(tv1);

			return layout;
		}
		
	}
	
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {

	    	// 实体名称非空时作为查勘中心点显示
			if (Consts.survey_entityName != "") {
				btnSurveyCenter.setText(Consts.survey_entityName);
			}
			
			// 将当前页面的视图移除
	    	if (ResourceSurveyGroup_Act.container.getChildCount() > 1) {
	    		// Child 0 is this page and child 1 is the result page stacked by showSurveyPage,
	    		// so removing it returns here. When only this page is present, nothing is removed.
	    		ResourceSurveyGroup_Act.container.removeViewAt(1);
	    	}
	    }  
	};
	
}
