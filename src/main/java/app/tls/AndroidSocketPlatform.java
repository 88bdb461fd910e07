/*
 * Android TLS platform used only on Android at API level 29 or higher, built through
 * Companion.buildIfSupported. The constructor collects candidate socket adapters in priority order
 * and keeps those that report support. configureTlsExtensions and getSelectedProtocol each pick
 * the first kept adapter whose matchesSocket accepts the given SSLSocket and delegate to it.
 * Certificate chain cleaning uses the platform cleaner when one can be built, else the superclass
 * one. Cleartext permission is read from the system NetworkSecurityPolicy.
 */
package app.tls;

import android.annotation.SuppressLint;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import adapter.DeferredSocketAdapter;
import adapter.DirectSocketAdapter;
import adapter.FallbackProviderSocketAdapter;
import adapter.PlatformCertificateChainCleaner;
import adapter.ProviderSocketAdapter;
import adapter.SecondaryProviderSocketAdapter;
import adapter.SocketAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import network.Protocol;
import tls.CertificateChainCleaner;

public final class AndroidSocketPlatform extends SocketPlatform {
    public static final Companion Companion = new Companion();
    /**
     * Computed once when the class loads; both conditions must hold, so any pre-29 device reports
     * false.
     */
    private static final boolean supported = SocketPlatform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    private final List<SocketAdapter> providers;

    public static final class Companion {
        private Companion() {
        }

        public final boolean isSupported() {
            return AndroidSocketPlatform.supported;
        }

        /**
         * Returns null rather than throwing, so a caller can try another platform when this one is
         * unsupported.
         */
        public final SocketPlatform buildIfSupported() {
            if (isSupported()) {
                return new AndroidSocketPlatform();
            }
            return null;
        }
    }

    public AndroidSocketPlatform() {
        // listOfNotNull drops the direct adapter when its buildIfSupported returns null; the three
        // factory-based adapters are always listed, after it, in this order.
        List candidates = CollectionsKt.listOfNotNull(new SocketAdapter[]{DirectSocketAdapter.Companion.buildIfSupported(),
                new DeferredSocketAdapter(ProviderSocketAdapter.Companion.getFactory()),
                new DeferredSocketAdapter(SecondaryProviderSocketAdapter.Companion.getFactory()),
                new DeferredSocketAdapter(FallbackProviderSocketAdapter.Companion.getFactory())});
        ArrayList arrayList = new ArrayList();
        // keep only the adapters usable on this device
        for (Object next : candidates) {
            if (((SocketAdapter) next).isSupported()) {
                arrayList.add(next);
            }
        }
        // Holds only supported adapters, in the order above, so the search in the two socket
        // methods gives earlier adapters priority.
        this.providers = arrayList;
    }

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        CertificateChainCleaner cleaner = PlatformCertificateChainCleaner.Companion.buildIfSupported(trustManager);
        // A null from the platform builder means no platform cleaner is available, so the
        // superclass cleaner is used.
        return cleaner == null ? super.buildCertificateChainCleaner(trustManager) : cleaner;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        Object next;
        // Linear search for the first matching adapter; when none matches, next ends as null.
        Iterator it = this.providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) next;
        // With no matching adapter the socket is left without TLS extensions and no error is
        // raised.
        if (socketAdapter != null) {
            socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Object next;
        Iterator it = this.providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) next;
        if (socketAdapter != null) {
            return socketAdapter.getSelectedProtocol(sslSocket);
        }
        // Null when no adapter matches this socket.
        return null;
    }

    @Override
    @SuppressLint({"NewApi"})
    public boolean isCleartextTrafficPermitted(String hostname) {
        // The hostname overload of this call was added in API 24; instances exist only when
        // supported requires API 29, hence the lint suppression.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
