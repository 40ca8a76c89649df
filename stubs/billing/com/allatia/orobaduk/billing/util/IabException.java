/* Stand-in (stubs/): a failed billing call, with its result. */
package com.allatia.orobaduk.billing.util;

public class IabException extends Exception {
	IabResult _result;

	public IabException(IabResult result) {
		super(result.toString());
		_result = result;
	}

	public IabResult getResult() {
		return _result;
	}
}
