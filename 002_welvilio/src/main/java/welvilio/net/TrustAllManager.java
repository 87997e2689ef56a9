package welvilio.net;

import java.security.cert.X509Certificate;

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

    @Override
    public final void checkServerTrusted(X509Certificate[] xcs, String authType) {
        this.owner.logger.debug("trustAllHostscheckServerTrusted");
    }
}
