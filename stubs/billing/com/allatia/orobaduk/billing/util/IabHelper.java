/*
 * Stand-in for the in-app billing helper (stubs/, not the store's code). There is no store here:
 * setup succeeds, the inventory is empty and every purchase flow ends in failure, so nothing is
 * ever paid for. Only a test's own call to putPurchaseForTest puts a purchase in the inventory.
 */
package com.allatia.orobaduk.billing.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The inventory is one static map shared by every helper, so purchases put in it stay after
	 * dispose.
	 */
	static final Inventory _inventory = new Inventory();

	boolean _setupDone = false;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	/** For tests only: the store reports this purchase as owned until it is consumed. */
	public static void putPurchaseForTest(Purchase p) {
		_inventory._purchases.put(p.getSku(), p);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		_setupDone = true;
		// Reports success at once on the caller's thread without binding to any billing service,
		// unlike a real helper, which answers later.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (!_setupDone)	throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing helper is not set up."));
		return _inventory;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		try {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), queryInventory(false, null));
		} catch (IabException e) {
			listener.onQueryInventoryFinished(e.getResult(), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		_inventory._purchases.remove(purchase.getSku());
		if (listener != null)	listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Fails at once without showing any store screen, while a real purchase flow reports its
		// result only after the user acts.
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store here: " + sku + " was not bought."), null);
	}

	public void dispose() {
		_setupDone = false;
	}
}
