/*
 * Wraps another SSLSocketFactory so that every socket it creates enables whichever TLS versions
 * from 1.0 to 1.3 the socket supports. Cipher suites and socket creation pass straight to the
 * wrapped factory. HttpsTrust installs it on an HttpsURLConnection around the factory of a TLS
 * context initialised with the default key and trust managers.
 */
package ru.az.terminal.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {

  private final SSLSocketFactory delegate;

  TlsSocketFactory(SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    return patch(delegate.createSocket(socket, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return patch(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return patch(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return patch(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return patch(delegate.createSocket(address, port, localAddress, localPort));
  }

  // Включает на сокете все поддерживаемые версии TLS
  private static Socket patch(Socket socket) {
    // Sockets that are not SSLSocket pass through unchanged. For example, if SSLv3, TLSv1.2 and
    // TLSv1.3 are supported, the result enables TLSv1.2 and TLSv1.3, and SSLv3 is no longer
    // enabled even if it was before.
    if (socket instanceof SSLSocket) {
      SSLSocket ssl = (SSLSocket) socket;
      List<String> enabled = new ArrayList<>();
      for (String p : ssl.getSupportedProtocols()) {
        if ("TLSv1".equals(p) || "TLSv1.1".equals(p)
            || "TLSv1.2".equals(p) || "TLSv1.3".equals(p)) {
          enabled.add(p);
        }
      }
      // If the socket supports none of the four versions, its protocol set stays as the wrapped
      // factory configured it rather than being replaced with an empty list.
      if (!enabled.isEmpty()) {
        ssl.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
      }
    }
    return socket;
  }
}
