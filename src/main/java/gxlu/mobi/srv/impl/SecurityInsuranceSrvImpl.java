/*
 * Fetches break-point and danger-point data from the security service at Consts.srvIP. Each method
 * builds one query, sends it through HttpUtil.doApacheHttpGo and keeps no state between calls. The
 * point-list methods return the raw reply or an empty string. The statistics methods parse
 * dataList into row maps or return an empty list, and the detail methods return the first row or
 * null.
 */
package gxlu.mobi.srv.impl;

import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.SecurityInsuranceSrv;
import gxlu.mobi.util.HttpUtil;
import gxlu.mobi.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SecurityInsuranceSrvImpl implements SecurityInsuranceSrv{

	@Override
	public String getBreakPoints(String city, int status, String time, int mode) {
		String actionStr = Consts.srvIP
				+ Consts.getBreakPoints_SecuritySrcAct;
		actionStr += "&city=" + city;
		actionStr += "&status=" + status;
		actionStr += "&time=" + time;
		actionStr += "&mode=" + mode;
		
		String result = null;
		try {
			
			result = HttpUtil.doApacheHttpGo(actionStr);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public List<Map<String, Object>> getBreakPointsStatistics(String domaincode,
			String time, int mode) {
		String actionStr = Consts.srvIP
				+ Consts.getBreakPointsStatistics_SecuritySrcAct;
		actionStr += "domain=" + domaincode;
		actionStr += "&time=" + time;
		actionStr += "&mode=" + mode;
		
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				String dataStr = obj.getString("dataList");
				return JSONUtil.getList(dataStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	@Override
	public Map<String, Object> getBreakPointDetail(int id) {
		String actionStr = Consts.srvIP
				+ Consts.getBreakPointDetail_SecuritySrcAct;
		actionStr += "&id=" + id;
		
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				String dataStr = obj.getString("dataList");
				List<Map<String, Object>> dataList = JSONUtil.getList(dataStr);
				return dataList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String getDangerPoints(String domain, int status,int level,String time, int mode) {
		String actionStr = Consts.srvIP + Consts.getDangerPoints_SecuritySrcAct;
		actionStr += "&domain=" + domain;
		actionStr += "&status=" + status;
		actionStr += "&level=" + level;
		actionStr += "&time=" + time;
		actionStr += "&mode=" + mode;
		
		String result = null;
		try {
			
			result = HttpUtil.doApacheHttpGo(actionStr);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public List<Map<String, Object>> getDangerPointsStatistics(
			String domaincode, String time, int mode) {
		String actionStr = Consts.srvIP + Consts.getDangerPointsStatistics_SecuritySrcAct;
		actionStr += "domain=" + domaincode;
		actionStr += "&time=" + time;
		actionStr += "&mode=" + mode;
		
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				String dataStr = obj.getString("dataList");
				return JSONUtil.getList(dataStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	@Override
	public Map<String, Object> getDangerPointDetail(int id) {
		String actionStr = Consts.srvIP+Consts.getDangerPointDetail_SecuritySrcAct;
		actionStr += "&id=" + id;
		
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				String dataStr = obj.getString("dataList");
				List<Map<String, Object>> dataList = JSONUtil.getList(dataStr);
				return dataList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
