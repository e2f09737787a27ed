/*
 * Reports this device's data usage to the server with one asynchronous POST to /android/FlowAct.
 * The request carries the type, total flow, IMSI, login name and app version, all read from
 * AndroidUtil and Consts at call time. The outcome is only logged and is never returned to the
 * caller.
 */
package gxlu.mobi.util;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import gxlu.mobi.comm.Consts;

public class WriteUsedFlow {
	private static final String TAG = "WriteUsedFlow";
	public static void submitUsedFlow(Context context,String type){
		
		HttpUtils http = new HttpUtils();
		String submitUrl = Consts.srvIP+"/android/FlowAct";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("type", type);
		params.addBodyParameter("flow", AndroidUtil.getTotalFlow(context));
		params.addBodyParameter("imsi", AndroidUtil.getIMSI(context));
		params.addBodyParameter("userName", Consts.userLoginName);
		// Sent as name[code], so a name of 2.1 and a code of 21 give "2.1[21]".
		params.addBodyParameter("appVersionName", Consts.localVersionName+"["+Consts.localVersion+"]");
		
		// send returns at once and the callbacks run later, so submitUsedFlow gives no sign of
		// whether the upload worked.
		http.send(HttpRequest.HttpMethod.POST, submitUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i(TAG, "发生异常"+msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// The body must parse as an integer, where a value above 0 means success. A
				// non-numeric body (such as an error page) counts as a failure.
				int count = 0;
				try {
					count = Integer.parseInt(result.result);
				} catch (NumberFormatException e) {
				}
				if(count>0){
					Log.i(TAG, "流量提交成功");
				}else{
					Log.i(TAG, "流量提交服务器发生异常");
				}
			}
		});
	}
}
