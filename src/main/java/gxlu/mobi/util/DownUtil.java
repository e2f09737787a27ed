/*
 * Downloads a URL to a file on the calling thread and reports through the given Handler. It sends
 * what -3 once the size is known, -2 after each chunk is written and -1 when the file is complete.
 * Progress is carried in the static fileSize and downSize fields, shared by all instances, for the
 * Handler to read.
 */
package gxlu.mobi.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Message;

/**
 * 文件下载：边下载边通过Handler通知进度。
 * 消息：-3 已得到文件大小(fileSize)，-2 下载进度(downSize)，-1 下载完成。
 */
public class DownUtil {
	public static int fileSize = 0;
	public static int downSize = 0;

	public void download(String url, String path, Handler handler) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("下载失败：" + conn.getResponseCode());
		}
		// getContentLength gives -1 when the server sends no length, so fileSize can be -1 while
		// downSize still grows.
		fileSize = conn.getContentLength();
		downSize = 0;
		sendMsg(-3, handler);

		File file = new File(path);
		// path must include a parent directory; any missing directories are created before
		// writing.
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
			downSize += len;
			sendMsg(-2, handler);
		}
		out.close();
		in.close();
		conn.disconnect();
		sendMsg(-1, handler);
	}

	public void sendMsg(int what, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
}
