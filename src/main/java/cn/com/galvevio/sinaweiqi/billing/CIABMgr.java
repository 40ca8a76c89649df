/*
 * Wraps one IabHelper for in-app billing, created on the home activity; setup starts at once and
 * its result is only logged. checkPayment searches the owned purchases for one whose developer
 * payload equals the user's name and starts consuming it before it returns true. close disposes of
 * the helper and drops the instance.
 */
package cn.com.galvevio.sinaweiqi.billing;

import cn.com.galvevio.sinaweiqi.COroBaduk;

import com.allatia.orobaduk.billing.util.IabException;
import com.allatia.orobaduk.billing.util.IabHelper;
import com.allatia.orobaduk.billing.util.IabResult;
import com.allatia.orobaduk.billing.util.Purchase;
import com.allatia.orobaduk.setting.CSetting;

/**
 * The app's billing helper. A purchase made for a user carries the user's name as its developer
 * payload; once reported to the game server it is consumed, so it is reported once.
 */
public class CIABMgr {

	static CIABMgr _instance = null;

	public IabHelper _helper;

	CIABMgr() {
		_helper = new IabHelper(COroBaduk.__getRootActivity(), "PLACEHOLDER_BASE64_PUBLIC_KEY");
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				CSetting.log(CSetting.eLog.LOG_D, "CIABMgr", "Setup finished: " + result);
			}
		});
	}

	public static synchronized CIABMgr getInstance() {
		if (_instance == null)	_instance = new CIABMgr();
		return _instance;
	}

	/** True when the inventory holds a purchase for this user that has not been reported yet. */
	public static boolean checkPayment(String name) {
		IabHelper helper = getInstance()._helper;
		try {
			// A failed query is logged and counts as no payment.
			for (Purchase p : helper.queryInventory(false, null).getAllPurchases()) {
				if (name.equals(p.getDeveloperPayload())) {
					// The consume is started with no listener, so true is returned before it
					// completes, and only the first matching purchase is consumed per call.
					helper.consumeAsync(p, null);
					return true;
				}
			}
		} catch (IabException e) {
			CSetting.log(CSetting.eLog.LOG_E, "CIABMgr", "Inventory query failed: " + e.getMessage());
		}
		return false;
	}

	public void close() {
		_helper.dispose();
		_helper = null;
		_instance = null;
	}
}
