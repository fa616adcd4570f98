// Stand-in for the Facebook Android SDK's Util (only its JSON response parsing).
// A plain stand-in: no network.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/** Parses a Graph API response; a response holding "error" throws FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Unlike the SDK, a bare "true" or "false" reply gets no special case.
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookError(json.getString("error"));
		return json;
	}
}
