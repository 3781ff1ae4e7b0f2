/*
 * Drives the static platformInterface bridge against a launched msclient under Robolectric and
 * checks each call by its visible effect: toasts, dialogs, started intents, the clipboard,
 * shadowed system services and web view state. Each test launches a fresh activity, and that
 * activity's onCreate makes it the bridge's context. Calls that reach System.exit become
 * exceptions through a security manager that a test installs and that is removed after every test.
 * Work posted to the main looper runs only when a test idles the shadow looper, so timing can be
 * checked step by step.
 */
package com.dordania.wzzhdku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dordania.szwyr.dk.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformInterfaceTest {
	private msclient game;

	@Before
	public void launch() {
		game = Robolectric.setupActivity(msclient.class);
	}

	@After
	public void allowExit() {
		System.setSecurityManager(null);
	}

	// GameReset and checkConnect end with System.exit(0): turn it into an exception for the test.
	private static void forbidExit() {
		// checkPermission is left empty so that everything else stays allowed, including the
		// setSecurityManager(null) call in allowExit; only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The exception propagates out of whatever call reached System.exit, which is what
				// assertThrows catches.
				throw new SecurityException("exit " + status);
			}
		});
	}

	private Intent nextStarted() {
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * The mask test passes whenever the FLAG_ACTIVITY_CLEAR_TOP bit is set, whatever other flags
	 * the relaunch carries.
	 */
	private void assertRelaunched() {
		Intent relaunch = nextStarted();
		assertEquals(msclient.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void measureTextLength() {
		// Null and empty text both measure 0, whatever the font.
		assertEquals(0f, platformInterface.MeasureTextLength(null, "serif", 20), 0f);
		assertEquals(0f, platformInterface.MeasureTextLength("", "serif", 20), 0f);
		Paint paint = new Paint();
		paint.setTextSize(20);
		// The expected width comes from a default Paint at size 20, rounded up to a whole pixel
		// (for example, 57.3 gives 58.0), and the delta of 0 demands exactly that value.
		float width = (float) Math.ceil(paint.measureText("金币 x 99"));
		assertEquals(width, platformInterface.MeasureTextLength("金币 x 99", "serif", 20), 0f);
		// An unknown font file gives the same width as serif, and the first Cocos2dxBitmap log
		// entry must name that file.
		assertEquals(width, platformInterface.MeasureTextLength("金币 x 99", "missing.ttf", 20), 0f);
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxBitmap").get(0).msg.contains("missing.ttf"));
	}

	@Test
	public void gameResetShowsTheTipThenRelaunches() {
		forbidExit();
		platformInterface.GameReset();
		assertEquals(game.getString(R.string.app_updatetip), ShadowToast.getTextOfLatestToast());
		// The relaunch is timed between 2900 and 3000 ms. Idling 2900 ms starts nothing, and the
		// next 100 ms run the step that reaches System.exit. The relaunch is checked after that
		// exception, so the intent must be started before the exit.
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		assertNull(nextStarted());
		assertThrows(SecurityException.class,
				() -> shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS));
		assertRelaunched();
	}

	@Test
	public void deviceIdIsThePhones() {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", platformInterface.getDeviceId());
	}

	@Test
	public void macAddressIsTheWifis() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:11:f0:c3:5e");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("02:1a:11:f0:c3:5e", platformInterface.getLocalMacAddress());
	}

	@Test
	public void checkConnectWarnsOfflineAndRelaunchesOnceBack() {
		forbidExit();
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Robolectric's default connected network, checkConnect shows no dialog and starts
		// nothing.
		platformInterface.checkConnect();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());

		// A null active network counts as offline: the dialog is shown, cannot be cancelled, and
		// m_disconnected is set.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(platformInterface.isConnect(game));
		platformInterface.checkConnect();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(game.m_disconnected);
		// After the negative button is pressed and the looper idles, a different dialog is the
		// latest, so another warning was shown while still offline.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// With a connected Wi-Fi network, checkConnect clears m_disconnected and starts the
		// relaunch, both before the exit.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		assertThrows(SecurityException.class, platformInterface::checkConnect);
		assertFalse(game.m_disconnected);
		assertRelaunched();
	}

	@Test
	public void pasteboardHoldsTheString() {
		platformInterface.onPasteboard("10086");
		ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("10086", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void downLoadAppInstallsAnApkAndViewsOtherUrls() throws Exception {
		// Only byte identity matters: the saved file must equal what the server sent.
		byte[] apk = {'P', 'K', 3, 4, 0, 7};
		// Port 0 lets the system pick a free port, which is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The server does not serve this upper-case .APK path. No view intent and no installer
			// start, so the suffix is still treated as an APK and the failed download launches
			// nothing.
			platformInterface.DownLoadApp(base + "/gone.APK");
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(nextStarted());

			platformInterface.DownLoadApp(base + "/game.apk");
			Intent install = null;
			// The download runs on another thread, so this polls up to 100 times, 50 ms apart (5 s
			// in all), idling the looper each time so the posted install can run.
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				install = nextStarted();
			}
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer's data is the file URI of the saved copy, named after the URL's last
			// segment.
			File file = new File(install.getData().getPath());
			assertEquals("game.apk", file.getName());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			// Installing leaves the game running, while the non-APK link below finishes it.
			assertFalse(game.isFinishing());
		} finally {
			server.stop(0);
		}

		// Any other URL is started at once as a VIEW intent, with no idle needed.
		platformInterface.DownLoadApp("http://127.0.0.1/notice.html");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/notice.html", view.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void webViewShowsLoadsAndGoes() throws Exception {
		// The first two arguments become the left and top margins inside the overlay layout.
		platformInterface.displayWebView(30, 40, 200, 100);
		WebView web = game.m_webView;
		assertSame(game.m_webLayout, web.getParent());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The web view's client reports the link as handled and loads it in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/a"));
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());

		platformInterface.updateURL("http://127.0.0.1/b");
		assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());

		platformInterface.removeWebView();
		assertNull(web.getParent());
		assertFalse(game.IsWebViewOpen);
		// The engine calls from its own thread: a second call must queue nothing for the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
		Thread engine = new Thread(platformInterface::removeWebView);
		engine.start();
		engine.join();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
