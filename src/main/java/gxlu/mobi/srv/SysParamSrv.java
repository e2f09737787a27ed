package gxlu.mobi.srv;

import java.util.List;
import java.util.Map;

public interface SysParamSrv {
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
	 * @param key
	 * @param userId
	 * @param value
	 */
	public void updateSysParam(String key, String userId, String value);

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
	 * @param municipalArea
	 * @param region
	 * @param resourceType
	 * @param resourceName
	 * @param device
	 * @param manufactory
	 * @param resourceLevel
	 * @param attr1Type
	 * @param architectureTpye
	 * @param otherType
	 * @param longtitude
	 * @param latitude
	 * @param usedFlow
	 * @param detailAddress
	 * @param groupid
	 * @param gisid
	 * @param userName
	 * @return
	 */
	public int updateOffineData(String municipalArea, String region,
			String resourceType, String resourceName, String device,
			String manufactory, String resourceLevel, String attr1Type,
			String architectureTpye, String otherType, String longtitude,
			String latitude, String usedFlow, String detailAddress,
			String groupid, String gisid, String userName);

	public Boolean deleteOfflineData(int id);

	/**
	 * 显示离线数据
	 * 
	 * @return
	 */
	public List<Map<String, Object>> showOfflineData();
}
