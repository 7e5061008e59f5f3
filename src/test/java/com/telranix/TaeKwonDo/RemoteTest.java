/*
 * Runs the app server jobs against an AppServer on port 8089 whose files live in a per-test
 * temporary folder. The server is started before each test and stopped after it. NoAppFileAssets
 * makes opening RFAppConfig.xml fail, so the activity has to fetch its app by CODE, and serveApp
 * puts the asset remote/app.xml where the server serves that code. The log test leaves the
 * activity and then polls the folder's log subfolder for files named by the code. Its helpers come
 * from LoadViewTest.
 */
package com.telranix.TaeKwonDo;

import static com.telranix.TaeKwonDo.LoadViewTest.idle;
import static com.telranix.TaeKwonDo.LoadViewTest.tap;
import static com.telranix.TaeKwonDo.LoadViewTest.waitFor;
import static com.telranix.TaeKwonDo.LoadViewTest.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.network.WebServiceHelper;

import appserver.AppServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowToast;

/**
 * The app server jobs against the stand-in on the shipped port: an app fetched by its app code, and
 * the remote log sent when the app goes to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	/**
	 * CODE names both the served app file and the prefix of the log files the server writes.
	 */
	static final String CODE = "4E90-15202";

	/** Assets without the app file, as in an app that is fetched by its code. */
	@Implements(AssetManager.class)
	public static class NoAppFileAssets extends ShadowArscAssetManager14 {
		/**
		 * Only the name RFAppConfig.xml fails; every other asset goes to the parent shadow. The
		 * minSdk bound applies the override only at SDK 35 and up.
		 */
		@Implementation(minSdk = 35)
		protected static long nativeOpenAsset(long ptr, String name, int mode) throws FileNotFoundException {
			if (name.equals("RFAppConfig.xml")) {
				throw new FileNotFoundException(name);
			}
			return ShadowArscAssetManager14.nativeOpenAsset(ptr, name, mode);
		}
	}

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private AppServer mServer;

	@Before
	public void startServer() throws Exception {
		// The root is the rule's fresh folder, so each test starts with no apps and no logs.
		mServer = new AppServer(8089, mFolder.getRoot());
		mServer.start();
	}

	@After
	public void stopServer() {
		// This runs after every test, including failed ones, so port 8089 is free for the next
		// test.
		mServer.stop();
		// no kept connection to the stopped server is reused by the next test
		WebServiceHelper.shutdown();
	}

	void serveApp() throws Exception {
		// newFolder fails if the folder already exists, so serveApp is called at most once per
		// test.
		File apps = mFolder.newFolder("apps");
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("remote/app.xml")) {
			Files.copy(in, new File(apps, CODE + ".xml").toPath());
		}
	}

	@Test
	@Config(shadows = NoAppFileAssets.class)
	public void anAppMissingFromTheAssetsIsFetchedByItsCode() throws Exception {
		serveApp();
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// The app arrives asynchronously, so the test polls until its "log" widget exists.
		waitFor(() -> widget(a, "log") != null);
		assertEquals("Remote", a.getTitle().toString());
		assertTrue(widget(a, "log").getView().isShown());
	}

	@Test
	@Config(shadows = NoAppFileAssets.class)
	public void anUnknownCodeShowsTheErrorToast() throws Exception {
		// serveApp is not called here, so the server has no app for the code and the activity
		// shows an error toast.
		Robolectric.buildActivity(TaeKwanDoA.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("error processing the request"));
	}

	@Test
	public void aRemoteLogEventArrivesWhenTheAppGoesToTheBackground() throws Exception {
		ActivityController<TaeKwanDoA> c = Robolectric.buildActivity(TaeKwanDoA.class).setup();
		TaeKwanDoA a = c.get();
		// on a device that reports no Wi-Fi network
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		a.getLoadView().navigate(a, new RFMLView("remote/app.xml", "", null, null, 0), RFConstants.PUSH);
		idle();
		tap(a, "log");
		// Leaving, pausing and stopping in this order is how the activity goes to the background,
		// which is what sends the log.
		c.userLeaving().pause().stop();

		File log = new File(mFolder.getRoot(), "log");
		// The log arrives asynchronously, so the test polls until its text contains the tapped
		// event.
		waitFor(() -> logs(log).contains("<event>remote.tapped</event>"));
		assertTrue(logs(log).startsWith("<LogActions>"));
	}

	static String logs(File folder) {
		StringBuilder sb = new StringBuilder();
		// listFiles returns null before the log folder exists, which the loop condition allows
		// for.
		File[] files = folder.listFiles((dir, name) -> name.startsWith(CODE + "-"));
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				sb.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
			} catch (Exception ex) {
				// a file still being written is read again on the next poll
			}
		}
		// The contents of all matching files are joined in listing order; startsWith checks the
		// first file's opening element.
		return sb.toString();
	}
}
