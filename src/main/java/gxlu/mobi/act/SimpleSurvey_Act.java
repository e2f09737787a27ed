/*
 * Runs a resource survey around the coordinates held in Consts as soon as the screen opens, lists
 * the rooms found, then lists the devices of a chosen room. Each query runs on a worker thread and
 * posts its JSON reply to a Handler on the main thread, which parses it into roomData or termData,
 * dismisses the shared progress dialog and rebuilds the matching list. After a room survey the
 * first room's devices load automatically, and tapping a room loads that room's devices. An empty
 * room result asks the user to widen the radius in 100 m steps until it reaches 1000 m.
 */
package gxlu.mobi.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import gxlu.mobi.util.JSONUtil;
import gxlu.mobi.util.WriteUsedFlow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简易查勘View里没有查询的按钮，打开后就会自动执行查勘
 */

public class SimpleSurvey_Act extends BaseActivity
{
    private LocationManager mLocationManager;
    /**
     * Created with the activity as its context; the adapter uses it to turn domain codes into
     * display text.
     */
    private SysParamSrv sysParamService = new SysParamSrvImpl(this);

    /**
     * Selectors passed to interpretJSONStr to choose which field receives the parsed rows.
     */
    private static final int ROOM_LIST_DATA = 0;
    private static final int TERM_LIST_DATA = 1;

    private static final int SURVEY_STEP = 100;//查询步长
    private static final int DEFAULT_RADIUS = 200;//默认查询半径
    private static final int MAX_SURVEY_RADIUS = 1000;//默认查询半径的最大值

    private ListView roomList;//显示查询结果的列表
    private ListView termList;

    private ResultListAdapter roomAdapter;
    private ResultListAdapter termAdapter;

    private List<Map<String, Object>> roomData;//机房查询结果集
    private List<Map<String, Object>> termData;//设备查询结果集
    /**
     * Read by getView in both adapters, so the row at this position is highlighted in both the
     * room and the device list.
     */
    private int currentIndex = 0;//当前选定的结果集index
    /**
     * Starts at DEFAULT_RADIUS and only grows, by SURVEY_STEP each time the user accepts a wider
     * survey.
     */
    private int currentSurveyRadius = 0;//当前查询半径
    private TextView title;

