/* Stand-in (stubs/): the purchases the store reports as owned, by SKU. */
package com.allatia.orobaduk.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Inventory {
	final LinkedHashMap<String, Purchase> _purchases = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return _purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(_purchases.values());
	}
}
