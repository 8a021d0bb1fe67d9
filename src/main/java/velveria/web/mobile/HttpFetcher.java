package velveria.web.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * Executes HTTP requests, and returns their content.
 */
public final class HttpFetcher {

	/**
	 * Used in init as the connect timeout and as the limit on each read of the response.
	 */
	private int timeoutMillis = 10000;
	private HttpClient httpClient = null;
	/**
	 * request checks the GET first, so a prepared GET wins over a prepared POST; release clears
	 * both.
	 */
	private HttpGet httpGet = null;
	private HttpPost httpPost = null;
	/**
	 * Kept from the last response so release can consume whatever body is left.
	 */
	private HttpEntity entity = null;
	private final BaseApplication app;
	// expected number of bytes of data; 0 when not known
	int contentLength = 0;
	/**
	 * Holds the message of the last caught exception; never cleared, and left unchanged when an
	 * exception has no message.
	 */
	String errorMessage = "";

	/**
	 * Create an HttpFetcher object.
	 * 
	 * @param application
	 *            the application providing the request URLs
	 */
	public HttpFetcher(BaseApplication application) {
		app = application;
	}

	/**
	 * Gets the stream from the response
	 * 
	 * @param response
	 *            the fetched response
	 * @return input stream with data from the response
	 */
	private InputStream getResponseStream(HttpResponse response) {
		InputStream result = null;
		entity = response.getEntity();
		if (entity != null) {
			// get the content header entries looking for specific properties,
			// otherwise get whatever is there
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			Header contentType = response.getFirstHeader("Content-Type");
			Header contentLengthheader = response.getFirstHeader("Content-Length");
			Header contentTFTencoding = response.getFirstHeader("TFT-Length");
			// Content-Length takes priority over TFT-Length; with neither header, contentLength
			// keeps the value from an earlier response.
			if (contentLengthheader != null) {
				contentLength = Integer.parseInt(contentLengthheader.getValue());
			} else if (contentTFTencoding != null) {
				contentLength = Integer.parseInt(contentTFTencoding.getValue());
			}
			try {
				result = entity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				}
			}
			if (result != null) {
				// Decompress when Content-Encoding is gzip, or when an application/ content type
				// names gzip, such as "application/x-gzip". GZIPInputStream reads the gzip header
				// at once, so a body that is not gzip ends here with a null result.
				if ((contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
						|| (contentType != null && contentType.getValue().contains("application/") && contentType
								.getValue().contains("gzip"))) {
					try {
						result = new GZIPInputStream(result);
					} catch (IOException e) {
						e.printStackTrace();
						if (e.getMessage() != null) {
							errorMessage = e.getMessage();
						}
						result = null;
					}
				}
				// Buffering goes outermost so the decompressed bytes are read in blocks.
				if (result != null) {
					result = new BufferedInputStream(result);
				}
			}
		}
		return result;
	}

	/**
	 * Gets the application's version name.
	 * 
	 * @param context
	 *            the application context
	 * @return the version name, or "Unknown" if the package is not found
	 */
	private static String getAppVersion(Context context) {
		String result = "Unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	private InputStream executePost(List<NameValuePair> params) {
		InputStream result = null;
		// Returns null unless init prepared a POST.
		if (httpPost != null && httpClient != null) {
			HttpResponse response = null;
			// Prepare request parameters
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// send POST
				response = httpClient.execute(httpPost);
				if (response != null) {
					result = getResponseStream(response);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				}
			}
		}
		return result;
	}

	private InputStream executeGet(List<NameValuePair> params) {
		InputStream result = null;
		if (httpGet != null && httpClient != null) {
			HttpResponse response = null;
			// if there are params in the list amend the URL with them
			URI uri = httpGet.getURI();
			String uriString = uri.toString();
			if (!params.isEmpty()) {
				String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
				if (!uriString.endsWith("?")) {
					uriString += "?";
				}
				uriString += paramString;
				try {
					uri = new URI(uriString);
					httpGet.setURI(uri);
				} catch (URISyntaxException e) {
					// An invalid rebuilt URI skips the request and returns null, leaving
					// errorMessage unchanged.
					uri = null;
				}
			}
			if (uri != null) {
				try {
					response = httpClient.execute(httpGet);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					if (e.getMessage() != null) {
						errorMessage = e.getMessage();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (e.getMessage() != null) {
						errorMessage = e.getMessage();
					}
				}
				if (response != null) {
					result = getResponseStream(response);
				}
			}
		}
		return result;
	}

	/**
	 * Sends HTTP GET or POST request
	 */
	public final InputStream request(List<NameValuePair> params) {
		InputStream result;
		if (httpGet != null) {
			result = executeGet(params);
		} else if (httpPost != null) {
			result = executePost(params);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Aborts at most one request, the GET when both exist.
	 */
	public final void abort() {
		if (httpGet != null && !httpGet.isAborted()) {
			httpGet.abort();
		} else if (httpPost != null && !httpPost.isAborted()) {
			httpPost.abort();
		}
	}

	/**
	 * @param connectionMode
	 *            2 prepares a POST request, anything else a GET request
	 * @return true if the request was prepared
	 */
	public final boolean init(Integer connectionMode) {
		// A null connectionMode prepares a GET.
		URI url = null;

		try {
			String app_version = "";
			// instantiate the HTTP Client earlier so the HTTP Get can reference
			// it
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutMillis);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutMillis);

			if (connectionMode != null && connectionMode == 2) {
				try {
					url = new URI(BaseApplication.getLoginServer() + BaseApplication.getLoginPath());
				} catch (URISyntaxException e) {
					e.printStackTrace();
					if (e.getMessage() != null) {
						errorMessage = e.getMessage();
					}
				}
			} else {
				try {
					url = new URI(BaseApplication.getJsonUrl() + BaseApplication.getJs3dUrl());
				} catch (URISyntaxException e) {
					e.printStackTrace();
					if (e.getMessage() != null) {
						errorMessage = e.getMessage();
					}
				}
			}

			// A relative URI or a parse failure has no host; the exception thrown below is caught
			// at the end, so init returns false.
			if (url != null && url.getHost() != null) {
				// Add build version and system information to request
				String buildVersion = System.getProperty("http.agent");
				// Example: version name "1.2" gives a User-Agent of "velveria.web.mobile v1.2/"
				// followed by the system http.agent value.
				app_version = "velveria.web.mobile" + " v" + getAppVersion(app) + "/";
				buildVersion = app_version + buildVersion;
				// Prepare the header parts.
				// For POST method request:
				if (connectionMode != null && connectionMode == 2) {
					// Create the http post
					httpPost = new HttpPost(url);
					// Prepare the header
					httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
					httpPost.setHeader("User-Agent", buildVersion);
					httpPost.setHeader("Accept-Encoding", "gzip,deflate");

				} else {
					// For GET method request:
					httpGet = new HttpGet(url);
					httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
					httpGet.setHeader("User-Agent", buildVersion);
					httpGet.setHeader("Accept-Encoding", "gzip,deflate");
				}
				return true;
			} else if (url != null) {
				throw new IllegalArgumentException("Invalid host:" + url.getPath());
			} else {
				throw new IllegalArgumentException("Invalid host");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (e.getMessage() != null) {
				errorMessage = e.getMessage();
			}
			return false;
		}
	}

	public final void release() {

		// release the resources

		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				}
			}
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		httpClient = null;
		httpGet = null;
		httpPost = null;
		entity = null;
	}
}
