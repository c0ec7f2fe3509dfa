/*
 * Robolectric tests that drive the launched game with the Driver helpers (taps, keys, until waits)
 * to check purchases: setup without a billing service, a failed buy and its retry, paid results
 * fed straight to handlePurchase, product code lookup, restoring owned products, and routing the
 * buy screen's result. saveOfferOnTheMap is shared setup that leaves the save offer open.
 */
package beltanex.games.diamonds;

import static beltanex.games.diamonds.Driver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * JUnit runs this after every test, so finish() runs even when an assertion fails.
	 */
	@After
	public void tearDown() {
		finish();
	}

	/**
	 * The map at level 2, tutorial seen, with the save offer (dialog 21) open.
	 */
	static DiamondsGame saveOfferOnTheMap() {
		GameStartTest.acceptIntro();
		// Progress and the tutorial flag are set before the tap that opens the map, so the map
		// starts with them in place.
		LevelProgress.level = 1;
		DiamondsGame.tutorialShown[0] = true;
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		tap(60, 770);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 21));
		return (DiamondsGame)activity.engine;
	}

	@Test
	public void withoutABillingServiceSetupFailsAndTheGameRuns() {
		GameStartTest.acceptIntro();
		assertNotNull(activity.billingHelper);
		// Setup stays unfinished with no billing service bound, yet the tap below still reaches
		// the map.
		assertFalse(activity.billingHelper.setupDone);
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
	}

	@Test
	public void aFailedPurchaseOffersToTryAgainAndNoGoesBackToTheScreen() {
		DiamondsGame game = saveOfferOnTheMap();
		OptionDialog offer = canvas().currentDialog;
		// Accepting starts a purchase that fails, and a new dialog replaces the offer, so the
		// offer is kept to tell the two apart.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog != offer));
		OptionDialog retry = canvas().currentDialog;
		assertEquals("noncons_gop_savegame", activity.extra);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog != retry));
		// On the dialog after the second failure, right then centre picks its second option, which
		// closes it without buying.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> canvas().currentDialog == null));
		assertNull(game.currentDialog);
		assertFalse(DiamondsGame.saveEveryLevel);
	}

	@Test
	public void aPaidPurchaseAppliesItsEffect() {
		DiamondsGame game = saveOfferOnTheMap();
		// pendingProduct is set to the same product number that the result array carries.
		DiamondsGame.pendingProduct = 10;
		game.handlePurchase(new Object[]{Integer.valueOf(10), Boolean.TRUE});
		assertTrue(DiamondsGame.saveEveryLevel);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 22));
	}

	@Test
	public void paidExtraTimeIsAddedToTheLevel() throws Exception {
		GemBoardScreen board = BoardTest.playing(2);
		// Product 3 is cons_time, per findKey; paying for it mid-level raises the private
		// bonusTimer, read here by reflection.
		DiamondsGame.pendingProduct = 3;
		activity.engine.handlePurchase(new Object[]{Integer.valueOf(3), Boolean.TRUE});
		assertTrue(BoardTest.intField(board, "bonusTimer") > 0);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 8));
	}

	@Test
	public void productCodesMapToProductsConsumablesFirst() {
		DiamondsGame game = new DiamondsGame();
		// findKey maps a code to its product number: cons_time gives 3, noncons_hint gives 0, and
		// an unknown code gives -1.
		assertEquals(3, game.findKey("cons_time"));
		assertEquals(0, game.findKey("noncons_hint"));
		assertEquals(-1, game.findKey("unknown"));
		// Of the two, only number 0 has a nonConsKeys entry.
		assertNull(game.nonConsKeys.get(3));
		assertNotNull(game.nonConsKeys.get(0));
	}

	static ProductInfo owned(String sku) throws Exception {
		// The purchase token is t- plus the code, which is what the fake service later receives to
		// consume.
		return new ProductInfo("inapp", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"purchaseState\":0}", "");
	}

	@Test
	public void ownedProductsAreRestoredAtStart() throws Exception {
		GameStartTest.acceptIntro();
		final List<String> consumed = new ArrayList<String>();
		BillingHelper helper = activity.billingHelper;
		// Setup is marked done and the service swapped for a fake that only records the tokens it
		// is asked to consume.
		helper.setupDone = true;
		helper.service = new IInAppBillingService() {
			public int isBillingSupported(int v, String p, String t) { return 0; }
			public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return null; }
			public Bundle getPurchases(int v, String p, String t, String c) { return null; }
			public int consumePurchase(int v, String p, String token) {
				consumed.add(token);
				return 0;
			}
			public IBinder asBinder() { return null; }
		};
		Inventory inventory = new Inventory();
		inventory.products.put("cons_time", owned("cons_time"));
		inventory.products.put("noncons_hint", owned("noncons_hint"));
		activity.stateListener.onInventoryLoaded(new BillingResult(0, "ok"), inventory);
		assertTrue(DiamondsGame.hintsUnlocked);
		assertNull(activity.catalog);
		// Consuming cons_time may finish after the call returns, hence the wait; noncons_hint
		// unlocks hints instead and is never consumed.
		assertTrue(until(() -> consumed.contains("t-cons_time")));
		assertEquals(1, consumed.size());
	}

	@Test
	public void theBuyScreensAnswerGoesToTheHelper() {
		GameStartTest.acceptIntro();
		BillingHelper helper = activity.billingHelper;
		helper.setupDone = true;
		// Request code 5 matches the one given to onActivityResult below, so the helper handles
		// that result and passes it to the activity's listener set here.
		helper.requestCode = 5;
		helper.purchaseListener = activity.resultListener;
		activity.extra = "cons_time";
		activity.onActivityResult(5, Activity.RESULT_CANCELED, new Intent());
		assertTrue(until(() -> canvas().currentDialog != null));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Accepting the dialog after the cancelled cons_time buy sets pendingProduct to 3, the
		// number findKey gives that code.
		assertTrue(until(() -> DiamondsGame.pendingProduct == 3));
	}
}
