/*
 * Sends Message requests over HTTP and returns either the raw response text or an object decoded
 * by Gson. Every public sendMessage variant returns null for WEBSERVICE messages without touching
 * the network. Otherwise it calls one of two searchData helpers: a GET that appends the message's
 * params to the URL as an encoded query, or a POST that packs them into one JSON form field. Each
 * request builds its own DefaultHttpClient, so the only shared state is the lazily created
 * singleton.
 */
package com.ds.sm.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class DataService {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DataService dataService;

	public static DataService getInstance() {
		if (dataService == null) {
			dataService = new DataService();
		}
		return dataService;
	}

	/**
	 * @return the response text, or null for web service messages
	 */
	public Object sendMessage(Message message) throws IOException,
			XmlPullParserException {
		if (MessageType.WEBSERVICE.equals(message.getType())) {
			return null;
		} else {
			return searchData(message);
		}
	}

	/**
	 * Same as the typed variant below, but decodes with a Gson built from the caller's builder, so
	 * custom adapters or naming policies apply.
	 */
	public Object sendMessage(Message message, Type type, GsonBuilder builder)
			throws IOException, XmlPullParserException {
		Object result = null;
		if (MessageType.WEBSERVICE.equals(message.getType())) {
			result = null;
		} else {
			Gson gson = builder.create();
			String json = searchData(message);
			result = gson.fromJson(json, type);
		}
		return result;
	}

	public Object sendMessage(Message message, Type type)
			throws JsonSyntaxException, ClientProtocolException, IOException,
			XmlPullParserException {
		Object result = null;
		if (MessageType.WEBSERVICE.equals(message.getType())) {
			result = null;
		} else {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			String json = searchData(message);
			result = gson.fromJson(json, type);
		}
		return result;
	}

	public Object sendMessage(Message message, Type type, boolean IsPost)
			throws IOException, XmlPullParserException, JsonSyntaxException {
		Object result = null;
		if (MessageType.WEBSERVICE.equals(message.getType())) {
			result = null;
		} else {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// The POST branch goes through the JSON "data" form field, and the GET branch puts the
			// params in the query string.
			if (IsPost) {
				String json = searchData(message, IsPost);
				// A bare "1" or "0" reply is returned as a String instead of being handed to Gson,
				// so on this path the caller may get either a String or an object of the requested
				// type.
				if(json.equalsIgnoreCase("1")||json.equalsIgnoreCase("0")){
					result=json;
				}else{
					result = gson.fromJson(json, type);
				}
			} else {
				String json = searchData(message);
				result = gson.fromJson(json, type);
			}

		}
		return result;
	}

	/**
	 * Posts every param as one JSON object in a single url-encoded field. For example, params
	 * {a="1"} become the body data=%7B%22a%22%3A%221%22%7D.
	 */
	private String searchData(Message message, boolean IsPost)
			throws ClientProtocolException, IOException {
		Map<String, String> map = message.getHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(message.getUrl());
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// all parameters are sent as one JSON object in the "data" field
		JsonObject  jsons=new JsonObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			jsons.addProperty(entry.getKey(), entry.getValue());
		}
		params.add(new BasicNameValuePair("data", jsons.toString()));
		HttpEntity he = new UrlEncodedFormEntity(params, "UTF-8");
		httpRequest.setEntity(he);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		HttpEntity hrEntity = httpResponse.getEntity();
		InputStream requestData = null;
		// The body is read line by line and the line breaks are dropped, so a multi-line reply
		// comes back joined into one line. InputStreamReader decodes with the platform default
		// charset.
		requestData = hrEntity.getContent();
		StringBuffer sb = new StringBuffer();
		String line;
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(requestData));
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Returns the raw response text without decoding it: a POST when IsPost is true, a GET
	 * otherwise.
	 */
	public Object sendMessage(Message message, boolean IsPost)
			throws IOException, XmlPullParserException {
		if (MessageType.WEBSERVICE.equals(message.getType())) {
			return null;
		} else {
			if (IsPost) {
				return searchData(message, IsPost);
			} else {
				return searchData(message);
			}
		}
	}

	public String searchData(Message message) throws ClientProtocolException,
			IOException {
		Map<String, String> map = message.getHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String urlstring = message.getUrl();
		boolean isLink = true;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (isLink) {
				urlstring += "?";
			} else {
				urlstring += "&";
			}
			isLink = false;
			urlstring += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
					+ URLEncoder.encode(entry.getValue(), "UTF-8");
		}
		HttpGet httpGet = new HttpGet(urlstring);
		HttpResponse httpRes = httpClient.execute(httpGet);
		HttpEntity hrEntity = httpRes.getEntity();
		// Unlike the POST helper, this path decodes the body explicitly as UTF-8.
		return EntityUtils.toString(hrEntity, "UTF-8");

	}
}
