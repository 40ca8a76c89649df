/*
 * Shows a message to the user either as a toast or as an alert dialog whose buttons depend on a
 * style code, and, when built with an activity, also runs an in-app billing flow. show() posts to
 * the shared main handler, which first runs initPay() (create the helper, set it up, then query
 * owned items) and then showMsgBox(). Billing results come back through the listener fields for
 * the inventory query, the finished purchase and the finished consumption, which share the
 * premium, subscription and tank fields. Choosing the positive button calls onSelect(1), which
 * schedules the gas purchase half a second later; a cancelled dialog ends in onClose().
 */
package com.allatia.orobaduk.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.galvevio.sinaweiqi.CBaseActivity;
import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;

import cn.com.galvevio.sinaweiqi.base.CUtils;
import com.allatia.orobaduk.billing.util.IabHelper;
import com.allatia.orobaduk.billing.util.IabResult;
import com.allatia.orobaduk.billing.util.Inventory;
import com.allatia.orobaduk.billing.util.Purchase;
import com.allatia.orobaduk.setting.CSetting;
import com.allatia.orobaduk.setting.CSetting.eLog;

public class CPayMsg {
	static final String TAG = "com.allatia.orobaduk";
	// SKUs for our products: the premium upgrade (non-consumable)
	static final String SKU_PREMIUM = "premium";
	// and the gas item (consumable)
	static final String SKU_GAS = "android.test.purchased";

	// or the infinite gas (subscription)
	static final String SKU_INFINITE_GAS = "infinite_gas";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// How many units (1/4 tank is our unit) fill in the tank.
	static final int TANK_MAX = 4;

	/**
	 * Message box style codes compared one at a time against _id in showMsgBox(); a sum of several
	 * codes matches no case and shows nothing, and MBS_IAP has no case there either.
	 */
	public static final int MBS_NONE = 0;
	public static final int MBS_INVITE = 2;
	public static final int MBS_OK = 4;
	public static final int MBS_OKCANCEL = 8;
	public static final int MBS_YESNO = 16;
	public static final int MBS_ANALYSIS = 32;
	public static final int MBS_IAP = 64;

	/**
	 * Milliseconds before an unanswered dialog is closed automatically in showMsgBox().
	 */
	public final int MAX_CANCEL_TIME = 8000;
	/**
	 * Stays null with the constructor that takes no activity; initPay(), alert() and
	 * buyMonth_real() then return without doing anything.
	 */
	private CBaseActivity _activity = null;

	/**
	 * Selects the message box style from the MBS_ codes.
	 */
	int _id;
	int _cmd;
	String _msg;
	/**
	 * Set from a verified premium purchase in the inventory query, or after premium is bought.
	 */
	boolean mIsPremium = false;

	// Does the user have an active subscription to the infinite gas plan?
	boolean mSubscribedToInfiniteGas = false;

	/**
	 * Builds a message without an activity, so show() only displays the box and no billing setup
	 * happens.
	 */
	public CPayMsg(int id, int cmd, String msg) {
		mSubscribedToInfiniteGas = false;
		_id = id;
		_cmd = cmd;
		_msg = msg;
	}

	/**
	 * Builds a message tied to an activity, which enables billing in initPay(); _cmd keeps its
	 * default of 0.
	 */
	public CPayMsg(CBaseActivity act, int id, String msg) {
		mSubscribedToInfiniteGas = false;
		_activity = act;
		_id = id;
		_msg = msg;
	}

	public void show() {
		 // initPay() only starts asynchronous setup, so the box is shown before setup or the
		 // inventory query has finished.
		 COroBaduk.__gHandler.post(new Runnable() {
		
			public void run() {
				initPay();
		     	showMsgBox();
			}
			
		});
	}

	public void updateUi() {
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener _gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after queryInventoryAsync() is started from the setup listener. A failed query
		// shows an error and leaves every flag as it was.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			CSetting.log(eLog.LOG_D, TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			CSetting.log(eLog.LOG_D, TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// A purchase counts only if it is present and its payload passes
			// verifyDeveloperPayload().
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			CSetting.log(eLog.LOG_D, TAG,
					"User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			// Do we have the infinite gas plan?
			Purchase infiniteGasPurchase = inventory
					.getPurchase(SKU_INFINITE_GAS);
			mSubscribedToInfiniteGas = (infiniteGasPurchase != null && verifyDeveloperPayload(infiniteGasPurchase));
			CSetting.log(eLog.LOG_D, TAG, "User "
					+ (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE")
					+ " infinite gas subscription.");

			// An active subscription fills the tank to TANK_MAX, that is 4 quarter units.
			if (mSubscribedToInfiniteGas)
				mTank = TANK_MAX;

			// Check for gas delivery -- if we own gas, we should fill up the
			// tank immediately
			Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
			// An owned gas item is consumed right away and the method returns here, so updateUi()
			// then runs from mConsumeFinishedListener instead.
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				CSetting.log(eLog.LOG_D, TAG, "We have gas. Consuming it.");
				_Helper.consumeAsync(inventory.getPurchase(SKU_GAS),
						mConsumeFinishedListener);
				return;
			}

			updateUi();
	
			CSetting.log(eLog.LOG_D, TAG,
					"Initial inventory query finished; enabling main UI.");
		}
	};

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Called by the helper after consumeAsync(), both for gas found in the inventory and for
        // gas just bought; the outcome is shown either way and updateUi() runs afterwards.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            CSetting.log(eLog.LOG_D, TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // We know this is the "gas" sku because it's the only one we consume,
            // so we don't check which sku was consumed. If you have more than one
            // sku, you probably should check...
            if (result.isSuccess()) {
                // successfully consumed, so we notify the user
                CSetting.log(eLog.LOG_D, TAG, "Consumption successful. Provisioning.");
                alert("You filled 1/4 tank. Your tank is now ok/4 full!");
            }
            else {
                complain("Error while consuming: " + result);
            }
            updateUi();
            
