/*
 * Robolectric tests drive Start.Launch with the store binder that reports nothing purchased,
 * checking that a true flag yields a non-null result, a false flag yields null, and that
 * Start.mStart finishes in both cases.
 */
package com.lannenix.dave.angryturds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The permission gate
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
	@After
	public void End()
	{
		// Runs after each test, so whatever Launch left in Start.mStart does not carry into the
		// next test.
		Start.Stop();
	}

	@Test
	public void BothGrantedStartsMainAndFinishes()
	{
		assertNotNull(Start.Launch(new StoreBillingService.Store(), true));
		assertTrue(Start.mStart.isFinishing());
	}

	@Test
	public void RefusedFinishesWithoutMain()
	{
		assertNull(Start.Launch(new StoreBillingService.Store(), false));
		assertTrue(Start.mStart.isFinishing());
	}
}
