/*
 * Runs real sessions against local servers on free ports. A telnet server checks option refusal
 * and typed input, an SSH server runs a shell command, and a closed port checks the failure
 * message. connect configures the first host, picks menu "1", and builds the session activity from
 * the intent it recorded. screenShows and type then work on that activity's screen and input
 * views.
 */
package dk.zalnonia.telneti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SessionTest extends AppTest {

    /** Connect with the one configured host, as the user does, and open the session it starts. */
    static ActivityController<MySessionActivity> connect(String ip, int port, boolean ssh) {
        // Host 0 is overwritten for every call. The user and password match the SSH server's
        // authenticator.
        myconfig.hostary[0].ip = ip;
        myconfig.hostary[0].port = String.valueOf(port);
        myconfig.hostary[0].use_ssh = ssh;
        myconfig.hostary[0].user = "operator";
        myconfig.hostary[0].password = "pw";
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        menu(activity, "1");
        // Under Robolectric a started activity is only recorded, so the session activity is built
        // and set up from the recorded intent.
        Intent session = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MySessionActivity.class, session).setup();
    }

    static String screenShows(MySessionActivity session, String text) throws Exception {
        TextView screen = session.findViewById(R.id.screen);
        // Polls for up to 200 × 50 ms, about 10 seconds. idle runs the main thread's pending work,
        // so text posted to the screen appears between checks.
        for (int i = 0; i < 200 && !screen.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(screen.getText().toString(), screen.getText().toString().contains(text));
        return screen.getText().toString();
    }

    static void type(MySessionActivity session, String line) {
        EditText input = session.findViewById(R.id.input);
        input.setText(line);
        // Enter is sent as both a key down and a key up.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void telnetShowsTheGreetingRefusesOptionsAndSendsTypedLines() throws Exception {
        // Port 0 binds any free port. The server thread sends its bytes, then blocks until exactly
        // ten reply bytes arrive.
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    // DO TERMINAL-TYPE, WILL ECHO, then text with an escape sequence
                    out.write(new byte[] { (byte) 255, (byte) 253, 24, (byte) 255, (byte) 251, 1 });
                    out.write("\u001b[2JWelcome\r\n".getBytes("ISO-8859-1"));
                    out.flush();
                    InputStream in = client.getInputStream();
                    byte[] reply = new byte[10];
                    for (int n = 0; n < reply.length; )
                        n += in.read(reply, n, reply.length - n);
                    return reply;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            ActivityController<MySessionActivity> session = connect("127.0.0.1", server.getLocalPort(), false);
            assertEquals("127.0.0.1", session.get().getTitle().toString());
            // The escape sequence does not appear as text, and the CR LF ends the line as "\n".
            assertTrue(screenShows(session.get(), "Welcome").endsWith("\nWelcome\n"));
            type(session.get(), "ls");
            // The client answers with refusals, WONT 24 and DONT 1, before the typed line, which
            // is sent with CR LF.
            assertArrayEquals(new byte[] { (byte) 255, (byte) 252, 24, (byte) 255, (byte) 254, 1,
                    'l', 's', '\r', '\n' }, received.get(10, TimeUnit.SECONDS));
            session.pause().stop().destroy();
        }
    }

    @Test
    public void ssh2RunsTheTypedCommandInTheShell() throws Exception {
        // The server listens on loopback at a free port with a generated host key. It accepts only
        // user "operator" with password "pw" and gives an interactive /bin/sh.
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, s) -> "operator".equals(user) && "pw".equals(password));
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        server.start();
        try {
            ActivityController<MySessionActivity> session = connect("127.0.0.1", server.getPort(), true);
            screenShows(session.get(), "Connected to 127.0.0.1");
            type(session.get(), "echo answer$((6*7))");
            // The shell turns $((6*7)) into 42, so "answer42" appears only if the command really
            // ran, not from an echo of the typed line.
            screenShows(session.get(), "answer42");
            session.pause().stop().destroy();
        } finally {
            // The server is stopped even if an assertion fails.
            server.stop(true);
        }
    }

    @Test
    public void aClosedPortShowsTheFailure() throws Exception {
        int port;
        // The port is bound and then released at once, so nothing listens on it when the session
        // connects.
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
        }
        screenShows(connect("127.0.0.1", port, false).get(), "Connection failed");
    }
}
