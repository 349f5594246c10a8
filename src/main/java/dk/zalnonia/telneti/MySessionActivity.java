package dk.zalnonia.telneti;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A terminal session with myconfig.hostary[myconfig.param_my_session]: telnet, or SSH2 with the
 * host's user and myconfig.myhusk_password. Shows what the host sends as text and sends each line
 * the user types with CR LF. Network work runs off the UI thread.
 */
public class MySessionActivity extends Activity {

	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	static final int ESC = 27;

	private TextView screen;
	private ScrollView scroll;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private volatile boolean closing;
	private volatile Socket socket;
	private volatile Session ssh;
	private volatile OutputStream out;

	// where the reader is: in text (0), after IAC (1), at an option (2), in a subnegotiation (3, 6),
	// in an escape sequence (4, 5)
	private int state;
	private int telnetCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);
		screen = findViewById(R.id.screen);
		scroll = findViewById(R.id.scroll);
		final myconfig.host_list host = myconfig.hostary[myconfig.param_my_session];
		setTitle(host.name.length() > 0 ? host.name : host.ip);

		final EditText input = findViewById(R.id.input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter reaches here on key down and again on key up: send once
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					send(input.getText().toString() + "\r\n");
					input.setText("");
				}
				return true;
			}
		});

		new Thread(new Runnable() {
			public void run() {
				connect(host, myconfig.myhusk_password);
			}
		}).start();
	}

	private void connect(myconfig.host_list host, String password) {
		boolean telnet = !host.use_ssh;
		try {
			InputStream in;
			if (telnet) {
				int port = host.port.length() > 0 ? Integer.parseInt(host.port) : 23;
				socket = new Socket();
				socket.connect(new InetSocketAddress(host.ip, port), 15000);
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} else {
				int port = host.port.length() > 0 ? Integer.parseInt(host.port) : 22;
				ssh = new JSch().getSession(host.user, host.ip, port);
				ssh.setPassword(password);
				// a host key seen for the first time is accepted
				ssh.setConfig("StrictHostKeyChecking", "no");
				ssh.connect(15000);
				ChannelShell shell = (ChannelShell) ssh.openChannel("shell");
				in = shell.getInputStream();
				out = shell.getOutputStream();
				shell.connect(15000);
			}
			show("Connected to " + host.ip + "\n");
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				show(filter(buffer, n, telnet));
			}
			show("\nConnection closed\n");
		} catch (Exception e) {
			if (!closing)
				show("\nConnection failed: " + e.getMessage() + "\n");
		}
	}

	/**
	 * The text in what the host sent: telnet option requests answered with refusals, escape
	 * sequences of the host's terminal and carriage returns left out.
	 */
	String filter(byte[] buffer, int n, boolean telnet) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < n; i++) {
			int b = buffer[i] & 0xff;
			switch (state) {
			case 0:
				if (telnet && b == IAC)
					state = 1;
				else if (b == ESC)
					state = 4;
				else if (b >= 32 || b == '\n' || b == '\t')
					text.append((char) b);
				break;
			case 1: // after IAC
				if (b == IAC) {
					text.append((char) b);
					state = 0;
				} else if (b == DO || b == DONT || b == WILL || b == WONT) {
					telnetCommand = b;
					state = 2;
				} else {
					state = b == SB ? 3 : 0;
				}
				break;
			case 2: // the option of DO, DONT, WILL or WONT
				if (telnetCommand == DO)
					write(new byte[] { (byte) IAC, (byte) WONT, (byte) b });
				else if (telnetCommand == WILL)
					write(new byte[] { (byte) IAC, (byte) DONT, (byte) b });
				state = 0;
				break;
			case 3: // subnegotiation, up to IAC SE
				if (b == IAC)
					state = 6;
				break;
			case 6:
				state = b == SE ? 0 : 3;
				break;
			case 4: // after ESC: a CSI sequence, else a single character
				state = b == '[' ? 5 : 0;
				break;
			case 5: // CSI sequence, up to its final byte
				if (b >= 0x40 && b <= 0x7e)
					state = 0;
				break;
			}
		}
		return text.toString();
	}

	private void show(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				screen.append(text);
				scroll.post(new Runnable() {
					public void run() {
						scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
	}

	private synchronized void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	void send(final String line) {
		sender.execute(new Runnable() {
			public void run() {
				try {
					if (out != null)
						write(line.getBytes("ISO-8859-1"));
				} catch (IOException e) {
					show("\nSend failed: " + e.getMessage() + "\n");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closing = true;
		sender.shutdown();
		new Thread(new Runnable() {
			public void run() {
				try {
					if (socket != null)
						socket.close();
				} catch (IOException e) {
					// closing anyway
				}
				if (ssh != null)
					ssh.disconnect();
			}
		}).start();
	}
}
