/*
 * Sends an HTTP GET or POST through CustomHttpClient and returns the response body as a stream.
 * getStream is request with no parameters. request builds the request from the method code, runs
 * it, and returns the body only for a 2xx status. Caught errors are printed and yield null.
 */
package app.core4;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpRequestHelper {

	/**
	 * Passes null params, so a GET goes to the bare URI and a POST carries no body.
	 */
	public InputStream getStream(String uri, int method) {

		return request(uri, method, null);
	}

	public InputStream request(String uri, int method, List<NameValuePair> params) {
		InputStream is = null;
		try {
			HttpClient httpClient = new CustomHttpClient();
			HttpResponse httpResponse = null;
			// Only spaces in the URI are escaped here; parameters are encoded separately below.
			uri = uri.replace(" ", "%20");
			// method 2 sends a POST, method 1 a GET
			if (method == 2) {
				HttpPost post = new HttpPost(uri);
				if (params != null) {
					post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				}
				httpResponse = httpClient.execute(post);
			} else if (method == 1) {
				// For example, uri "a b" with q = "x y" gives the GET URL a%20b?q=x+y, because the
				// parameters are form-encoded as UTF-8.
				String url = params != null ? uri + "?" + URLEncodedUtils.format(params, "utf-8") : uri;
				HttpGet get = new HttpGet(url);
				httpResponse = httpClient.execute(get);
			}

			int status = httpResponse.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				return null;
			}
			is = httpResponse.getEntity().getContent();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the server answered with a non-2xx status or an IO, protocol or encoding error
		// was caught; the caller owns the stream and
		// must close it.
		return is;
	}

}
