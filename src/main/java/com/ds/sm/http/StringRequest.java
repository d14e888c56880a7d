package com.ds.sm.http;

import com.android.volley.Response;

/**
 * A Volley string request whose short form posts the form fields of getParams(), which every
 * caller overrides.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

	public StringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Always POST, so Volley sends the map from getParams() as the form body.
		super(Method.POST, url, listener, errorListener);
	}
}
