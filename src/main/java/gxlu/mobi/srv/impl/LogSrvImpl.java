/*
 * Reports an error text to the server through the fault-log action, with the logged-in user as
 * creator, and returns the reply or "FAIL".
 */
package gxlu.mobi.srv.impl;

import android.util.Log;

import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.LogSrv;
import gxlu.mobi.util.HttpUtil;

public class LogSrvImpl implements LogSrv {

	public LogSrvImpl() {
	}

	@Override
	public String writeErrorLog(String info) {
		String value = "FAIL";

		String actionStr = Consts.srvIP
				+ Consts.submitFaultLog_FaultSrcAct + "creator="
				+ Consts.userLoginName + "&detail=" + LoginSrvImpl.encodeParam(info);
		Log.i("actionStr", actionStr);

		try {
			value = HttpUtil.doApacheHttpGo(actionStr);
			if (value == null) {
				return "FAIL";
			}
		} catch (Exception e) {
			// If the request throws, value still holds its initial "FAIL".
			return value;
		}
		Log.i("returnInfo->", value);
		return value;
	}
}
