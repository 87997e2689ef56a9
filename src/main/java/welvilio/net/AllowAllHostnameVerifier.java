/*
 * Host-name verifier whose verify returns true for any host name and session.
 */
package welvilio.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        return true;
    }
}
