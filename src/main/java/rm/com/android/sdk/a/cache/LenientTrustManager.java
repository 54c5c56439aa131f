/*
 * An X509TrustManager that reports an expired or not-yet-valid first certificate through
 * ErrorReport, then passes the whole chain to the platform's default X509TrustManager, whose
 * exception decides whether the chain is rejected. It does nothing for client chains and lists no
 * accepted issuers.
 */
package rm.com.android.sdk.a.cache;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport.Builder;

/**
 * Reports expired or not yet valid server certificates and checks the server chain
 * against the platform's default trust store
 */
final class LenientTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        if (chain != null) {
            try {
                // Only chain[0] has its dates checked. A date error is reported but not thrown
                // here, so the final decision rests with the default manager on the next step.
                chain[0].checkValidity();
            } catch (CertificateExpiredException e) {
                e.printStackTrace();
                new Builder(e).setAdUnit(AdUnit.BANNER)
                        .setCampaignId("trustAllHosts").setCertificate(chain[0]).build().send();
            } catch (CertificateNotYetValidException e) {
                e.printStackTrace();
                new Builder(e).setAdUnit(AdUnit.BANNER)
                        .setCampaignId("trustAllHosts").setCertificate(chain[0]).build().send();
            }
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
    }

    /**
     * Builds a fresh factory on every call. Initialising with a null KeyStore selects the
     * platform's default trust store. It returns the first X509TrustManager found. A
     * GeneralSecurityException, or finding no X509TrustManager, becomes a CertificateException, so
     * the server check fails.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (final TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array, so no issuers are advertised to a peer.
        return new X509Certificate[0];
    }
}
