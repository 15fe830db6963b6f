/*
 * Volley request that sends its params as a form body on POST and as an encoded query string on
 * GET, and turns the response body into the caller's chosen type. Volley calls getUrl, getHeaders
 * and getParams while sending, then parseNetworkResponse on a worker thread, then deliverResponse
 * with the parsed value. A malformed JSON body ends as a ParseError sent to the error listener
 * instead of the response listener.
 */
package com.evtemex.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is the body as a String, a JSONObject, or a model parsed with Gson. The
 * params are sent as a form on POST and as the URL's query on GET.
 */
public class ApiRequest<T> extends Request<T> {

	/**
	 * Shared by all requests. Timestamp fields go through TimestampDeserializer; every other type
	 * uses Gson's defaults.
	 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampDeserializer()).create();

	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public ApiRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.params = params;
		this.listener = listener;
	}

	/** A request whose answer is a JSONObject. */
	@SuppressWarnings("unchecked")
	public ApiRequest(int method, String url, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Because of the unchecked cast, the listener's T must be JSONObject; with any other T,
		// the listener still receives a JSONObject at runtime.
		this(method, url, (Class<T>) JSONObject.class, null, params, listener, errorListener);
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		if (getMethod() != Method.GET || params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder query = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.append(separator).append(URLEncoder.encode(param.getKey(), getParamsEncoding())).append('=').append(URLEncoder.encode(param.getValue(), getParamsEncoding()));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Null headers fall back to Volley's own headers.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and defaults to UTF-8.
			String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
			Object result;
			if (clazz == String.class) {
				result = body;
			} else if (clazz == JSONObject.class) {
				result = new JSONObject(body);
			} else {
				result = gson.fromJson(body, clazz);
			}
			return Response.success(clazz.cast(result), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException | JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
