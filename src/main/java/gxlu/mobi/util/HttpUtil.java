/*
 * Sends HTTP requests with HttpURLConnection: either a GET of the whole URL, or a POST whose form
 * body is the part after '?'. Both go through request, which percent-encodes the URL and body with
 * encodeUrl. It returns the UTF-8 body for any 2xx status and null for any other, and disconnects
 * in every case.
 */
package gxlu.mobi.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP访问：GET完整的URL（或把?后的参数放在请求体中POST），成功时返回响应内容，状态码不成功时返回null，连接异常抛出。
 */
public class HttpUtil {
	private static final String HEX = "0123456789ABCDEF";
	private static final String URL_CHARS = "-._~!$&'()*+,;=:@/?";

	public static String doApacheHttpGo(String url) throws Exception {
		return request(url, null);
	}

	/** ?后的参数以表单POST，不进URL：密码等不留在代理和服务器的访问日志里。 */
	public static String doApacheHttpPost(String url) throws Exception {
		// The URL must contain '?', because otherwise indexOf returns -1 and substring(0, -1)
		// throws.
		int q = url.indexOf('?');
		return request(url.substring(0, q), url.substring(q + 1));
	}

	private static String request(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(encodeUrl(form).getBytes("UTF-8"));
				out.close();
			}
			// Integer division keeps only the status class: 204 / 100 = 2 passes, while 404 / 100
			// = 4 returns null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// 调用方拼接的参数未编码（中文、空格等），此处把URL中不允许的字符按UTF-8转为%XX，已有的%XX保持不变
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Letters, digits and the listed URL characters pass through, as does '%' followed by
			// two hex digits. So "%2F" stays intact while a lone "%" becomes "%25", and '&' and
			// '=' survive as form separators.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| URL_CHARS.indexOf(c) >= 0
					|| (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)))) {
				sb.append(c);
				continue;
			}
			// A surrogate pair is taken together so both halves form one UTF-8 sequence; every
			// other character is encoded alone. For example, "中" gives %E4%B8%AD, a space gives
			// %20 and '#' gives %23.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes("UTF-8")) {
				sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return HEX.indexOf(Character.toUpperCase(c)) >= 0;
	}
}
