package gxlu.mobi.srv;

/**
 * Lookups are keyed by object name and attribute name. getDescByValue and getValueByDesc map in
 * opposite directions.
 */
public interface DictionarySrv {
	/**
	 * 获取资源级别字典项
	 * 
	 * @param objName
	 * @param attrName
	 * @return
	 */
	public String[] getResourceLevelByType(String objName, String attrName);

	/**
	 * 根据值获取描述
	 * 
	 * @param objName
	 * @param attrName
	 * @param value
	 * @return
	 */
	public String getDescByValue(String objName, String attrName,
			String  value);

	/**
	 * 根据描述获取值
	 * 
	 * @param objName
	 * @param attrName
	 * @param desc
	 * @return
	 */
	public String getValueByDesc(String objName, String attrName,
			String  desc);
}
