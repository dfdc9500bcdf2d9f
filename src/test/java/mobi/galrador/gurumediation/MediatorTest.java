/*
 * Checks the ad mediator from start to finish. A local HTTP server serves settings JSON,
 * Mediator.init fetches it and runs an interstitial waterfall over the listed networks, and the
 * tests check which network loaded, how an impression changes the order, banner show and hide, and
 * the fallback to built-in settings. Mediator and two network classes keep state in statics, so
 * setUp resets those by reflection before each test. settle drives the Robolectric UI looper until
 * a condition holds, because loads finish through posted tasks. The last test builds an
 * InterstitialRequest by hand over networks that never answer and calls its callbacks itself.
 */
package mobi.galrador.gurumediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;
import mobi.galrador.gurumediation.networks.NetworkType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediatorTest {
	/**
	 * CPMs appear both as strings and as numbers. The Facebook interstitial has the highest CPM
	 * but an empty setting, so the tests expect it to be tried and skipped.
	 */
	private static final String SETTINGS = "{\"multiplier\":0.5,\"interstitialNetworks\":["
			+ "{\"network\":\"Facebook\",\"cpm\":\"3.5\",\"settings\":[\"\"]},"
			+ "{\"network\":\"Admob\",\"cpm\":\"1.5\",\"settings\":[\"unit\"]},"
			+ "{\"network\":\"UnityAds\",\"cpm\":\"1.0\",\"settings\":[\"game\",\"zone\"]}],"
			+ "\"bannerNetworks\":[{\"network\":\"Admob\",\"cpm\":1,\"settings\":[\"\"]},"
			+ "{\"network\":\"Facebook\",\"cpm\":2,\"settings\":[\"placement\"]}]}";

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The mediator and the networks keep their state in statics, which outlive a test here.
		for (Class<?> type : new Class<?>[] { Mediator.class, Class.forName("mobi.galrador.gurumediation.networks.AdmobNetwork"),
				Class.forName("mobi.galrador.gurumediation.networks.UnityAdsNetwork") })
			for (Field field : type.getDeclaredFields()) {
				// Allows private fields to be read and written. The loop assumes these classes
				// declare no static final int or object fields other than NetworkList ones,
				// because setting a static final field throws.
				field.setAccessible(true);
				// NetworkList fields are emptied in place, not replaced; field.get(null) needs
				// them to be static. Other static ints go to 0 and static object fields to null,
				// while instance fields and other primitives are left alone.
				if (field.getType() == NetworkList.class)
					((NetworkList) field.get(null)).clear();
				else if (field.getType() == int.class && Modifier.isStatic(field.getModifiers()))
					field.setInt(null, 0);
				else if (!field.getType().isPrimitive() && Modifier.isStatic(field.getModifiers()))
					field.set(null, null);
			}
		// Built as the Unity player activity; loadSettings takes it as its context.
		activity = Robolectric.buildActivity(com.unity3d.player.UnityPlayerNativeActivity.class).setup().get();
	}

	private static void settle(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s. Each round runs UI tasks, delayed ones included,
		// then sleeps so work off the UI thread can progress. A timeout returns silently, and the
		// assertions that follow catch it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			Thread.sleep(20);
		}
	}

	/** Serves the settings body on this machine to Mediator.init until an interstitial has loaded. */
	private static void initServed(String settings) throws Exception {
		// Port 0 takes a free port, which getAddress reports; backlog 0 means the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/settings.json", exchange -> {
			// Only /settings.json is served, always with status 200 and the given body, even when
			// that body is not JSON.
			byte[] body = settings.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Mediator.init("http://127.0.0.1:" + server.getAddress().getPort() + "/settings.json");
			settle(Mediator::interstitialLoaded);
		} finally {
			// The server stops only after an interstitial loaded or settle gave up, so the fetch
			// has had its chance to run.
			server.stop(0);
		}
	}

	@Test
	public void initServedSettingsRunsTheWaterfallAndBanners() throws Exception {
		initServed(SETTINGS);
		// Facebook has the highest CPM but an empty placement, so the waterfall moves on to Admob.
		assertEquals("ADMOB", Mediator.loadedNetwork());
		// The test expects loadSettings to give back the served text exactly as it came.
		assertEquals(SETTINGS, Mediator.loadSettings(activity));

		Mediator.displayInterstitial();
		// Displaying uses up the loaded ad, so nothing stays loaded until requestInterstitial runs
		// again.
		assertFalse(Mediator.interstitialLoaded());
		// One impression halves Admob's CPM to 0.75, below UnityAds' 1.0.
		Mediator.requestInterstitial();
		settle(Mediator::interstitialLoaded);
		assertEquals("UNITYADS", Mediator.loadedNetwork());

		Mediator.displayBanner(5);
		// Height changes arrive through UI tasks, so settle waits for them both when the banner is
		// shown and when it is hidden.
		settle(() -> Mediator.getBannerHeight() > 0);
		assertEquals(50, Mediator.getBannerHeight());
		Mediator.hideBanner();
		settle(() -> Mediator.getBannerHeight() == 0);
		assertEquals(0, Mediator.getBannerHeight());
	}

	@Test
	public void unreachableSettingsFallBackToTheBuiltInOnesAfterThreeTries() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so each
		// fetch is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Mediator.init("http://127.0.0.1:" + port + "/settings.json");
		settle(Mediator::interstitialLoaded);
		// The built-in settings rank Facebook first, and its placement id is not empty.
		assertEquals("FACEBOOK", Mediator.loadedNetwork());
	}

	@Test
	public void settingsWithoutBannersOrWithAnUnknownNetworkStillLoad() throws Exception {
		// The unknown network has the highest CPM and there are no banners; the test expects the
		// unknown network to be skipped and Admob to load.
		String settings = "{\"interstitialNetworks\":[{\"network\":\"Unknown\",\"cpm\":\"4\",\"settings\":[\"id\"]},"
				+ "{\"network\":\"Admob\",\"cpm\":\"2\",\"settings\":[\"unit\"]}]}";
		initServed(settings);
		assertEquals("ADMOB", Mediator.loadedNetwork());
		assertEquals(settings, Mediator.loadSettings(activity));
	}

	@Test
	public void anErrorPageFallsBackToTheBuiltInSettings() throws Exception {
		// A 200 response whose body is not JSON must also lead to the built-in settings.
		initServed("<html>Service unavailable</html>");
		assertEquals("FACEBOOK", Mediator.loadedNetwork());
	}

	/** A network that records its requests and never answers by itself. */
	private static class SilentNetwork extends Network {
		/**
		 * Shared with the test and filled with each network's type name, in the order of the
		 * requests.
		 */
		final List<String> requests;

		SilentNetwork(NetworkType type, double cpm, List<String> requests) {
			// No settings strings; a request is only recorded, never answered.
			super(type, new String[0], cpm);
			this.requests = requests;
		}

		@Override
		public void requestInterstitial(Activity activity, InterstitialRequestListener listener) {
			requests.add(type.toString());
		}

		@Override
		public int getImpressions() {
			return 0;
		}

		@Override
		public void incrementImpressions() {
		}
	}

	@Test
	public void waterfallFollowsCpmAndIgnoresLateFailures() {
		List<String> requests = new ArrayList<String>();
		NetworkList networks = new NetworkList();
		// Added out of CPM order; the expected requests show the order high (3), then middle (2),
		// then low (1).
		Network low = new SilentNetwork(NetworkType.APPLOVIN, 1, requests);
		Network high = new SilentNetwork(NetworkType.ADMOB, 3, requests);
		Network middle = new SilentNetwork(NetworkType.CHARTBOOST, 2, requests);
		networks.add(low);
		networks.add(high);
		networks.add(middle);
		// Creating the request already asks high, which is why ADMOB is in requests before any
		// callback.
		InterstitialRequest request = new InterstitialRequest(networks, activity);
		request.onAdFailed(high);
		// A second failure of the network already skipped does not advance past the current one.
		request.onAdFailed(high);
		// low has not been asked yet.
		assertEquals(List.of("ADMOB", "CHARTBOOST"), requests);
		request.onAdLoaded(middle);
		// low was never asked, so its late load must not replace middle.
		request.onAdLoaded(low);
		assertTrue(request.isAdLoaded());
		assertEquals(middle, request.getLoadedNetwork());
		request.destroy();
		// destroy must also work on a request over an empty list, where no network was ever asked.
		new InterstitialRequest(new NetworkList(), activity).destroy();
	}
}
