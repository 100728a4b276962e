/*
 * Builds an Apache HttpClient whose connection manager sends http through plain sockets on port 80
 * and https through an SSL socket factory on port 443. That factory checks servers against a
 * keystore holding one X.509 certificate read from the raw resource. The keystore is built inside
 * createClientConnectionManager from the context stored at construction.
 */
package com.dorvilia;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * HTTP client for the app's server: plain http as usual, and https that trusts the server
 * certificate shipped in res/raw.
 */
public class TrustedHttpClient extends DefaultHttpClient {

    private final Context mContext;

    public TrustedHttpClient(Context context) {
        mContext = context;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // ThreadSafeClientConnManager lets one client instance serve requests from several
        // threads.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSslSocketFactory(), 443));
        return new ThreadSafeClientConnManager(getParams(), registry);
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input gives an empty keystore that can take entries.
            trusted.load(null, null);
            InputStream in = mContext.getResources().openRawResource(R.raw.server);
            try {
                // The keystore gets one entry, under alias "server", and that is the certificate
                // https connections are checked against.
                trusted.setCertificateEntry("server",
                        CertificateFactory.getInstance("X.509").generateCertificate(in));
            } finally {
                // Closed in finally, so the resource stream is released even when certificate
                // parsing throws.
                in.close();
            }
            return new SSLSocketFactory(trusted);
        } catch (Exception e) {
            // Any keystore or certificate failure becomes an unchecked exception thrown while the
            // connection manager is created.
            throw new IllegalStateException(e);
        }
    }
}
