package gxlu.mobi.srv;

import java.util.List;
import java.util.Map;

public interface SecurityInsuranceSrv {
	
	/**
	 * 获取所有故障点
	 * 
	 * @param Name 机房名称
	 * @param buildingHouse 楼房机房标志 楼房：0，机房：1
	 * @param clunmName 输入参数的字段
	 * @param maintenanceGrade 维护等级
	 * @return
	 */
	public String getBreakPoints(String Name, int buildingHouse,
			String clunmName, int maintenanceGrade);
	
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
	 * @param gradeId
	 * @param houseTypeStr 机房类型
	 * @param maintenanceGrade 维护等级
	 * @return
	 */
	public List<Map<String, Object>> getBreakPointsStatistics(String gradeId,
			String houseTypeStr, int maintenanceGrade);
	
	/**
	 * 查看所有隐患点
	 * 
	 * @param name 机房名称
	 * @param buildingHouse 楼房机房标志
	 * @param maintenanceGrade 维护等级
	 * @param clunmName 输入参数的字段
	 * @param hiddenDangerType 隐患类型
	 * @return
	 */
	public String getDangerPoints(String name, int buildingHouse,
			int maintenanceGrade, String clunmName, int hiddenDangerType);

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
	 * @param regionCode 行政区域ID
	 * @param houseTypeStr 机房类型
	 * @param maintenanceGrade 维护等级
	 * @return
	 */
	public List<Map<String, Object>> getDangerPointsStatistics(
			String regionCode, String houseTypeStr, int maintenanceGrade);

}
