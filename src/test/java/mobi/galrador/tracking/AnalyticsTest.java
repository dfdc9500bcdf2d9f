/*
 * Checks Analytics through what it prints to System.out, one line per hit. setUp resets its static
 * dimensions, Facebook flag and AdWords id, calls init with a tracking id, app id and version, and
 * then sends output to a buffer that tearDown swaps back. lines() splits the buffer into hits and
 * empties it, so each call sees only what was printed since the last one. The advertising-id test
 * reads the galrador shared preferences that Analytics writes to.
 */
package mobi.galrador.tracking;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Saved when the test object is built, before setUp replaces System.out.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get().getSharedPreferences("galrador", 0);
		// These statics outlive a test, so they are reset before init.
		Analytics.dimensions.clear();
		Analytics.facebookEnabled = false;
		Analytics.adwordsConversionID = "";
		Analytics.init("UA-1", "mobi.galrador.game", "1.2");
		// Redirected after init, so nothing init prints reaches the buffer.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	private String[] lines() {
		String s = out.toString().trim();
		out.reset();
		// trim drops the final newline, and an empty buffer gives no lines rather than one empty
		// line.
		return s.isEmpty() ? new String[0] : s.split("\n");
	}

	@Test
	public void logsScreenAndEvent() {
		Analytics.logScreen("Menu");
		Analytics.logEvent("level", "start", "1");
		String[] hits = lines();
		assertEquals(2, hits.length);
		// Each hit carries the last screen and the app id and version from init.
		assertEquals("Analytics UA-1 {t=screenview} screen=Menu app=mobi.galrador.game 1.2", hits[0]);
		assertEquals("Analytics UA-1 {t=event, ec=level, ea=start, el=1} screen=Menu app=mobi.galrador.game 1.2", hits[1]);
	}

	@Test
	public void submitsDimensionsInOneHitAndNothingWhenEmpty() {
		Analytics.submitDimension();
		// With no dimension set, submitDimension prints nothing.
		assertEquals(0, lines().length);
		Analytics.setDimension(1, "old");
		// Setting dimension 1 again keeps the last value, and all set dimensions go out in one
		// event hit.
		Analytics.setDimension(1, "paid");
		Analytics.setDimension(2, "fr");
		Analytics.submitDimension();
		String[] hits = lines();
		assertEquals(1, hits.length);
		assertTrue(hits[0], hits[0].contains("{t=event, ec=DIMENSION_SETTING, ea=SUBMIT, cd"));
		assertTrue(hits[0], hits[0].contains("cd1=paid") && hits[0].contains("cd2=fr"));
	}

	@Test
	public void logsTransactionToAnalyticsFacebookAndAdwords() {
		Analytics.initFacebook();
		Analytics.initAdwordsTracking("42", "buy");
		// Throws away what the two init calls printed.
		lines();
		Analytics.logTransaction("T1", "Play", 0.99, "EUR", "gems", "sku1");
		String[] hits = lines();
		// Four lines in order: the transaction hit, the item hit, a Facebook purchase line and an
		// AdWords line.
		assertEquals(4, hits.length);
		// Tax and shipping go out as 0.0; the item has quantity 1 and its price equals the
		// transaction total.
		assertTrue(hits[0], hits[0].contains("{t=transaction, ti=T1, ta=Play, tr=0.99, tt=0.0, ts=0.0, cu=EUR}"));
		assertTrue(hits[1], hits[1].contains("{t=item, ti=T1, in=gems, ic=sku1, ip=0.99, iq=1, cu=EUR}"));
		assertEquals("Facebook purchase 0.99 EUR", hits[2]);
		assertEquals("AdWords remarketing 42 {action_type=purchase, product_category=gems, product_id=sku1, value=0.99}", hits[3]);
	}

	@Test
	public void badCurrencyStillSendsTheHits() {
		// Facebook is turned on by the flag alone. With currency ABC only two lines come out, and
		// the second is the item hit.
		Analytics.facebookEnabled = true;
		Analytics.logTransaction("T2", "Play", 1, "ABC", "gems", "sku1");
		String[] hits = lines();
		assertEquals(2, hits.length);
		assertTrue(hits[1], hits[1].contains("t=item, ti=T2"));
	}

	@Test
	public void storesAdvertisingIdAndAsksAgainAfterError() {
		String id = Analytics.getAdvertisingID();
		// The first call makes a 36-character id, the usual UUID text length, and stores it under
		// advertisingID.
		assertEquals(36, id.length());
		assertEquals(id, prefs.getString("advertisingID", ""));
		prefs.edit().putString("advertisingID", "stored").commit();
		// A stored value is returned as it is.
		assertEquals("stored", Analytics.getAdvertisingID());
		prefs.edit().putString("advertisingID", "error").commit();
		// A stored value of error makes it fetch again. It gets the same id as before and stores
		// it back.
		assertEquals(id, Analytics.getAdvertisingID());
		assertEquals(id, prefs.getString("advertisingID", ""));
	}
}
