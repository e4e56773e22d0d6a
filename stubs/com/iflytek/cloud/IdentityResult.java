// Stand-in for the iFlytek MSC speech SDK (not served by any registry): one JSON result of the identity service.
package com.iflytek.cloud;

public class IdentityResult {
	private final String json;

	public IdentityResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
