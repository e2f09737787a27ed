/*
 * Sends login-related requests to the server at Consts.srvIP and returns each reply as text, with
 * "" in place of a null reply or a thrown exception. login posts its request because it carries
 * the password; the other methods use GET. Every method stores the reply in the shared jsonStr
 * field before returning it, so calls on one instance overwrite each other's result.
 */
package gxlu.mobi.srv.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.LoginSrv;
import gxlu.mobi.util.HttpUtil;

@SuppressLint( { "HandlerLeak", "ParserError" })
public class LoginSrvImpl implements LoginSrv {

	// 上下文
	private Context mCtx;

	private String jsonStr;

	public LoginSrvImpl(Context ctx) {
		mCtx = ctx;
	}

	// Turns null into the text "null" through String.valueOf, then encodes it as UTF-8 form data,
	// so "a b&c" becomes "a+b%26c". If UTF-8 were unsupported, the raw text is returned.
	static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public String login(String username, String pwd, String imsi) {
		String actionStr = Consts.srvIP + Consts.loginInEPlatForm_LoginAct
				+ "username=" + encodeParam(username)
				+ "&pwd=" + encodeParam(pwd)
				+ "&MD5Str="+encodeParam(imsi);
		// 日志中不输出密码
		String logStr = actionStr.replace("&pwd=" + encodeParam(pwd), "&pwd=***");
		// Only the masked copy is printed; the replace targets the encoded password, matching how
		// it was inserted into actionStr.
		System.out.println("actionStr="+logStr);		
		if(actionStr.contains("error")){
			System.out.println("**********");
		}
		Log.i("actionStr", logStr);
		String value = "";
		try {
			// 带密码，以POST送出
			jsonStr = HttpUtil.doApacheHttpPost(actionStr);
			System.out.println("jsonStr="+jsonStr);
		} catch (Exception e) {			
			return value;
		}
		// A null reply is also reported as an empty string.
		value = jsonStr == null ? "" : jsonStr;
		return value;
	}

	@Override
	public String getUserPermission(String username) {
		String actionStr = Consts.srvIP;
		Log.i("actionStr", actionStr);
		// username is appended without encoding here, unlike in login.
		actionStr = actionStr + Consts.getUserPermission_LoginAct 
				+ "username=" + username;

		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		return jsonStr == null ? "" : jsonStr;
	}

	@Override
	public String sendCheckNum(String checkNum, String phoneStr) {
		// The code and phone number are sent unencoded, along with Consts.srvMsgSendIP as the url
		// parameter.
		String actionStr = Consts.srvIP + Consts.sendCheckNum_LoginAct
				+ "checknum=" + checkNum 
				+ "&userphone=" + phoneStr 
				+ "&url=" + Consts.srvMsgSendIP;
		// 日志中不输出验证码
		String logStr = actionStr.replace("checknum=" + checkNum, "checknum=***");
		System.out.println("actionStr="+logStr);
		Log.i("actionStr", logStr);
		String value = "";
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			System.out.println("jsonStr="+jsonStr);
		} catch (Exception e) {			
			return value;
		}
		value = jsonStr == null ? "" : jsonStr;
		return value;
	}

	@Override
	public String loginForPwd(String username) {
		String actionStr = Consts.srvIP + Consts.loginForPwd_LoginAct
				+ "username=" + username;
		System.out.println("actionStr="+actionStr);
		Log.i("actionStr", actionStr);
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			// 应答中带有用户的密码，日志中不输出应答内容
			System.out.println("jsonStr=" + (jsonStr == null ? null : "***"));
		} catch (Exception e) {
			Log.i("testing", e.toString());
			return "";
		}
		return jsonStr == null ? "" : jsonStr;
	}

	@Override
	public String queryCountLoad(String username, String loadip, String date1, String date2, int loadtype) {
		// loadtype is appended as its decimal text; the other fields go in unencoded.
		String actionStr = Consts.srvIP+ Consts.queryCountLoad_LoginAct
		+ "username=" + username 
		+ "&loadip=" + loadip 
		+ "&date1=" + date1
		+ "&date2=" + date2
		+ "&loadtype=" + loadtype;
		System.out.println("actionStr="+actionStr);
		Log.i("actionStr", actionStr);
		String value = "";
		try {
			jsonStr = HttpUtil.doApacheHttpGo(actionStr);
			System.out.println("jsonStr="+jsonStr);
		} catch (Exception e) {			
			return value;
		}
		value = jsonStr == null ? "" : jsonStr;
		return value;
	}
}
