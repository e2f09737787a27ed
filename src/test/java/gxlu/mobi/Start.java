/*
 * Runs the app's launcher page under Robolectric with native graphics. It starts the server,
 * resolves the launch intent from the manifest and creates that activity. It then prints the text
 * of every visible TextView and writes a PNG of the screen to target/start.png.
 */
package gxlu.mobi;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * README 的启动命令（mvn -B -q test -Dtest=Start）：启动替代服务器，在 Robolectric 上运行清单中的启动界面，
 * 打印界面上的文字，并把界面保存为 target/start.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		// The launcher class comes from the package manager, so the test follows whichever
		// activity the manifest marks as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.getSimpleName() + " ==");
		printTexts(root);

		// setup() has already run layout, so the decor view has its laid-out width and height for
		// the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The relative path resolves against the working directory, and the target directory must
		// already exist.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + png.getAbsolutePath() + " ==");
	}

	private void printTexts(View view) {
		// GONE and INVISIBLE both stop the walk, skipping the whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Empty text falls back to the hint in parentheses, or to an empty string when there
			// is no hint.
			String text = tv.getText().length() > 0 ? tv.getText().toString()
					: tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
			System.out.println(view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup) {
			// Children are printed depth-first in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
