/*
 * Declares the local-storage operations for three SQLite tables: key/value system settings,
 * spinner item lists stored per key as joined text and value strings, and offline resource
 * records. Each create_ method makes its table if it is absent, and must run before that table's
 * readers and writers. Every method may throw, so callers must handle failures.
 */
package gxlu.mobi.dao;

import java.util.List;
import java.util.Map;

public interface SysParamDao {
	
	void clearSqlite()throws Exception;

	String showSqlite()throws Exception;

	void create_SYSSRVINFO() throws Exception;

	String getSysInfoByKey(String INFOKEY)throws Exception;

	void setSysInfoByKey(String INFOKEY, String INFOVALUES) throws Exception;

	void create_SPINNERITEMS() throws Exception;

	String[] getSpnTextsByKey(String INFOKEY) throws Exception;

	String[] getSpnValuesByKey(String INFOKEY) throws Exception;

	String getSpnValueByText(String INFOKEY,String INFOTEXT)throws Exception;

	String getSpnTextByValue(String INFOKEY,String INFOVALUE)throws Exception;

	void setSpnInfoByKey(String INFOKEY, String[] INFOTEXTs,
			String[] INFOVALUEs) throws Exception;

	void create_OFFLINEDATA() throws Exception;

	int setOfflineInfoByKey(String RESADDDATAKEY, String GEOX,
			String GEOY,String SELECTTYPE, String RESADDGEOMTYPE,String NAME,String DOMAINCODE,
			String SELECTREGION, String USERLOGINNAME,String PROPERTYTYPESTR,
			String LONGORLOCALSTRING,String ADDRESS, String COVERAREASTR,
			String INSTALLMODE, String TIMESTAMP, String PRINCIPAL,
			String MAINTENANCEMAN) throws Exception;

	List<Map<String, Object>> getOfflineDataById() throws Exception;

	Boolean deleteOfflineDataById(int id) throws Exception;

}
