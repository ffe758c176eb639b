/*
 * Builds each Volley connection through an HTTP proxy. The host and port are read from the "proxy"
 * and "proxyp" preferences every time a connection is created, so a newly saved proxy applies to
 * the next request.
 */
package com.alnevio.screensyncdonation;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ProxiedHurlStack extends HurlStack {




    String ip;
    int port;




    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
       ip = ImagePreview.prefs.getString("proxy","");
        port= ImagePreview.prefs.getInt("proxyp",0);


        // The address is left unresolved, so no name lookup happens here and the host is passed on
        // as it stands.
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, InetSocketAddress.createUnresolved(ip, port));

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());



        return connection;
    }
}
