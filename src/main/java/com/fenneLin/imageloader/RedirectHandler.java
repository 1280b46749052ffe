package com.fenneLin.imageloader;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows a cover's redirects, keeping the target in the loader's pendingUrl.
 */
class RedirectHandler extends DefaultRedirectHandler {
	private final CoverImageLoader iLoader;

	RedirectHandler(CoverImageLoader aLoader) {
		iLoader = aLoader;
	}

	@Override
	public URI getLocationURI(HttpResponse aResponse, HttpContext aContext) throws ProtocolException {
		URI aUri = super.getLocationURI(aResponse, aContext);
		iLoader.pendingUrl = aUri.toString();
		return aUri;
	}
}
