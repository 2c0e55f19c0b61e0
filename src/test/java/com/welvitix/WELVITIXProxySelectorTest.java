/*
 * Checks that WELVITIXProxySelector takes its proxy from the standard http and https proxy system
 * properties and sends other schemes direct. The properties point at a local address and only
 * select is called; the finally block clears them and restores the default Authenticator so later
 * tests in the same JVM see no proxy.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * L7: proxy selection from the Java proxy settings. Only select is called: no traffic is sent.
 */
public class WELVITIXProxySelectorTest {

    @Test
    public void l7HttpAndHttpsUseTheProxyAndSshGoesDirect() {
        // Saved so the finally block can put it back whatever the selector does to it.
        Authenticator authenticator = Authenticator.getDefault();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "3128");
        }
        try {
            WELVITIXProxySelector selector = new WELVITIXProxySelector(null);
            for (String uri : new String[] {"http://127.0.0.1:8080/a", "https://127.0.0.1/b"}) {
                List<Proxy> proxies = selector.select(URI.create(uri));
                assertEquals(Proxy.Type.HTTP, proxies.get(0).type(), uri);
                InetSocketAddress address = (InetSocketAddress) proxies.get(0).address();
                // getHostString gives the literal address without a reverse name lookup.
                assertEquals("127.0.0.1:3128", address.getHostString() + ":" + address.getPort(), uri);
            }
            // A socket URI, here for port 22, gets the single NO_PROXY entry.
            assertEquals(List.of(Proxy.NO_PROXY), selector.select(URI.create("socket://127.0.0.1:22")));
        } finally {
            // Clearing in finally keeps the properties from leaking even when an assert fails.
            for (String scheme : new String[] {"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
            Authenticator.setDefault(authenticator);
        }
    }
}
