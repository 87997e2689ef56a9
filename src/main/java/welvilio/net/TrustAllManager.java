/*
 * X509 trust manager that logs through its HttpsConfigClient's logger. Server chains go to the
 * platform default trust manager, and a chain it rejects fails with CertificateException; client
 * chains are only logged, and no accepted issuers are listed.
 */
package welvilio.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    private HttpsConfigClient owner;

    TrustAllManager(HttpsConfigClient httpsConfigClient) {
        this.owner = httpsConfigClient;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] xcs, String authType) {
        this.owner.logger.debug("trustAllHostscheckClientTrusted");
    }

    /**
     * Server certificates are checked by the platform's default trust manager.
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] xcs, String authType) throws CertificateException {
        this.owner.logger.debug("trustAllHostscheckServerTrusted");
        try {
            // A new factory is built on each call; init with a null KeyStore loads the platform
            // default trust store, and its first trust manager does the check.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(xcs, authType);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Factory setup errors also end the check with CertificateException.
            throw new CertificateException(e);
        }
    }
}
