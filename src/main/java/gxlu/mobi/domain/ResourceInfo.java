/*
 * Plain data holder for a resource's attributes, with strings defaulting to "" and numbers to 0.
 */
package gxlu.mobi.domain;

public class ResourceInfo {
	public String name = "";
	public int regionCode = 0;
	public int propertyType = 0;
	public int level = 0;
	public int type = 0;
	public String detailAddress = "";
	public String principal = "";
	public String maintenanceMan = "";
}
