/*
 * Plain data holder describing an app version: code, name, download address and notes.
 */
package gxlu.mobi.domain;

public class VersionInfo {
	public int versionCode;
	public String version;
	public String downLoadUrl;
	public String newVersionInfo;

}
