/*
 * A Volley POST request that sends a fixed map of form params and decodes the reply with Gson into
 * the given Type. A decoded value goes to the success listener, and a decoding failure goes to the
 * error listener as a ParseError.
 */
package com.ds.sm.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonRequestWithAuth<T> extends  Request<T> {

	private final Type clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	private final GsonBuilder builder = new GsonBuilder();
	/**
	 * Built once per request from a default builder, so no custom adapters apply.
	 */
	private final Gson gson = builder.create();

	public JsonRequestWithAuth(String url, Type clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returns the constructor's map as-is, and Volley form-encodes it into the POST body.
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		try {
			// The charset comes from the Content-Type header; when the header has none, Volley's
			// parseCharset falls back to ISO-8859-1.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.i("sss", json);
			T t = gson.fromJson(json,clazz);
			// A null cache entry means Volley does not store this response in its cache.
			result = Response.success(t,null);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset and malformed JSON are both turned into a ParseError, so the
			// listener never sees a partial result.
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

}
