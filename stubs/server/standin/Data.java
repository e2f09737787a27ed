package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 替代后台服务器的数据：启动时从 seed.txt 读入内存，之后由各动作查询、增删改（JVM 结束即失效）。
 * 资源记录是有序 Map，键即返回给应用的列名；以 "_" 开头的键只在服务器内部使用
 * （"_P" 关联的上级/对端资源编号，"_L" 线资源的坐标串）。
 */
final class Data {
	static final List<String[]> domains = new ArrayList<>(); // 编码, 名称, 区县(逗号分隔), xmin, ymin, xmax, ymax
	static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	static final Map<String, List<String[]>> dict = new LinkedHashMap<>(); // "对象/属性" -> {值, 描述}
	static final List<Map<String, Object>> res = new ArrayList<>(), hosts = new ArrayList<>(),
			breaks = new ArrayList<>(), dangers = new ArrayList<>(), logs = new ArrayList<>();
	static final Map<String, Integer> seedNames = new HashMap<>();
	static final Map<String, String> ATTR = new HashMap<>();
	static final Set<String> NUMS = Set.of("ID", "GEOX", "GEOY", "LENGTH", "PORTNUM", "USED_PORTNUM",
			"NUMBEROFFIBER", "ISLOCKENTITY", "ISAUDIT", "HOSTID", "HOSTTYPE", "GEOMTYPE");
	static int nextId = 1001;
	static final LocalDateTime NOW = LocalDateTime.now().withNano(0);
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static {
		// 每张表的分类列：查询键 "表-列" 的第二段
		for (String s : ("GISSITE=TYPE,GISROOM=TYPE,GISBROADBANDCOMMUNITY=TYPE,GISCABLETERM=TERMTYPE,GISCABLE=CATEGORY,"
				+ "GISWELL=CATEGORY,GISPOLE=CATEGORY,GISCABLESECTION=CABLELEVEL,GISDUCTSEG=CABLELEVEL,GISSLINGSEG=CABLELEVEL,"
				+ "GISVCONNECT=CABLELEVEL,RMS_TRANSNEPORT_NUM=NE_TYPE,GISODFCONNECTOR=-,GISFIBER=-,GISDUCT=-,GISCOVERAREA=-")
				.split(",")) {
			String[] kv = s.split("=");
			ATTR.put(kv[0], kv[1]);
		}
	}

