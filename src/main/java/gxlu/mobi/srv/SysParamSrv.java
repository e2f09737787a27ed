package gxlu.mobi.srv;

import java.util.List;
import java.util.Map;

/**
 * updateOffineData takes seventeen positional strings, coordinates included, so argument order
 * alone ties each value to its field.
 */
public interface SysParamSrv {
	/**
	 * Lookups are keyed by parameter name. getSpnTextByValue and getSpnValueByText map in opposite
	 * directions.
	 */
	public String[] getSpnValues(String spnName);

	public String[] getSpnTexts(String spnName);

	public String getSpnTextByValue(String spnName, String spnValue);

	public String getSpnValueByText(String spnName, String spnText);

	/**
	 * 初始化字典
	 * 
	 * @return
	 */
	public boolean initDictConst();

	/**
	 * 更新字典
	 * 
	 */
	public void updateDictConst();

	/**
	 * 初始化系统参数
	 * 
	 * @return
	 */
	public boolean initSysParam();

	/**
	 * 更新系统参数
	 * 
	 * @param srvIP
	 * @param mapSrvIP
	 * @param bizMapSrvIP
	 */
	public void updateSysParam(String srvIP, String mapSrvIP, String bizMapSrvIP);

	/**
	 * 更新离线保存路径
	 * 
	 * @param path
	 * @return
	 */
	public Boolean updateSavePath(String path);

	/**
	 * 显示缓存
	 */
	public String showSqlite();

	/**
	 * 清空sqlite
	 */
	public void clearSqlite();

	/**
	 * 记录离线数据
	 * 
	 * @param RESADDDATAKEY
	 * @param GEOX
	 * @param GEOY
	 * @param SELECTTYPE
	 * @param RESADDGEOMTYPE
	 * @param NAME
	 * @param DOMAINCODE
	 * @param SELECTREGION
	 * @param USERLOGINNAME
	 * @param PROPERTYTYPESTR
	 * @param LONGORLOCALSTRING
	 * @param ADDRESS
	 * @param COVERAREASTR
	 * @param INSTALLMODE
	 * @param TIMESTAMP
	 * @param PRINCIPAL
	 * @param MAINTENANCEMAN
	 * @return
	 */
	public int updateOffineData(String RESADDDATAKEY, String GEOX,
			String GEOY, String SELECTTYPE, String RESADDGEOMTYPE,
			String NAME, String DOMAINCODE, String SELECTREGION,
			String USERLOGINNAME, String PROPERTYTYPESTR, String LONGORLOCALSTRING,
			String ADDRESS, String COVERAREASTR, String INSTALLMODE,
			String TIMESTAMP, String PRINCIPAL, String MAINTENANCEMAN);

	/**
	 * The Boolean wrapper admits null, as with updateSavePath, so check it before unboxing.
	 */
	public Boolean deleteOfflineData(int id);

	/**
	 * 显示离线数据
	 * 
	 * @return
	 */
	public List<Map<String, Object>> showOfflineData();
}
