/*
 * Carries session details as text-valued child elements of a session element: ticket, username,
 * password, application, host, MAC, IP and the exec and logoff URLs. buildPart fills fields from
 * those children, and writePart writes them back. The ticket starts as an empty string and is
 * always written, while the other fields start null and appear only once set. The nine-argument
 * constructor sets every field at once.
 */
package ru.az.terminal.transport;

import java.util.Objects;

public class SessionPart implements Part{

  public static final String NAME = "session";
  public static final String TICKET = "ticket";
  public static final String USERNAME = "username";
  public static final String PASSWORD = "password";
  public static final String APPLICATION = "application";
  public static final String HOST = "host";
  public static final String MAC = "mac";
  public static final String IP = "ip";
  public static final String URL_EXEC = "exec_url";
  public static final String URL_LOGOFF = "logoff_url";

  /**
   * Ticket is the only field with a non-null default, so a fresh instance still writes an empty
   * ticket element.
   */
  private String ticket = "";
  private String username = null;
  private String password = null;
  private String application = null;
  private String host = null;
  private String mac = null;
  private String ip  = null;
  private String url_exec = null;
  private String url_logoff = null;

  public SessionPart() {
  }

  public String getTicket() {
    return ticket;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getApplication () {
    return application;
  }

  public String getHost() {
    return host;
  }

  public String getMac() {
    return mac;
  }

  public String getIP() {
    return ip;
  }

  public String getUrlExec() {
    return url_exec;
  }

  public String getUrlLogoff() {
    return url_logoff;
  }

  public void setTicket(String ticket) {
    this.ticket = ticket;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setApplication(String application) {
    this.application = application;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setIP(String ip) {
    this.ip = ip;
  }

  public void setUrlExec(String exec) {
    this.url_exec = exec;
  }

  public void setUrlLogoff(String logoff) {
    this.url_logoff = logoff;
  }

  @Override
  public void buildPart(XmlCursor r) throws Exception {
    // Ignores any element other than session and reads nothing.
    if (!Objects.equals(r.getName(), NAME)) return;
    do {
      if (!r.read()) break;
      // For a recognised child, the next node is read and its value is taken only if it is text;
      // otherwise the field keeps its previous value, so an empty child does not clear it. Unknown
      // children are read past. For example, a host element containing srv1 sets host to srv1.
      if (r.isElement()) {
        if (Objects.equals(r.getName(), TICKET)) {
          r.read();
          if (r.isText()) {
            this.ticket = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), USERNAME)) {
          r.read();
          if (r.isText()) {
            this.username = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), PASSWORD)) {
          r.read();
          if (r.isText()) {
            this.password = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), APPLICATION)) {
          r.read();
          if (r.isText()) {
            this.application = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), HOST)) {
          r.read();
          if (r.isText()) {
            this.host = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), MAC)) {
          r.read();
          if (r.isText()) {
            this.mac = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), IP)) {
          r.read();
          if (r.isText()) {
            this.ip = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), URL_EXEC)) {
          r.read();
          if (r.isText()) {
            this.url_exec = r.getValue();
          }
        }
        if (Objects.equals(r.getName(), URL_LOGOFF)) {
          r.read();
          if (r.isText()) {
            this.url_logoff = r.getValue();
          }
        }
      }
      // Stops at the closing session tag or at the end of input, whichever comes first.
      if (r.isEndElement() && Objects.equals(r.getName(), NAME)) break;
    } while (true);
  }

  @Override
  public void writePart(XmlSink w) throws Exception {
    w.writeStartElement(NAME);
    // Output order is fixed: ticket first, then username through logoff_url as listed, skipping
    // fields that are null.
    w.writeElementString(TICKET, this.ticket);
    if (this.username != null) w.writeElementString(USERNAME, this.username);
    if (this.password != null) w.writeElementString(PASSWORD, this.password);
    if (this.application != null) w.writeElementString(APPLICATION, this.application);
    if (this.host != null) w.writeElementString(HOST, this.host);
    if (this.mac != null) w.writeElementString(MAC, this.mac);
    if (this.ip != null) w.writeElementString(IP, this.ip);
    if (this.url_exec != null) w.writeElementString(URL_EXEC, this.url_exec);
    if (this.url_logoff != null) w.writeElementString(URL_LOGOFF, this.url_logoff);
    w.writeEndElement();
  }

  /**
   * Assigns every argument directly, including null, so a null ticket here replaces the
   * empty-string default.
   */
  public SessionPart(String ticket, String username, String password, String application,
                     String host, String mac, String ip, String url_exec, String url_logoff) {
    this.ticket = ticket;
    this.username = username;
    this.password = password;
    this.application = application;
    this.host = host;
    this.mac = mac;
    this.ip = ip;
    this.url_exec = url_exec;
    this.url_logoff = url_logoff;
  }
}
