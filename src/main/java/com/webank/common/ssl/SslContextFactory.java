/*
 * Builds a TLS SSLContext from one PKCS12 keystore that supplies both the local key and the
 * trusted certificates. Server and client get identical contexts, and each call reloads the
 * keystore.
 */
package com.webank.common.ssl;

import com.webank.common.util.PropertiesOp;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.security.KeyStore;

public class SslContextFactory {
    public static SSLContext getServerContext() throws Exception {
        return getContext();
    }

    public static SSLContext getClientContext() throws Exception {
        return getContext();
    }

    private static SSLContext getContext() throws Exception {
        char[] password = PropertiesOp.getValue("keystorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The keystore file named in the properties is loaded from the classpath root, and one
        // password opens both the store and its keys.
        keyStore.load(SslContextFactory.class.getResourceAsStream("/" + PropertiesOp.getValue("keystore")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust comes from the same store, so a peer is accepted only if its certificate chains to
        // an entry in it.
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null lets the JDK pick its default randomness source.
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return sslContext;
    }
}
