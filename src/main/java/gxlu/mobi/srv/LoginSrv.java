package gxlu.mobi.srv;

/**
 * Every method returns the raw server reply text. The implementation here returns an empty string,
 * not null, when a request fails or gets no reply.
 */
public interface LoginSrv {

	/**
	 * 登陆
	 * 
	 * @param username
	 * @param pwd
	 * @param imsi
	 * @return
	 */
	public String login(String username, String pwd, String imsi);

	/**
	 * 获取权限
	 * 
	 * @param username
	 * @return
	 */
	public String getUserPermission(String username);
	
	/**
	 * 发送验证码
	 * @param checkNum
	 * @param phoneStr
	 * @return
	 */
	public String sendCheckNum(String checkNum,String phoneStr);
	
	/**
	 * 获取密码
	 * @param username
	 * @return
	 */
	public String loginForPwd(String username);
	
	/**
	 * 记录登陆日志
	 * @param username
	 * @param loadip
	 * @param date1
	 * @param date2
	 * @param loadtype
	 * @return
	 */
	public String queryCountLoad(String username,String loadip,String date1,String date2,int loadtype);
	
}
