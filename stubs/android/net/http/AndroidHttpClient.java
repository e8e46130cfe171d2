/*
 * Stand-in for Android's android.net.http.AndroidHttpClient (API 8 to 22), which no current
 * android-all and no served artifact holds. It hands the work to Apache httpclient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient() {
	}

	/**
	 * Sets only the user agent; Android's AndroidHttpClient also sets socket timeouts and turns
	 * off following redirects.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		if (userAgent != null) {
			client.getParams().setParameter("http.useragent", userAgent);
		}
		return client;
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException, ClientProtocolException {
		return delegate.execute(request, responseHandler);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
