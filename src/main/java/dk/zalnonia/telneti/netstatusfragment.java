/*
 * Builds a plain text report once, in onCreateView. It gives the active network's type name from
 * ConnectivityManager, then one line for each address of each network interface, showing the
 * interface name and the host address. The report goes into a bare TextView.
 */
package dk.zalnonia.telneti;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network status: the connection and its type, and the device's own IP addresses, read when the
 * screen opens.
 */
public class netstatusfragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		StringBuilder text = new StringBuilder("Network status\n\n");
		NetworkInfo info = ((ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo can return null when no network is active; both that case and a
		// network that is not connected show the same line.
		if (info != null && info.isConnected())
			text.append("Connected: ").append(info.getTypeName()).append('\n');
		else
			text.append("No network connection\n");
		text.append("\nIP addresses:\n");
		try {
			// Collections.list turns each Enumeration into a list, and each address of an
			// interface, IPv4 and IPv6 alike, gets its own line.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
					text.append(ni.getName()).append(": ").append(address.getHostAddress())
							.append('\n');
			}
		} catch (SocketException e) {
			// If listing the interfaces fails, the exception's message appears after the heading
			// that was already appended.
			text.append(e.getMessage()).append('\n');
		}
		TextView view = new TextView(getActivity());
		view.setText(text);
		return view;
	}
}
