/*
 * Sends a form-encoded POST request and returns the response body as a string, or null when the
 * request fails. Request chooses the path by looking for "https" in the URI. Plain requests go
 * through the Apache DefaultHttpClient with 10-second timeouts. HTTPS requests go through
 * HttpsURLConnection with 15-second timeouts and a TLS context built from the system trust store.
 * The trust managers are built once per instance and kept in trustMgr, and each successful HTTPS
 * reply is tested for a JSON-like shape into isJSONSyntax.
 */
package com.valtabex.services;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestPost {
	/**
	 * Only httpsQuery assigns this, and only on success, so a failed request leaves the previous
	 * request's value in place.
	 */
	boolean isJSONSyntax = false;
	/**
	 * Filled on first use by buildTrustManager and reused by every later HTTPS request on this
	 * instance.
	 */
	TrustManager[] trustMgr = null;

	public String Request(String uri, HttpParameter params) {
		if(uri.indexOf("https") >= 0) return this.httpsQuery(uri, params);
		else return this.httpQuery(uri, params);
	}

	private String httpQuery(String uri, HttpParameter params) {
		String result = null;
		final DateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();

		try {
			// A null parameter set becomes an empty one, which posts an empty form body instead of
			// failing.
			if (params == null)
				params = new HttpParameter();

			HttpPost httppost = new HttpPost(uri);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			httppost.setParams(httpParameters);
			httppost.setEntity(new UrlEncodedFormEntity(params.getParamSet(), HTTP.UTF_8));

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			// Any exception, including a connect or read timeout, skips this assignment, so the
			// method returns null.
			result = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			String strDate = dataFormat.format(cal.getTime());
		}

		return result;
		
	}

	private String httpsQuery(String uri, HttpParameter params) {
		HttpsURLConnection con = null;
		final DateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		String response = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, buildTrustManager(), new SecureRandom());
			// This replaces the process-wide default factory, so it covers this connection and any
			// HttpsURLConnection opened later in the process.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultAllowUserInteraction(true);

			URL url = new URL(uri);
			con = (HttpsURLConnection) url.openConnection();

			con.setRequestProperty("Connection", "close");
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);

			if (params == null)
				params = new HttpParameter();

			// The body is written before connect(); getOutputStream already opens the connection,
			// and a later connect() on an open connection does nothing.
			String query = params.getParamAsQuery();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), HTTP.UTF_8));
			writer.write(query);
			writer.close();

			con.connect();
			InputStreamReader in = new InputStreamReader(con.getInputStream());
			BufferedReader reader = new BufferedReader(in);
			String readed = null;
			// readLine drops line breaks, so a reply of "{\n}" comes back as "{}".
			response = "";

			while ((readed = reader.readLine()) != null) {
				response += readed;
			}
			
			reader.close();
			
			con.disconnect();
			this.isJSONSyntax = this.isJSONformatted(response);
		} catch (Exception e) {
			String strDate = dataFormat.format(cal.getTime());
			// Any partial text already read is discarded, so callers see either the full body or
			// null.
			response = null;
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return response;
	}
	
	// Trust managers backed by the system's default trust store
	private TrustManager[] buildTrustManager() throws GeneralSecurityException {
		if (trustMgr == null) {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default certificate authority
			// store.
			factory.init((KeyStore) null);
			trustMgr = factory.getTrustManagers();
		}
		return trustMgr;
	}
	
	private boolean isJSONformatted(String message) {
		if(TextUtils.isEmpty(message)) return false;
		
		// The text is not trimmed. "[1,2]" gives true, " {}" with a leading space gives false, and
		// null or "" gives false at the check above.
		if((message.startsWith("{") && message.endsWith("}"))
				|| (message.startsWith("[") && message.endsWith("]"))) return true;
		return false;
	}
}
