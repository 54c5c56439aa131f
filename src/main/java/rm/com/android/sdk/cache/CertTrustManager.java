/*
 * Decides whether a server certificate chain is trusted for HTTPS requests. HttpClient installs a
 * new instance before each such request, with a tag naming the caller. The leaf certificate's
 * dates are checked first, but an expired or not-yet-valid certificate is only reported. The
 * decision itself is left to the platform's default trust manager, which gets the whole chain. A
 * null chain is reported and rejected, client certificates are accepted without any check, and no
 * accepted issuers are returned.
 */
package rm.com.android.sdk.cache;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.core.ErrorReport;

final class CertTrustManager implements X509TrustManager {

    /**
     * Added to the campaign id of each error report, so a report shows which request the failing
     * handshake came from.
     */
    final String tag;

    CertTrustManager(String tag) {

        this.tag = tag;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain,
                                   String authType) throws CertificateException {

        if (chain != null) {
            try {
                // Only the first certificate, the server's own, gets this date check. Both date
                // exceptions are caught and reported, so on their own they never stop the
                // handshake.
                chain[0].checkValidity();
            } catch (CertificateExpiredException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setCampaignId("checkServerTrusted1"
                                + tag).setCertificate(chain[0]).build().send();

            } catch (CertificateNotYetValidException e) {

                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setCampaignId("checkServerTrusted2"
                                + tag).setCertificate(chain[0]).build().send();
            }
            // the chain must also be trusted by the platform's trust store
            platformTrustManager().checkServerTrusted(chain, authType);

        } else {
            new ErrorReport.Builder(new Exception())
                    .setCampaignId("checkServerTrusted3" + tag).build().send();
            throw new CertificateException("No server certificate chain");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array: no issuers are offered to the peer.
        return new X509Certificate[0];
    }

    /**
     * Creates a TrustManagerFactory with the default algorithm and initialises it with a null
     * KeyStore, so it uses the system's default trusted CAs. It returns the factory's first
     * X509TrustManager. Setup errors are wrapped in CertificateException, so the handshake fails
     * rather than passing. A new factory is built on every call to checkServerTrusted.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No platform X509TrustManager available");
    }
}
