/*
 * Declares TLS ALPN support for an SSLSocket: availability checks, setting the protocol list and
 * reading the selected protocol.
 */
package app.transport;

import java.util.List;

import javax.net.ssl.SSLSocket;

import net.jalvovia.Protocol;

public interface SocketProtocol {
    boolean supportsAlpn(SSLSocket sslSocket);

    boolean isAvailable();

    String getSelectedProtocol(SSLSocket sslSocket);

    void setProtocols(SSLSocket sslSocket, String str, List<? extends Protocol> list);
}
