/*
 * Each test starts a Backend on port 0 and publishes the port it reports as the HTTP proxy. The
 * static helpers then move the main looper forward in fake time, start activities from recorded
 * intents, gather visible text and call pull-to-refresh listeners directly, so subclasses can run
 * whole app flows.
 */
package com.alvalix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import backend.Backend;

/**
 * 测试基类: 每个测试启动后台替身, 用 http.proxyHost/http.proxyPort 把应用的请求指向它; 推动主线程。
 */
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Set before the Backend starts, so any AWT use in this JVM runs without a display.
		System.setProperty("java.awt.headless", "true");
		backend = Backend.start(0);
		// Java's URL connections read these properties when they connect, so they must be set
		// before the app's first request; each test overwrites them with its own port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	@After
	public void stopBackend() {
		// 先停图片加载, 免得它的回调落到下一个测试
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		backend.stop();
	}

	/** 推动主线程 (每轮拨快 100 毫秒) 直到条件成立 (还没有的控件或数据算不成立), 最多 15 秒 */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// A real-time limit of 15 seconds, however much fake looper time passes.
		long end = System.currentTimeMillis() + 15000;
		while (!holds(cond)) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			// Each round moves looper time 100 ms ahead, running any tasks then due, and sleeps 10
			// ms of real time so background threads can make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private static boolean holds(Callable<Boolean> cond) throws Exception {
		try {
			return cond.call();
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** 推动主线程一段 (拨快的) 时间 */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** 应用刚启动的界面, 像 Android 一样把它建起来 */
	@SuppressWarnings("unchecked")
	public static Activity next() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("没有启动界面", i);
		// The recorded intent is consumed, so each call builds the next activity that was started.
		return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** 界面上所有可见的文字 */
	public static String texts(View v) {
		// Views hidden by themselves or by an ancestor, and all their children, add nothing.
		if (v == null || !v.isShown())
			return "";
		StringBuilder sb = new StringBuilder();
		// Each non-empty text is followed by " | ", so a screen showing OK and Cancel yields "OK |
		// Cancel | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** 上拉: 如同手指松开时, 控件调用它的刷新监听 */
	public static void pullUp(PullToRefreshBase<?> v) throws Exception {
		pull(v, false);
	}

	public static void pullDown(PullToRefreshBase<?> v) throws Exception {
		pull(v, true);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pull(PullToRefreshBase v, boolean down) throws Exception {
		v.setRefreshing(false);
		// The listener is read by reflection from a private field of PullToRefreshBase; if the
		// library renames that field, getDeclaredField throws and the test fails.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
		if (down)
			l.onPullDownToRefresh(v);
		else
			l.onPullUpToRefresh(v);
	}

	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
