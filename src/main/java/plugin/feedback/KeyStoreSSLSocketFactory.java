package plugin.feedback;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets that present the keys of the given key store and trust the system's certificate
 * authorities.
 */
public class KeyStoreSSLSocketFactory extends SSLSocketFactory {

    public KeyStoreSSLSocketFactory(KeyStore keyStore) throws Exception {
        super(keyStore, null, null);
    }
}
