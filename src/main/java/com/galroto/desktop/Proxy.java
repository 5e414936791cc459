/*
 * Carries one proxy's host, port and optional credentials, and applies them to a Commons
 * HttpClient before a request is executed, as FeedUtility does.
 */
package com.galroto.desktop;

import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * A proxy of the platform's network settings, applied to a Commons HttpClient.
 */
public class Proxy implements IProxy {
    private String host;
    private int port;
    private boolean authRequired;
    private String username;
    private String password;

    public Proxy(String host, int port, boolean authRequired, String username, String password) {
        this.host = host;
        this.port = port;
        this.authRequired = authRequired;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns the host name of the given URL.
     */
    public static String getDomain(String url) {
        return URI.create(url).getHost();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setProxy(HttpClient client) {
        client.getHostConfiguration().setProxy(host, port);
        // Credentials are set only when authentication is required, and AuthScope.ANY offers them
        // to a proxy challenge from any host, port and realm.
        if (authRequired) {
            client.getState().setProxyCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(username, password));
        }
    }
}
