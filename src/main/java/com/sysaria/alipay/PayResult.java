package com.sysaria.alipay;

/**
 * A pay result in Alipay's form: resultStatus={...};memo={...};result={...}.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	/** The text in the braces of "key={...}", or null. */
	private static String value(String raw, String key) {
		if (raw == null) return null;
		// a ';' ends a part only where the next key starts
		for (String part : raw.split(";(?=\\w+=\\{)")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
