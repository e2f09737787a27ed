/*
 * Answers requests in place of the back-end server. route stores the request parameters in the
 * static p, which every helper reads through s, i, d and nums, so route must run before any of
 * them, and each call replaces the parameters of the one before. It then sends /android/ actions
 * to android, the tile download to tiles, and map server identify and query paths to identify and
 * query. All actions read and change the shared collections imported from Data (users, res, logs,
 * hosts, breaks, dangers, domains). row, related and ports compute the extra columns a resource
 * answer carries from the resources linked to it.
 */
package standin;

import static standin.Data.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 替代后台服务器的各个动作：请求参数与应答格式取自应用里的调用方（srv/impl 与各 Activity）。
 * 返回 Map/List 时以 JSON 应答，String 以纯文本应答，byte[] 为 zip，null 为 404。
 */
final class Actions {
	private static Map<String, String> p;

	static Object route(String path, Map<String, String> params) throws IOException {
		p = params;
		if (path.startsWith("/android/"))
			return android(path.substring(9).replace(".action", ""));
		if (path.equals("/download.action"))
			return s("fileName").matches("59[1-9]\\.zip") ? tiles(s("fileName").substring(0, 3)) : null;
		Matcher m = Pattern.compile("/arcgis/rest/services/([^/]+)/MapServer/(identify|(\\d+)/query)").matcher(path);
		if (!m.matches())
			return null;
		// A service named <domain>_biz limits results to the first field of that domain. Any other
		// service name, or an unknown domain, leaves dom null, and null means no domain filter in
		// identify and query.
		String svc = m.group(1), dom = svc.endsWith("_biz") && domain(svc.substring(0, svc.length() - 4)) != null
				? domain(svc.substring(0, svc.length() - 4))[0] : null;
		return m.group(3) == null ? identify(dom) : query(dom, Integer.parseInt(m.group(3)));
	}

