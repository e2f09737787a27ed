/*
 * Makes each page its own click listener; clicks a subclass does not handle do nothing.
 */
package gxlu.mobi.comm;

import android.app.Activity;
import android.view.View;

/**
 * 各功能页面的基类：页面自身即为按钮的点击监听器，需要处理点击的子类覆盖onClick。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