	/** 读种子文件。"*N" 或 "*a-b" 把一行展开成多行（"#" 换成两位序号），"+dx,dy" 是每行坐标的步长。 */
	static void load(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			List<String> f = new ArrayList<>();
			int from = 0, to = -1;
			double dx = 0, dy = 0;
			for (String s : line.split("\t")) {
				if (s.matches("\\*\\d+(-\\d+)?")) {
					String[] r = s.substring(1).split("-");
					from = r.length == 1 ? 1 : Integer.parseInt(r[0]);
					to = Integer.parseInt(r[r.length - 1]);
				} else if (s.matches("\\+-?[\\d.]+,-?[\\d.]+")) {
					dx = Double.parseDouble(s.substring(1).split(",")[0]);
					dy = Double.parseDouble(s.split(",")[1]);
				} else
					f.add(s);
			}
			if (to < 0) {
				add(f.toArray(new String[0]), 0, 0);
				continue;
			}
			for (int i = from; i <= to; i++) {
				String[] g = new String[f.size()];
				for (int j = 0; j < g.length; j++)
					g[j] = f.get(j).replace("#", String.format("%02d", i));
				add(g, (i - from) * dx, (i - from) * dy);
			}
		}
	}

	private static void add(String[] f, double ox, double oy) {
		switch (f[0]) {
		case "A":
			domains.add(Arrays.copyOfRange(f, 1, 8));
			break;
		case "U":
			users.put(f[1], map("loginname", f[1], "password", f[2], "name", f[3], "domaincode", f[4],
					"device", f[5], "phone", f[6], "locked", false));
			break;
		case "D":
			for (String v : f[3].split(";"))
				dict.computeIfAbsent(f[1] + "/" + f[2], k -> new ArrayList<>()).add(v.split("="));
			break;
		case "H":
			hosts.add(map("ID", hosts.size() + 1, "NAME", f[3], "TYPE", Integer.parseInt(f[1]), "DOMAIN_", f[2]));
			break;
		case "B":
		case "G": {
			// 断点: B 地市 名称 状态 几天前 坐标 其它；隐患点: G 地市 名称 状态 等级 几天前 坐标 其它
			boolean b = f[0].equals("B");
			int k = b ? 4 : 5, st = Integer.parseInt(f[3]);
			LocalDateTime t = NOW.minusDays(Integer.parseInt(f[k])).withHour(9).withMinute(30).withSecond(0);
			Map<String, Object> m = map("ID", (b ? breaks : dangers).size() + 1, "NAME", f[2], "CITY", domain(f[1])[1],
					"DOMAIN_", f[1], "STATUS", (b ? "新增,解决,删除" : "新增,解决").split(",")[st], "_S", st);
			if (!b) {
				m.put("AFFECTEDDEGREE", f[4].equals("0") ? "严重" : "一般");
				m.put("_V", Integer.parseInt(f[4]));
			}
			m.put("CREATETIME", TIME.format(t));
			m.put("FINISHTIME", st == 1 ? TIME.format(t.plusHours(20)) : "");
			point(m, f[k + 1], ox, oy);
			for (String c : (b ? "CABLENAME ADDRESS REASON REPORTER" : "ADDRESS DESCRIPTION REPORTER").split(" "))
				m.put(c, "");
			extras(m, f, k + 2);
			(b ? breaks : dangers).add(m);
			break;
		}
		case "R": {
			// R 表 地市 区县 名称 分类值 坐标 其它（"-" 表示沿用第一个上级资源的值）
			Map<String, Object> m = newRes(f[1], f[2], f[3], f[4]);
			extras(m, f, 7);
			Map<String, Object> up = parents(m).isEmpty() ? null : byId(parents(m).get(0));
			if (up != null)
				for (String c : new String[] { "DOMAIN_", "DOMAINCODE", "REGIONCODE" })
					if ("-".equals(m.get(c)))
						m.put(c, up.get(c));
			if (!"-".equals(f[5]))
				m.put(ATTR.get(f[1]), f[5]);
			if (f[6].contains(";")) {
				String[] p = f[6].split(";");
				double[][] l = new double[p.length][];
				for (int i = 0; i < p.length; i++)
					l[i] = new double[] { num(p[i].split(",")[0]) + ox, num(p[i].split(",")[1]) + oy };
				m.put("_L", l);
				m.putIfAbsent("LENGTH", (int) Math.round(length(l)));
			} else if (!"-".equals(f[6]))
				point(m, f[6], ox, oy);
			else if (up != null && up.containsKey("GEOX")) {
				m.put("GEOX", up.get("GEOX"));
				m.put("GEOY", up.get("GEOY"));
			}
			seedNames.put(f[4], (Integer) m.get("ID"));
			break;
		}
		default:
			throw new IllegalArgumentException("seed: " + String.join(" ", f));
		}
	}

	/** 其它字段："列=值" 或 "@上级资源名称"。 */
	private static void extras(Map<String, Object> m, String[] f, int from) {
		for (int i = from; i < f.length; i++) {
			if (f[i].startsWith("@")) {
				Integer id = seedNames.get(f[i].substring(1));
				if (id == null)
					throw new IllegalArgumentException("seed: unknown " + f[i]);
				parents(m).add(id);
			} else {
				String k = f[i].substring(0, f[i].indexOf('=')), v = f[i].substring(k.length() + 1);
				m.put(k, NUMS.contains(k) ? (v.contains(".") ? num(v) : (Object) Integer.valueOf(v)) : v);
			}
		}
	}

	private static void point(Map<String, Object> m, String xy, double ox, double oy) {
		m.put("GEOX", round(num(xy.split(",")[0]) + ox));
		m.put("GEOY", round(num(xy.split(",")[1]) + oy));
	}

	static double round(double d) {
		return Math.round(d * 1e6) / 1e6;
	}

	static Map<String, Object> newRes(String table, String dom, String region, String name) {
		int id = nextId++;
		Map<String, Object> m = map("ID", id, "NAME", name, "CODE", name, "TABLENAME", table, "DOMAIN_", dom,
				"DOMAINCODE", dom, "REGIONCODE", region, "ISLOCKENTITY", 0, "_P", new ArrayList<Integer>());
		res.add(m);
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static double num(String s) {
		return Double.parseDouble(s.trim());
	}

	@SuppressWarnings("unchecked")
	static List<Integer> parents(Map<String, Object> r) {
		return (List<Integer>) r.get("_P");
	}

	static Map<String, Object> byId(long id) {
		for (Map<String, Object> r : res)
			if (((Integer) r.get("ID")) == id)
				return r;
		return null;
	}

	/** 地市：按编码或名称找，找不到为 null。 */
	static String[] domain(String s) {
		for (String[] d : domains)
			if (d[0].equalsIgnoreCase(s) || d[1].equals(s))
				return d;
		return null;
	}

	/** 规范表名：去掉 "-17" 之类的后缀和第一个 "_" 之前的前缀（M_、RMS_），RMS_TRANSNEPORT_NUM 除外。 */
	static String table(String t) {
		t = t.split("-")[0].toUpperCase();
		return t.startsWith("RMS_TRANSNEPORT_NUM") ? "RMS_TRANSNEPORT_NUM" : t.substring(t.indexOf('_') + 1);
	}

	/** 字典项：PBOSSREGION 按地市编码、PCGM 按区县名称由地市数据得出，其余取种子字典（"*" 为各表通用）。 */
	static List<String[]> items(String obj, String attr) {
		List<String[]> l = new ArrayList<>();
		for (String[] d : domains) {
			String[] regions = d[2].split(",");
			for (int i = 0; i < regions.length; i++) {
				if (obj.equalsIgnoreCase("PBOSSREGION") && d[0].equalsIgnoreCase(attr))
					l.add(new String[] { d[0] + "_" + (i + 1), regions[i] + "营业部" });
				if (obj.equalsIgnoreCase("PCGM") && regions[i].equals(attr) && l.isEmpty()) { // 同名区县只取第一个地市
					l.add(new String[] { d[0] + "_" + (i + 1) + "_1", regions[i] + "城区网格" });
					l.add(new String[] { d[0] + "_" + (i + 1) + "_2", regions[i] + "乡镇网格" });
				}
			}
		}
		List<String[]> s = dict.get(obj.toUpperCase() + "/" + attr.toUpperCase());
		if (s == null)
			s = dict.getOrDefault("*/" + attr.toUpperCase(), List.of());
		l.addAll(s);
		return l;
	}

	static String desc(String table, String attr, Object value) {
		for (String[] v : items(table, attr))
			if (v[0].equals(String.valueOf(value)))
				return v[1];
		return null;
	}

	/** 业务图层编号，与 CommonUtils.getLayerIdByTablename 相同；没有图层为 -1。 */
	static int layer(Map<String, Object> r) {
		String t = (String) r.get("TABLENAME"), v = String.valueOf(r.get(ATTR.get(t)));
		switch (t) {
		case "GISSITE":
			return index(v, "0,1,2,3,7,17,16", 1);
		case "GISCABLE":
			return index(v, "0,1,2,3,4", 25);
		case "GISCABLESECTION":
			return index(v, "0,1,2,3,4", 19);
		default:
			int i = Arrays.asList("GISBROADBANDCOMMUNITY,GISCOVERAREA,,GISWELL,GISPOLE,GISCABLETERM,,GISDUCTSEG,GISSLINGSEG,GISVCONNECT"
					.split(",")).indexOf(t);
			return i < 0 ? -1 : 8 + i;
		}
	}

	private static int index(String v, String list, int base) {
		int i = Arrays.asList(list.split(",")).indexOf(v);
		return i < 0 ? -1 : base + i;
	}

	/** 资源的坐标串：点资源一个点，线资源各顶点，没有坐标为 null。 */
	static double[][] path(Map<String, Object> r) {
		if (r.containsKey("_L"))
			return (double[][]) r.get("_L");
		if (r.get("GEOX") instanceof Number)
			return new double[][] { { ((Number) r.get("GEOX")).doubleValue(), ((Number) r.get("GEOY")).doubleValue() } };
		return null;
	}

	/**
	 * (x,y) 到资源的最近距离。kx 为经度方向的比例：1 得到的是度（地图点选容差），
	 * 纬度余弦再乘每度米数得到米（在 (x,y) 处按等距投影计算，查勘半径内误差可忽略）。没有坐标为 -1。
	 */
	static double distance(double x, double y, Map<String, Object> r, boolean metres) {
		double[][] p = path(r);
		if (p == null)
			return -1;
		double kx = metres ? Math.cos(Math.toRadians(y)) : 1, best = Double.MAX_VALUE;
		for (int i = 0; i < p.length; i++) {
			double[] a = p[i], b = p[Math.min(i + 1, p.length - 1)];
			double ax = (a[0] - x) * kx, ay = a[1] - y, bx = (b[0] - x) * kx - ax, by = b[1] - y - ay;
			double len = bx * bx + by * by, t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * bx + ay * by) / len));
			best = Math.min(best, Math.hypot(ax + t * bx, ay + t * by));
		}
		return metres ? best * 6371008.8 * Math.PI / 180 : best;
	}

	static double length(double[][] l) {
		double s = 0;
		for (int i = 1; i < l.length; i++)
			s += distance(l[i - 1][0], l[i - 1][1], map("GEOX", l[i][0], "GEOY", l[i][1]), true);
		return s;
	}

	/** 与 x 相关的 table 表资源：以 x 为上级的，以及 x 的上级中属于该表的（跳接两端互相可见）。 */
	static List<Map<String, Object>> related(Map<String, Object> x, String table) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : res)
			if (table.equals(r.get("TABLENAME")) && (parents(r).contains(x.get("ID")) || parents(x).contains(r.get("ID"))))
				l.add(r);
		return l;
	}

	static String now() {
		return TIME.format(LocalDateTime.now());
	}
}
