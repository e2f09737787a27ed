/*
 * Sends resource requests as query strings to the service at Consts.srvIP through HttpUtil and
 * turns each reply into a string, number, map or list for the caller. Most methods work alone:
 * they append parameters to a fixed action path, make one request, read one field such as
 * countAll, result, flag or lock, and fall back to -1, an empty string, an empty list or null when
 * the call throws or the reply is null. The map search keeps state: getSitesList calls
 * getRemoteSites, which sets paging from shared Consts fields. processDictJosn then parses the
 * reply, builds one display line per row and updates Consts.count, Consts.countAll and
 * Consts.dataList. getHost reads the same Consts.startrow, so host lookups page from the offset
 * the last search left.
 */
package gxlu.mobi.srv.impl;

import android.content.Context;
import android.util.Log;

import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.util.HttpUtil;
import gxlu.mobi.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResourceSrvImpl implements QueryResourceSrv {
	
	private Context mCtx;
	/**
	 * Result of the current map search. It is reset to null at the start of each search, so a
	 * failed request returns null and a parse that stops midway returns a partly filled array.
	 */
	private String[] dataStrAry;
	private String jsonStr;
	private JSONObject jsonObj;
	/**
	 * Key of the current search, held between getRemoteSites and processDictJosn, so one instance
	 * runs one search at a time. The text after the first Consts.vSep separator names the row
	 * attribute used as SUBVALUE and read back from each row.
	 */
	private String dataKey;
	
	public QueryResourceSrvImpl(Context ctx) {
		mCtx = ctx;
	}
	
	//根据条件查询出符合的地图资源
	@Override
	public String[] getSitesList(Map<String,Object> mParams) {
		// Returns one display line per row of the current page, or null when the request or parse
		// fails before the array is built.
		return getRemoteSites(mParams);
	}

	/**
	 * 地图搜索
	 * @param mParams
	 */
	private String[] getRemoteSites(Map<String,Object> mParams) {
		dataStrAry = null;
		jsonStr = null;
		dataKey = null;
		
		// Reads the flag from the shared Consts.mParams, not from the argument, and unboxes it, so
		// "once" must be present as a Boolean. True starts a fresh search at row 0 with cleared
		// counters. False continues from the rows already loaded: after 20 rows the request asks
		// for COUNT=20.
		if ((Boolean) Consts.mParams.get("once")) {
			Consts.startrow = 0;
			Consts.count = 0;
			Consts.countAll =0;
		} else {
			Consts.startrow=Consts.count;
		}
		String actionStr = Consts.srvIP
				+ Consts.getDataList_ReSrcAct;
		// Concatenation turns a missing dataKey into the text "null" instead of throwing.
		this.dataKey = mParams.get("dataKey")+"";
		actionStr += "COUNT=" + Consts.startrow;
		actionStr += "&COUNTPERPAGE=" + Consts.countPerPage;
		actionStr += "&DATAKEY=" + dataKey;
		actionStr += "&DOMAIN=" + mParams.get("DOMAIN");
		// NAME must be present, because toString on a missing value throws before any request is
		// sent.
		actionStr += "&NAME=" + LoginSrvImpl.encodeParam(mParams.get("NAME").toString());
		// SUBVALUE is read from the argument map under the attribute after the separator. A
		// dataKey without the separator throws ArrayIndexOutOfBoundsException.
		actionStr += "&" + "SUBVALUE" + "="
				+ mParams.get(dataKey.split(Consts.vSep)[1]);

		// If the request throws, the method returns null. The Consts paging counters keep the
		// values set above, so a failed fresh search still leaves them at zero.
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
		} catch (Exception e) {
			e.printStackTrace();
			return dataStrAry;
		}
		return jsonStr != null ? processDictJosn(jsonStr): dataStrAry;
	}

	/**
	 * Parses a search reply. It stores countAll, converts dataList into row maps, builds one
	 * display string per row, adds the TYPE and DOMAIN_REGION keys to each map, then merges the
	 * rows into Consts.dataList.
	 */
	private String[] processDictJosn(String jsonStr) {

		if (jsonStr != "") {
				jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonStr);
				// The total from the reply is stored before the rows are parsed, so it is kept
				// even if the row list fails to parse.
				Consts.countAll = jsonObj.getInt("countAll");

				List<Map<String, Object>> curData = JSONUtil.getList(jsonObj
						.getString("dataList"));
				dataStrAry = new String[curData.size()];

				for (int i = 0; i < curData.size(); i++) {

					// Picks the label for the attribute line from the dataKey. Each listed key
					// maps to 类型 (type) or 等级 (level), and any other key leaves the label empty.
					String subAttrName = "";
					if (dataKey.equalsIgnoreCase("GISSITE-TYPE")) {
						subAttrName = "类型";
					} else if (dataKey.equalsIgnoreCase("GISCABLE-CATEGORY")) {
						subAttrName = "等级";
					} else if (dataKey.equalsIgnoreCase("GISCABLETERM-TERMTYPE")) {
						subAttrName = "类型";
					} else if (dataKey
							.equalsIgnoreCase("GISCABLESECTION-CABLELEVEL")) {
						subAttrName = "等级";
					} else if (dataKey
							.equalsIgnoreCase("GISDUCTSEG-CABLELEVEL")) {
						subAttrName = "等级";
					} else if (dataKey.equalsIgnoreCase("GISWELL-CATEGORY")) {
						subAttrName = "类型";
					} else if (dataKey
							.equalsIgnoreCase("GISSLINGSEG-CABLELEVEL")) {
						subAttrName = "类型";
					} else if (dataKey.equalsIgnoreCase("GISPOLE-CATEGORY")) {
						subAttrName = "类型";
					} else if (dataKey
							.equalsIgnoreCase("GISVCONNECT-CABLELEVEL")) {
						subAttrName = "等级";
					}

					Map<String, Object> data = curData.get(i);
					// Row numbers continue across pages. With Consts.count at 20 from earlier
					// pages, the first row here shows No.21. Consts.count only moves after the
					// loop, so every row in this page uses the same base.
					String showInfo = "No."
							+ (Consts.count + i + 1)
							+ " - 名称 : "
							+ "\n"
							+ data.get("NAME")
							+ "\n" + subAttrName + " : "
							+ data.get(dataKey.split(Consts.vSep)[1])
							+",  所属区域 : " + data.get("DOMAIN_") + "-"
							+ data.get("REGIONCODE");
					// Copies the dataKey attribute into TYPE and joins DOMAIN_ and REGIONCODE into
					// DOMAIN_REGION. Rows in Consts.dataList then carry these values under the
					// same keys whatever the dataKey is.
					data.put("TYPE", data.get(dataKey.split(Consts.vSep)[1]));
					data.put("DOMAIN_REGION",
							data.get("DOMAIN_") + "-" + data.get("REGIONCODE"));

					// Only the four cable-level keys add a length line, read from LENGTH and shown
					// in metres.
					if (dataKey.equalsIgnoreCase("GISCABLESECTION-CABLELEVEL")
							|| dataKey.equalsIgnoreCase("GISDUCTSEG-CABLELEVEL")
							|| dataKey.equalsIgnoreCase("GISSLINGSEG-CABLELEVEL")
							|| dataKey.equalsIgnoreCase("GISVCONNECT-CABLELEVEL")) {

						showInfo += ",  长度" + data.get("LENGTH") + "米";
					}
					dataStrAry[i] = showInfo;
				}
				// A fresh search replaces the shared list with this page and sets the count to the
				// page size. A later page appends its rows and adds its size, so Consts.count
				// tracks the rows loaded so far: 20, then 40.
				if ((Boolean) Consts.mParams.get("once")) {
					Consts.count = curData.size();
					Consts.dataList.clear();
					Consts.dataList = curData;
				} else {
					Consts.count += curData.size();
					Consts.dataList.addAll(curData);
				}
				return dataStrAry;

			} catch (JSONException je) {
				je.printStackTrace();
				return dataStrAry;
			} catch (Exception e) {
				e.printStackTrace();
				return dataStrAry;
			}
		}
		return dataStrAry;
	}

	/**
	 * Reports a fault on one entity and returns the raw reply. If the request throws, it returns
	 * the text FAULT instead, and a null reply is passed back as null. entityName, detail and
	 * creator are encoded, while entityTable is appended as given.
	 */
	@Override
	public String submitFaultLog(long entityId, String entityTable,
			String entityName, String detail, String creator) {
		entityName = LoginSrvImpl.encodeParam(entityName);

		String actionStr = Consts.srvIP
				+ Consts.submitFaultLog_FaultSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&entityTable=" + entityTable;
		actionStr += "&entityName=" + entityName;
		actionStr += "&detail=" + LoginSrvImpl.encodeParam(detail);
		actionStr += "&creator=" + LoginSrvImpl.encodeParam(creator);
		String returnStr;

		try {
			returnStr = HttpUtil.doApacheHttpGo(actionStr);
		} catch (Exception e) {
			e.printStackTrace();
			returnStr = "FAULT";
		}

		return returnStr;
	}

	/**
	 * Asks for related resources in the row range startRowId to endRowId and returns the raw
	 * reply. It returns an empty string when the request throws or the reply is null.
	 */
	@Override
	public String getResourceList(long entityId, String tablename,
			int functionIndex, int startRowId, int endRowId) {

		String actionStr = Consts.srvIP
				+ Consts.getResourceList_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&tablename=" + tablename;
		actionStr += "&functionIndex=" + functionIndex;
		actionStr += "&startRowId=" + startRowId;
		actionStr += "&endRowId=" + endRowId;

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

	/**
	 * 查询资源接口
	 * @param entityId-当前资源编号
	 * @param tablename-当前资源表名
	 * @param type-资源类型名
	 */
	@Override
	public String getSiteResourceList(long entityId, String tablename, String type) {

		String actionStr = Consts.srvIP
				+ Consts.getSiteResourceList_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&tablename=" + tablename;
		// Only the slash is percent-escaped in type, and other characters pass through unchanged.
		// A null type throws here, before the request is sent, and that exception reaches the
		// caller.
		type = type.replace("/", "%2F");
		actionStr += "&type=" + type;

		String result = null;
		try {
			Log.d("11",actionStr);
			result = HttpUtil.doApacheHttpGo(actionStr);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Asks for resources within radius of the point (geox, geoy) near an entity and returns the
	 * raw reply or an empty string. The doubles use Java's default text form, so 0.0001 is sent as
	 * 1.0E-4.
	 */
	@Override
	public String resourceSurvey(double geox, double geoy, int radius, boolean isSameTable, long entityId, String dataKey, boolean showAll) {
		String actionStr = Consts.srvIP
				+ Consts.resourceSurvey_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&geox=" + geox;
		actionStr += "&geoy=" + geoy;
		actionStr += "&radius=" + radius;
		actionStr += "&isSameTable=" + isSameTable;
		actionStr += "&DATAKEY=" + dataKey;
		actionStr += "&showAll=" + showAll;
		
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

	/**
	 * Returns countAll from the reply. It returns -1 when the request throws, the reply is null or
	 * the reply has no countAll.
	 */
	@Override
	public int resourceDelete(long entityId, String tablename, String username) {
		String actionStr = Consts.srvIP
				+ Consts.resourceDelete_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&tablename=" + tablename;
		actionStr += "&username=" + username;
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("countAll");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Creates a resource at a point with its descriptive fields. Free-text values are encoded,
	 * while DATAKEY, type, DOMAIN, region, username, property and longOrLocal are appended as
	 * given. Returns countAll from the reply or -1 on any failure.
	 */
	@Override
	public int resourceAdd(String dataKey, double geox, double geoy,
			String type, int geomtype, String name,
			String domain, String region, String userName,
			String property, String longOrLocal,String address,String coverAreaStr,String networkStr,
			String pbossBBCTypeStr,String pbossRegionStr,String PCGMStr,String installModeStr,
			String principalStr, String maintenanceManStr) {
		String actionStr = Consts.srvIP
				+ Consts.resourceAdd_ReSrcAct;
		actionStr += "DATAKEY=" + dataKey;
		actionStr += "&geox=" + geox;
		actionStr += "&geoy=" + geoy;
		actionStr += "&type=" + type;
		actionStr += "&NAME=" + LoginSrvImpl.encodeParam(name);
		actionStr += "&geomtype=" + geomtype;
		actionStr += "&DOMAIN=" + domain;
		actionStr += "&region=" + region;
		actionStr += "&username=" + userName;
		// hostId and hostType come from the shared Consts, and an empty value is sent as 0. A null
		// or non-numeric value throws NumberFormatException here, outside the try block, so it
		// reaches the caller.
		actionStr += "&hostId=" + Integer.parseInt("".equals(Consts.hostId)?"0":Consts.hostId);
		actionStr += "&hostType=" + Integer.parseInt("".equals(Consts.hostType)?"0":Consts.hostType);
		actionStr += "&property=" +property;
		actionStr += "&longOrLocal=" +longOrLocal;
		actionStr += "&address=" +LoginSrvImpl.encodeParam(address);
		actionStr += "&coverarea=" +LoginSrvImpl.encodeParam(coverAreaStr);
		actionStr += "&network=" +LoginSrvImpl.encodeParam(networkStr);
		actionStr += "&pbossBBCType=" +LoginSrvImpl.encodeParam(pbossBBCTypeStr);
		actionStr += "&pbossRegion=" +LoginSrvImpl.encodeParam(pbossRegionStr);
		actionStr += "&pcgm=" +LoginSrvImpl.encodeParam(PCGMStr);
		actionStr += "&installMode=" +LoginSrvImpl.encodeParam(installModeStr);
		actionStr += "&principal=" +LoginSrvImpl.encodeParam(principalStr);
		actionStr += "&maintenanceMan=" +LoginSrvImpl.encodeParam(maintenanceManStr);
		String jsonStr;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("countAll");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Moves an entity to new coordinates and returns countAll from the reply, or -1 on any
	 * failure.
	 */
	@Override
	public int resourcePositionUpdate(long entityId, String tablename,
			double geox, double geoy) {

		String actionStr = Consts.srvIP
				+ Consts.resourcePositionUpdate_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&geox=" + geox;
		actionStr += "&geoy=" + geoy;
		actionStr += "&tablename=" + tablename;

		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("countAll");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns the first row of dataList. It returns null when the list is empty, the request fails
	 * or the reply cannot be parsed.
	 */
	@Override
	public Map<String, Object> resourceDetail(long entityId, String entityName,
			String tablename) {
		Map<String, Object> map = null;
		entityName = LoginSrvImpl.encodeParam(entityName);

		String actionStr = Consts.srvIP
				+ Consts.resourceDetail_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&tablename=" + tablename;
		actionStr += "&NAME=" + entityName;
		
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				Log.i("jsonStr", jsonStr);
				obj = new JSONObject(jsonStr);
				String dataStr = obj.getString("dataList");
				List<Map<String, Object>> dataList = JSONUtil.getList(dataStr);

				if (dataList != null && dataList.size() != 0) {
					map = dataList.get(0);
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * updateCondition is encoded. The username comes from Consts.userLoginName, not from a
	 * parameter, so the logged-in user must be set before this call. Returns countAll or -1.
	 */
	@Override
	public int resourceUpdate(String updateCondition, long entityId,
			String tablename, int flag) {

		String actionStr = Consts.srvIP
				+ Consts.resourceUpdate_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&tablename=" + tablename;
		actionStr += "&updateCondition=" + LoginSrvImpl.encodeParam(updateCondition);
		actionStr += "&flag=" + flag;
		actionStr += "&username=" + Consts.userLoginName;

		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("countAll");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns the parsed dataList rows for the domain. It returns a new empty list when the
	 * request throws, the reply is null or the reply cannot be parsed.
	 */
	@Override
	public List<Map<String, Object>> cableStatistics(String domaincode) {
		String actionStr = Consts.srvIP
				+ Consts.cableStatistics_ReSrcAct;
		actionStr += "DOMAIN=" + domaincode;
		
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

	/**
	 * Returns the first row for the group. It returns null when there are no rows or the request
	 * fails.
	 */
	@Override
	public Map<String, Object> getSiteByGroupId(String groupId) {
		
		String actionStr = Consts.srvIP
				+ Consts.getSiteByGroupId_ReSrcAct;
		actionStr += "group_id=" + groupId;
		
		String jsonStr = null;
		JSONObject jsonObj;
		try {
			
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				
				jsonObj = new JSONObject(jsonStr);
				String dataStr = jsonObj.getString("dataList");
				List<Map<String, Object>> curData = JSONUtil.getList(dataStr);
				if(curData != null && curData.size() > 0){
					return curData.get(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike resourceDelete, this reads flag from the reply rather than countAll, and returns -1
	 * on failure. creator is sent as the username parameter.
	 */
	@Override
	public int forceDel(long entityId, String entityTable, String entityName,
			String detail, String creator) {

		entityName = LoginSrvImpl.encodeParam(entityName);

		String actionStr = Consts.srvIP
				+ Consts.resourceForceDel_ReSrcAct;
		actionStr += "entityId=" + entityId;
		actionStr += "&tablename=" + entityTable;
		actionStr += "&entityName=" + entityName;
		actionStr += "&username=" + creator;
		String jsonStr = null;

		JSONObject obj;
		try {

			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("flag");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * isLocked is sent as given. Returns the reply's lock field, or -1 on failure.
	 */
	@Override
	public int resourceLockOrUnlock(String tablename, long id, int isLocked) {
		
		String actionStr = Consts.srvIP+Consts.resourceLock_ResSrcAct;
		actionStr += "entityId=" + id;
		actionStr += "&tablename=" + tablename;
		actionStr += "&isLocked=" + isLocked;
		String jsonStr = null;

		JSONObject obj;
		try {

			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("lock");			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * COUNT comes from Consts.startrow, which getRemoteSites sets, so the page returned depends on
	 * the last map search. hostType and domainCode also come from the shared Consts. Returns the
	 * raw reply or an empty string.
	 */
	@Override
	public String getHost(String name) {
		String actionStr = Consts.srvIP+Consts.getHost_ResSrcAct;
		actionStr += "NAME="+LoginSrvImpl.encodeParam(name);
		actionStr += "&type="+Consts.hostType;
		actionStr += "&COUNT=" + Consts.startrow;
		actionStr += "&COUNTPERPAGE=" + Consts.countPerPage;
		actionStr +="&DOMAIN="+Consts.domainCode;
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

	/**
	 * Returns the reply's result field for the encoded name in the given table, or -1 on failure.
	 */
	@Override
	public int checkName(String tablename, String name) {
		String actionStr = Consts.srvIP+Consts.checkName_ResSrcAct;
		actionStr += "NAME="+LoginSrvImpl.encodeParam(name);
		actionStr += "&tablename="+tablename;
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);

				return obj.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * All three values are encoded before sending. Returns the raw reply, or an empty string when
	 * the reply is null or the request throws.
	 */
	@Override
	public String updatePwd(String username, String password_old,
			String password_new) {
		String actionStr = Consts.srvIP
				+ Consts.updatePwd_ReSrcAct;
		actionStr += "username=" + LoginSrvImpl.encodeParam(username);
		actionStr += "&password_old=" + LoginSrvImpl.encodeParam(password_old);
		actionStr += "&password_new=" + LoginSrvImpl.encodeParam(password_new);
		String returnStr = null;
		try {
			// 带密码，以POST送出
			returnStr = HttpUtil.doApacheHttpPost(actionStr);
			if (returnStr != null) {
				return returnStr;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends the username as given and returns the raw reply, or an empty string on failure.
	 */
	@Override
	public String lockGisoperator(String username) {
		String actionStr = Consts.srvIP
				+ Consts.lockGisoperator_ReSrcAct;
		actionStr += "username=" + username;
		String lockStr = null;
		try {
			lockStr = HttpUtil.doApacheHttpGo(actionStr);
			if (lockStr != null) {
				return lockStr;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Records a check number for a user and phone number with a message type. Returns the reply's
	 * result field or -1. All four values are appended as given.
	 */
	@Override
	public int insertCheckNum(String username, String checkNum,
			String phoneStr, int type) {
		String actionStr = Consts.srvIP
				+ Consts.insertCheckNum_ReSrcAct;
		actionStr += "username=" + username;
		actionStr += "&userphone=" + phoneStr;
		actionStr += "&checknum=" + checkNum;
		actionStr += "&msgtype=" + type;
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Logs a login event. All four values are appended as given, and the method returns the
	 * reply's result field or -1.
	 */
	@Override
	public int insertLoadlogs(String username, String loadip, String loaddate,
			int loadtype) {
		String actionStr = Consts.srvIP
				+ Consts.insertLoadlogs_ReSrcAct;
		actionStr += "username=" + username;
		actionStr += "&loadip=" + loadip;
		actionStr += "&loaddate=" + loaddate;
		actionStr += "&loadtype=" + loadtype;
		String jsonStr = null;
		JSONObject obj;
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			if (jsonStr != null) {
				obj = new JSONObject(jsonStr);
				return obj.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


}
