/*
 * Checks IabHelper against a StandInBillingStore that Robolectric returns for the billing bind
 * intent, covering setup, catalogue queries, purchase flows, signature checks and consumption.
 * Each helper call gets a listener that stores its arguments in answer, and await runs the main
 * looper until they arrive and then hands them back, so an async call must come before its await.
 * setUp and query wrap that pairing. keyPair gives the RSA pair: the store signs granted purchases
 * with the private half, and the helper gets the public half through base64.
 */
package mobi.galrador.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingStore;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	/**
	 * Action of the bind intent. registerStore maps this intent, aimed at the com.android.vending
	 * package, to store, and callsBeforeSetupFail makes it unbindable.
	 */
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInBillingStore store;
	private KeyPair keys;
	/**
	 * Arguments of the last listener call, or null if none has come yet. await clears it after
	 * reading, so each await sees only the answer to the call made just before it.
	 */
	private volatile Object[] answer;

	@Before
	public void registerStore() throws Exception {
		// A new store for each test, so a purchase granted in one test is gone in the next.
		store = new StandInBillingStore();
		// Robolectric hands store's binder to any bindService call with this intent, so the helper
		// talks to the store in the same process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StandInBillingStore.class.getName()), store);
		keys = keyPair();
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String base64(KeyPair k) {
		// The X.509-encoded public key as one base64 line, since NO_WRAP adds no newlines; setUp
		// passes it to IabHelper as its key.
		return Base64.encodeToString(k.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	// a listener answer counts only on the main thread
	private void answer(Object... a) {
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		answer = a;
	}

	private Object[] await() throws Exception {
		// Polls up to 500 times, 10 ms apart, which is about 5 s. Each round runs the tasks queued
		// on the main looper so posted listener calls get delivered.
		for (int i = 0; i < 500 && answer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Object[] a = answer;
		answer = null;
		// Null here means no listener call came within the time limit.
		assertNotNull(a);
		return a;
	}

	private IabHelper setUp(String key) throws Exception {
		IabHelper helper = new IabHelper(app, key);
		helper.startSetup(r -> answer(r));
		// Setup must report success before any query; the result is the listener's only argument.
		assertTrue(((IabResult) await()[0]).isSuccess());
		return helper;
	}

	private Object[] query(IabHelper helper, String... skus) throws Exception {
		// true asks for SKU details as well as purchases; the listener gets the result and the
		// inventory.
		helper.queryInventoryAsync(true, Arrays.asList(skus), (r, inv) -> answer(r, inv));
		return await();
	}

	@Test
	public void setsUpAndQueriesTheCatalogue() throws Exception {
		Object[] a = query(setUp(base64(keys)), "no_ads", "gold_bar", "vip_month");
		assertTrue(((IabResult) a[0]).isSuccess());
		Inventory inv = (Inventory) a[1];
		// Expects details for only two of the three SKUs, no_ads first and a subs item second, and
		// no purchases, since nothing was granted.
		assertEquals(2, inv.getAllSkuDetails().size());
		assertEquals("no_ads", inv.getAllSkuDetails().get(0).getSku());
		assertEquals("subs", inv.getAllSkuDetails().get(1).getItemType());
		assertTrue(inv.getAllPurchases().isEmpty());
		JSONObject json = new JSONObject(inv.getAllSkusAndPurchasesAsJson());
		// The JSON dump holds a skus array with each detail's fields and an empty purchases array.
		assertEquals("$2.99", json.getJSONArray("skus").getJSONObject(0).getString("price"));
		assertEquals(0, json.getJSONArray("purchases").length());
	}

	@Test
	public void unpaidPurchaseFailsWithTheStoresResponse() throws Exception {
		IabHelper helper = setUp(base64(keys));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String sku : new String[] { "no_ads", "gold_bar" }) {
			helper.launchPurchaseFlow(activity, sku, "inapp", 7, (r, p) -> answer(r, p), "payload");
			Object[] a = await();
			// The store answers getBuyIntent with 1 for an item it lists as inapp and 4 for one it
			// doesn't, so gold_bar must be missing as inapp. The helper passes that code on, with
			// no purchase.
			assertEquals(sku.equals("no_ads") ? 1 : 4, ((IabResult) a[0]).getResponse());
			assertFalse(((IabResult) a[0]).isSuccess());
			assertNull(a[1]);
		}
		// Both flows have already ended, so the test expects request code 7 to go unhandled.
		assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void grantedPurchaseVerifiesOnlyWithItsKeyAndIsConsumed() throws Exception {
		// Signed with the private half of keys, so only base64(keys) can verify this purchase.
		store.grant("coins_500", keys.getPrivate());
		// A key from a new pair and an empty key must both make the query fail with
		// ERROR_VERIFICATION and give no inventory.
		for (String key : new String[] { base64(keyPair()), "" }) {
			Object[] a = query(setUp(key), "coins_500");
			assertEquals(IabHelper.ERROR_VERIFICATION, ((IabResult) a[0]).getResponse());
			assertNull(a[1]);
		}
		IabHelper helper = setUp(base64(keys));
		Purchase purchase = ((Inventory) query(helper, "coins_500")[1]).getAllPurchases().get(0);
		assertEquals("coins_500", purchase.getSku());
		helper.consumeAsync(purchase, (p, r) -> answer(r, p));
		Object[] a = await();
		assertTrue(((IabResult) a[0]).isSuccess());
		assertSame(purchase, a[1]);
		// Consuming removed the token from the store, so a query with no SKUs lists no purchases.
		assertTrue(((Inventory) query(helper)[1]).getAllPurchases().isEmpty());
		// The list form sends the same token again. The store no longer holds it, so
		// consumePurchase gives 8, and the listener gets one result per purchase.
		helper.consumeAsync(Arrays.asList(purchase), (p, r) -> answer(r.get(0)));
		assertEquals(8, ((IabResult) await()[0]).getResponse());
	}

	@Test
	public void callsBeforeSetupFail() throws Exception {
		IabHelper helper = new IabHelper(app, base64(keys));
		// Before startSetup the helper throws instead of calling the listener.
		Exception e = assertThrows(IllegalStateException.class, () -> query(helper, "no_ads"));
		assertEquals("In-app billing is not set up, cannot query the inventory", e.getMessage());
		shadowOf(app).declareActionUnbindable(BIND);
		helper.startSetup(r -> answer(r));
		// With the bind action unbindable, setup reports response 3 to its listener.
		assertEquals(3, ((IabResult) await()[0]).getResponse());
		// A failed setup leaves the helper unusable, so consumeAsync throws as well.
		assertThrows(IllegalStateException.class, () -> helper.consumeAsync(new Purchase("{}", ""), (p, r) -> answer(r)));
	}
}
