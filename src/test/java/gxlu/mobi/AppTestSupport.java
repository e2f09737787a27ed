/*
 * Helpers for the Robolectric tests: start the server the app talks to, click and drain the main
 * looper, and log in through the real login page. The app does its network work on its own threads
 * and reports through main-thread Handlers. So waitUntil alternates draining the main looper with
 * short sleeps until a condition holds.
 */
package gxlu.mobi;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import gxlu.mobi.act.LoginPage_Act;
import gxlu.mobi.act.MainPageGroup_Act;

/** 测试共用：启动替代服务器，像用户一样登录，等待应用线程的结果。 */
public final class AppTestSupport {

	public static void startServer() {
		standin.StandInServer.start();
	}

	/** 处理主线程消息，直到条件成立；应用的线程此时在后台访问替代服务器。 */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 20 seconds and is checked after each pass, so a condition that is true
		// after the first idle returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle() runs the main-thread messages that background threads queued in the meantime,
			// such as the login Handler's.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void clickAndIdle(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 像在手机上一样按返回键：点过屏幕即处于触摸模式，按钮不再持有焦点。 */
	public static void pressBack(Activity activity) {
		Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
		// Both calls go through reflection because getViewRootImpl and ensureTouchMode are not
		// public API.
		ReflectionHelpers.callInstanceMethod(root, "ensureTouchMode", ClassParameter.from(boolean.class, true));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在登录界面输入用户名、密码并登录，返回登录界面所打开的主界面。 */
	public static MainPageGroup_Act login(String username, String password) {
		final LoginPage_Act login = Robolectric.buildActivity(LoginPage_Act.class).setup().get();
		((EditText) login.findViewById(R.id.edtUsername)).setText(username);
		((EditText) login.findViewById(R.id.edtPassword)).setText(password);
		clickAndIdle(login.findViewById(R.id.btnDoLogin));
		// The login page finishes only after a successful login. A refused login therefore ends in
		// the 20 second timeout rather than a null intent.
		waitUntil(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		// The main page is built from the intent the login page started, so its extras match a
		// real launch.
		MainPageGroup_Act main = Robolectric.buildActivity(MainPageGroup_Act.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
