/*
 * Fills ad-URL macros with time, device and ad-id values and fetches the result with an HTTP GET
 * on an AsyncTask, reporting either the body and Content-Type or an error to a listener. get()
 * expands placeholders through setPlaceholder, which ends by percent-encoding through encodeURI.
 * The background task then follows redirects itself, copying cookies between the WebView
 * CookieManager and each request. onPostExecute hands the outcome to the HttpListener on the UI
 * thread. setCounterPlaceholder is a separate static helper that the fetch path does not call.
 */
package com.peltevel.android.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISmodel;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class OIShttp {

	/**
	 * This field is read in onPostExecute, not when get() is called, so a listener set after get()
	 * but before the task ends still gets that result. It is shared by every request started from
	 * this instance; while it is null, results are discarded.
	 */
	private HttpListener httpListener;
	
	public interface HttpListener {
		public void onResponse(String content, String type);
		public void onError(String message);
	}
	
	/**
	 * Keeps digits, ASCII letters, the characters in mark and '%' as they are, and percent-encodes
	 * every other char on its own with Uri.encode. Keeping '%' lets sequences that are already
	 * encoded pass through untouched. Example: "a b|c" becomes "a%20b%7Cc".
	 */
	public static String encodeURI(String argString) {
		final String mark = "-._~:/?#[]@!$&'()*+,;=";
		StringBuilder buf = new StringBuilder();
		char[] chars = argString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')
					|| (ch >= 'A' && ch <= 'Z') || mark.indexOf(ch) != -1 || ch == '%') {
				buf.append(ch);
			} else {
				buf.append(Uri.encode((Character.toString(ch))));
			}
		}
		return buf.toString();
	}

	public static String setPlaceholder(String URL) {
		// One millisecond clock value is used for all four time and random macro names in all
		// three spellings, so every such macro in one URL gets the same number, e.g. 1234 for both
		// [timestamp] and %random%.
		String cachebuster = String.valueOf(System.currentTimeMillis());
		// This runs first so that doubled-percent macros such as %%timestamp%% collapse to
		// %timestamp% and are matched by the replacements below.
		URL = URL.replaceAll("%%", "%");
		URL = URL.replaceAll("\\[timestamp\\]", cachebuster).replaceAll("\\[cachebuster\\]", cachebuster).replaceAll("\\[random\\]", cachebuster).replaceAll("\\[randnum\\]", cachebuster);
		URL = URL.replaceAll("%5Btimestamp%5D", cachebuster).replaceAll("%5Bcachebuster%5D", cachebuster).replaceAll("%5Brandom%5D", cachebuster).replaceAll("%5Brandnum%5D", cachebuster);
		URL = URL.replaceAll("%timestamp%", cachebuster).replaceAll("%cachebuster%", cachebuster).replaceAll("%random%", cachebuster).replaceAll("%randnum%", cachebuster);
		// Each device macro is looked for in its bracketed, %5B..%5D-encoded and %name% forms. The
		// OISenv value is fetched and URL-encoded only when one of those forms is found.
		if(URL.indexOf("%5Bos%5D") > 0 || URL.indexOf("[os]") > 0 || URL.indexOf("%os%") > 0) {
			String os = URLEncoder.encode(OISenv.os());
			URL = URL.replaceAll("\\[os\\]", os).replaceAll("%5Bos%5D", os).replaceAll("%os%", os);
		}
		if(URL.indexOf("%5Bos_version%5D") > 0 || URL.indexOf("[os_version]") > 0 || URL.indexOf("%os_version%") > 0) {
			String os_version = URLEncoder.encode(OISenv.osVersion());
			URL = URL.replaceAll("\\[os_version\\]", os_version).replaceAll("%5Bos_version%5D", os_version).replaceAll("%os_version%", os_version);
		}
		if(URL.indexOf("%5Bscreen_res%5D") > 0 || URL.indexOf("[screen_res]") > 0 || URL.indexOf("%screen_res%") > 0) {
			String screen_res = URLEncoder.encode(OISenv.screenRes());
			URL = URL.replaceAll("\\[screen_res\\]", screen_res).replaceAll("%5Bscreen_res%5D", screen_res).replaceAll("%screen_res%", screen_res);
		}
		if(URL.indexOf("%5Bcarrier%5D") > 0 || URL.indexOf("[carrier]") > 0 || URL.indexOf("%carrier%") > 0) {
			String carrier = URLEncoder.encode(OISenv.carrier());
			URL = URL.replaceAll("\\[carrier\\]", carrier).replaceAll("%5Bcarrier%5D", carrier).replaceAll("%carrier%", carrier);
		}
		if(URL.indexOf("%5Bconnection_type%5D") > 0 || URL.indexOf("[connection_type]") > 0 || URL.indexOf("%connection_type%") > 0) {
			String connection_type = URLEncoder.encode(OISenv.connectionType());
			URL = URL.replaceAll("\\[connection_type\\]", connection_type).replaceAll("%5Bconnection_type%5D", connection_type).replaceAll("%connection_type%", connection_type);
		}
		if(URL.indexOf("%5Borientation%5D") > 0 || URL.indexOf("[orientation]") > 0 || URL.indexOf("%orientation%") > 0) {
			String orientation = URLEncoder.encode(OISenv.orientation());
			URL = URL.replaceAll("\\[orientation\\]", orientation).replaceAll("%5Borientation%5D", orientation).replaceAll("%orientation%", orientation);
		}
		if(URL.indexOf("%5Bsdk_version%5D") > 0 || URL.indexOf("[sdk_version]") > 0 || URL.indexOf("%sdk_version%") > 0) {
			String sdk_version = URLEncoder.encode(OISconst.VERSION);
			URL = URL.replaceAll("\\[sdk_version\\]", sdk_version).replaceAll("%5Bsdk_version%5D", sdk_version).replaceAll("%sdk_version%", sdk_version);
		}
		if(URL.indexOf("%5Bapp_name%5D") > 0 || URL.indexOf("[app_name]") > 0 || URL.indexOf("%app_name%") > 0) {
			String app_name = URLEncoder.encode(OISenv.appName());
			URL = URL.replaceAll("\\[app_name\\]", app_name).replaceAll("%5Bapp_name%5D", app_name).replaceAll("%app_name%", app_name);
		}
		if(URL.indexOf("%5Bgeo_lat%5D") > 0 || URL.indexOf("[geo_lat]") > 0 || URL.indexOf("%geo_lat%") > 0) {
			String geo_lat = URLEncoder.encode(OISenv.geoLat());
			URL = URL.replaceAll("\\[geo_lat\\]", geo_lat).replaceAll("%5Bgeo_lat%5D", geo_lat).replaceAll("%geo_lat%", geo_lat);
		}
		if(URL.indexOf("%5Bgeo_long%5D") > 0 || URL.indexOf("[geo_long]") > 0 || URL.indexOf("%geo_long%") > 0) {
			String geo_long = URLEncoder.encode(OISenv.geoLong());
			URL = URL.replaceAll("\\[geo_long\\]", geo_long).replaceAll("%5Bgeo_long%5D", geo_long).replaceAll("%geo_long%", geo_long);
		}
		// The ad id replaces the scdid macro. When the text honorLimitedAdTracking appears
		// anywhere in the URL and limit ad tracking is on, an empty string is used instead. The
		// scdidltd macro is filled with "true" or "false" only inside this branch, that is, only
		// when the URL also has an scdid macro.
		if (URL.indexOf("%5Bscdid%5D") > 0 || URL.indexOf("[scdid]") > 0 || URL.indexOf("%scdid%") > 0) { 
			String scdid = "";
			if (URL.indexOf("honorLimitedAdTracking") > 0) {
				if (!OISmodel.getAdInfo().isLimitAdTrackingEnabled()) { 
					scdid = OISmodel.getAdInfo().getId();
				} else { 
					scdid = "";
				}
			} else {
				scdid = OISmodel.getAdInfo().getId();
			}
			String scdidltd = OISmodel.getAdInfo().isLimitAdTrackingEnabled() ? "true" : "false";
			URL = URL.replaceAll("\\[scdidltd\\]", scdidltd).replaceAll("%5Bscdidltd%5D", scdidltd).replaceAll("%scdidltd%", scdidltd);
			URL = URL.replaceAll("\\[scdid\\]", scdid).replaceAll("%5Bscdid%5D", scdid).replaceAll("%scdid%", scdid);
		}
		// Encoding comes last, so substituted values and leftover characters such as spaces are
		// percent-encoded, while '%' escapes already present are kept.
		return encodeURI(URL);
	}

	/**
	 * Replaces the three spellings of the count macro with the number, e.g. count 3 turns
	 * "n=[count]" into "n=3". Unlike setPlaceholder, it applies no encoding and fills no other
	 * macros.
	 */
	public static String setCounterPlaceholder(String URL, int count) {
		String counter = String.valueOf(count);
		URL = URL.replaceAll("\\[count\\]", counter).replaceAll("%5Bcount%5D", counter).replaceAll("%count%", counter);
		return URL;
	}

	/**
	 * Placeholders are filled here and again for each URL inside the task, so redirect targets get
	 * their macros filled as well. The call returns at once; the result reaches the listener
	 * later.
	 */
	public void get(String URL) {
		new AsyncHttpClient().execute(setPlaceholder(URL));
	}

	public void setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
	}

	private class AsyncHttpClient extends AsyncTask<String, Void, AsyncHttpClientResponse> {

		protected void onPreExecute() {
		}

		protected AsyncHttpClientResponse doInBackground(String... params) {

			HttpEntity entity = null;
			HttpResponse response = null;
			// With an empty URL the loop below never runs, response stays null and the task
			// reports an error.
			int responseCode = 400;

			CookieManager cookieManager = CookieManager.getInstance();
			// createInstance has to run before CookieSyncManager.getInstance() further down, which
			// fails if no instance exists.
			CookieSyncManager.createInstance(OISmodel.getContext());
			cookieManager.removeExpiredCookie();
			cookieManager.setAcceptCookie(true);

			String URL = params[0];

			OISlog.v("GET "+URL);

			DefaultHttpClient httpClient = new DefaultHttpClient();

			BasicCookieStore cookieStore = new BasicCookieStore(); 
			httpClient.setCookieStore(cookieStore); 

			// Automatic redirects are turned off so that the loop below issues each hop. That way
			// it can send the WebView cookies for that hop's host and save the cookies each hop
			// sets.
			httpClient.getParams().setParameter("http.protocol.handle-redirects", false);

			// Counts the redirects followed. With the <= 10 test the loop sends at most 11
			// requests; if the 11th still redirects, the loop ends with a non-200 code and null is
			// returned.
			int redirectCounter = 0;

			try { 
				//Redirect. Max redirects count is 10
				while (redirectCounter <= 10 && URL.length() > 0) {
					HttpGet httpGet = new HttpGet(setPlaceholder(URL));

					// The host is taken from this hop's URL before URL is reassigned, so cookies
					// are both sent to and saved for the host that was actually asked.
					String host = Uri.parse(URL).getHost(); 

					httpGet.addHeader("User-Agent", OISenv.appName() + ", OIS v" + OISconst.VERSION + ", " + OISenv.os() + " v" + OISenv.osVersion()); 

					String cookieString = "";

					if (cookieManager.getCookie(host) != null) { 
						cookieString = cookieManager.getCookie(host); 

						// Each name=value pair in the stored cookie string goes out as its own
						// Cookie header; pieces with no '=' or with '=' first are skipped.
						String[] keyValueSets = cookieString.split(";");

						for(String cookie : keyValueSets) { 
							int firstEquals = cookie.indexOf("="); 
							if(firstEquals > 0) { 
								String key = cookie.substring(0, firstEquals).trim();
								String value = cookie.substring(firstEquals+1).trim();

								OISlog.v("send cookie: (" + key + ") " + value); 
								httpGet.addHeader("Cookie", key + "=" + value);
							} 
						}
					} 

					response = httpClient.execute(httpGet);

					responseCode = response.getStatusLine().getStatusCode(); 

					// A non-200 response with a Location header is followed. Any other non-200
					// response, or a 200, clears URL and ends the loop, leaving the last response
					// for the check below.
					if(responseCode != HttpStatus.SC_OK) {
						Header[] locations = response.getHeaders("Location");
						if(locations != null && locations.length != 0) {
							// When a response carries several Location headers, the last one is
							// used. A relative one is taken against the URL it came from.
							URL = new java.net.URL(new java.net.URL(URL), locations[locations.length - 1].getValue()).toString();
							redirectCounter++;
							// The redirect body is consumed so the client's connection is released
							// before the next request on the same client.
							if (response != null && response.getEntity() != null) {
								response.getEntity().consumeContent();
							}
						} else {
							URL = "";
						}
					} else {
						URL = "";	
					}
					// This runs for every hop, redirects included, so cookies set by an
					// intermediate response are sent on later hops to the same host.
					saveCookiesFromHeader(cookieManager, host, response.getHeaders("Set-Cookie"));
				} 

				if (response != null && responseCode == HttpStatus.SC_OK) {
					entity = response.getEntity();

					// The body is read here, before the finally block shuts the connection manager
					// down.
					String content = EntityUtils.toString(entity, HTTP.UTF_8);

					CookieSyncManager.getInstance().sync();

					AsyncHttpClientResponse responseData = new AsyncHttpClientResponse();

					responseData.content = content;
					// Stays empty when the response has no Content-Type header.
					responseData.contentType = "";

					if (response != null && response.getFirstHeader("Content-Type") != null) {
						responseData.contentType = response.getFirstHeader("Content-Type").getValue();
					}

					return responseData;
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any exception, including a malformed Location value, ends in null and so in
				// onError.
				OISlog.w("OIShttp.get "+URL+" failed");
				e.printStackTrace();
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		/**
		 * Runs on the UI thread. A null result, whether from a non-200 final status, too many
		 * redirects or an exception, becomes onError with an empty message.
		 */
		protected void onPostExecute(AsyncHttpClientResponse response) {
			if (httpListener != null && response != null) {
				httpListener.onResponse(response.content, response.contentType);
			}
			
			else

				if (httpListener != null && response == null) {
					httpListener.onError("");
				}
		}

		/**
		 * Each Set-Cookie header value is stored whole under the given host string.
		 */
		private void saveCookiesFromHeader(CookieManager cookieManager, String host, Header[] headers) { 
			for (int x=0; x<headers.length; x++) {
				String cookieString = headers[x].getValue();
				OISlog.v("get cookie: " + host + " " + cookieString); 
				cookieManager.setCookie(host, cookieString);
			}
		}
	}

	/**
	 * Carries the result from doInBackground to onPostExecute; contentType is never null when
	 * doInBackground builds it.
	 */
	private class AsyncHttpClientResponse {
		public String content;
		public String contentType;
	}

}
