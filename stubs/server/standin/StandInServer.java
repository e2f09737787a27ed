package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * 替代后台服务器（stand-in）：代替应用连接的后台服务（Consts.srvIP 下的 /android/* 各动作、
 * POST /android/FlowAct、/download.action 地图切片包）和业务地图服务（Consts.srvBizMapIP 的
 * identify 与 query）。JDK HttpServer，只听 127.0.0.1，端口取系统属性 standin.port（默认 8089），
 * 数据取自 stubs/server/seed.txt（系统属性 standin.seed 可另指），在内存中真实查询与修改。
 * 单独启动（在项目根目录）：
 *   javac -encoding UTF-8 -d target/standin stubs/server/standin/*.java && java -cp target/standin standin.StandInServer
 */
public final class StandInServer {
	private static HttpServer server;
	private static boolean started;

	/** 启动一次（后台守护线程，JVM 结束即停）；端口已被另一个替代服务器占用时也视为已启动。 */
	public static synchronized void start() {
		if (started)
			return;
		int port = Integer.getInteger("standin.port", 8089);
		try {
			Data.load(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.txt")));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			System.err.println("standin: port " + port + " in use, assuming a running stand-in");
			started = true;
			return;
		} catch (IOException e) {
			throw new IllegalStateException("standin: " + e, e);
		}
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		// 在守护线程中启动，HttpServer 的分派线程随之为守护线程
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		started = true;
		System.err.println("standin: listening on http://127.0.0.1:" + port);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		new CountDownLatch(1).await();
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			Map<String, String> p = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
			Object r;
			synchronized (Data.class) {
				r = Actions.route(ex.getRequestURI().getPath(), p);
			}
			if (r == null) {
				code = 404;
				r = "not found";
			}
			if (r instanceof byte[]) {
				type = "application/zip";
				body = (byte[]) r;
			} else if (r instanceof String) {
				type = "text/plain;charset=UTF-8";
				body = ((String) r).getBytes(StandardCharsets.UTF_8);
			} else
				body = json(r, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			type = "text/plain;charset=UTF-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** 按 UTF-8 表单数据解析（宽容：空参数名忽略，"null" 与空值当作没有，坏的 % 转义原样保留）。 */
	static void form(String raw, Map<String, String> p) {
		if (raw == null)
			return;
		for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			String k = decode(e < 0 ? kv : kv.substring(0, e)), v = e < 0 ? "" : decode(kv.substring(e + 1));
			if (!k.isEmpty() && !v.isEmpty() && !v.equals("null"))
				p.putIfAbsent(k, v);
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+')
				b.write(' ');
			else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 256) // 请求行按字节读入，每个字符即一个字节
				b.write(c);
			else
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** 手写 JSON：Map（跳过 "_" 开头的内部键）、集合与数组、数字、布尔、文字。 */
	static StringBuilder json(Object o, StringBuilder b) {
		if (o == null)
			b.append("null");
		else if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (e.getKey().toString().startsWith("_"))
					continue;
				if (b.charAt(b.length() - 1) != '{')
					b.append(',');
				json(e.getKey().toString(), b).append(':');
				json(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof Collection || o.getClass().isArray()) {
			Object[] a = o instanceof Collection ? ((Collection<?>) o).toArray() : new Object[Array.getLength(o)];
			if (!(o instanceof Collection))
				for (int i = 0; i < a.length; i++)
					a[i] = Array.get(o, i);
			b.append('[');
			for (int i = 0; i < a.length; i++)
				json(a[i], i > 0 ? b.append(',') : b);
			b.append(']');
		} else if (o instanceof Double)
			b.append(BigDecimal.valueOf((Double) o).toPlainString());
		else if (o instanceof Number || o instanceof Boolean)
			b.append(o);
		else {
			b.append('"');
			for (char c : o.toString().toCharArray())
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			b.append('"');
		}
		return b;
	}
}
