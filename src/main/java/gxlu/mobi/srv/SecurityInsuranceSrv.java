package gxlu.mobi.srv;

import java.util.List;
import java.util.Map;

/**
 * Break points and danger points follow the same shape. Each has a list returned as text, a detail
 * map looked up by int id, and statistics returned as a list of maps. All of these are filtered by
 * area, time and mode.
 */
public interface SecurityInsuranceSrv {
	
	/**
	 * 获取所有故障点
	 * 
	 * @param city
	 * @param status
	 * @param time
	 * @param mode
	 * @return
	 */
	public String getBreakPoints(String city, int status,
			String time, int mode);
	
	/**
	 * 查看故障点详情
	 * 
	 * @param id 机房主键ID
	 * @return
	 */
	public Map<String, Object> getBreakPointDetail(int id);
	
	/**
	 * 查看机房的度电量和能耗情况
	 * 
	 * @param domaincode
	 * @param time
	 * @param mode
	 * @return
	 */
	public List<Map<String, Object>> getBreakPointsStatistics(String domaincode,
			String time, int mode);
	
	/**
	 * 查看所有隐患点
	 * 
	 * @param domain
	 * @param status
	 * @param level
	 * @param time
	 * @param mode
	 * @return
	 */
	public String getDangerPoints(String domain, int status,
			int level, String time, int mode);

	/**
	 * 查看隐患点详情
	 * 
	 * @param id 机房主键ID
	 * @return
	 */
	public Map<String, Object> getDangerPointDetail(int id);

	/**
	 * 查看机房风险等级
	 * 
	 * @param domaincode
	 * @param time
	 * @param mode
	 * @return
	 */
	public List<Map<String, Object>> getDangerPointsStatistics(
			String domaincode, String time, int mode);

}
