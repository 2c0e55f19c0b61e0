/*
 * Chooses proxies for outgoing connections. Socket URIs on port 22 connect directly, http and
 * https are delegated to the selector found by the proxy library's default search, and everything
 * else connects directly. The constructor also replaces the JVM-wide default Authenticator so that
 * proxy challenges prompt the user through a credentials dialog, and it routes the library's own
 * logging into log4j. Decisions are logged once per scheme and host, which are tracked in a shared
 * set.
 */
package com.welvitix;

import com.github.markusbernhardt.proxy.ProxySearch;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WELVITIXProxySelector extends ProxySelector {

	private static final Logger logger = LogManager.getLogger(WELVITIXProxySelector.class);
	/**
	 * Null when detection found nothing; http and https then fall through to a direct connection.
	 */
	private ProxySelector systemProxy;
	/**
	 * A single NO_PROXY list that is shared and returned for every direct-connection case.
	 */
	private ArrayList<Proxy> noProxy;
	private HashSet<URI> processedStrippedURIs;

	public WELVITIXProxySelector(final JFrame frame) {
		super();
		com.github.markusbernhardt.proxy.util.Logger.setBackend(new ProxyLogBackEnd());
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Only proxy challenges open the dialog; other requestor types get the base
				// implementation.
				if (getRequestorType() == RequestorType.PROXY) {
					logger.info("Proxy asked for password authentication.");
					CredentialsDialog proxyDialog = new CredentialsDialog();
					Credentials proxyCredentials = proxyDialog.getProxyCredentials(frame, "Proxy authentication");
					// When the dialog returns null credentials, the base implementation answers
					// instead.
					if (proxyCredentials != null)
						return new PasswordAuthentication(proxyCredentials.getLogin(),
								                          proxyCredentials.getPassword().toCharArray());
					else
						return super.getPasswordAuthentication();
				} else
					return super.getPasswordAuthentication();
			}
		});
		//TODO make proxy strategy configurable by user?
		ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();
		systemProxy = proxySearch.getProxySelector();
		if(null == systemProxy){
			logger.warn("Failed to get proxy with default strategy.");
		}
		noProxy = new ArrayList<Proxy>();
		noProxy.add(Proxy.NO_PROXY);
		//this is updated in select(), so proxy settings are logged only once per scheme and host
		//it relies on URI's implementation of equals and hashCode!
		processedStrippedURIs = new HashSet<URI>();
	}

	@Override
	public List<Proxy> select(URI uri) {
		long before = System.currentTimeMillis();
		URI strippedURI = getStrippedURI(uri);
		if (!processedStrippedURIs.contains(strippedURI))
			logger.info("Taking proxy for " + uri.toString());
		String protocol = uri.getScheme();
		// Socket URIs on port 22 are treated as SSH and always connect directly.
		if ("socket".equalsIgnoreCase(protocol) && uri.getPort() == 22) {
			if (!processedStrippedURIs.contains(strippedURI)) {
				logger.info("No proxy for SSH");
				processedStrippedURIs.add(strippedURI);
			}
			return noProxy;
		} else if (("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
				&& systemProxy != null) {
			List<Proxy> selectedProxies = systemProxy.select(uri);
			if (!processedStrippedURIs.contains(strippedURI)) {
				for (Proxy selectedProxy : selectedProxies)
					logger.info(selectedProxy.toString() + " available for " + uri.toString());
				processedStrippedURIs.add(strippedURI);
			}
			return selectedProxies;
		}
		if (!processedStrippedURIs.contains(strippedURI)) {
			logger.info("Proxy not found for " + uri.toString());
			processedStrippedURIs.add(strippedURI);
		}
		// Timing is logged only on this fall-through path; the earlier returns skip it.
		long timeTaken = System.currentTimeMillis() - before;
		logger.debug(String.format("Select proxy to %s took %dms", uri.toASCIIString(), timeTaken));
		return noProxy;
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		logger.error("connect failed for " + uri.toString(), ioe);
		// Passes the failure on so the detected selector can react to it.
		if (systemProxy != null) systemProxy.connectFailed(uri, sa, ioe);
	}

	private URI getStrippedURI(URI original) {
		try {
			return new URI(original.getScheme(), original.getHost(), null, null);
		} catch (URISyntaxException e) {
			logger.info(String.format("Failed to simplify URI %s", original.toASCIIString()));
			return original;
		}
	}

	public class ProxyLogBackEnd implements com.github.markusbernhardt.proxy.util.Logger.LogBackEnd {

		@Override
		public boolean isLogginEnabled(com.github.markusbernhardt.proxy.util.Logger.LogLevel loglevel) {
			// Every level is accepted here, and filtering happens in log.
			return true;
		}

		@Override
		public void log(Class<?> clazz, com.github.markusbernhardt.proxy.util.Logger.LogLevel loglevel, String msg,
				Object... params) {
			switch (loglevel) {
				case ERROR:
					logger.error(msg, params);
					break;
				case WARNING:
					logger.warn(msg, params);
					break;
				case INFO:
					logger.info(msg, params);
					break;
				case TRACE:
				case DEBUG:
					// TRACE and DEBUG messages go through only when the debug preference is on;
					// otherwise they are dropped.
					if (WELVITIXPreferences.isDebugModeEnabled())
						logger.debug(msg, params);
					break;
				default:
					break;
			}
		}
	}
}
