/*
 * Test Application that Robolectric uses as host. onCreate swaps the SDK sandbox feature flags for
 * a fake with one flag turned off. The nested shadows replace Robolectric's own shadows for
 * Activity, ActivityGroup, TabActivity, TabHost and TabSpec. The Activity shadow changes only
 * getParent and the others add nothing, so those classes run their real code.
 */
package gxlu.mobi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric 宿主设置（robolectric.properties 指定）：让 ActivityGroup/TabActivity 像在手机上一样启动子页面。
 * - SDK 35 的 ActivityThread 在 LocalActivityManager 启动子页面时查询 SDK 沙箱，Robolectric 不支持，关闭该开关；
 * - Robolectric 自带的 TabHost/TabActivity/ActivityGroup 影子不启动标签页的内容，这里用不改变任何行为的影子替换它们；
 * - Robolectric 的 Activity 影子让 getParent() 总是 null，这里返回 LocalActivityManager 给的真实父页面。
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// Wraps only once: if the flags are already the fake, a later onCreate keeps the existing
		// one.
		if (!(flags instanceof FakeFeatureFlagsImpl)) {
			FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
			fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
		}
	}

	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads the private mParent field that LocalActivityManager sets on child pages;
			// top-level activities keep null.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
