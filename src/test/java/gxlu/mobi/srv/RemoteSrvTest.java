/*
 * Drives each service class over HTTP against a server started once for the class. The tests check
 * login and user actions, dictionary lookups, paged resource queries and surveys, resource
 * add/edit/lock/delete, and break- and danger-point statistics. The services share static Consts
 * fields: mParams carries query arguments in, and dataList, countAll and count carry page results
 * out. hostType, domainCode, startrow, userLoginName and srvIP steer later calls, so setUp
 * re-initialises system parameters and clears the host fields before each test. One test points
 * srvIP at a recording server to inspect how requests are encoded.
 */
package gxlu.mobi.srv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import gxlu.mobi.AppTestSupport;

import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.impl.DictionarySrvImpl;
import gxlu.mobi.srv.impl.LogSrvImpl;
import gxlu.mobi.srv.impl.LoginSrvImpl;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SecurityInsuranceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.CommonUtils;
import gxlu.mobi.util.EncryptionByMD5;
import gxlu.mobi.util.JSONUtil;
import gxlu.mobi.util.WriteUsedFlow;

/** 各服务类经 HttpUtil 访问替代后台服务器：登录与用户、字典、资源查询、资源增改删、断点与隐患点。 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSrvTest {
	private Context ctx;
	/**
	 * Rebuilt in setUp for every test and shared by the search helpers below.
	 */
	private QueryResourceSrvImpl query;

	@BeforeClass
	public static void server() {
		// Runs once for the whole class. Server data changed by a test, such as the password
		// change and lock of zg_user, belongs to records that no other test here reads.
		standin.StandInServer.start();
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// initSysParam has to succeed before any service is used. Asserting it here makes a failed
		// setup fail at this point instead of inside a later call.
		assertTrue(new SysParamSrvImpl(ctx).initSysParam());
		query = new QueryResourceSrvImpl(ctx);
		// queriesPagesAndSurveys sets hostType before calling getHost. Clearing it here keeps that
		// value from leaking into the next test.
		Consts.hostId = "";
		Consts.hostType = "";
	}

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	/** 资源查询的一页（与查询页相同：once 为真从头查，否则接着已取的行数查）。 */
	private String[] search(boolean once, String dataKey, String domain, String name, String sub) {
		// mParams is one shared static map, so it is emptied first; otherwise keys from an earlier
		// search would carry into this one.
		Consts.mParams.clear();
		Consts.mParams.put("once", once);
		Consts.mParams.put("dataKey", dataKey);
		Consts.mParams.put("DOMAIN", domain);
		Consts.mParams.put("NAME", name);
		// The sub-type key is the second dash-separated part of dataKey. For "GISWELL-CATEGORY" it
		// is CATEGORY, and for "GISSITE-TYPE-17" it is TYPE. A dataKey with no dash throws
		// ArrayIndexOutOfBoundsException.
		Consts.mParams.put(dataKey.split("-")[1], sub);
		// Besides the display rows it returns, getSitesList leaves the page's rows in
		// Consts.dataList and the totals in countAll and count. The tests read those fields
		// afterwards.
		return query.getSitesList(Consts.mParams);
	}

	/**
	 * Runs a fresh first-page search and returns the first row's ID. The name must match at least
	 * one record, or get(0) throws. Parsing via toString works whether ID arrives as a number or a
	 * string.
	 */
	private long idOf(String dataKey, String name, String sub) {
		search(true, dataKey, "CHENGDU", name, sub);
		return Long.parseLong(Consts.dataList.get(0).get("ID").toString());
	}

	private static List<Map<String, Object>> list(String reply) throws Exception {
		// Replies carry their rows as a JSON array string in the dataList field, which JSONUtil
		// turns into maps. A reply without that field makes getString throw JSONException.
		return JSONUtil.getList(json(reply).getString("dataList"));
	}

	@Test
	public void loginAndUserActions() throws Exception {
		LoginSrvImpl login = new LoginSrvImpl(ctx);
		JSONObject ok = json(login.login("cd_user", "Cd#2024ab", ""));
		assertEquals("张成都", ok.getString("name"));
		assertEquals("cd_user", ok.getString("loginname"));
		// A password differing by one character gets a reply with an error field rather than an
		// exception.
		assertTrue(json(login.login("cd_user", "Cd#2024ac", "")).has("error"));
		// 集团入口只带设备串
		assertEquals("ms_user", json(login.login("", "", EncryptionByMD5.getMD5("460001234567890"))).getString("loginname"));
		// An MD5 of a device string that is not on record gets an error reply.
		assertTrue(json(login.login("", "", EncryptionByMD5.getMD5("460009999999999"))).has("error"));
		// getUserPermission reports the user's domain code. NA is also the code that makes
		// cableStatistics and getBreakPointsStatistics return 21 rows below.
		assertEquals("NA", json(login.getUserPermission("sc_admin")).getString("domaincode"));
		assertEquals("MEISHAN", json(login.getUserPermission("ms_user")).getString("domaincode"));
		assertTrue(json(login.getUserPermission("nobody")).has("error"));
		assertEquals("13800000002", json(login.loginForPwd("cd_user")).getString("userphone"));
		// result is 1 for the phone number that loginForPwd reported for this user and 0 for a
		// number not on record.
		assertEquals(1, json(login.sendCheckNum("4321", "13800000002")).getInt("result"));
		assertEquals(0, json(login.sendCheckNum("4321", "13900000000")).getInt("result"));
		// insertCheckNum returns the count written: 1 for a known user, 0 for an unknown one.
		assertEquals(1, query.insertCheckNum("cd_user", "4321", "13800000002", 1));
		assertEquals(0, query.insertCheckNum("nobody", "4321", "13800000002", 1));

		// The login log is stamped with today's date, so a count from today to today includes it,
		// while a range in the past counts 0.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(1, query.insertLoadlogs("cd_user", "10.0.0.8", today + " 08:00:00", 7));
		assertEquals(1, json(login.queryCountLoad("cd_user", "10.0.0.8", today, today, 7)).getInt("result"));
		assertEquals(0, json(login.queryCountLoad("cd_user", "10.0.0.8", "2000-01-01", "2000-12-31", 7)).getInt("result"));

		// 改密码（新密码带 & # + %）、锁定：只用种子里的 zg_user
		assertEquals("原密码错误", json(query.updatePwd("zg_user", "bad", "Zx&9#q+1%W")).getString("error"));
		// After the change, the old password is refused and the new one logs in. This shows the &,
		// #, + and % characters reached the server unchanged.
		assertTrue(json(query.updatePwd("zg_user", "Zg#2024ab", "Zx&9#q+1%W")).getBoolean("isPass"));
		assertTrue(json(login.login("zg_user", "Zg#2024ab", "")).has("error"));
		assertEquals("王自贡", json(login.login("zg_user", "Zx&9#q+1%W", "")).getString("name"));
		// Once locked, the login reply carries msg instead of the user fields. Locking an unknown
		// user returns result 0.
		assertEquals(1, json(query.lockGisoperator("zg_user")).getInt("result"));
		assertTrue(json(login.login("zg_user", "Zx&9#q+1%W", "")).has("msg"));
		assertEquals(0, json(query.lockGisoperator("nobody")).getInt("result"));
	}

	@Test
	public void dictionaryLists() {
		DictionarySrvImpl dict = new DictionarySrvImpl(ctx);
		// getResourceLevelByType returns the display texts of one dictionary list. An unknown
		// second argument gives an empty array, not null.
		String[] terms = dict.getResourceLevelByType("GISCABLETERM", "TERMTYPE");
		assertEquals(10, terms.length);
		assertEquals("ODF", terms[0]);
		// The second argument picks the parent entry: a domain code yields its offices, and a
		// district name yields that district's grids.
		assertArrayEquals(new String[] { "锦江区营业部", "青羊区营业部", "武侯区营业部" }, dict.getResourceLevelByType("PBOSSREGION", "CHENGDU"));
		assertArrayEquals(new String[] { "青羊区城区网格", "青羊区乡镇网格" }, dict.getResourceLevelByType("PCGM", "青羊区"));
		assertEquals(0, dict.getResourceLevelByType("GISSITE", "NOSUCH").length);
		assertEquals("接入点", dict.getDescByValue("GISSITE", "TYPE", "17"));
		assertEquals("0", dict.getValueByDesc("GISSITE", "TYPE", "核心站点"));
		// A text that is not in the list gets an empty result instead of an exception.
		assertEquals("", dict.getValueByDesc("GISSITE", "TYPE", "无此类型"));
		assertEquals("2", dict.getValueByDesc("GISBROADBANDCOMMUNITY", "NETWORK", "FTTB+LAN"));

		// 初始化字典：非等级类的键向服务器取，等级类用本地数组
		SysParamSrvImpl sys = new SysParamSrvImpl(ctx);
		assertTrue(sys.initDictConst());
		// getSpnTexts reads the dictionary that initDictConst just filled, so initDictConst has to
		// be called first.
		String[] siteTypes = sys.getSpnTexts("GISSITE-TYPE-17");
		assertEquals(7, siteTypes.length);
		assertEquals("接入点", siteTypes[6]);
		assertEquals("9", sys.getSpnValueByText("GISWELL-CATEGORY", "错误值"));
		assertEquals("住宅小区", sys.getSpnTextByValue("GISBROADBANDCOMMUNITY-TYPE", "1"));
		assertEquals(5, sys.getSpnTexts("GISCABLESECTION-CABLELEVEL").length);
	}

	@Test
	public void queriesPagesAndSurveys() throws Exception {
		// 25 口锦江人井：20 + 5，再往后一页为空
		assertEquals(20, search(true, "GISWELL-CATEGORY", "CHENGDU", "锦江人井", "1").length);
		// countAll is the server-side total, 25, while the page just fetched holds 20 rows.
		assertEquals(25, Consts.countAll);
		Map<String, Object> first = Consts.dataList.get(0);
		assertEquals("人井", first.get("TYPE"));
		assertEquals("CHENGDU", first.get("DOMAINCODE"));
		// DOMAIN_REGION joins the domain code and the district with a dash.
		assertEquals("CHENGDU-锦江区", first.get("DOMAIN_REGION"));
		// With once false, the search continues after the rows already fetched: 20 + 5 = 25. A
		// further call returns an empty page rather than repeating rows, and count ends at 25.
		assertEquals(5, search(false, "GISWELL-CATEGORY", "CHENGDU", "锦江人井", "1").length);
		assertEquals(0, search(false, "GISWELL-CATEGORY", "CHENGDU", "锦江人井", "1").length);
		assertEquals(25, Consts.count);
		assertEquals(3, search(true, "GISSITE-TYPE-17", "CHENGDU", "成都锦江接入点", "17").length);

		// 下属信息：ODF 的端子分页，接入点的端口汇总
		long odf = idOf("GISCABLETERM-TERMTYPE", "ODF-A", "0");
		// The last two arguments bound the row range. Rows 0–20 give 20 of the ODF's 24 terminals,
		// and rows 20–40 give the remaining 4, starting with terminal 21.
		JSONObject tab = json(query.getResourceList(odf, "GISCABLETERM", 1, 0, 20));
		assertEquals(24, tab.getInt("countAll"));
		assertEquals(20, tab.getJSONArray("dataList").length());
		List<Map<String, Object>> rest = list(query.getResourceList(odf, "GISCABLETERM", 1, 20, 40));
		assertEquals(4, rest.size());
		assertEquals("ODF-A端子21", rest.get(0).get("NAME"));
		assertEquals(1, list(query.getResourceList(odf, "GISCABLETERM", 1, 0, 20)).get(0).get("HASFIBER"));
		long site = idOf("GISSITE-TYPE-17", "成都锦江接入点01", "17");
		// For GISSITE-17 with 4 as the third argument, the reply is a port summary row: 32 OLT
		// ports, 14 of them free.
		Map<String, Object> ports = list(query.getResourceList(site, "GISSITE-17", 4, 0, 20)).get(0);
		assertEquals(32, ports.get("OLT_total"));
		assertEquals(14, ports.get("OLT_free"));

		// 机房查勘与机房内网元
		List<Map<String, Object>> rooms = list(query.resourceSurvey(104.0651, 30.6601, 200, false, -1, "GISROOM-TYPE", false));
		assertEquals("天府集团客户机房", rooms.get(0).get("NAME"));
		assertEquals(40, rooms.get(0).get("PORTNUM"));
		// Looks up network elements by the room name from the survey, passing -1 as the id. The
		// room has 2 elements, SDH first.
		List<Map<String, Object>> nes = list(query.getSiteResourceList(-1L, "RMS_TRANSNEPORT_NUM-ROOMNAME", "天府集团客户机房"));
		assertEquals(2, nes.size());
		assertEquals("SDH", nes.get(0).get("NE_TYPE"));
		// 半径内由近及远，带距离（米）
		JSONArray wells = json(query.resourceSurvey(104.0805, 30.6563, 100, false, -1, "GISWELL-CATEGORY", true)).getJSONArray("dataList");
		assertEquals(3, wells.length());
		assertEquals(0, wells.getJSONObject(0).getInt("SURVEY_DISTANCE"));
		assertEquals(44, wells.getJSONObject(1).getInt("SURVEY_DISTANCE"));
		assertEquals(89, wells.getJSONObject(2).getInt("SURVEY_DISTANCE"));
		// TYPE comes back as the raw code "1" here, while getSitesList rows carry the display text
		// 人井.
		assertEquals("1", wells.getJSONObject(1).getString("TYPE"));

		long core = idOf("GISSITE-TYPE", "成都锦江核心局", "0");
		assertEquals("0", query.resourceDetail(core, "成都锦江核心局", "GISSITE").get("TYPE"));
		assertEquals("成都天府集团客户站", query.getSiteByGroupId("JT028001").get("NAME"));
		// An unknown group id gives null rather than an empty map.
		assertNull(query.getSiteByGroupId("JT999999"));

		// The getHost call follows these static settings. With startrow 0 it returns the first 20
		// of 22 matching hosts.
		Consts.hostType = "1";
		Consts.domainCode = "CHENGDU";
		Consts.startrow = 0;
		JSONObject hosts = json(query.getHost("局端"));
		assertEquals(22, hosts.getInt("countAll"));
		assertEquals(20, hosts.getJSONArray("dataList").length());

		// One domain gives a single row with its city name and count. NA gives 21 rows.
		Map<String, Object> cables = query.cableStatistics("CHENGDU").get(0);
		assertEquals("成都市", cables.get("DOMAIN"));
		assertEquals(3, cables.get("ALLCOUNT"));
		assertEquals(21, query.cableStatistics("NA").size());
	}

	@Test
	public void addEditLockDelete() throws Exception {
		// nanoTime keeps the name distinct from names left on the server by earlier runs, so the
		// first add does not hit the duplicate check.
		String name = "测试井" + System.nanoTime(), renamed = name + "乙";
		// resourceAdd returns the new positive id. It returns -2 when the name already exists in
		// the table, and -1 for category code 77 with a fresh name.
		int id = query.resourceAdd("GISWELL-CATEGORY", 104.0911, 30.6771, "1", 0, name, "CHENGDU", "锦江区", "cd_user",
				"自建", "", "红星路 1 号", "", "", "", "", "", "", "王工", "赵工");
		assertTrue(id > 0);
		assertEquals(-2, query.resourceAdd("GISWELL-CATEGORY", 104.08, 30.65, "1", 0, name, "CHENGDU", "锦江区", "cd_user",
				"", "", "", "", "", "", "", "", "", "", ""));
		assertEquals(-1, query.resourceAdd("GISWELL-CATEGORY", 104.08, 30.65, "77", 0, name + "丙", "CHENGDU", "锦江区", "cd_user",
				"", "", "", "", "", "", "", "", "", "", ""));
		assertEquals(1, query.checkName("GISWELL", name));
		search(true, "GISWELL-CATEGORY", "CHENGDU", name, "1");
		// A newly added well appears in searches and its row carries an ISAUDIT column.
		assertTrue(Consts.dataList.get(0).containsKey("ISAUDIT"));

		// 未审核记录可改：文字带引号和逗号，名称改后查重
		assertEquals(1, query.resourceUpdate("NAME='" + renamed + "',CODE='" + renamed + "',ADDRESS='O''Neil, 2',CATEGORY=2", id, "M_GISWELL", -1));
		Map<String, Object> detail = query.resourceDetail(id, renamed, "M_GISWELL");
		assertEquals(renamed, detail.get("NAME"));
		assertEquals("O'Neil, 2", detail.get("ADDRESS"));
		assertEquals("2", detail.get("CATEGORY"));
		// Renaming to an existing well's name returns -1, and so does an update of the core site
		// in GISSITE.
		assertEquals(-1, query.resourceUpdate("NAME='锦江人井01'", id, "M_GISWELL", -1));
		long core = idOf("GISSITE-TYPE", "成都锦江核心局", "0");
		assertEquals(-1, query.resourceUpdate("NAME='x'", core, "GISSITE", -1));

		// While locked (1), a position update returns -1. After unlocking (0), the same update
		// returns 1 and the new GEOX reads back.
		assertEquals(1, query.resourceLockOrUnlock("M_GISWELL", id, 1));
		assertEquals(-1, query.resourcePositionUpdate(id, "GISWELL", 104.09, 30.66));
		assertEquals(1, query.resourceLockOrUnlock("M_GISWELL", id, 0));
		assertEquals(1, query.resourcePositionUpdate(id, "GISWELL", 104.09, 30.66));
		assertEquals(104.09, (Double) query.resourceDetail(id, renamed, "M_GISWELL").get("GEOX"), 1e-9);

		// 有关联资源的不删，只报关联数；无关联的删掉
		assertTrue(query.resourceDelete(core, "GISSITE", "张成都") > 0);
		// A record with no linked resources is deleted and 0 is returned. Its detail is then null,
		// and deleting it again returns -1.
		assertEquals(0, query.resourceDelete(id, "GISWELL", "张成都"));
		assertNull(query.resourceDetail(id, renamed, "GISWELL"));
		assertEquals(-1, query.resourceDelete(id, "GISWELL", "张成都"));
		int other = query.resourceAdd("GISPOLE-CATEGORY", 104.05, 30.67, "4", 0, name, "CHENGDU", "青羊区", "cd_user",
				"", "", "", "", "", "", "", "", "", "", "");
		// forceDel returns 1 and the name disappears from checkName. Repeating it on the removed
		// pole returns 0.
		assertEquals(1, query.forceDel(other, "GISPOLE", name, "", "张成都"));
		assertEquals(0, query.checkName("GISPOLE", name));
		assertEquals(0, query.forceDel(other, "GISPOLE", name, "", "张成都"));

		assertEquals("OK", query.submitFaultLog(core, "GISSITE", "成都锦江核心局", "资源存在关联 a/b", "张成都"));
		Consts.userLoginName = "cd_user";
		// writeErrorLog takes the user from the static Consts.userLoginName: OK when it is set,
		// FAIL when it is empty.
		assertEquals("OK", new LogSrvImpl().writeErrorLog("定位失败"));
		Consts.userLoginName = "";
		assertEquals("FAIL", new LogSrvImpl().writeErrorLog("定位失败"));
	}

	/** 密码以POST送出、不进URL；反馈、日志的文字原样送到；应答不是数字的流量上报只记失败。 */
	@Test
	public void passwordsPostedAndTextSentWhole() throws Exception {
		List<String[]> sent = new ArrayList<>(); // 每个请求：URL中的参数、请求体
		// Port 0 lets the system choose a free port. The handler records each request's raw query
		// and body and answers {}, so callers get a parseable reply.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", ex -> {
			sent.add(new String[] { ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), "UTF-8") });
			// The length 2 matches the two bytes of {}.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		recorder.start();
		// Every service call after this goes to the recorder instead of the class's server.
		Consts.srvIP = "http://127.0.0.1:" + recorder.getAddress().getPort();
		try {
			new LoginSrvImpl(ctx).login("cd_user", "Cd#2024ab", "");
			query.updatePwd("cd_user", "Cd#2024ab", "Zx&9#q+1%W");
			// The first two requests are the login and the password change. Neither has a query
			// string, and each body holds the password form-encoded, with # as %23.
			for (String[] req : sent.subList(0, 2)) {
				assertNull(req[0]);
				assertTrue(req[1].contains("Cd%232024ab"));
			}
			query.submitFaultLog(1, "GISSITE", "A&B 光交箱", "进度 50%+ 中断", "张成都");
			// param URL-decodes the value, so equality shows that &, % and + were encoded.
			// Otherwise the parameter would have split, or + would have become a space.
			assertEquals("A&B 光交箱", param(sent.get(2)[0], "entityName"));
			assertEquals("进度 50%+ 中断", param(sent.get(2)[0], "detail"));
			new LogSrvImpl().writeErrorLog("a=1&b=2");
			assertEquals("a=1&b=2", param(sent.get(3)[0], "detail"));

			// The recorder's {} reply is not a number, so the flow report logs its failure
			// message. The log is polled until that message appears.
			WriteUsedFlow.submitUsedFlow(ctx, "资源查询");
			AppTestSupport.waitUntil(() -> ShadowLog.getLogsForTag("WriteUsedFlow").stream().anyMatch(l -> l.msg.equals("流量提交服务器发生异常")));
		} finally {
			// Stopping inside finally frees the port even when an assertion above fails.
			recorder.stop(0);
		}
	}

	/**
	 * Returns the URL-decoded value of the first name=value pair, or null if there is none.
	 * Splitting on a raw & is sound because encoded values carry & as %26. A null query throws
	 * NullPointerException.
	 */
	private static String param(String query, String name) throws Exception {
		for (String kv : query.split("&"))
			if (kv.startsWith(name + "="))
				return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
		return null;
	}

	@Test
	public void breakAndDangerPoints() throws Exception {
		SecurityInsuranceSrvImpl sec = new SecurityInsuranceSrvImpl();
		// The two dates from CommonUtils.getDate bound the queries. getDate(3) with last argument
		// 1 is the pairing used for earlier-year points at the end.
		String week = CommonUtils.getDate(0), year = CommonUtils.getDate(3);
		List<Map<String, Object>> stats = sec.getBreakPointsStatistics("NA", week, 0);
		// NA gives 21 rows, with Chengdu first at 2 new and 1 finished. A single domain code gives
		// one row.
		assertEquals(21, stats.size());
		assertEquals("成都市", stats.get(0).get("NAME"));
		assertEquals(2, stats.get(0).get("NEW_COUNT"));
		assertEquals(1, stats.get(0).get("FINISH_COUNT"));
		assertEquals(1, sec.getBreakPointsStatistics("MEISHAN", week, 0).size());

		// getBreakPoints takes the city display name rather than a domain code. Looking up a
		// missing id returns null.
		List<Map<String, Object>> points = list(sec.getBreakPoints("成都市", 0, week, 0));
		assertEquals(2, points.size());
		assertEquals("新增", points.get(0).get("STATUS"));
		Map<String, Object> detail = sec.getBreakPointDetail((Integer) points.get(0).get("ID"));
		assertEquals("锦江-青羊中继光缆", detail.get("CABLENAME"));
		assertNull(sec.getBreakPointDetail(999));

		assertEquals(1, sec.getDangerPointsStatistics("MEISHAN", week, 0).get(0).get("NEW_COUNT"));
		List<Map<String, Object>> dangers = list(sec.getDangerPoints("CHENGDU", 0, 1, week, 0));
		assertEquals(1, dangers.size());
		assertEquals("一般", dangers.get(0).get("AFFECTEDDEGREE"));
		// With -1 as the third argument and the getDate(1) date, the call returns 2 danger points,
		// where 1 and getDate(0) returned 1.
		assertEquals(2, list(sec.getDangerPoints("CHENGDU", 0, -1, CommonUtils.getDate(1), 0)).size());
		assertEquals("青羊区", sec.getDangerPointDetail((Integer) dangers.get(0).get("ID")).get("ADDRESS"));
		assertNull(sec.getDangerPointDetail(999));
		// 往年（今年以前）的
		assertTrue(sec.getBreakPoints("all", 1, year, 1).contains("新津干线断点"));
		assertFalse(sec.getBreakPoints("成都市", 0, year, 1).contains("断点"));
	}
}
