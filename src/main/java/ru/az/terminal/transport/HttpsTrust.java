package ru.az.terminal.transport;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Настройка HTTPS-соединения: сертификат и имя хоста проверяются средствами платформы,
 * включаются протоколы TLS.
 */
final class HttpsTrust {

  private HttpsTrust() {
  }

  static void apply(HttpsURLConnection cnx) throws Exception {
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(null, null, new SecureRandom());
    cnx.setSSLSocketFactory(new TlsSocketFactory(ctx.getSocketFactory()));
  }
}
