/*
 * Stores app settings, spinner lists and offline resource records in the local SQLite database
 * through DBUtil. Each method opens its own DBUtil, runs its query or write, closes the cursor and
 * then calls closeAll, so on a normal return no connection stays open. Text lookups build their
 * WHERE clauses by concatenation and pass each value through sqlQuote first. Results travel
 * through instance fields, which each lookup resets before use. getSpnValueByText and
 * getSpnTextByValue rely on getSpnDatas filling the two array fields before they scan.
 */
package gxlu.mobi.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import gxlu.mobi.comm.Consts;
import gxlu.mobi.dao.SysParamDao;
import gxlu.mobi.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysParamDaoImpl implements SysParamDao{
	
	
	private Context mCtx;
	/**
	 * Scratch results shared by the methods; each call resets the ones it uses before filling
	 * them, so a result left by an earlier lookup is never returned.
	 */
	private String reStr = null;
	private String[] reStrArray = null;
	private String[] textsStrArray ;
	private String[] valuesStrArray;
	
	public SysParamDaoImpl(Context ctx) {
		mCtx = ctx;
	}
	// 转义单引号，避免拼接的SQL条件出错
	private static String sqlQuote(String s){
		// Doubles each single quote, so it's becomes it''s and stays inside one SQL string
		// literal. Null passes through as null, which string concatenation then writes as the text
		// null.
		return s == null ? null : s.replace("'", "''");
	}
	@Override
	public void clearSqlite()throws Exception{
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();		
		// sqlite_sequence lists only the tables with AUTOINCREMENT keys that have had a row
		// inserted. Each such table is emptied but keeps its definition, and its sequence counter
		// is not reset, so new ids continue from the last value.
		Cursor cs = dBUtil.findList("sqlite_sequence", new String[]{"name"}, 
				null, null, null, null, null);
		while(cs.moveToNext()){
	     	String tablename = cs.getString(0);
	     	dBUtil.delete(tablename, null, null);
	    }
	    cs.close();
		dBUtil.closeAll();
	}
	@Override
	public String showSqlite()throws Exception{
		// Builds a text dump with a [table] line for each table listed in sqlite_sequence. For
		// each row it adds an [index] line, then every column value prefixed by '|'; for example,
		// the first SYSSRVINFO row gives [0] followed by |1|SRVIP|its value.
		String resultStr = "";
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		Cursor cs = dBUtil.findList("sqlite_sequence", new String[]{"name"}, 
				null, null, null, null, null);
		while(cs.moveToNext()){
	     	String tablename = cs.getString(0);
	     	resultStr += "["+tablename+"]\n";
	     	Cursor cs1 = dBUtil.findList(tablename, new String[]{"*"}, 
					null, null, null, null, null);
	     	int i = 0;
	     	
	     	
	     	while(cs1.moveToNext()){
	     		resultStr += "["+i+"]\n";
	     		int cc = cs1.getColumnCount();
	     		for(int j=0;j<cc;j++){
	     			resultStr += "|"+cs1.getString(j);
	     		}
	     		resultStr += "\n";
	     		i++;
	     	}
	     	cs1.close();	     	
	     	resultStr += "\n";
	    }
	    cs.close();
		dBUtil.closeAll();
		return resultStr;
	}
	@Override
	public void create_SYSSRVINFO() throws Exception {
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		// Creates the table only when it is absent, so repeated calls keep the existing rows.
		if(!dBUtil.isTableExist("SYSSRVINFO")) {
			String sql = "CREATE TABLE SYSSRVINFO "
			+"(id integer primary key autoincrement, INFOKEY text, INFOVALUE text)";
			//创建表
			dBUtil.execSQL(sql);
		}
		dBUtil.closeAll();
		
	}
	@Override
	public String getSysInfoByKey(String INFOKEY)throws Exception{
		
		reStr = null;
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		Cursor cs = dBUtil.findList("SYSSRVINFO", new String[]{"INFOVALUE"}, 
				"INFOKEY = '"+sqlQuote(INFOKEY)+"'", null, null, null, null);
		// setSysInfoByKey inserts only when the key is absent, so normally at most one row
		// matches; only the first row is read, and when none matches null is returned.
		if(cs.getCount()>0){
			cs.moveToFirst();
			reStr = cs.getString(0);
		}
		
		cs.close();
		dBUtil.closeAll();
		return reStr;
	}
	@Override
	public void setSysInfoByKey(String INFOKEY,String INFOVALUE) throws Exception{
		
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		ContentValues cv = new ContentValues();
		cv.put("INFOKEY", INFOKEY);
		cv.put("INFOVALUE", INFOVALUE);
		
		// The existence check selects the constant 1, so only the row count matters. An existing
		// key is updated in place, otherwise a row is inserted, which keeps one row per key.
		Cursor cs = dBUtil.findList("SYSSRVINFO", new String[]{"1"}, 
				"INFOKEY = '"+sqlQuote(INFOKEY)+"'", null, null, null, null);
		//更新
		if(cs.getCount()>0){
			dBUtil.update("SYSSRVINFO", cv, "INFOKEY='"+sqlQuote(INFOKEY)+"'", null);
		}else{
			dBUtil.insert("SYSSRVINFO", cv);
		}
		
		cs.close();
		dBUtil.closeAll();
		
		
	}
	@Override
	public void create_SPINNERITEMS() throws Exception {
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		if(!dBUtil.isTableExist("SPINNERITEMS")) {
			String sql = "CREATE TABLE SPINNERITEMS "
			+"(id integer primary key autoincrement, INFOKEY text, INFOTEXT text, INFOVALUE text)";
			//创建表
			dBUtil.execSQL(sql);
		}
		dBUtil.closeAll();
		
	}
	@Override
	public String[] getSpnTextsByKey(String INFOKEY)throws Exception{
		reStrArray=null;
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		Cursor cs = dBUtil.findList("SPINNERITEMS", new String[]{"INFOTEXT"}, 
				"INFOKEY = '"+sqlQuote(INFOKEY)+"'", null, null, null, null);
		if(cs.getCount()>0){
			cs.moveToFirst();
			String texts = cs.getString(0) ;
			// split drops trailing empty entries, so a stored A;B; yields two items. When no row
			// exists for the key, the method returns null.
			reStrArray = texts.split(Consts.dSep);
			
		}
		
		cs.close();
		dBUtil.closeAll();
		return reStrArray;
	}
	@Override
	public String[] getSpnValuesByKey(String INFOKEY)throws Exception{
		reStrArray=null;
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		Cursor cs = dBUtil.findList("SPINNERITEMS", new String[]{"INFOVALUE"}, 
				"INFOKEY = '"+sqlQuote(INFOKEY)+"'", null, null, null, null);
		if(cs.getCount()>0){
			cs.moveToFirst();
			String values = cs.getString(0);
			// Same split as getSpnTextsByKey, but on the INFOVALUE column; index i here pairs with
			// text i there.
			reStrArray = values.split(Consts.dSep);
		}
		
		cs.close();
		dBUtil.closeAll();
		return reStrArray;
	}
	/**
	 * Loads the key's texts and values into the two array fields and resets reStr to null for the
	 * caller's scan. When there is no row, both strings stay empty and split yields one empty
	 * element, so a scan matches only an empty search string.
	 */
	private void getSpnDatas(String INFOKEY){
		textsStrArray = null;
		valuesStrArray = null;
		reStr = null;
		String textsStr = "";
		String valuesStr = "";
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		Cursor cs = dBUtil.findList("SPINNERITEMS", new String[]{"INFOTEXT","INFOVALUE"}, 
				"INFOKEY = '"+sqlQuote(INFOKEY)+"'", null, null, null, null);
		if(cs.getCount()>0){
			cs.moveToFirst();
			textsStr = cs.getString(0) ;
			valuesStr = cs.getString(1) ;
		}
		
		cs.close();
		dBUtil.closeAll();
		textsStrArray = textsStr.split(Consts.dSep);
		valuesStrArray = valuesStr.split(Consts.dSep);
	}
	
	@Override
	public String getSpnValueByText(String INFOKEY,String INFOTEXT)throws Exception {
		getSpnDatas(INFOKEY);
		
		for(int i=0;i<textsStrArray.length;i++ ){
			// The match ignores case and the first hit wins, returning the value at the same
			// index, so values need at least as many entries as texts. INFOTEXT must be non-null.
			// Example: texts A;B with values 1;2 and text b gives 2.
			if(INFOTEXT.equalsIgnoreCase(textsStrArray[i])){
				reStr = valuesStrArray[i];
				break;
			}
		}
		return reStr;
	}
	
	@Override
	public String getSpnTextByValue(String INFOKEY,String INFOVALUE)throws Exception{
		getSpnDatas(INFOKEY);
		
		for(int i=0;i<valuesStrArray.length;i++ ){
			// Reverse lookup under the same rules: the first case-insensitive match on the value
			// returns the text at that index, or null when nothing matches.
			if(INFOVALUE.equalsIgnoreCase(valuesStrArray[i])){
				reStr = textsStrArray[i];
				break;
			}
		}
		return reStr;
	}
	
	@Override
	public void setSpnInfoByKey(String INFOKEY,String[] INFOTEXTs,String[] INFOVALUEs) throws Exception{
		String textsStr = "";
		String valuesStr = "";
		// Prefixes each item with the separator, then drops the first character, so texts {A,B}
		// build ;A;B and become A;B. At least one item is needed, because substring(1) on an empty
		// string throws. INFOVALUEs must be at least as long as INFOTEXTs.
		for(int i=0;i<INFOTEXTs.length;i++){
			textsStr+=Consts.dSep+INFOTEXTs[i];
			valuesStr+=Consts.dSep+INFOVALUEs[i];
		}
		textsStr = textsStr.substring(1,textsStr.length());
		valuesStr = valuesStr.substring(1,valuesStr.length());
		
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		ContentValues cv = new ContentValues();
		cv.put("INFOKEY", INFOKEY);
		cv.put("INFOTEXT", textsStr);
		cv.put("INFOVALUE", valuesStr);
		
		Cursor cs = dBUtil.findList("SPINNERITEMS", new String[]{"1"}, 
				"INFOKEY = '"+sqlQuote(INFOKEY)+"'", null, null, null, null);
		// Same update-or-insert pattern as setSysInfoByKey; the whole joined list for the key is
		// replaced.
		if(cs.getCount()>0){
			dBUtil.update("SPINNERITEMS", cv, "INFOKEY='"+sqlQuote(INFOKEY)+"'", null);
		}else{
			dBUtil.insert("SPINNERITEMS", cv);
		}
		
		
		cs.close();
		dBUtil.closeAll();
		
	}
	@Override
	public void create_OFFLINEDATA() throws Exception {
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		if(!dBUtil.isTableExist("OFFLINEDATA")) {
			// Every column except id is text, so coordinates and timestamps are stored and read
			// back as strings.
			String sql = "CREATE TABLE OFFLINEDATA "
			+"(id integer primary key autoincrement, RESADDDATAKEY text, GEOX text, GEOY text,"
			+"SELECTTYPE text,RESADDGEOMTYPE text,NAME text,DOMAINCODE text,"
			+"SELECTREGION text,USERLOGINNAME text,PROPERTYTYPESTR text,"
			+"LONGORLOCALSTRING text,ADDRESS text,COVERAREASTR text,INSTALLMODE text,"
			+"TIMESTAMP text,PRINCIPAL text,MAINTENANCEMAN text)";
			//创建资源表
			dBUtil.execSQL(sql);
		}
		dBUtil.closeAll();
		
	}
	
	@Override
	public int setOfflineInfoByKey(String RESADDDATAKEY, String GEOX,
			String GEOY,String SELECTTYPE, String RESADDGEOMTYPE,String NAME,String DOMAINCODE,
			String SELECTREGION, String USERLOGINNAME,String PROPERTYTYPESTR,
			String LONGORLOCALSTRING,String ADDRESS, String COVERAREASTR,
			String INSTALLMODE, String TIMESTAMP, String PRINCIPAL,
			String MAINTENANCEMAN) throws Exception {
		int r = 0;
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		ContentValues cv = new ContentValues();
		cv.put("RESADDDATAKEY", RESADDDATAKEY);
		cv.put("GEOX", GEOX);
		cv.put("GEOY", GEOY);
		cv.put("SELECTTYPE", SELECTTYPE);
		cv.put("RESADDGEOMTYPE", RESADDGEOMTYPE);
		cv.put("NAME", NAME);
		cv.put("DOMAINCODE", DOMAINCODE);
		cv.put("SELECTREGION", SELECTREGION);
		cv.put("USERLOGINNAME", USERLOGINNAME);
		cv.put("PROPERTYTYPESTR", PROPERTYTYPESTR);
		cv.put("LONGORLOCALSTRING", LONGORLOCALSTRING);
		cv.put("ADDRESS", ADDRESS);
		cv.put("COVERAREASTR", COVERAREASTR);
		cv.put("INSTALLMODE", INSTALLMODE);
		cv.put("TIMESTAMP", TIMESTAMP);
		cv.put("PRINCIPAL", PRINCIPAL);
		cv.put("MAINTENANCEMAN", MAINTENANCEMAN);
		
		Cursor cs = dBUtil.findList("OFFLINEDATA", new String[]{"1"}, 
				"NAME = '"+sqlQuote(NAME)+"' AND RESADDDATAKEY = '"+sqlQuote(RESADDDATAKEY)+"'", null, null, null, null);
		// A record counts as a duplicate when both NAME and RESADDDATAKEY match an existing row. A
		// duplicate is not written and the method returns -2; otherwise the row is inserted and
		// the method returns 0.
		if(cs.getCount()>0){
			//获取相同资源
			r=-2;
		}else{
			dBUtil.insert("OFFLINEDATA", cv);
		}
		
		cs.close();
		dBUtil.closeAll();
		return r;
	}
	@Override
	public List<Map<String, Object>> getOfflineDataById() throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		// Reads every row of the table; no id filter is applied.
		Cursor cs = dBUtil.findList("OFFLINEDATA", new String[]{			
				"ID","NAME","RESADDDATAKEY","INSTALLMODE","COVERAREASTR",
				"ADDRESS","LONGORLOCALSTRING","PROPERTYTYPESTR","USERLOGINNAME",
				"SELECTREGION","RESADDGEOMTYPE","SELECTTYPE",
				"GEOY","GEOX","DOMAINCODE","TIMESTAMP",
				"PRINCIPAL","MAINTENANCEMAN"}, 
				null, null, null, null, null);
		
		if(cs.getCount()>0){
			 cs.moveToFirst();
			 do {				 
				 Map<String, Object> map = new HashMap<String, Object>();
				 for( int i = 0; i < cs.getColumnCount(); i++ ){
	                   map.put( cs.getColumnName(i), cs.getString(i) ); 
				 }
                  // Each row map holds its columns as strings plus ISCHECKED set to false. An
                  // empty table returns null rather than an empty list.
                  map.put("ISCHECKED", false);
                   list.add( map );
				Log.d("url", "map = " +map);				
			} while ( cs.moveToNext() );
				 
				 cs.close();
				 dBUtil.closeAll();
			return list;
		}else{
		

				 cs.close();
				 dBUtil.closeAll();
		 
		return null;}
	}
	@Override
	public Boolean deleteOfflineDataById(int id) throws Exception {
		DBUtil dBUtil = new DBUtil(mCtx);
		dBUtil.open();
		
		// Deletes by the integer primary key, so at most one row matches; the method returns
		// whatever DBUtil.delete reports.
		boolean r = dBUtil.delete("OFFLINEDATA", "id="+id,null);
		dBUtil.closeAll();	
		return r;	
	}

	
}
