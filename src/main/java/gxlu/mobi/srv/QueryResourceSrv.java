package gxlu.mobi.srv;

import java.util.List;
import java.util.Map;

/**
 * An entity is identified by its entityId together with its table name, so delete, detail, move,
 * update and lock all take both. Coordinates are geox and geoy doubles. resourceAdd takes twenty
 * positional arguments, most of them strings, so a swapped pair still compiles and callers must
 * follow this exact order. Mutators return an int, searches return reply text, and details return
 * a map.
 */
public interface QueryResourceSrv {

	/**
	 * 资源 搜索
	 * 
	 * @param entityId
	 * @param tablename
	 * @param functionIndex
	 * @param startRowId
	 * @param endRowId
	 * @return
	 */
	public String getResourceList(long entityId, String tablename, int functionIndex,
			int startRowId, int endRowId);

	/**
	 * 获得站点列表
	 * 
	 * @param condition
	 * @return
	 */
	public String[] getSitesList(Map<String, Object> condition);

	/**
	 * 查询站点资源
	 * 
	 * @param entityId
	 * @param tablename
	 * @param type
	 * @return
	 */
	public String getSiteResourceList(long entityId, String tablename,
			String type);

	/**
	 * 获取站点详细信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getSiteByGroupId(String id);

	/**
	 * 删除资源
	 * 
	 * @param entityId
	 * @param tablename
	 * @param username
	 * @return
	 */
	public int resourceDelete(long entityId, String tablename, String username);

	/**
	 * 资源详细信息
	 * 
	 * @param entityId
	 * @param entityName
	 * @param tablename
	 * @return
	 */
	public Map<String, Object> resourceDetail(long entityId, String entityName,
			String tablename);

	/**
	 * 
	 * @param name
	 * @return
	 */
	public String getHost(String name);

	/**
	 * 故障提交
	 * 
	 * @param entityId
	 * @param entityTable
	 * @param entityName
	 * @param detail
	 * @param creator
	 * @return
	 */
	public String submitFaultLog(long entityId, String entityTable, String entityName,String detail, String creator);

	/**
	 * 资源勘查
	 * 
	 * @param geox
	 * @param geoy
	 * @param radius
	 * @param isSameTable
	 * @param entityId
	 * @param dataKey
	 * @param showAll
	 * @return
	 */
	public String resourceSurvey(double geox, double geoy, int radius,
			boolean isSameTable, long entityId, String dataKey, boolean showAll);

	/**
	 * 锁定资源位置
	 * 
	 * @param loginUser
	 * @return
	 */
	public String lockGisoperator(String loginUser);

	/**
	 * 强制删除资源
	 * 
	 * @param entityId
	 * @param entityTable
	 * @param entityName
	 * @param detail
	 * @param creator
	 * @return
	 */
	public int forceDel(long entityId, String entityTable, String entityName,String detail, String creator);
	
	/**
	 * 资源新增
	 *  
	 * @param dataKey
	 * @param geox
	 * @param geoy
	 * @param type
	 * @param geomtype
	 * @param name
	 * @param domain
	 * @param region
	 * @param userName
	 * @param property
	 * @param longOrLocal
	 * @param address
	 * @param coverAreaStr
	 * @param networkStr
	 * @param pbossBBCTypeStr
	 * @param pbossRegionStr
	 * @param PCGMStr
	 * @param installModeStr
	 * @param principalStr
	 * @param maintenanceManStr
	 * @return
	 */
	public int resourceAdd(String dataKey,double geox,double geoy,String type,int geomtype,String name,String domain,String region,String userName,String property,
			String longOrLocal,String address,String coverAreaStr,String networkStr,String pbossBBCTypeStr,String pbossRegionStr,String PCGMStr,String installModeStr,String principalStr,String maintenanceManStr);
	
	/**
	 * 资源位置更新
	 *  
	 * @param entityId
	 * @param tablename
	 * @param geox
	 * @param geoy
	 * @return
	 */
	public int resourcePositionUpdate(long entityId,String tablename,double geox,double geoy);
	
	/**
	 * 资源更新
	 *  
	 * @param updateCondition
	 * @param entityId
	 * @param tablename
	 * @param flag
	 * @return
	 */
	public int resourceUpdate(String updateCondition,long entityId,String tablename,int flag);
	
	/**
	 * 资源变更并锁定函数
	 * @param tablename
	 * @param id
	 * @param isLocked
	 * @return
	 */
	public int resourceLockOrUnlock(String tablename,long id,int isLocked);
	
	/**
	 * 修改密码
	 * @param username
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public String updatePwd(String username,String oldPwd,String newPwd);

    /**
     * 网络地图光缆统计数据
     * @param domaincode
     * @return
     */
	public List<Map<String, Object>> cableStatistics(String domaincode);
	
	/**
	 * 录入手机验证码
	 * @param username
	 * @param checkNum
	 * @param phoneStr
	 * @param type
	 * @return
	 */
	public int insertCheckNum(String username,String checkNum,String phoneStr,int type);
	
	/**
	 * 登录验证码验证
	 * @param username
	 * @param loadip
	 * @param loadtime
	 * @param loadtype
	 * @return
	 */
	public int insertLoadlogs(String username,String loadip,String loadtime,int loadtype);
	
	/**
	 * 校验地址是否存在
	 * @param tablename
	 * @param name
	 * @return
	 */
	public int checkName(String tablename,String name);
}
