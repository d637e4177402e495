/*
 * Trust manager that passes every client and server certificate check, and the accepted-issuer
 * query, to the platform's default X509 trust manager, which is looked up once when the class is
 * initialized.
 */
package com.media.alriyadtifi.OldLiveTv;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllCertsManager implements X509TrustManager {
    private static final X509TrustManager PLATFORM_TRUST_MANAGER = platformTrustManager();

    /**
     * A factory for the default algorithm, initialized with a null KeyStore so it uses the system
     * trust store, supplies the first X509TrustManager it returns; a setup error, or no such
     * manager, throws IllegalStateException and fails class initialization.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) {
        // This override has no throws clause, so a rejected client chain surfaces as an unchecked
        // IllegalStateException.
        try {
            PLATFORM_TRUST_MANAGER.checkClientTrusted(x509CertificateArr, str);
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        // A rejected server chain throws the platform's CertificateException, so the handshake
        // fails with a certificate error.
        PLATFORM_TRUST_MANAGER.checkServerTrusted(x509CertificateArr, str);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return PLATFORM_TRUST_MANAGER.getAcceptedIssuers();
    }
}
