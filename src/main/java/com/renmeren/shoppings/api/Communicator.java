package com.renmeren.shoppings.api;

import android.content.Context;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs a blocking HTTP GET and returns the response body as text.
 */
public class Communicator {

	private Context currentContext;

	/** Creating the constructor of the class */
	public Communicator(Context context) {
		this.currentContext = context;

	}

	/**
	 * The status code is never checked, so an error page's body is returned like any other body.
	 * IOException, and exceptions other than those caught below, propagate to the caller.
	 */
	public String executeHttpGet(String url) throws Exception {
		BufferedReader in = null;
		String data = null;
		HttpClient client = null;

		
		try {

		
		
		// permitAll turns off StrictMode checks on the calling thread, and the policy stays in
		// force after this method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
			HttpParams params = new BasicHttpParams();
		    params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		    params.setParameter("http.protocol.content-charset", "UTF-8");
		    client = new DefaultHttpClient(params);
		    HttpParams httpParameters = client.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 40000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			client.getParams().setParameter("http.useragent", "android");
			// These raw keys are the same ones HttpConnectionParams wrote above, so the effective
			// values are a 200000 ms connect timeout and a 20000 ms socket timeout.
			client.getParams().setParameter("http.connection.timeout", 200000);
			client.getParams().setParameter("http.socket.timeout", 20000);
			client.getParams().setParameter("http.tcp.nodelay", true);
			
			HttpGet get = new HttpGet();
			get.setHeader("Content-Type", "text/plain; charset=utf-8");
			get.setURI(new URI(url));
			HttpResponse response = client.execute(get);			
			in = new BufferedReader(
			new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				// Every line, the last included, ends with the platform line separator, whatever
				// line endings the server sent.
				sb.append(line + NL);
			} in.close();
			data = sb.toString();
		} catch (IOException e) {

			throw e;
		} catch (NetworkOnMainThreadException  e) {

		} catch (IllegalStateException  e) {

		} catch (URISyntaxException  e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		// On the other caught failures the requested URL itself is returned
		return (data == null ? url : data);
	}
	

}
