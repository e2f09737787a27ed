/*
 * Plain data holder for a user's traffic-usage record, with public fields only.
 */
package gxlu.mobi.domain;

/**
 * 流量监控信息
 */
public class FlowInfo {
	public String loginUser;   //登录用户
	public String imsi;
	public int id;
	public String usedFlow;  //已使用流量
	public String submitTime;
	public String type;
}
