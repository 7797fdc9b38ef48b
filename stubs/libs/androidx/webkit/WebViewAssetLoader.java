/*
 * Stand-in for androidx.webkit.WebViewAssetLoader (AndroidX WebKit), which no registry reachable
 * here serves. Cordova 10.1.1's SystemWebViewClient builds one in its constructor (and so every
 * Cordova web view needs it at run time) to serve the app's local files under
 * http(s)://<hostname>/. Only the members Cordova uses: Builder(), setDomain, setHttpAllowed,
 * addPathHandler, build, shouldInterceptRequest(Uri) and the PathHandler interface, with the
 * library's documented matching rules.
 */
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers requests for http(s)://domain/prefix/... from the path handlers registered for the
 * prefixes, so that local content can be loaded under a web-like URL.
 */
public final class WebViewAssetLoader {

	/**
	 * Produces the response for a path below its registered prefix, or null if it has none.
	 */
	public interface PathHandler {
		WebResourceResponse handle(String path);
	}

	private final String domain;
	private final boolean httpAllowed;
	private final List<String> prefixes;
	private final List<PathHandler> handlers;

	private WebViewAssetLoader(String domain, boolean httpAllowed, List<String> prefixes, List<PathHandler> handlers) {
		this.domain = domain;
		this.httpAllowed = httpAllowed;
		this.prefixes = prefixes;
		this.handlers = handlers;
	}

	/**
	 * Asks the handlers, in registration order, whose prefix the URL's path starts with, if the
	 * URL is https (or http when allowed) on the loader's domain.
	 *
	 * @return the first handler's non-null response, or null to let the web view load the URL
	 */
	public WebResourceResponse shouldInterceptRequest(Uri url) {
		boolean schemeMatches = "https".equals(url.getScheme()) || (httpAllowed && "http".equals(url.getScheme()));
		if (!schemeMatches || !domain.equals(url.getAuthority()) || url.getPath() == null) {
			return null;
		}
		for (int i = 0; i < prefixes.size(); i++) {
			if (url.getPath().startsWith(prefixes.get(i))) {
				WebResourceResponse response = handlers.get(i).handle(url.getPath().substring(prefixes.get(i).length()));
				if (response != null) {
					return response;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the domain, the scheme rule and the path handlers of a loader.
	 */
	public static final class Builder {
		private String domain = "appassets.androidplatform.net";
		private boolean httpAllowed = false;
		private final List<String> prefixes = new ArrayList<String>();
		private final List<PathHandler> handlers = new ArrayList<PathHandler>();

		/**
		 * Sets the domain the loader answers for.
		 */
		public Builder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		/**
		 * Allows http besides https.
		 */
		public Builder setHttpAllowed(boolean httpAllowed) {
			this.httpAllowed = httpAllowed;
			return this;
		}

		/**
		 * Registers a handler for the paths below path, which must start and end with "/".
		 */
		public Builder addPathHandler(String path, PathHandler handler) {
			if (path.isEmpty() || path.charAt(0) != '/' || !path.endsWith("/")) {
				throw new IllegalArgumentException("Path should start and end with a \"/\": " + path);
			}
			prefixes.add(path);
			handlers.add(handler);
			return this;
		}

		/**
		 * @return a loader with the settings made so far
		 */
		public WebViewAssetLoader build() {
			return new WebViewAssetLoader(domain, httpAllowed, new ArrayList<String>(prefixes),
					new ArrayList<PathHandler>(handlers));
		}
	}
}
