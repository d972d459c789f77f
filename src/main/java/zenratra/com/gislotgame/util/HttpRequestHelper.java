/*
 * Fetches one URL's body as UTF-8 text off the main thread, then hands the page, or the failure,
 * to the listener together with the caller's key.
 */
package zenratra.com.gislotgame.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zenratra.com.gislotgame.contract.IHttpRequestHelper;

// GET in background, risultato a webPageResult sul thread principale
public class HttpRequestHelper extends AsyncTask<String, Void, String> {
	private final IHttpRequestHelper listener;
	private final int key;
	/**
	 * Set by doInBackground only on failure, then read in onPostExecute to build the err flag.
	 */
	private Exception errore = null;

	public HttpRequestHelper(IHttpRequestHelper listener, int key) {
		this.listener = listener;
		this.key = key;
	}

	@Override
	protected String doInBackground(String... url) {
		try (InputStream in = new URL(url[0]).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, such as a malformed URL or an unreachable host, becomes a null page
			// with err true.
			errore = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String page) {
		listener.webPageResult(key, errore != null, errore, page);
	}
}
