/*
 * Runs TgszGoogleActivity under Robolectric, started through the manifest's launcher intent, with
 * ad classes that load at once for a non-empty unit id and whose show() runs synchronously. Ad
 * behaviour is driven by message codes sent to myHandler and run by idling the main looper. Other
 * tests check the appinfo row the launch writes through TestDB, the model sent over a socket to
 * port 7001, and the address read from the service named by the ipinfo.url system property.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.IpInfoServer;

@RunWith(RobolectricTestRunner.class)
public class TgszGoogleActivityTest {
	// the activity as the launcher starts it, from the manifest in the resource apk
	private static ActivityController<TgszGoogleActivity> launcher() {
		// Resolving the package's launcher intent proves that the manifest names this activity as
		// the one to start.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.tgsz");
		assertEquals(TgszGoogleActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(TgszGoogleActivity.class, launch);
	}

	private static void send(TgszGoogleActivity activity, int what) {
		activity.myHandler.sendEmptyMessage(what);
		// sendEmptyMessage only queues the message; idling the paused main looper runs it before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchAfterDate1SetsUpTheAds() throws Exception {
		TgszGoogleActivity activity = launcher().create().get();
		// mRewardedVideoAd is read by reflection because the test cannot reach it directly. Its
		// being loaded shows that the ads were set up with non-empty unit ids.
		Field video = TgszGoogleActivity.class.getDeclaredField("mRewardedVideoAd");
		video.setAccessible(true);
		assertTrue(((RewardedVideoAd) video.get(activity)).isLoaded());
		assertTrue(activity.mInterstitialAd.isLoaded());
		assertTrue(activity.mInterstitialAd2.isLoaded());
		assertTrue(activity.mInterstitialAd3.isLoaded());
		assertNotNull(activity.myHandler);
	}

	@Test
	public void launchBeforeDate1SetsUpNoAd() {
		ActivityController<TgszGoogleActivity> controller = launcher();
		// date1 must be changed before create(), because onCreate decides whether ads are set up;
		// a date far ahead leaves both the ad and the handler null.
		controller.get().date1 = "2999-12-31 00:00:00";
		TgszGoogleActivity activity = controller.create().get();
		assertNull(activity.mInterstitialAd);
		assertNull(activity.myHandler);
	}

	@Test
	public void launchReportsToTheDatabase() throws Exception {
		TestDB.MyUpdate("delete from myapps");
		TestDB.MyInsert("insert into myapps(appname,intro,iconpath,path1,orderno) values('B','b','b.png','b.apk',2),('A','a','a.png','a.apk',1)");
		TestDB.MyUpdate("delete from appinfo");
		launcher().create();
		String row = "";
		// The report is written off the main thread, so the row is polled up to 50 times, 100 ms
		// apart.
		for (int n = 0; n < 50 && row.isEmpty(); n++) {
			Thread.sleep(100);
			row = TestDB.MyQuery("select ip,appname,countryno,truename,plat,ad from appinfo where adtime='2020-12-20 00:00:00' limit 1", "|");
		}
		assertTrue(row, row.matches(".+ robolectric;youlechang;US;Space War;test;admob插屏,admob激励"));
		// myapps lists the apps by orderno, A (1) before B (2), with fields joined by ';' and apps
		// by '|'.
		assertEquals("A;a;a.png;a.apk|B;b;b.png;b.apk", TestDB.myapps);
	}

	@Test
	public void rewardedVideoRewardsAndLoadsTheNext() {
		TgszGoogleActivity activity = launcher().create().get();
		// Each message shows the loaded video, which rewards one coin at once. A count of 2 after
		// the second message shows that the activity loaded the next video.
		send(activity, 0x1235);
		assertEquals(1, activity.rCount);
		assertEquals("coin", activity.rType);
		send(activity, 0x1235);
		assertEquals(2, activity.rCount);
	}

	@Test
	public void rewardedMessageWithNoVideoLoadedShowsNothing() {
		ActivityController<TgszGoogleActivity> controller = launcher();
		// With an empty unit id the video never loads, so the message must not reward.
		controller.get().jiliAdID = "";
		TgszGoogleActivity activity = controller.create().get();
		send(activity, 0x1235);
		assertEquals(0, activity.rCount);
	}

	@Test
	public void interstitialsShowInTurnBackToTheFirst() {
		TgszGoogleActivity activity = launcher().create().get();
		// Each 0x1233 shows the interstitial whose turn it is, and show() unloads it; after the
		// third, the turn wraps back to 0.
		send(activity, 0x1233);
		assertFalse(activity.mInterstitialAd.isLoaded());
		assertTrue(activity.mInterstitialAd2.isLoaded());
		send(activity, 0x1233);
		assertFalse(activity.mInterstitialAd2.isLoaded());
		assertTrue(activity.mInterstitialAd3.isLoaded());
		send(activity, 0x1233);
		assertFalse(activity.mInterstitialAd3.isLoaded());
		assertEquals(0, activity.turn);
	}

	@Test
	public void adThreadSendsTheTurnUntilIsAd() throws Exception {
		TgszGoogleActivity activity = launcher().create().get();
		Thread thread = activity.new MyThreadAd();
		thread.start();
		// The ad thread posts to the handler from its own thread, so the looper is idled while
		// polling, for up to 3 s, until the first interstitial has been shown.
		for (int n = 0; n < 30 && activity.mInterstitialAd.isLoaded(); n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.mInterstitialAd.isLoaded());
		// Setting isAd is what ends the thread's loop; the thread must then stop within 3 s.
		activity.isAd = true;
		thread.join(3000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void modelReachesTheGameServer() throws Exception {
		TgszGoogleActivity activity = launcher().create().get();
		// Port 7001 on loopback is bound before updateModel connects, and the backlog holds that
		// connection until accept. readAllBytes returns only once the sender closes its socket.
		try (ServerSocket server = new ServerSocket(7001, 2, InetAddress.getLoopbackAddress())) {
			activity.updateModel("model-1");
			try (Socket client = server.accept()) {
				assertEquals("model-1", new String(client.getInputStream().readAllBytes()));
			}
			activity.new UpdateThread("model-2").start();
			try (Socket client = server.accept()) {
				assertEquals("model-2", new String(client.getInputStream().readAllBytes()));
			}
		}
	}

	@Test
	public void publicAddressComesFromTheIpInfoService() throws Exception {
		int port;
		// A free port is found by binding port 0 and then closing the socket; the IpInfoServer
		// started on it stays up for the rest of the run.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		IpInfoServer.main(new String[] {String.valueOf(port)});
		System.setProperty("ipinfo.url", "http://127.0.0.1:" + port + "/service/getIpInfo2.php?ip=myip");
		assertEquals("127.0.0.1(区)", TgszGoogleActivity.GetNetIp());
	}

	@Test
	public void publicAddressIsEmptyWhenTheCodeIsNotZero() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"code\":\"1\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("ipinfo.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			assertEquals("", TgszGoogleActivity.GetNetIp());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void localAddressIsThisMachinesFirstIpv4() throws Exception {
		InetAddress address = InetAddress.getByName(TgszGoogleActivity.getIP(RuntimeEnvironment.getApplication()));
		assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
		assertNotNull(NetworkInterface.getByInetAddress(address));
	}
}
