// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): its HTTP helper.
package com.cynora.thinkchatsdk.net;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utility {

	/** A DefaultHttpClient with the given connect and read timeouts, going through the JVM's http proxy when one is set. */
	public static HttpClient getNewHttpClient(long timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, (int) timeout);
		HttpConnectionParams.setSoTimeout(params, (int) timeout);
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, port));
		}
		return new DefaultHttpClient(params);
	}
}