	private static Object android(String a) {
		switch (a) {
		// 登录与用户
		case "loginInEPlatForm_LoginAct": {
			Map<String, Object> u = users.get(s("username"));
			if (s("username").isEmpty()) { // 集团入口只带设备串 MD5Str
				u = null;
				for (Map<String, Object> x : users.values())
					if (!s("MD5Str").isEmpty() && s("MD5Str").equalsIgnoreCase((String) x.get("device")))
						u = x;
				if (u == null)
					return map("error", "该设备未绑定用户");
			} else if (u == null || !u.get("password").equals(s("pwd")))
				return map("error", "用户名或密码错误");
			if ((Boolean) u.get("locked"))
				return map("msg", "用户已被锁定");
			return map("name", u.get("name"), "loginname", u.get("loginname"));
		}
		case "getUserPermission_LoginAct":
			return user() == null ? map("error", "用户不存在") : map("domaincode", user().get("domaincode"));
		case "loginForPwd_LoginAct":
			return user() == null ? map("error", "用户不存在")
					: map("name", user().get("name"), "loginname", user().get("loginname"), "userphone", user().get("phone"));
		case "sendCheckNum_LoginAct": { // 短信网关不可用：验证码记入日志
			boolean known = !s("checknum").isEmpty() && users.values().stream().anyMatch(u -> u.get("phone").equals(s("userphone")));
			if (known)
				log("sms", "userphone,checknum,url");
			return map("result", known ? 1 : 0);
		}
		case "insertCheckNum_ReSrcAct":
			if (user() == null || s("checknum").isEmpty())
				return map("result", 0);
			log("checknum", "username,userphone,checknum,msgtype");
			return map("result", 1);
		case "insertLoadlogs_ReSrcAct":
			if (user() == null)
				return map("result", 0);
			log("load", "username,loadip,loaddate,loadtype");
			return map("result", 1);
		case "queryCountLoad_LoginAct": { // 某用户某类登录在 date1..date2 两天之间的次数
			int n = 0;
			for (Map<String, Object> l : logs)
				if ("load".equals(l.get("kind")) && l.get("username").equals(s("username")) && l.get("loadtype").equals(s("loadtype"))
						&& s("date1").compareTo((String) l.get("loaddate")) <= 0 && (s("date2") + "~").compareTo((String) l.get("loaddate")) > 0)
					n++;
			return map("result", n);
		}
		case "updatePwd_ReSrcAct":
			if (user() == null)
				return map("msg", "用户不存在");
			if (!user().get("password").equals(s("password_old")))
				return map("error", "原密码错误");
			if (s("password_new").isEmpty())
				return map("msg", "新密码不能为空");
			user().put("password", s("password_new"));
			return map("isPass", true);
		case "lockGisoperator_ReSrcAct":
			if (user() == null)
				return map("result", 0);
			user().put("locked", true);
			return map("result", 1);
		// 字典
		case "getSubSpnItems_DictAct": {
			List<Object> l = new ArrayList<>();
			for (String[] v : items(s("objName"), s("attrName"))) {
				Map<String, Object> m = map("VALUE", v[0], "DESCRIPTION", v[1]);
				if (s("objName").equalsIgnoreCase("PCGM"))
					m.put("ZH_LABEL", v[1]);
				if (s("objName").equalsIgnoreCase("PBOSSREGION"))
					m.put("PNAME", v[1]);
				l.add(m);
			}
			return map("dataList", l);
		}
		case "getDescByValue_DictAct":
		case "getValueByDesc_DictAct": {
			boolean byValue = a.startsWith("getDesc");
			for (String[] v : items(s("objName"), s("attrName")))
				if (v[byValue ? 0 : 1].equals(s(byValue ? "value" : "desc")))
					return v[byValue ? 1 : 0];
			return "";
		}
		// 资源查询
		case "getDataList_ReSrcAct": {
			String[] k = s("DATAKEY").split("-");
			String t = table(k[0]), attr = k.length > 1 ? k[1] : ATTR.get(t), sub = s("SUBVALUE");
			if (sub.isEmpty() && k.length > 2)
				sub = k[2];
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> r : res)
				if (r.get("TABLENAME").equals(t) && (sub.isEmpty() || sub.equals(String.valueOf(r.get(attr)))) && inDomain(r, s("DOMAIN"))
						&& ((String) r.get("NAME")).toLowerCase().contains(s("NAME").toLowerCase()))
					hits.add(r);
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> r : page(hits, i("COUNT", 0), i("COUNTPERPAGE", 20))) {
				Map<String, Object> m = row(r); // 分类列给描述文字，列表直接显示它
				String d = desc(t, attr, r.get(attr));
				m.put(attr, d == null ? String.valueOf(r.get(attr)) : d);
				rows.add(m);
			}
			return list(hits, rows);
		}
		case "getResourceList_ReSrcAct": {
			Map<String, Object> x = byId(i("entityId", -1));
			String tn = s("tablename");
			List<String> tabs = new ArrayList<>(List.of(MENU.getOrDefault(table(tn), "").split(",")));
			if (tn.indexOf("17") > 0)
				tabs.add("VIEW");
			int f = i("functionIndex", 0);
			if (x == null || f < 1 || f > tabs.size() || tabs.get(f - 1).isEmpty())
				return map("countAll", 0, "dataList", List.of());
			if (tabs.get(f - 1).equals("VIEW")) // 端口汇总
				return map("countAll", 1, "dataList", List.of(ports(x, true)));
			List<Map<String, Object>> l = related(x, tabs.get(f - 1));
			int from = i("startRowId", 0);
			return list(l, rows(page(l, from, i("endRowId", from + 20) - from)));
		}
		case "getSiteResourceList_ReSrcAct": {
			List<Map<String, Object>> l = new ArrayList<>();
			if (s("tablename").toUpperCase().endsWith("-ROOMNAME")) { // 按机房名称查机房内的传输网元
				for (Map<String, Object> r : res)
					if (r.get("TABLENAME").equals("RMS_TRANSNEPORT_NUM"))
						for (Integer up : parents(r))
							if ("GISROOM".equals(byId(up).get("TABLENAME")) && byId(up).get("NAME").equals(s("type")) && !l.contains(r))
								l.add(r);
			} else if (byId(i("entityId", -1)) != null)
				l = related(byId(i("entityId", -1)), table(s("tablename")));
			return list(l, rows(l));
		}
		case "resourceSurvey_ReSrcAct": {
			String key = s("DATAKEY");
			String[] k = key.split("-");
			String t = table(k[0]), attr = k.length > 1 ? k[1] : ATTR.get(t);
			double x = d("geox"), y = d("geoy");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : res) {
				double m = distance(x, y, r, true);
				if (!r.get("TABLENAME").equals(t) || m < 0 || m > i("radius", 0) || (k.length > 2 && !k[2].equals(String.valueOf(r.get(attr))))
						|| ("true".equals(s("isSameTable")) && r.get("ID").equals(i("entityId", -1))))
					continue;
				Map<String, Object> row = row(r);
				if (!"true".equals(s("showAll")) && !spare(row)) // 只看有空闲容量的
					continue;
				row.put("DATAKEY", k.length > 2 ? k[0] + "-" + k[1] : key); // 三段键按表的字典键回答
				row.put("SURVEY_DISTANCE", (int) Math.round(m));
				if (!"CABLELEVEL".equals(attr) && r.containsKey(attr))
					row.put("TYPE", r.get(attr));
				if (!row.containsKey("GEOX")) { // 线资源给中间顶点
					double[] c = path(r)[path(r).length / 2];
					row.put("GEOX", c[0]);
					row.put("GEOY", c[1]);
				}
				l.add(row);
			}
			l.sort(Comparator.comparingInt(r -> (Integer) r.get("SURVEY_DISTANCE")));
			return list(l, l);
		}
		case "resourceDetail_ReSrcAct": {
			Map<String, Object> x = find();
			return map("dataList", x == null ? List.of() : List.of(row(x)));
		}
		case "getSiteByGroupId_ReSrcAct": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : res)
				if (r.get("TABLENAME").equals("GISSITE") && !s("group_id").isEmpty() && s("group_id").equalsIgnoreCase((String) r.get("GROUP_ID")))
					l.add(r);
			return map("dataList", rows(l));
		}
		case "getHost_ReSrcAct": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> h : hosts)
				if ((!s("type").matches("\\d+") || h.get("TYPE").equals(i("type", 0))) && inDomain(h, s("DOMAIN"))
						&& ((String) h.get("NAME")).contains(s("NAME")))
					l.add(h);
			return list(l, page(l, i("COUNT", 0), i("COUNTPERPAGE", 20)));
		}
		case "checkName_ReSrcAct":
			return map("result", count(table(s("tablename")), s("NAME")));
		case "cableStatistics_ReSrcAct": {
			List<Object> l = new ArrayList<>();
			for (String[] d : domains) {
				if (!inDomain(map("DOMAIN_", d[0]), s("DOMAIN")) || s("DOMAIN").isEmpty())
					continue;
				double[] n = new double[5], len = new double[5];
				for (Map<String, Object> c : res)
					if (c.get("TABLENAME").equals("GISCABLE") && c.get("DOMAIN_").equals(d[0])) {
						double km = 0;
						for (Map<String, Object> sec : related(c, "GISCABLESECTION"))
							km += ((Number) sec.get("LENGTH")).doubleValue() / 1000;
						int lv = String.valueOf(c.get("CATEGORY")).matches("[0-3]") ? Integer.parseInt((String) c.get("CATEGORY")) : -1;
						for (int j : new int[] { 4, lv })
							if (j >= 0) {
								n[j]++;
								len[j] += km;
							}
					}
				Map<String, Object> m = map("DOMAIN", d[1], "ALLCOUNT", (int) n[4], "ALLLENGTH", round2(len[4]));
				for (int j = 0; j < 4; j++) {
					m.put("COUNT" + j, (int) n[j]);
					m.put("LENGTH" + j, round2(len[j]));
				}
				l.add(m);
			}
			return map("dataList", l);
		}
		// 资源增改删
		case "resourceAdd_ReSrcAct": {
			String[] k = s("DATAKEY").split("-");
			String t = table(k[0]), attr = k.length > 1 ? k[1] : "";
			if (!attr.equals(ATTR.get(t)) || s("NAME").isEmpty() || domain(s("DOMAIN")) == null || desc(t, attr, s("type")) == null
					|| !s("geox").matches("-?[\\d.]+") || !s("geoy").matches("-?[\\d.]+"))
				return map("countAll", -1);
			if (count(t, s("NAME")) > 0)
				return map("countAll", -2);
			Map<String, Object> r = newRes(t, domain(s("DOMAIN"))[0], s("region"), s("NAME"));
			r.put(attr, s("type"));
			r.put("GEOX", round(d("geox")));
			r.put("GEOY", round(d("geoy")));
			r.put("ISAUDIT", 0); // 手机新增，未审核
			for (String c : "address,property,longOrLocal,installMode,coverarea,network,pbossBBCType,pbossRegion,pcgm,principal,maintenanceMan".split(","))
				if (!s(c).isEmpty())
					r.put(COLUMN.get(c), s(c));
			for (String c : new String[] { "hostId", "hostType", "geomtype" })
				if (i(c, 0) > 0)
					r.put(c.toUpperCase(), i(c, 0));
			r.put("CREATOR", s("username"));
			r.put("CREATETIME", now());
			return map("countAll", r.get("ID"));
		}
		case "resourceUpdate_ReSrcAct": {
			Map<String, Object> x = find();
			Map<String, String> set = assignments(s("updateCondition"));
			if (x == null || !x.containsKey("ISAUDIT") || set == null || set.isEmpty()) // 只有未审核的资源可在手机端修改
				return map("countAll", -1);
			String t = (String) x.get("TABLENAME");
			for (Map.Entry<String, String> e : set.entrySet()) {
				String c = e.getKey(), v = e.getValue();
				if (!EDITABLE.contains("," + c + ",") || (c.equals(ATTR.get(t)) && desc(t, c, v) == null)
						|| (c.equals("NAME") && (v.isEmpty() || (!v.equals(x.get("NAME")) && count(t, v) > 0))))
					return map("countAll", -1);
			}
			x.putAll(set);
			return map("countAll", 1);
		}
		case "resourcePositionUpdate_ReSrcAct": {
			Map<String, Object> x = find();
			if (x == null || !x.containsKey("GEOX") || x.get("ISLOCKENTITY").equals(1) || !s("geox").matches("-?[\\d.]+"))
				return map("countAll", -1);
			x.put("GEOX", round(d("geox")));
			x.put("GEOY", round(d("geoy")));
			return map("countAll", 1);
		}
		case "resourceLock_ReSrcAct": {
			Map<String, Object> x = find();
			if (x == null)
				return map("lock", 0);
			x.put("ISLOCKENTITY", i("isLocked", 0) == 1 ? 1 : 0);
			return map("lock", 1);
		}
		case "resourceDelete_ReSrcAct": {
			Map<String, Object> x = find();
			if (x == null)
				return map("countAll", -1);
			int n = 0;
			for (Map<String, Object> r : res)
				if (parents(r).contains(x.get("ID")))
					n++;
			if (n == 0) // 有关联资源时只返回关联数，由用户决定强制删除或反馈
				res.remove(x);
			return map("countAll", n);
		}
		case "resourceForceDel_ReSrcAct": {
			Map<String, Object> x = find();
			if (x == null)
				return map("flag", 0);
			res.remove(x);
			for (Map<String, Object> r : res)
				parents(r).remove(x.get("ID"));
			log("forceDel", "entityId,entityName,username");
			return map("flag", 1);
		}
		case "submitFaultLog_FaultSrcAct":
			if (s("detail").isEmpty() || s("creator").isEmpty())
				return "FAIL";
			log("fault", "entityId,entityTable,entityName,detail,creator");
			return "OK";
		// 断点与隐患点
		case "getBreakPointsStatistics_SecuritySrcAct":
		case "getDangerPointsStatistics_SecuritySrcAct": {
			boolean b = a.startsWith("getBreak");
			List<Object> l = new ArrayList<>();
			for (String[] d : domains) {
				if (!inDomain(map("DOMAIN_", d[0]), s("domain")))
					continue;
				int[] n = new int[3];
				for (Map<String, Object> pt : b ? breaks : dangers)
					if (pt.get("DOMAIN_").equals(d[0]) && inTime(pt))
						n[(Integer) pt.get("_S")]++;
				Map<String, Object> m = map("NAME", d[1], "NEW_COUNT", n[0], "FINISH_COUNT", n[1]);
				if (b)
					m.put("DELETE_COUNT", n[2]);
				l.add(m);
			}
			return map("dataList", l);
		}
		case "getBreakPoints_SecuritySrcAct":
		case "getDangerPoints_SecuritySrcAct": {
			boolean b = a.startsWith("getBreak");
			String area = s(b ? "city" : "domain");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> pt : b ? breaks : dangers)
				if ((area.isEmpty() || area.equalsIgnoreCase("all") || area.equalsIgnoreCase("NA") || area.equals(pt.get("CITY"))
						|| area.equalsIgnoreCase((String) pt.get("DOMAIN_"))) && (i("status", -1) < 0 || pt.get("_S").equals(i("status", -1)))
						&& (b || i("level", -1) < 0 || pt.get("_V").equals(i("level", -1))) && inTime(pt))
					l.add(pt);
			return map("dataList", l);
		}
		case "getBreakPointDetail_SecuritySrcAct":
		case "getDangerPointDetail_SecuritySrcAct":
			for (Map<String, Object> pt : a.startsWith("getBreak") ? breaks : dangers)
				if (pt.get("ID").equals(i("id", -1)))
					return map("dataList", List.of(pt));
			return map("dataList", List.of());
		// 流量上报（xUtils 表单 POST），应答记录序号
		case "FlowAct":
			log("flow", "type,flow,imsi,userName,appVersionName");
			return String.valueOf(logs.size());
		default:
			return null;
		}
	}

	/** 业务地图点选：容差像素按 (xmax-xmin)/宽度 换算成度，返回容差内的资源，近的在前。 */
	private static Object identify(String dom) {
		double[] g = nums("geometry"), e = nums("mapExtent"), im = nums("imageDisplay");
		List<Map<String, Object>> l = new ArrayList<>();
		if (g.length >= 2 && e.length >= 4 && im.length >= 1 && im[0] > 0) {
			// A missing tolerance counts as 5 pixels. For example, an extent 0.1 degrees wide on a
			// 1000-pixel image turns 5 pixels into 5 × 0.1 / 1000 = 0.0005 degrees.
			double tol = (Double.isNaN(d("tolerance")) ? 5 : d("tolerance")) * (e[2] - e[0]) / im[0];
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> r : res)
				if ((dom == null || dom.equals(r.get("DOMAIN_"))) && layer(r) >= 0 && distance(g[0], g[1], r, false) >= 0
						&& distance(g[0], g[1], r, false) <= tol)
					hits.add(r);
			hits.sort(Comparator.comparingDouble(r -> distance(g[0], g[1], r, false)));
			for (Map<String, Object> r : hits) {
				Map<String, Object> f = feature(r);
				l.add(map("layerId", layer(r), "attributes", f.get("attributes"), "geometry", f.get("geometry")));
			}
		}
		return map("results", l);
	}

	/** 业务图层按编号查询：where 为 "id=<编号>"。 */
	private static Object query(String dom, int layerId) {
		Matcher m = Pattern.compile("(?i)\\bid\\s*=\\s*(\\d+)").matcher(s("where"));
		List<Object> l = new ArrayList<>();
		if (m.find())
			for (Map<String, Object> r : res)
				if (layer(r) == layerId && r.get("ID").equals(Integer.valueOf(m.group(1))) && (dom == null || dom.equals(r.get("DOMAIN_")))
						&& path(r) != null)
					l.add(feature(r));
		return map("features", l);
	}

	private static Map<String, Object> feature(Map<String, Object> r) {
		String t = (String) r.get("TABLENAME");
		Map<String, Object> a = map("ID", r.get("ID"), "NAME", r.get("NAME"), "TABLENAME", t);
		for (String c : new String[] { "GEOX", "GEOY", "ISLOCKENTITY", "DOMAIN_", ATTR.get(t), "ISAUDIT" })
			if (r.containsKey(c))
				a.put(c, r.get(c));
		double[][] p = path(r);
		return map("attributes", a, "geometry", r.containsKey("_L") ? map("paths", List.of((Object) p)) : map("x", p[0][0], "y", p[0][1]));
	}

	/** 地图切片包：<编码>/Layers/ 下几个小文件。 */
	private static byte[] tiles(String code) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			for (String f : new String[] { "conf.xml", "conf.cdi", "_alllayers/L00/R0000C0000.bundle" }) {
				z.putNextEntry(new ZipEntry(code + "/Layers/" + f));
				// Every entry gets the same short cache-info text, so the zip holds no tile
				// images.
				z.write(("<CacheInfo><WKID>4326</WKID><TileCols>256</TileCols><TileRows>256</TileRows></CacheInfo>").getBytes("UTF-8"));
			}
		}
		return zip.toByteArray();
	}

	// ---- 参数与公共计算 ----

	private static final Map<String, String> MENU = new LinkedHashMap<>(), COLUMN = new LinkedHashMap<>();
	private static final String EDITABLE = ",NAME,CODE,ADDRESS,REGIONCODE,TYPE,TERMTYPE,CATEGORY,CABLELEVEL,PRINCIPAL,MAINTENANCEMAN,"
			+ "PROPERTYTYPE,LONGORLOCAL,INSTALLMODE,COVERAREA,NETWORK,PBOSSTYPE,PBOSSREGION,PCGM,";
	static {
		// 下属信息页签，与 CommonUtils.buildMenu 相同（接入点另加端口汇总 VIEW）
		for (String s : ("GISSITE:GISROOM,GISCABLETERM,GISDUCTSEG;GISCABLETERM:GISODFCONNECTOR,GISCABLESECTION;"
				+ "GISODFCONNECTOR:GISODFCONNECTOR,GISFIBER;GISWELL:GISDUCTSEG;GISPOLE:GISSLINGSEG;GISDUCTSEG:GISCABLESECTION,GISDUCT;"
				+ "GISSLINGSEG:GISCABLESECTION;GISVCONNECT:GISCABLESECTION;GISCABLESECTION:GISFIBER;GISCABLE:GISCABLESECTION;"
				+ "GISROOM:GISCABLETERM;GISBROADBANDCOMMUNITY:GISCOVERAREA").split(";"))
			MENU.put(s.split(":")[0], s.split(":")[1]);
		for (String s : ("address:ADDRESS,property:PROPERTYTYPE,longOrLocal:LONGORLOCAL,installMode:INSTALLMODE,coverarea:COVERAREA,"
				+ "network:NETWORK,pbossBBCType:PBOSSTYPE,pbossRegion:PBOSSREGION,pcgm:PCGM,principal:PRINCIPAL,maintenanceMan:MAINTENANCEMAN").split(","))
			COLUMN.put(s.split(":")[0], s.split(":")[1]);
	}

	/** 参数值；没有、空或文字 "null" 都是 ""。 */
	private static String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static int i(String k, int def) {
		try {
			return Integer.parseInt(s(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double d(String k) {
		try {
			return Double.parseDouble(s(k).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static double[] nums(String k) {
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(s(k));
		List<Double> l = new ArrayList<>();
		while (m.find())
			l.add(Double.parseDouble(m.group()));
		return l.stream().mapToDouble(Double::doubleValue).toArray();
	}

	private static Map<String, Object> user() {
		return users.get(s("username"));
	}

	/** 记一条日志：所列参数原样保存。 */
	private static void log(String kind, String names) {
		Map<String, Object> m = map("kind", kind);
		for (String k : names.split(","))
			m.put(k, s(k));
		m.put("time", now());
		logs.add(m);
	}

	/** 按 entityId 与表名（可带 M_ 前缀、-17 后缀）找资源。 */
	private static Map<String, Object> find() {
		Map<String, Object> x = byId(i("entityId", -1));
		return x != null && x.get("TABLENAME").equals(table(s("tablename"))) ? x : null;
	}

	private static boolean inDomain(Map<String, Object> r, String dom) {
		return dom.isEmpty() || dom.equalsIgnoreCase("NA") || dom.equalsIgnoreCase("all") || dom.equalsIgnoreCase((String) r.get("DOMAIN_"));
	}

	private static boolean inTime(Map<String, Object> pt) {
		String c = (String) pt.get("CREATETIME"), t = s("time");
		return t.isEmpty() || (i("mode", 0) == 1 ? c.compareTo(t) < 0 : c.compareTo(t) >= 0);
	}

	private static int count(String table, String name) {
		int n = 0;
		for (Map<String, Object> r : res)
			if (r.get("TABLENAME").equals(table) && r.get("NAME").equals(name))
				n++;
		return n;
	}

	private static Map<String, Object> list(List<?> all, Object rows) {
		return map("countAll", all.size(), "dataList", rows);
	}

	private static <T> List<T> page(List<T> l, int from, int size) {
		from = Math.max(0, from);
		// A negative start counts as 0, and a start past the end or a size of zero or less gives
		// an empty list. For example, 25 hits with from 20 and size 20 give items 20 to 24.
		return from >= l.size() || size <= 0 ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}

	private static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static List<Object> rows(List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : l)
			out.add(row(r));
		return out;
	}

	/** 返回给应用的一行：记录本身加上由关联资源算出的列（分类描述、跳接/成端、纤芯占用、端口数）。 */
	private static Map<String, Object> row(Map<String, Object> r) {
		Map<String, Object> m = new LinkedHashMap<>(r);
		String t = (String) r.get("TABLENAME"), attr = ATTR.get(t);
		if (attr.matches("TYPE|TERMTYPE|CATEGORY") && desc(t, attr, r.get(attr)) != null)
			m.put("TYPECN", desc(t, attr, r.get(attr)));
		if (t.equals("GISODFCONNECTOR")) {
			m.put("HASJUMP", related(r, "GISODFCONNECTOR").size());
			m.put("HASFIBER", related(r, "GISFIBER").size());
		}
		List<Map<String, Object>> fibers = related(r, "GISFIBER");
		if (t.equals("GISCABLESECTION") && !fibers.isEmpty()) {
			int used = 0;
			for (Map<String, Object> f : fibers)
				if ("占用".equals(f.get("STATUS")))
					used++;
			m.put("NUMBEROFFIBER", fibers.size());
			m.put("OCCUPYRATE", Math.round(100.0 * used / fibers.size()) + "%");
		}
		if (t.equals("GISROOM") && !related(r, "RMS_TRANSNEPORT_NUM").isEmpty())
			m.putAll(ports(r, false));
		return m;
	}

	/** x 下传输网元的端口：按网元类型分列（端口汇总页签），或合计为 PORTNUM/USED_PORTNUM。 */
	private static Map<String, Object> ports(Map<String, Object> x, boolean byType) {
		Map<String, Object> m = new LinkedHashMap<>();
		int all = 0, used = 0;
		for (String ne : new String[] { "SDH", "PTN", "OLT" }) {
			int total = 0, free = 0;
			for (Map<String, Object> r : related(x, "RMS_TRANSNEPORT_NUM"))
				if (ne.equals(r.get("NE_TYPE"))) {
					total += (Integer) r.get("PORTNUM");
					free += (Integer) r.get("PORTNUM") - (Integer) r.get("USED_PORTNUM");
				}
			m.put(ne + "_total", total);
			m.put(ne + "_free", free);
			all += total;
			used += total - free;
		}
		return byType ? m : map("PORTNUM", all, "USED_PORTNUM", used);
	}

	/** 有空闲容量：网元或机房有空闲端口，光缆段纤芯未占满；其它资源不计容量。 */
	private static boolean spare(Map<String, Object> row) {
		if (row.get("PORTNUM") instanceof Integer)
			return (Integer) row.get("PORTNUM") > (Integer) row.get("USED_PORTNUM");
		if (row.get("TABLENAME").equals("GISROOM"))
			return false;
		return !"100%".equals(row.get("OCCUPYRATE"));
	}

	/**
	 * 解析 updateCondition（"列=值" 以逗号分隔，文字值带单引号、单引号写两遍）。引号外的逗号分项；
	 * 不像 "列=" 开头的一项接在前一项的值后面（例如 CABLELEVEL=8,9）。格式不对返回 null。
	 */
	static Map<String, String> assignments(String s) {
		List<String> parts = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		boolean quoted = false;
		for (char c : s.toCharArray()) {
			if (c == '\'')
				quoted = !quoted;
			if (c == ',' && !quoted) {
				parts.add(b.toString());
				b.setLength(0);
			} else
				b.append(c);
		}
		parts.add(b.toString());
		Map<String, String> m = new LinkedHashMap<>();
		String last = null;
		for (String part : parts) {
			Matcher k = Pattern.compile("\\s*([A-Za-z_]+)\\s*=(.*)", Pattern.DOTALL).matcher(part);
			if (k.matches())
				m.put(last = k.group(1).toUpperCase(), k.group(2).trim());
			else if (last != null)
				m.put(last, m.get(last) + "," + part);
			else if (!part.isBlank())
				return null;
		}
		for (Map.Entry<String, String> e : m.entrySet()) {
			String v = e.getValue();
			// Only a value wrapped in single quotes is unquoted, and doubled quotes inside it
			// become one quote. For example, 'O''Neil' becomes O'Neil, while an unquoted 8,9 stays
			// as it is.
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
				e.setValue(v.substring(1, v.length() - 1).replace("''", "'"));
		}
		return m;
	}
}
