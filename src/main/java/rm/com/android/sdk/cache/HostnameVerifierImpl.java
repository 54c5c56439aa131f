/*
 * Delegates every hostname check to HttpsURLConnection's default verifier, fetched again on each
 * call, so a later setDefaultHostnameVerifier is picked up.
 */
package rm.com.android.sdk.cache;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HttpClient's hostname check: the platform's default verifier decides.
 */
class HostnameVerifierImpl implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
