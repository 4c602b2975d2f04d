package com.sysaria.android.util;

/**
 * Result of an in-app billing operation: response code and message.
 */
public class IabResult {
	/**
	 * Response code
	 */
	int mResponse;

	/**
	 * Message text
	 */
	String mMessage;

	/**
	 * @param response
	 *            response code
	 * @param message
	 *            message text, may be null or empty
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		// Whitespace-only messages count as missing, so only the response description is kept.
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			// For example, "Timeout" becomes "Timeout (response: " plus the description plus ")".
			mMessage = message + " (response: "
					+ IabHelper.getResponseDesc(response) + ")";
		}
	}

	/**
	 * @return response code
	 */
	public int getResponse() {
		return mResponse;
	}

	/**
	 * @return message text
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @return true if the response code is 0
	 */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	/**
	 * @return the negation of isSuccess()
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "mResponse:" + mResponse + " " + "IabResult:" + getMessage();
	}
}
