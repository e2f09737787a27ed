/*
 * Loads server addresses and timing settings into the shared static fields of Consts, stores
 * changed addresses, fills spinner dictionaries from string resources or a remote JSON service,
 * and saves offline records, all through SysParamDao. The instance fields result, dataKey,
 * textsAry and valuesAry carry state between getDictInfo or updateDictInfo, getRemoteSpnItem and
 * processDictJosn, so dataKey must be set before getRemoteSpnItem runs. updateDictConst runs the
 * refresh on a worker thread and hands the outcome back through processOKhandler with code 2. Most
 * methods catch exceptions, print them, and return null, false or -1.
 */
package gxlu.mobi.srv.impl;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.dao.SysParamDao;
import gxlu.mobi.dao.impl.SysParamDaoImpl;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SysParamSrvImpl implements SysParamSrv{
	private SysParamDao sysParamDao;
	private Context mCtx;
	/**
	 * Shared by getSysInfo, updateSysInfo, getDictInfo and updateDictInfo, each of which resets it
	 * to false first; processOKhandler reads it after the worker thread has written it.
	 */
	private Boolean result = false;
	private ProgressDialog pd;
	private Message msg;
	private Bundle bd;
	private String jsonStr;
	private JSONObject jsonObj;
	private JSONArray jsonArray;
	/**
	 * textsAry and valuesAry are parallel: entry i of one belongs to entry i of the other when
	 * both are passed to setSpnInfoByKey.
	 */
	private String[] textsAry;
	private String[] valuesAry;
	/**
	 * Holds the current spinner key as object name, Consts.vSep, then attribute name;
	 * getRemoteSpnItem and processDictJosn read it instead of taking a parameter.
	 */
	private String dataKey;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this service; it dismisses pd, so pd must be shown before any message is sent.
	 */
	private Handler processOKhandler=  new Handler(){
        public void handleMessage(Message msg) {    
        	pd.dismiss();
            int code=msg.getData().getInt("code");
            switch (code)
            {
            // Code 1 reports only a failure, and a success stays silent; code 2 reports either
            // outcome.
            case 1:
            	if (!result)
                	Toast.makeText(mCtx, R.string.msgInitEr, Toast.LENGTH_LONG).show();
                break;
            case 2:
            	if (result)
            		Toast.makeText(mCtx, R.string.msgOperOk, Toast.LENGTH_LONG).show();
            	else
            		Toast.makeText(mCtx, R.string.msgOperEr, Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
	
	public SysParamSrvImpl(Context ctx){
		this.mCtx = ctx;
		sysParamDao = new SysParamDaoImpl(ctx);
	}

	public void clearSqlite(){
		try {
			sysParamDao.clearSqlite();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String showSqlite(){
		String str = "";
		try {
			str = sysParamDao.showSqlite();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public boolean initSysParam(){
		return this.getSysInfo();
	}
	
	/**
	 * The server addresses come from SYSSRVINFO, or from string resources where nothing is stored;
	 * the message address and timings come from string resources. If a number fails to parse,
	 * result stays false, but the addresses assigned before that point are kept. Map scales are
	 * reloaded whether or not this step succeeds.
	 */
	private Boolean getSysInfo() {
		result = false;
        try {
        	// The table is created before the reads, so lookups on a first run find an empty
        	// table; a null lookup falls back to the string-resource default.
        	sysParamDao.create_SYSSRVINFO();
			String srvIP = sysParamDao.getSysInfoByKey(Consts.KEY_SRVIP);
        	String srvMapIP = sysParamDao.getSysInfoByKey(Consts.KEY_MAPSRVIP);
        	String srvBizMapIP = sysParamDao.getSysInfoByKey(Consts.KEY_BIZMAPSRVIP);
        	if (srvIP == null) srvIP = mCtx.getString(R.string.defaultSrvIP);
        	if (srvMapIP == null) srvMapIP = mCtx.getString(R.string.defaultMapSrvIP);
        	if (srvBizMapIP == null) srvBizMapIP = mCtx.getString(R.string.defaultBizMapSrvIP);
        	String srvMsgSendIP = mCtx.getString(R.string.messageSrvIP);
        	// Both numbers are parsed before any Consts field is written, so a parse failure
        	// leaves every Consts value as it was and result false.
        	long messageWaitT = Long.parseLong(mCtx.getString(R.string.messageWaitT));
        	double messageValidT = Double.parseDouble(mCtx.getString(R.string.messageValidT));
            Consts.srvIP = srvIP;
            Consts.srvMapIP = srvMapIP;
            Consts.srvBizMapIP = srvBizMapIP;
            Consts.srvMsgSendIP = srvMsgSendIP;
            Consts.messageWaitT = messageWaitT;
            Consts.messageValidT = messageValidT;
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call is outside the try, so an exception thrown here reaches the caller; it runs
        // whether or not the settings loaded.
        this.getMapScales();
        return result;
    }
	
	private void getMapScales() {
		// Clearing first stops a shorter array from leaving old keys behind; keys are the indexes
		// as strings, so {"500","1000"} gives "0"→500.0 and "1"→1000.0, and a non-numeric entry
		// throws NumberFormatException.
		Consts.mScales.clear();
		String[] strAryScales = mCtx.getResources().getStringArray(R.array.mapScales);
		for (int i = 0; i < strAryScales.length; i++){
			Consts.mScales.put(i + "", Double.valueOf(strAryScales[i]));
		}
	}
	
	public void updateSysParam(String srvIP, String mapSrvIP, String bizMapSrvIP){
		if (updateSysInfo(srvIP, mapSrvIP, bizMapSrvIP))
    		Toast.makeText(mCtx, R.string.msgOperOk, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(mCtx, R.string.msgOperEr, Toast.LENGTH_LONG).show();
	}
	
	private Boolean updateSysInfo(String srvIP, String mapSrvIP, String bizMapSrvIP) {
		result = false;
        try {
        	// The keys are written one by one, so if a later write throws, the earlier ones stay
        	// stored while the Consts fields keep their old values.
        	sysParamDao.setSysInfoByKey(Consts.KEY_SRVIP, srvIP);
        	sysParamDao.setSysInfoByKey(Consts.KEY_MAPSRVIP, mapSrvIP);
        	sysParamDao.setSysInfoByKey(Consts.KEY_BIZMAPSRVIP, bizMapSrvIP);
            Consts.srvIP = srvIP;
            Consts.srvMapIP = mapSrvIP;
            Consts.srvBizMapIP = bizMapSrvIP;
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.getMapScales();
        return result;
    }
	
	public boolean initDictConst(){
		return this.getDictInfo();
	}
	
	private Boolean getDictInfo() {
		result = false;
		dataKey = null;
		String[] domainTexts = mCtx.getResources().getStringArray(R.array.domainText);
		String[] domainValues = mCtx.getResources().getStringArray(R.array.domainValue);
		String[] resrcTypeTexts = mCtx.getResources().getStringArray(R.array.resrcTypeText);
		String[] resrcTypeValues = mCtx.getResources().getStringArray(R.array.resrcTypeValue);
		String[] resrcStatusTexts = mCtx.getResources().getStringArray(R.array.resrcStatusText);
		String[] resrcStatusValues = mCtx.getResources().getStringArray(R.array.resrcStatusValue);
		try {
			sysParamDao.create_SPINNERITEMS();
			String[] items = sysParamDao.getSpnTextsByKey(Consts.key_spnDomain);
			// Only the domain key is checked; when it is missing or Consts.needUpdateDic is set,
			// all three top-level spinners are reseeded from resources.
			if (items == null || Consts.needUpdateDic){
				sysParamDao.setSpnInfoByKey(Consts.key_spnDomain, domainTexts, domainValues);
				sysParamDao.setSpnInfoByKey(Consts.key_spnQSrcType, resrcTypeTexts, resrcTypeValues);
				sysParamDao.setSpnInfoByKey(Consts.key_spnQSrcStatus, resrcStatusTexts, resrcStatusValues);
			}
			// Each resource-type value is itself a dictionary key; a network failure thrown by
			// getRemoteSpnItem skips the remaining keys and leaves result false.
			for (int i = 0; i < resrcTypeValues.length; i++){
				dataKey = resrcTypeValues[i];
				String[] reStrArray = sysParamDao.getSpnTextsByKey(dataKey);
				if (reStrArray == null || Consts.needUpdateDic){
					this.getRemoteSpnItem();
				}
			}
	        result = true;
        } catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
	
	private void getRemoteSpnItem() throws Exception {
		// split treats Consts.vSep as a regular expression, and index 1 requires the separator to
		// be present in dataKey.
		if (dataKey.split(Consts.vSep)[1].equalsIgnoreCase("CABLELEVEL")) {
			textsAry = null;
			valuesAry = null;
			textsAry = mCtx.getResources().getStringArray(R.array.cableLevelText);
			valuesAry = mCtx.getResources().getStringArray(R.array.cableLevelValue);
			// cable sections leave out the last cable level
			if (dataKey.split(Consts.vSep)[0].equalsIgnoreCase("GISCABLESECTION")){
				List<String> textsList = new ArrayList<String>();
				Collections.addAll(textsList, textsAry);
				textsList.remove(textsAry.length - 1);
				textsAry = textsList.toArray(new String[textsAry.length - 1]);
				List<String> valuesList = new ArrayList<String>();
				Collections.addAll(valuesList, valuesAry);
				valuesList.remove(valuesAry.length - 1);
				valuesAry = valuesList.toArray(new String[valuesAry.length - 1]);
			}
			sysParamDao.setSpnInfoByKey(dataKey, textsAry, valuesAry);
        }else{
        	jsonStr = null;
        	// The object and attribute names are appended to the query string as they are, without
        	// URL encoding.
        	String actionStr = Consts.srvIP + Consts.getSubSpnItemsDictAct +
        		"objName=" + dataKey.split(Consts.vSep)[0] + "&attrName=" + dataKey.split(Consts.vSep)[1];
    		jsonStr = HttpUtil.doApacheHttpGo(actionStr);
    		// A null response counts as a network failure; an empty string passes on to
    		// processDictJosn.
    		if (jsonStr == null){
    			// updateDictInfo and the login run this on a worker thread, so the Toast is
    			// posted to the main thread.
    			new Handler(Looper.getMainLooper()).post(new Runnable() {
    				public void run() {
    					Toast.makeText(mCtx, R.string.msgNetEr, Toast.LENGTH_LONG).show();
    				}
    			});
    			// The exception carries a network failure up to the caller so that it can end its
    			// loop.
    			throw new NullPointerException();
    		} else{
    			this.processDictJosn(jsonStr);
    		}
        }
	}
	
	private void processDictJosn(String jsonStr) {
       	// An empty response stores nothing and throws nothing, so the caller treats the key as
       	// refreshed.
       	if (!"".equals(jsonStr)){
       		jsonObj = null;
       		jsonArray = null;
       		textsAry = null;
       		valuesAry = null;
    		try {
				jsonObj = new JSONObject(jsonStr);
				// Expects {"dataList":[{"DESCRIPTION":…,"VALUE":…}]}; a missing key throws
				// JSONException, which is caught here, so the stored items for dataKey stay as
				// they were and the caller's loop goes on.
				jsonArray = jsonObj.getJSONArray("dataList");
				textsAry = new String[jsonArray.length()];
	       		valuesAry = new String[jsonArray.length()];
	       		for (int i = 0; i < jsonArray.length(); i++){
	    			jsonObj = new JSONObject();
	    			jsonObj = jsonArray.getJSONObject(i);
	    			textsAry[i] = jsonObj.get("DESCRIPTION").toString();
	        		valuesAry[i] = jsonObj.get("VALUE").toString();
	    		}
	       		sysParamDao.setSpnInfoByKey(dataKey, textsAry, valuesAry);
			} catch (JSONException je) {
				je.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
	
	/**
	 * This getter and the next three return null when the DAO throws, as well as whenever the DAO
	 * itself returns null.
	 */
	public String[] getSpnTexts(String dataKey){
		String[] items = null;
        try {
        	items = sysParamDao.getSpnTextsByKey(dataKey);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return items;
    }
	
	public String[] getSpnValues(String dataKey){
		String[] items = null;
        try {
        	items = sysParamDao.getSpnValuesByKey(dataKey);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return items;
    }
	
	public String getSpnValueByText(String dataKey, String text){
		String valueStr = null;
        try {
        	valueStr = sysParamDao.getSpnValueByText(dataKey, text);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return valueStr;
    }
	
	public String getSpnTextByValue(String dataKey, String value) {
		String textStr = null;
        try {
        	textStr = sysParamDao.getSpnTextByValue(dataKey, value);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return textStr;
    }
	
	public void updateDictConst(){
		// A missing resource-type list means the dictionaries were never loaded, so the refresh is
		// refused and no dialog is shown.
		if (getSpnTexts(Consts.key_spnQSrcType) == null){
			Toast.makeText(mCtx, R.string.msgLoginFirst, Toast.LENGTH_LONG).show();
		}else{
			// The dialog is shown before the thread starts, so pd is set by the time the handler
			// dismisses it.
			pd=ProgressDialog.show(mCtx,"处理中", "请您稍微等候...",true,true); 
        	new Thread(){  
    	        public void run(){ 
    	        	// result is written on the worker thread and read by processOKhandler only
    	        	// after sendMessage.
    	        	result = updateDictInfo();
    	            msg = new Message();
    	            bd = new Bundle();
    	            bd.putInt("code", 2);
    	            msg.setData(bd);
    	            processOKhandler.sendMessage(msg);
    	        }
    	     }.start();
		}
	}
	
	private Boolean updateDictInfo() {
		result = false;
        try {
        	// If no resource types are stored, the NullPointerException on length is caught and
        	// result stays false.
        	String[] resrcTypeValues = getSpnValues(Consts.key_spnQSrcType);
        	for (int i = 0; i < resrcTypeValues.length; i++){
    			dataKey = resrcTypeValues[i];
    			getRemoteSpnItem();
        	} 
        	// result is set only after every key has been refreshed.
        	result = true;
        } catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
	
	public Boolean updateSavePath(String path) {
		Boolean r = false;
		try{
			sysParamDao.setSysInfoByKey(Consts.KEY_SAVEPATH, path);
			r = true;
		}catch (Exception e) {
        	e.printStackTrace();
        }
		return r;
	}
	
	public int updateOffineData(String RESADDDATAKEY, String GEOX, String GEOY, String SELECTTYPE, String RESADDGEOMTYPE,
			String NAME, String DOMAINCODE, String SELECTREGION, String USERLOGINNAME, String PROPERTYTYPESTR,
			String LONGORLOCALSTRING, String ADDRESS, String COVERAREASTR, String INSTALLMODE, String TIMESTAMP, 
			String PRINCIPAL, String MAINTENANCEMAN) {
		int r;
		try{
			sysParamDao.create_OFFLINEDATA();
			r = sysParamDao.setOfflineInfoByKey(RESADDDATAKEY, GEOX, GEOY, SELECTTYPE, RESADDGEOMTYPE,
					NAME, DOMAINCODE, SELECTREGION, USERLOGINNAME, PROPERTYTYPESTR,
					LONGORLOCALSTRING, ADDRESS, COVERAREASTR, INSTALLMODE, TIMESTAMP, 
					PRINCIPAL, MAINTENANCEMAN);
			// Only -2 from the DAO is passed through; any other return becomes 0, and an exception
			// gives -1, so callers see 0, -2 or -1.
			if (r != -2) r = 0;
		}catch (Exception e) {
			e.printStackTrace();
			r = -1;
        }
		return r;
	}
	
	public List<Map<String, Object>> showOfflineData() {
		List<Map<String, Object>> r = null;
		try{
			// The table is created first, so a read on a fresh install queries an empty table.
			sysParamDao.create_OFFLINEDATA();
			r = sysParamDao.getOfflineDataById();
		}catch (Exception e) {
			e.printStackTrace();
        }
		return r;
	}
	
	public Boolean deleteOfflineData(int id) {
		boolean r = false;
		try{
			// No create_OFFLINEDATA call comes first, so if the table does not exist the DAO
			// exception is caught and false is returned.
			r = sysParamDao.deleteOfflineDataById(id);
		}catch (Exception e) {
			e.printStackTrace();
        }
		return r;
	}
}
