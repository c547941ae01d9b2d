/*
 * Launches the app under Robolectric with store subclasses that each change one answer: the buys
 * counted, the licence owned, or a buy intent granted. Each test goes through Title, which waits
 * until the inventory answer is in and the title has faded in, then drives taps and frames through
 * Start and reads game state from Global. End stops the app after each test.
 */
package com.lannenix.dave.angryturds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

// The store's answer decides registration, the welcome, the Buy button and the levels
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/**
	 * Purchase data with the licence SKU, which PaidStore lists as owned and the purchase result
	 * returns.
	 */
	static final String LICENCE = "{\"productId\":\"com.example.angryturds.purchased\"}";

	// The unpaid store, counting the buys asked of it
	static class CountingStore extends StoreBillingService.Store
	{
		/**
		 * Counts getBuyIntent calls, so one tap on Buy can be shown to reach the store exactly
		 * once.
		 */
		int mBuys;

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			mBuys++;
			// Delegates to the base store, so the buy gets the unpaid answer and no registration
			// follows.
			return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
		}
	}

	// The store once the licence is bought
	static class PaidStore extends StoreBillingService.Store
	{
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			// Keeps the base answer's other keys and sets the owned list to the licence alone,
			// which IabHelper reads into the Inventory.
			Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(LICENCE)));
			return b;
		}
	}

	// Nothing bought yet, but a buy opens the store's purchase screen
	static class SellingStore extends StoreBillingService.Store
	{
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle b = new Bundle();
			// Response 0 makes launchPurchaseFlow start this intent, which Robolectric records
			// rather than shows.
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}

	@After
	public void End()
	{
		// @After runs this after each test, whether it passed or failed.
		Start.Stop();
	}

	// Launched with the store, the surface made, the store's answer in and the title faded in
	static Global Title(StoreBillingService.Store store) throws InterruptedException
	{
		Global g = (Global) Start.Launch(store, true).getApplicationContext();
		Start.Surface(g);
		// Waiting for both flags means registration is already decided when a test checks it.
		assertTrue(Start.FramesUntil(g, () -> g.mInventoryDone && g.mScreenAlpha == 1));
		return g;
	}

	static boolean Said(Global g, String start)
	{
		// Matches by prefix, since a spoken line may go on past the checked words.
		return Start.Spoken(g).stream().anyMatch(s -> s.startsWith(start));
	}

	@Test
	public void UnpaidStoreKeepsDemoAndBuyChangesNothing() throws InterruptedException
	{
		CountingStore store = new CountingStore();
		Global g = Title(store);
		assertTrue(Start.FramesUntil(g, () -> Said(g, "demo.")));
		assertTrue(g.IsButtonOn(80));
		Start.Tap(g, g.mBtnBuyMesh);
		assertEquals(1, store.mBuys);
		// Five more frames give a late reaction time to show, yet registration stays off and
		// button 80 stays on.
		Start.Frames(g, 5);
		assertFalse(g.mIsRegistered);
		assertTrue(g.IsButtonOn(80));
	}

	@Test
	public void PaidStoreRegistersAndOffersBuiltInLevels() throws InterruptedException
	{
		Global g = Title(new PaidStore());
		assertTrue(g.mIsRegistered);
		// The welcome is waited for, since it is spoken over frames and not at once.
		assertTrue(Start.FramesUntil(g, () -> Said(g, "infinite thank use")));
		assertFalse(Said(g, "demo."));
		assertFalse(g.IsButtonOn(80));
		Start.Tap(g, g.mBtnPlayMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_LEVELS && g.mScreenAlpha == 1));
		// One scroll button per level name.
		assertEquals(g.mGameLevels.mLevelNames.size(), g.mScrollButtons.size());
		// the first raw-map level answers a tap
		FlickButton fb = g.mScrollButtons.get(1);
		assertTrue(g.mGameLevels.mLevelResIds.get(fb.mId) != -1);
		fb.mMeshQuad.GetScreenCoords();
		Start.Tap(g, fb.mMeshQuad);
		assertEquals(1, g.mSelectedLevel);
	}

	@Test
	public void PurchaseThroughBuyRegisters() throws InterruptedException
	{
		Global g = Title(new SellingStore());
		assertFalse(g.mIsRegistered);
		Start.Tap(g, g.mBtnBuyMesh);
		// the store's purchase screen answers the request it was started with
		MainActivity main = Start.mMain.get();
		ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		// handleActivityResult ignores a result whose code differs from the pending purchase's, so
		// the launch must have used RC_PURCHASE.
		assertEquals(MainActivity.RC_PURCHASE, request.requestCode);
		// The extras take the shape handleActivityResult reads: response 0 plus
		// INAPP_PURCHASE_DATA holding the licence.
		main.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", LICENCE));
		assertTrue(g.mIsRegistered);
		assertFalse(g.IsButtonOn(80));
	}
}
