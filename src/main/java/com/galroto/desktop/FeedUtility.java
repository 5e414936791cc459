package com.galroto.desktop;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Reads a feed over HTTP, through the platform's proxy when one is set for the feed's host.
 */
public class FeedUtility {
    private String url;

    public FeedUtility(String url) {
        this.url = url;
    }

    /**
     * Returns the body of the feed; a failed request or a status other than 200 throws.
     */
    public String getFeed() throws Exception {
        HttpClient client = new HttpClient();
        Proxy proxy = Activator.getPlatformProxy(url);
        if (proxy != null) {
            proxy.setProxy(client);
        }
        GetMethod get = new GetMethod(url);
        try {
            int status = client.executeMethod(get);
            if (status != HttpStatus.SC_OK) {
                throw new HttpException(url + ": " + get.getStatusLine()); //$NON-NLS-1$
            }
            return get.getResponseBodyAsString();
        } finally {
            get.releaseConnection();
        }
    }
}
