/* Stand-in (stubs/): a purchase of one SKU, with the developer payload it was made with. */
package com.allatia.orobaduk.billing.util;

public class Purchase {
	String _sku;
	String _developerPayload;

	public Purchase(String sku, String developerPayload) {
		_sku = sku;
		_developerPayload = developerPayload;
	}

	public String getSku()				{ return _sku; }
	public String getDeveloperPayload()	{ return _developerPayload; }

	public String toString() {
		return "Purchase(" + _sku + ", " + _developerPayload + ")";
	}
}
