/* Stand-in (stubs/): the outcome of a billing call; response 0 is success. */
package com.allatia.orobaduk.billing.util;

public class IabResult {
	int _response;
	String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message;
	}

	public boolean isSuccess()	{ return _response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure()	{ return !isSuccess(); }

	public String toString() {
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}