    private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);

    private Context root;
    /**
     * One dialog field serves both query types; each new query replaces it, and the handler that
     * answers dismisses whichever dialog is current.
     */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_survey_view);
        root = this;

        roomList = (ListView) findViewById(R.id.lst_showRoom);
        termList = (ListView) findViewById(R.id.lst_showTerm);
        title = (TextView) findViewById(R.id.simple_survey_title);

        currentSurveyRadius = DEFAULT_RADIUS;
        // The activity has no search button, so the first survey starts here with the 200 m
        // default.
        doSurvey(DEFAULT_RADIUS);

        roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before notifyDataSetChanged so that getView paints the new selection white.
                currentIndex = position;
                //点击列表项时使适配器重新绘制列表,显示选中效果出来
                if(roomAdapter != null) {
                    roomAdapter.notifyDataSetChanged();
                }

                HashMap<String, Object> map = (HashMap<String, Object>) roomData.get(position);

                // The room's NAME value is the key the device query filters on.
                queryTermInRoom(map.get("NAME").toString());
            }
        });

    }

    private void queryTermInRoom(final String name)
    {
        // The last argument makes the dialog cancelable; cancelling it does not stop the worker
        // thread, whose reply is still handled.
        pd = ProgressDialog.show(root, "处理中", "正在查询机房下的设备信息...", true, true);
        new Thread(){
            public void run(){
                try{
                    // Waits one second before querying; an interrupt is only logged and the query
                    // still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on the worker thread, so the reply only travels in the message; termData
                // is replaced and the list rebuilt on the main thread by getTermByRoomHandler.
                String jsonStr = queryService.getSiteResourceList(-1L,"RMS_TRANSNEPORT_NUM-ROOMNAME",name);

                Message msg = new Message();

                Bundle b = new Bundle();
                b.putString("roomName",name);
                b.putString("jsonStr",jsonStr);
                msg.setData(b);
                getTermByRoomHandler.sendMessage(msg);
            }
        }.start();
    }

    private void doSurvey(final int radius)
    {
        // The radius is built into the progress text, so each widened survey shows its new
        // distance.
        pd = ProgressDialog.show(root, "处理中", "正在"+radius+"米范围内进行查勘...", true, true);
        new Thread(){
            public void run(){
                try{
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Arguments are the stored point, the current radius and the stored entity and
                // show-all settings from Consts.
                String jsonStr = queryService.resourceSurvey(Consts.survey_geox,Consts.survey_geoy,radius,
                        false,Consts.survey_entityId,"GISROOM-TYPE",Consts.survey_showAll);

                // The reply is parsed by the handler on the main thread, where the room list shows
                // roomData.
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("jsonStr",jsonStr);
                msg.setData(b);
                resourceSurveyHandler.sendMessage(msg);
            }
        }.start();
    }

    //机房查勘结果的Handler
    private Handler resourceSurveyHandler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();

            // Records the use of the survey feature before the reply is parsed.
            WriteUsedFlow.submitUsedFlow(root , "资源查勘") ;
            interpretJSONStr(msg.getData().getString("jsonStr"),ROOM_LIST_DATA);

            // A failed query leaves roomData null; it is told as such, not as no rooms found.
            if(roomData == null)
                Toast.makeText(root, "机房查勘失败!", Toast.LENGTH_LONG).show();
            else if(roomData.size() == 0)
            {

                // Worked example: starting at 200, empty results prompt at 200, 300 and so on up
                // to 900, eight prompts in all; a survey at 1000 that finds nothing shows the
                // toast and closes the screen.
                if(currentSurveyRadius < MAX_SURVEY_RADIUS)
                    reSurveyRoom();
                else{
                    Toast.makeText(root, MAX_SURVEY_RADIUS + "M范围内无可接入集团客户机房，该地点不适合接入集团客户！", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            //初始化列表，显示查询结果
            roomAdapter = new ResultListAdapter(roomData,root);
            // The adapter is rebuilt even when roomData is null; its getCount then returns 0, so
            // the list is emptied.
            roomList.setAdapter(roomAdapter);

            if(roomData != null && roomData.size() > 0)
            {
                // Loads the devices of the first room, which matches the highlight while
                // currentIndex is still 0.
                queryTermInRoom(roomData.get(0).get("NAME").toString());
            }
        }
    };

    private Handler getTermByRoomHandler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();

            WriteUsedFlow.submitUsedFlow(root , "资源查勘") ;
            interpretJSONStr(msg.getData().getString("jsonStr"),TERM_LIST_DATA);

            // A failed query leaves termData null, so the last room's devices are not shown as
            // this room's.
            if(termData == null)
                Toast.makeText(root, "机房["+msg.getData().getString("roomName") +"]下的设备查询失败!" , Toast.LENGTH_LONG).show();
            else if(termData.size() == 0){
                String roomName = msg.getData().getString("roomName");
                Toast.makeText(root, "机房["+roomName +"]下没有设备!" , Toast.LENGTH_LONG).show();
            }
            //初始化列表，显示查询结果
            termAdapter = new ResultListAdapter(termData,root);
            // A null termData gives an empty device list, just as for rooms.
            termList.setAdapter(termAdapter);
        }
    };

    //解析json结果，获得查询列表的数据集
    private void interpretJSONStr(String jsonStr,int listType) {
        // Called by the handlers on the main thread. A null, empty or malformed reply leaves the
        // list null, which the handler reports as a failed query.
        if(jsonStr != null && jsonStr != "") {
            try {
                JSONObject jo = new JSONObject(jsonStr);

                // The reply is expected to hold its rows as a JSON string under "dataList"; a
                // missing key throws JSONException.
                String dataStr = jo.getString("dataList");

                if(listType == ROOM_LIST_DATA)
                {
                    // The old list is cleared before the field is replaced by the newly parsed
                    // rows.
                    if(roomData != null)roomData.clear();
                    roomData = JSONUtil.getList(dataStr);
                }else if(listType == TERM_LIST_DATA)
                {
                    if(termData != null)termData.clear();
                    termData = JSONUtil.getList(dataStr);
                }
                // Returning here skips the reset below, which is reached only for an empty reply
                // or a JSONException.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listType == ROOM_LIST_DATA) roomData = null;
        else if(listType == TERM_LIST_DATA) termData = null;

    }

    /*当前范围内无可接入的机房，
    询问是否扩大范围重新查勘 */
    private void reSurveyRoom() {
        // The title shows the radius just searched and the message the next one, for example 200
        // and 300.
        AlertDialog.Builder builder = new AlertDialog.Builder(root);
        builder.setTitle(currentSurveyRadius +"M范围内没找到可接入集团客户的机房！");
        builder.setMessage("是否继续在"+(currentSurveyRadius + SURVEY_STEP)+"M范围内的查勘可接入集团客户的机房？");

        builder.setPositiveButton("继续查勘", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accepting widens the radius, updates the heading and reruns the survey, whose
                // reply comes back to resourceSurveyHandler and may prompt again.
                currentSurveyRadius = currentSurveyRadius+SURVEY_STEP;
                title.setText(currentSurveyRadius +"M范围内可接入集客资源");
                doSurvey(currentSurveyRadius);
            }
        });
        builder.setNegativeButton("退出查勘", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * 列表适配器
     *
     */
    private class ResultListAdapter extends BaseAdapter {
        /**
         * One class serves both lists; each handler builds a new instance over the current list.
         */
        private Context context;
        private List<Map<String, Object>> data;

        public ResultListAdapter(List<Map<String, Object>> data, Context context){
            this.context = context;
            this.data = data;
        }

        public int getCount() {
            // A null list counts as empty, which is how a failed query clears the display.
            return data != null ? data.size() : 0;
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position){
            // The row id is the item's ID value parsed as a long.
            return Long.parseLong(data.get(position).get("ID").toString());//返回ID作为列表项的唯一标识，以方便进一步操作
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = data.get(position);

            // NAME fills the main line of the row.
            String outputVal = item.get("NAME").toString();

            //构建主要内容的TextView
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(5,10, 5, 10);

            TextView txtView = new TextView(context);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            txtView.setText(outputVal);
            txtView.setTextColor(Color.BLACK);
            txtView.setTextSize(15.0F);

            // 构建出副文本：
            String subText = "";

            // NE_TYPE is shown as is; only when it is missing does DOMAIN_ get translated through
            // the system parameter service.
            if(item.containsKey("NE_TYPE"))
                subText = subText + "/" +item.get("NE_TYPE").toString();
            else if(item.containsKey("DOMAIN_"))
            {
                subText = subText + "/" + sysParamService.getSpnTextByValue(Consts.key_spnDomain,item.get("DOMAIN_").toString());
            }

            if(item.containsKey("SURVEY_DISTANCE"))
                subText = subText + "/距离:" + item.get("SURVEY_DISTANCE").toString() + "米";
            if(item.containsKey("PORTNUM"))
                subText = subText + "/总端口数:" + item.get("PORTNUM").toString();
            // -1 marks a row with no USED_PORTNUM; the colour choice below depends on it.
            int temp = -1;
            if(item.containsKey("USED_PORTNUM"))
            {
                // Free ports are total minus used, for example PORTNUM 24 and USED_PORTNUM 20 give
                // 4, shown in green; 24 and 24 give 0, shown in red.
                temp = Integer.valueOf(item.get("PORTNUM").toString()) - Integer.valueOf(item.get("USED_PORTNUM").toString());
                subText = subText + "/空闲端口数:" + temp;
            }


            if(subText.length() > 0)
            {
                // Each part was added with a leading "/", so the first character is dropped; for
                // example "/A/距离:150米" becomes "A/距离:150米".
                subText = subText.substring(1);
            }

            TextView subTxtView = new TextView(context);
            subTxtView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            subTxtView.setText(subText);

            // Red for no free ports, gray when the row has no port usage data, green otherwise.
            if(temp == 0) subTxtView.setTextColor(Color.RED);
            else if(temp == -1) subTxtView.setTextColor(Color.GRAY);
            else subTxtView.setTextColor(Color.GREEN);

            subTxtView.setTextSize(14.0F);


            layout.addView(txtView);
            layout.addView(subTxtView);

            // Only the selected position gets a background; the other rows keep the default.
            if(currentIndex == position )
            {
                layout.setBackgroundColor(Color.WHITE);
            }

            return layout;
        }

    }

    //返回
    public void turnBack(View v)
    {
        // Closes the screen; the View argument is not used.
        this.finish();
    }
}
