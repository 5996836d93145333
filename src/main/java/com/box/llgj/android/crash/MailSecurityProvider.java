/*
 * Builds a JCA Provider whose entries copy, for each needed type and algorithm, the implementing
 * class name from the most preferred provider already installed.
 */
package com.box.llgj.android.crash;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Registers the JSSE names MailSender's SSL socket factory needs (SSLContext.TLS and the default
 * key and trust manager factories), each backed by the class of a provider that already serves it.
 */
public final class MailSecurityProvider extends Provider {

    public MailSecurityProvider() {
        super("MailSecurityProvider", 1.0, "JSSE names for MailSender");
        register("SSLContext", "TLS");
        register("KeyManagerFactory", KeyManagerFactory.getDefaultAlgorithm());
        register("TrustManagerFactory", TrustManagerFactory.getDefaultAlgorithm());
    }

    private void register(String type, String algorithm) {
        Provider[] providers = Security.getProviders(type + "." + algorithm);
        // Security.getProviders returns null when no installed provider offers the name, so that
        // entry is left out instead of failing construction. For example, "SSLContext.TLS" maps to
        // whatever class the first matching provider reports.
        if (providers != null) {
            put(type + "." + algorithm, providers[0].getService(type, algorithm).getClassName());
        }
    }
}
