package gxlu.mobi.srv;

/**
 * Sends one error text to the server and returns the reply text.
 */
public interface LogSrv {

	/**
	 * 上报异常日志
	 * 
	 * @param errorInfo
	 * @return
	 */
	public String writeErrorLog(String errorInfo);
}
