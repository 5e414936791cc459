/*
 * Proxy host, port and credentials, plus a call that applies this proxy to a Commons HttpClient.
 */
package com.galroto.desktop;

import org.apache.commons.httpclient.HttpClient;

public interface IProxy {    
    public String getHost();    
    public int getPort();    
    public boolean isAuthRequired();
    public String getUsername();    
    public String getPassword();    
    public void setProxy(HttpClient client);
}