            CSetting.log(eLog.LOG_D, TAG, "End consumption flow.");
        }
    };

    /**
     * Fuel level in quarter-tank units; a subscription sets it to TANK_MAX, and buyMonth_real()
     * refuses to buy at or above TANK_MAX.
     */
    int mTank;
    
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of launchPurchaseFlow(). A failed result or a failed payload check
        // ends with an error dialog; otherwise the SKU decides: gas is consumed, while premium and
        // the subscription set their flags. A SKU matching none of the three is logged as
        // successful and otherwise ignored.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            CSetting.log(eLog.LOG_D, TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            CSetting.log(eLog.LOG_D, TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_GAS)) {
                // bought 1/4 tank of gas. So consume it.
                CSetting.log(eLog.LOG_D, TAG, "Purchase is gas. Starting gas consumption.");
                _Helper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else if (purchase.getSku().equals(SKU_PREMIUM)) {
                // bought the premium upgrade!
                CSetting.log(eLog.LOG_D, TAG, "Purchase is premium upgrade. Congratulating user.");
                alert("Thank you for upgrading to premium!");
                mIsPremium = true;
                updateUi();
            }
            else if (purchase.getSku().equals(SKU_INFINITE_GAS)) {
                // bought the infinite gas subscription
                CSetting.log(eLog.LOG_D, TAG, "Infinite gas subscription purchased.");
                alert("Thank you for subscribing to infinite gas!");
                mSubscribedToInfiniteGas = true;
                mTank = TANK_MAX;
                updateUi();
            }
        }

    };

	/**
	 * Created in initPay() only when an activity is set; buyMonth_real() uses it under the same
	 * condition, so show() must have run initPay() first.
	 */
	IabHelper _Helper = null;

	// We're being created. Let's initialize!
	public void initPay() {
		// compute your public key and store it in base64EncodedPublicKey
        if(_activity== null) return;
		String base64EncodedPublicKey = "PLACEHOLDER_BASE64_PUBLIC_KEY";

		// Throws when the key contains CONSTRUCT_YOUR or the package name starts with com.example;
		// the exception is raised inside the posted Runnable in show(), so showMsgBox() is not
		// reached.
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}
		if (_activity.getPackageName().startsWith("com.example")) {
			throw new RuntimeException(
					"Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		CSetting.log(eLog.LOG_D, TAG, "Creating IAB helper.");
		_Helper = new IabHelper(_activity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		_Helper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		CSetting.log(eLog.LOG_D, TAG, "Starting setup.");
		// Setup is asynchronous; the inventory query is chained from the success callback so it
		// only runs after setup succeeded, and on failure nothing is queried.
		_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				CSetting.log(eLog.LOG_D, TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				CSetting.log(eLog.LOG_D, TAG, "Setup successful. Querying inventory.");
				_Helper.queryInventoryAsync(_gotInventoryListener);
			}
		});
	}

	/**
	 * Logs at error level and also shows the message in a dialog, which is skipped when no
	 * activity is set.
	 */
	void complain(String message) {
		CSetting.log(eLog.LOG_E, TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Shows a dialog whose single OK button just closes it; does nothing without an activity.
	 */
	void alert(String message) {
		if(_activity!= null){
		AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		CSetting.log(eLog.LOG_D, TAG, "Showing alert dialog: " + message);
		bld.create().show();
		}
	}
	/**
	 * Verifies the developer payload of a purchase.
	 * 
	 * @param p
	 *            purchase whose developer payload is read
	 * @return always true; the payload is not checked yet
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	/**
	 * Maps dialog buttons to actions: 1 (positive button or an auto-confirmed OK box) starts a
	 * purchase, while 2 (negative button or a timed-out question) and any other code do nothing.
	 */
	public void onSelect(int bitCode) {
		switch (bitCode) {
		case 1: {
			buyMonth();
			break;
		}
		}
	}

	public void buyMonth() {
		 // Delays the purchase by 500 ms on the shared handler, so it runs after the click handler
		 // that called onSelect(1) has dismissed its dialog.
		 COroBaduk.__gHandler.postDelayed(new Runnable() {
				
				public void run() {
					buyMonth_real();
				}}, 500);
	}
	private void buyMonth_real() {
	
        // launch the gas purchase UI flow.
        // We will be notified of completion via _purchaseFinishedListener
        CSetting.log(eLog.LOG_D, TAG, "Buy gas button clicked.");

        // Without an activity nothing is launched; an active subscription or a full tank stops the
        // flow with an error dialog instead of buying.
        if(_activity!=null){
        if (mSubscribedToInfiniteGas) {
            complain("No need! You're subscribed to infinite gas. Isn't that awesome?");
            return;
        }

        if (mTank >= TANK_MAX) {
            complain("Your tank is full. Drive around a bit!");
            return;
        }

        CSetting.log(eLog.LOG_D, TAG, "Launching purchase flow for gas.");

        /* TODO: for security, generate your payload here for verification. See the comments on 
         *        verifyDeveloperPayload() for more info. A fixed string is used here. */
        String payload = "com.allatia.orobaduk_item01";
        
        // The result arrives in _purchaseFinishedListener; RC_REQUEST identifies this flow among
        // activity results.
        _Helper.launchPurchaseFlow(_activity, SKU_GAS, RC_REQUEST, _purchaseFinishedListener, payload);
        }
    }

	public void onClose() {
	}

	/**
	 * Draws on the current top activity rather than _activity, and does nothing if that activity
	 * is missing, not visible or finishing.
	 */
	private void showMsgBox() {
		AlertDialog _ab = null;
        CBaseActivity ba = COroBaduk.__getTopAct();
		if (ba == null || !ba.isVisible() || ba.isFinishing()){
		
			return;
		}
		
		
		switch (_id) {
		case MBS_NONE:
		{
			// Plain notice: a short toast at the top, offset 20 px sideways and 400 px down.
			Toast t = Toast.makeText(ba, _msg, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.TOP, 20, 400);
			t.show();
		}
		break;
		case MBS_INVITE:
		case MBS_OKCANCEL:
		case MBS_YESNO:
		{
			String s1 = null;
			String s2 = null;
			// Button labels come from resources, with the Korean strings as fallbacks.
			if (_id == MBS_INVITE) {
				s1 = CUtils.localString(R.string.MB_ACCEPT, "수락");
				s2 = CUtils.localString(R.string.MB_REJECT, "거절");
			}

			else if (_id == MBS_OKCANCEL) {
				s1 = CUtils.localString(R.string.MB_OK, "확인");
				s2 = CUtils.localString(R.string.MB_CANCEL, "취소");
			}

			else {
				s1 = CUtils.localString(R.string.MB_YES, "예");
				s2 = CUtils.localString(R.string.MB_NO, "아니오");
			}

			 
			_ab = new AlertDialog.Builder(ba)
					.setMessage(_msg)
					.setPositiveButton(
							s1,
							new DialogInterface.OnClickListener() { // 예 ;
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onSelect(1);
									dialog.dismiss();
								}
							})

					.setNegativeButton(s2,
							new DialogInterface.OnClickListener() { // 아니오
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onSelect(2);
									dialog.cancel();
								}
							}).show();

			// Moves the dialog window by a y offset of 500.
			WindowManager.LayoutParams params = _ab.getWindow().getAttributes();
			params.y = 500; // 값을 설정합니다.
			_ab.getWindow().setAttributes(params);

			// Auto-cancel the dialog if the user does not answer in time
			final AlertDialog ab = _ab;
			// After MAX_CANCEL_TIME (8 s) an unanswered question counts as the negative answer:
			// onSelect(2), then dismiss. Dismissing does not fire the cancel listener, so
			// onClose() is not called on this path.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (ab.isShowing()) {
						onSelect(2);
						ab.dismiss();
					}
				}
			}, MAX_CANCEL_TIME);
		}
		break;
		case MBS_OK:
		case MBS_ANALYSIS:
		{
			_ab = new AlertDialog.Builder(ba)
					.setMessage(_msg)
					.setPositiveButton(
							CUtils.localString(R.string.MB_OK, "확인"),
							new DialogInterface.OnClickListener() { // 예 ;
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onSelect(1);
									dialog.dismiss();
								}
							}).show();

			// Analysis boxes are only moved and stay open until answered; plain OK boxes get the
			// timeout instead.
			if (_id == MBS_ANALYSIS) {
				WindowManager.LayoutParams params = _ab.getWindow()
						.getAttributes();
				params.y = 500; // 값을 설정합니다.
				_ab.getWindow().setAttributes(params);
			}

			else {
				final AlertDialog ab = _ab;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Auto-confirms only while the box is still showing and its window is not
						// active.
						if (!ab.getWindow().isActive() && ab.isShowing()) {
							onSelect(1);
							ab.dismiss();
						}
					}
				}, MAX_CANCEL_TIME);
			}
		}
		break;
		}
		// Cancelling, through the negative button or the back key, calls onClose(); _ab stays null
		// for the toast and for unmatched codes.
		if(_ab!=null)
		_ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onClose();
			}
		});
	}
}
