/*
 * Drives login flows through real activities against the test server. It covers a normal user and
 * a province user, an empty field and a wrong password, and a password change followed by login
 * with the new password. It also covers the external entry page with and without its extras.
 * Results are read from Consts globals, on-screen texts, toasts and the intents each page starts.
 * waitUntil covers the steps done on app threads.
 */
package gxlu.mobi.login;

import static gxlu.mobi.AppTestSupport.clickAndIdle;
import static gxlu.mobi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.ChangePwd_Act;
import gxlu.mobi.act.IfcEntrance_Act;
import gxlu.mobi.act.LoginPage_Act;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.comm.Consts;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static LoginPage_Act typeAndLogin(String user, String pwd) {
		// Clicks login and returns without waiting, so each caller decides whether to wait for the
		// worker thread.
		LoginPage_Act login = Robolectric.buildActivity(LoginPage_Act.class).setup().get();
		((EditText) login.findViewById(R.id.edtUsername)).setText(user);
		((EditText) login.findViewById(R.id.edtPassword)).setText(pwd);
		clickAndIdle(login.findViewById(R.id.btnDoLogin));
		return login;
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void goodLoginOpensMainFrameOnMapTab() {
		// The title shows the user's name, and tab01, the map tab, is current in the tab host the
		// group holds under Module1.
		MainPageGroup_Act main = AppTestSupport.login("cd_user", "Cd#2024ab");
		assertEquals("移动资源采集-用户:张成都", main.getTitle().toString());
		assertEquals("CHENGDU", Consts.domainCode);
		assertEquals("成都市", Consts.userDomainName);
		MainTab_Act tabs = (MainTab_Act) main.getLocalActivityManager().getActivity("Module1");
		assertEquals("tab01", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void provinceUserGetsFirstDomainMap() {
		AppTestSupport.login("sc_admin", "Sc#2024ab");
		// A province-wide user keeps NA as their own domain, while the map opens on the first
		// domain, CHENGDU.
		assertEquals("NA", Consts.userDomainCode);
		assertEquals("CHENGDU", Consts.domainCode);
	}

	@Test
	public void loginErrorsAreToldAndNothingOpens() {
		// An empty password is rejected on the UI thread before any request, so no wait is needed.
		assertEquals("用户名和密码不能为空！", text(typeAndLogin("cd_user", ""), R.id.loadText));

		LoginPage_Act login = typeAndLogin("cd_user", "wrong#Pwd1");
		// Waits until the status no longer shows the verifying prefix, which means the Handler has
		// run.
		waitUntil(() -> !text(login, R.id.loadText).startsWith("正在"));
		assertEquals("用户名或密码错误,请重试", text(login, R.id.loadText));
		// A refused login keeps the page open and starts nothing.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void changePasswordThenLoginWithTheNewOne() {
		LoginPage_Act login = Robolectric.buildActivity(LoginPage_Act.class).setup().get();
		((EditText) login.findViewById(R.id.edtUsername)).setText("ms_user");
		clickAndIdle(login.findViewById(R.id.btnChangPwd));
		Intent toChange = shadowOf(login).getNextStartedActivity();
		assertEquals(ChangePwd_Act.class.getName(), toChange.getComponent().getClassName());
		ChangePwd_Act change = Robolectric.buildActivity(ChangePwd_Act.class, toChange).setup().get();

		// 两次输入不一致：提示且不发送
		((EditText) change.findViewById(R.id.changepwd_etpwd)).setText("Ms#2024ab");
		((EditText) change.findViewById(R.id.changepwd_etnew)).setText("Lq&7#k+2%Z");
		// The strength label updates while typing, before the confirm field is filled.
		assertEquals("密码强度：强", text(change, R.id.changepwd_Valid));
		((EditText) change.findViewById(R.id.changepwd_etnew2)).setText("Lq&7#k+2%X");
		clickAndIdle(change.findViewById(R.id.changepwd_btok));
		assertEquals("两次密码输入不相同", text(change, R.id.changepwd_loadText));
		assertNull(shadowOf(change).getNextStartedActivity());

		// 新密码带 & # + %，编码后原样到达服务器
		((EditText) change.findViewById(R.id.changepwd_etnew2)).setText("Lq&7#k+2%Z");
		clickAndIdle(change.findViewById(R.id.changepwd_btok));
		waitUntil(change::isFinishing);
		assertEquals("更新成功，返回登陆界面", text(change, R.id.changepwd_loadText));
		assertEquals(LoginPage_Act.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

		// Logging in successfully with the new password shows the server stored it unchanged.
		LoginPage_Act again = typeAndLogin("ms_user", "Lq&7#k+2%Z");
		waitUntil(again::isFinishing);
		assertEquals(MainPageGroup_Act.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void externalEntryWithGroupIdOpensSurveyOnThatSite() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the device a subscriber id so the entry page has an IMSI to send.
		shadowOf(tm).setSubscriberId("460001234567890");
		Consts.srvIP = "";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IfcEntrance_Act.class)
				.putExtra("comeFrom", "CRM").putExtra("group_id", "JT028101");
		IfcEntrance_Act entry = Robolectric.buildActivity(IfcEntrance_Act.class, intent).setup().get();
		waitUntil(entry::isFinishing);
		assertEquals("李眉山", Consts.userName);
		assertEquals("眉山东坡集团客户站", Consts.survey_entityName);
		assertEquals("GISSITE", Consts.survey_tableName);
		assertEquals("MEISHAN", Consts.domainCode);
		Intent next = shadowOf(entry).getNextStartedActivity();
		MainPageGroup_Act main = Robolectric.buildActivity(MainPageGroup_Act.class, next).setup().get();
		MainTab_Act tabs = (MainTab_Act) main.getLocalActivityManager().getActivity("Module1");
		// The site named by group_id becomes the survey entity, and the main page opens on tab03
		// instead of the map tab.
		assertEquals("tab03", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void externalEntryWithoutExtrasIsToldAndFinishes() {
		IfcEntrance_Act entry = Robolectric.buildActivity(IfcEntrance_Act.class).setup().get();
		// Without extras the page toasts an error, finishes at once and leaves comeFromIFC false.
		assertEquals("接口参数错误，调用失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertFalse(Consts.comeFromIFC);
	}
}
