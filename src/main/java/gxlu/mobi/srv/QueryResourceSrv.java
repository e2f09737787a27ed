package gxlu.mobi.srv;

import java.util.List;
import java.util.Map;

public interface QueryResourceSrv {

	/**
	 * 资源 搜索
	 * 
	 * @param x
	 * @param name
	 * @param regionCode
	 * @param propertyType
	 * @param level
	 * @return
	 */
	public String getResourceList(long x, String name, int regionCode,
			int propertyType, int level);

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
	 * @param groupId
	 * @param keyword
	 * @param resourceType
	 * @return
	 */
	public String getSiteResourceList(long groupId, String keyword,
			String resourceType);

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
	 * @param gisId
	 * @param loginUser
	 * @param reason
	 * @return
	 */
	public int resourceDelete(long gisId, String loginUser, String reason);

	/**
	 * 资源详细信息
	 * 
	 * @param gisId
	 * @param loginUser
	 * @param resourceType
	 * @return
	 */
	public Map<String, Object> resourceDetail(long gisId, String loginUser,
			String resourceType);

	/**
	 * 
	 * @param resourceType
	 * @return
	 */
	public String getHost(String resourceType);

	/**
	 * 故障提交
	 * 
	 * @param id
	 * @param userName
	 * @param source
	 * @param supportMan
	 * @param detail
	 * @return
	 */
	public String submitFaultLog(long id, String userName, String source,String supportMan, String detail);

	/**
	 * 资源勘查
	 * 
	 * @param longtitude
	 * @param latitude
	 * @param radius
	 * @param group
	 * @param groupId
	 * @param region
	 * @param regionCandidates
	 * @return
	 */
	public String resourceSurvey(double longtitude, double latitude, int radius,
			boolean group, long groupId, String region, boolean regionCandidates);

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
	 * @param gisId
	 * @param loginUser
	 * @param resourceName
	 * @param delTabIds
	 * @param resourceObject
	 * @return
	 */
	public int forceDel(long gisId, String loginUser, String resourceName,String delTabIds, String resourceObject);
	
	/**
	 * 资源新增
	 *  
	 * @param userLoginName
	 * @param f1
	 * @param f2
	 * @param f3
	 * @param f4
	 * @param f5
	 * @param f6
	 * @param f7
	 * @param f8
	 * @param f9
	 * @param f10
	 * @param f11
	 * @param f12
	 * @param f13
	 * @param f14
	 * @param f15
	 * @param f16
	 * @param f17
	 * @param f18
	 * @param f19
	 * @return
	 */
	public int resourceAdd(String userLoginName,double f1,double f2,String f3,int f4,String f5,String f6,String f7,String f8,String f9,
			String f10,String f11,String f12,String f13,String f14,String f15,String f16,String f17,String f18,String f19);
	
	/**
	 * 资源位置更新
	 *  
	 * @param gisId
	 * @param userLoginName
	 * @param x
	 * @param y
	 * @return
	 */
	public int resourcePositionUpdate(long gisId,String userLoginName,double x,double y);
	
	/**
	 * 资源更新
	 *  
	 * @param trueName
	 * @param gisId
	 * @param userLoginName
	 * @param newType
	 * @return
	 */
	public int resourceUpdate(String trueName,long gisId,String userLoginName,int newType);
	
	/**
	 * 资源变更并锁定函数
	 * @param userName
	 * @param gisId
	 * @param type
	 * @return
	 */
	public int resourceLockOrUnlock(String userName,long gisId,int type);
	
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
     * @param spnId
     * @return
     */
	public List<Map<String, Object>> cableStatistics(String spnId);
	
	/**
	 * 录入手机验证码
	 * @param checkNum
	 * @param userName
	 * @param phone
	 * @param type
	 * @return
	 */
	public int insertCheckNum(String checkNum,String userName,String phone,int type);
	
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
	 * @param address
	 * @param creator
	 * @return
	 */
	public int checkName(String address,String creator);
}
