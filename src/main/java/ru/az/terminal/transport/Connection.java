/*
 * Sends XML request envelopes to a server by HTTP POST and parses the XML reply back into the same
 * envelope, using one static SessionPart shared by all calls. login stores the server URL and
 * credentials in that session and then replaces it with the session the server returns; every
 * later request attaches it as the "session" part. exec moves the network work off the main thread
 * when needed and turns any failure into an alert and a false result. execInternal does the actual
 * write, read and error-part check.
 */
package ru.az.terminal.transport;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * HTTP transport layer
 */
public final class Connection {

    private static final String TITLE = "\u0412\u043D\u0438\u043C\u0430\u043D\u0438\u0435!";
    private static final String SERVER_ERROR =
            "\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u0440\u0438 \u043E\u0431\u0440\u0430\u0449\u0435\u043D\u0438\u0438 \u043A \u0441\u0435\u0440\u0432\u0435\u0440\u0443:\n";

    /**
     * Shared by all callers: login replaces it, and logoff changes its URL and ticket, so every
     * request sees the same state.
     */
    private static SessionPart session = new SessionPart();

    private Connection() {
    }

    /**
     * Do login
     *
     * @param context          for dialogs
     * @param urlLogin         servlet address
     * @param login            authentification
     * @param pwd              password
     * @return false if login error
     */
    public static boolean login(Context context, String urlLogin, String login, String pwd) {
        session.setUrlExec(urlLogin);
        session.setUsername(login);
        session.setPassword(pwd);
        session.setApplication("terminal");
        Envelope env = new Envelope();
        env.setContext(context);

        if (!exec(env)) {
            return false;
        } else {
            // The server's session part replaces the local one, so later requests send whatever it
            // holds, including the ticket that logoff checks.
            session = (SessionPart) env.getPart("session");
            return true;
        }
    }

    /**
     * Do logoff
     *
     * @param context          for dialogs
     */
    public static void logoff(Context context) {
        // Runs only when a ticket exists. The exec URL is switched to the logoff URL and left
        // there, so a new login is needed before any further commands.
        if (session.getTicket().length() != 0) {
            try {
                session.setUrlExec(session.getUrlLogoff());
                Envelope env = new Envelope();
                env.setContext(context);
                exec(env);
                session.setTicket("");
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Do command
     *
     * @param envelope request and response
     * @return false on any error
     */
    public static boolean exec(final Envelope envelope) {
        // A CommandProcessingException shows just the server's message. Any other exception is
        // logged and shown after a fixed prefix, together with the cause chain from describe.
        try {
            runExec(envelope);
            return true;
        } catch (CommandProcessingException e) {
            showAlert(envelope.getContext(), e.getMessage());
            return false;
        } catch (Exception e) {
            Log.e("AZ", "server request failed", e);
            showAlert(envelope.getContext(), SERVER_ERROR + describe(e));
            return false;
        }
    }

    private static void runExec(final Envelope envelope) throws Exception {
        // Off the main thread the request runs directly. On the main thread it runs on a worker
        // thread because Android rejects network access there, but join still makes the caller
        // wait.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            execInternal(envelope);
            return;
        }
        final Exception[] error = new Exception[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    execInternal(envelope);
                } catch (Exception e) {
                    // The one-element array carries the worker's exception back, so the calling
                    // thread can rethrow it after join.
                    error[0] = e;
                }
            }
        }, "az-http");
        worker.start();
        worker.join();
        if (error[0] != null) {
            throw error[0];
        }
    }

    private static void showAlert(final Context context, final String message) {
        // Without a context no dialog is shown, and the error shows only in the false return.
        if (context == null) {
            return;
        }
        Runnable r = new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setTitle(TITLE)
                        .create()
                        .show();
            }
        };
        // Dialogs must be shown on the main thread, so calls from other threads post the alert to
        // the main looper.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Walks the cause chain one line per exception, leaving out empty messages. For example, an
     * IOException with no message that wraps a SocketException "reset" gives "IOException", a
     * newline, then "SocketException: reset".
     */
    private static String describe(Throwable error) {
        StringBuilder result = new StringBuilder();
        Throwable current = error;
        while (current != null) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(current.getClass().getSimpleName());
            if (current.getMessage() != null && current.getMessage().length() > 0) {
                result.append(": ").append(current.getMessage());
            }
            current = current.getCause();
        }
        return result.toString();
    }

    public static void execInternal(Envelope envelope) throws Exception {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection connection = null;
        try {
            // Attaching the shared session first means every request carries the current
            // credentials or ticket.
            envelope.setPart("session", session);
            String requestUrl = session.getUrlExec();
            if (requestUrl == null || requestUrl.trim().length() == 0) {
                throw new IOException("Адрес сервера не задан");
            }
            URL url = new URL(requestUrl.trim());
            connection = (HttpURLConnection) url.openConnection();
            applyTrust(connection);
            // Both timeouts are 300000 ms, which is five minutes each for connecting and for
            // reading.
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setDoOutput(true);
            // A chunk length of 0 selects HttpURLConnection's default chunk size, so the body
            // streams without a known length.
            connection.setChunkedStreamingMode(0);
            os = connection.getOutputStream();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(os, "UTF-8");
            serializer.startDocument("UTF-8", null);
            envelope.writePart(new XmlSink(serializer));
            serializer.endDocument();
            serializer.flush();
            // Closing the output ends the request body before the status is read, and setting it
            // to null keeps the finally block from closing it again.
            os.close();
            os = null;
            int code = connection.getResponseCode();
            // Any status of 400 or above fails, and the message includes up to 512 bytes of the
            // error body.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + readError(connection));
            }
            is = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // Skips events until the envelope start tag, so that buildPart begins on that element.
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType == XmlPullParser.START_TAG
                        && "envelope".equals(parser.getName())) {
                    break;
                }
            }
            envelope.buildPart(new XmlCursor(parser));
            is.close();
            is = null;
            // A nonzero error code aborts with an exception, which exec turns into an alert and
            // false. Code 0 with a message only posts a notice, and the call still counts as a
            // success.
            ExceptionPart exp = (ExceptionPart) envelope.getPart("exception");
            if (exp != null) {
                if (exp.getErrorCode() != 0) {
                    throw new CommandProcessingException(exp);
                } else if (exp.getMessage() != null && exp.getMessage().length() > 0) {
                    final AlertDialog.Builder adb = new AlertDialog.Builder(envelope.getContext());
                    final String alertMessage = exp.getMessage();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            adb.setMessage(alertMessage).setTitle(
                                    TITLE).create().show();
                        }
                    });
                }
            }
        } finally {
            // Streams still open here mean an exception interrupted the normal path. Close errors
            // are ignored so that the original exception still propagates.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Plain HTTP connections are left unchanged; only HTTPS connections go to HttpsTrust.apply.
     */
    private static void applyTrust(HttpURLConnection connection) throws Exception {
        if (!(connection instanceof HttpsURLConnection)) {
            return;
        }
        HttpsTrust.apply((HttpsURLConnection) connection);
    }

    private static String readError(HttpURLConnection connection) {
        InputStream error = connection.getErrorStream();
        if (error == null) {
            return "";
        }
        try {
            byte[] buffer = new byte[512];
            // A single read takes at most 512 bytes and decodes them as UTF-8. No error stream,
            // zero bytes read or any exception gives an empty string.
            int read = error.read(buffer);
            error.close();
            if (read <= 0) {
                return "";
            }
            return new String(buffer, 0, read, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }
}
