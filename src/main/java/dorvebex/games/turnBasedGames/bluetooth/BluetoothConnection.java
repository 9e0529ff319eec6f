/*
 * Makes the link for a Bluetooth game and carries text messages over it. connect asks whether to
 * host or to join a paired device. A worker thread then accepts or opens an RFCOMM socket and
 * reports the side to ChessActivity.onConnected on the UI thread. attach starts a reader thread
 * that passes each received line to the game. send writes one line per message, and close ends the
 * link and silences the errors this causes.
 */
package dorvebex.games.turnBasedGames.bluetooth;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.clock.TimeControl;
import dorvebex.games.turnBasedGames.game.TimedGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The link of a Bluetooth game: this device hosts (an RFCOMM server socket; the host plays first)
 * or joins a paired device. Moves go both ways as lines of text.
 */
public class BluetoothConnection implements TimeControl
{
	/**
	 * Hosting and joining devices must use the same UUID; the name is only published with the
	 * service record.
	 */
	static final UUID SERVICE_UUID = UUID.fromString("5a8e3f7c-2b1d-4c6e-9f0a-7d3b2c1e4f60");
	static final String SERVICE_NAME = "Chess";
	public static final int PERMISSION_REQUEST = 1;

	private final ChessActivity m_activity;
	/**
	 * Null on a device without Bluetooth, which connect checks first.
	 */
	private final BluetoothAdapter m_adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Set on worker threads and read by close on the UI thread, hence volatile.
	 */
	private volatile BluetoothServerSocket m_serverSocket = null;
	private volatile BluetoothSocket m_socket = null;
	private OutputStream m_out = null;
	private TimedGame m_game = null;
	/**
	 * Once set, the socket errors and the end of reading that close causes are not reported.
	 */
	private volatile boolean m_bClosed = false;

	public BluetoothConnection(ChessActivity activity)
	{
		m_activity = activity;
	}

	/** Asks whether to host or to join one of the paired devices; without Bluetooth, goes back. */
	public void connect()
	{
		if (m_adapter == null || !m_adapter.isEnabled())
		{
			Toast.makeText(m_activity, "Bluetooth is off or missing", Toast.LENGTH_LONG).show();
			m_activity.finish();
			return;
		}
		// From API 31 this needs a runtime permission. The answer arrives in
		// ChessActivity.onRequestPermissionsResult, which calls connect again.
		if (Build.VERSION.SDK_INT >= 31 && m_activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
		{
			m_activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_REQUEST);
			return;
		}
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(m_adapter.getBondedDevices());
		// Choice 0 is hosting and choice i+1 is device i, so which - 1 maps back to the device.
		String[] choices = new String[devices.size() + 1];
		choices[0] = "Host a game";
		for (int i = 0; i < devices.size(); i++)
			choices[i + 1] = "Join " + devices.get(i).getName();
		new AlertDialog.Builder(m_activity)
			.setTitle("Bluetooth")
			.setItems(choices, (dialog, which) -> {
				if (which == 0)
					host();
				else
					join(devices.get(which - 1));
			})
			.setOnCancelListener(dialog -> m_activity.finish())
			.show();
	}

	private void host()
	{
		new Thread(() -> {
			try
			{
				m_serverSocket = m_adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
				// Blocks until one peer connects; closing the server socket then refuses any
				// other.
				BluetoothSocket socket = m_serverSocket.accept();
				m_serverSocket.close();
				// true marks the host, which plays first.
				connected(socket, true);
			}
			catch (IOException e)
			{
				failed(e);
			}
		}, "bluetooth host").start();
	}

	private void join(final BluetoothDevice device)
	{
		new Thread(() -> {
			try
			{
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				socket.connect();
				connected(socket, false);
			}
			catch (IOException e)
			{
				failed(e);
			}
		}, "bluetooth join").start();
	}

	private void connected(BluetoothSocket socket, final boolean bHost) throws IOException
	{
		m_socket = socket;
		m_out = socket.getOutputStream();
		final String peer = socket.getRemoteDevice().getName();
		// A device whose name is unavailable shows as "Peer".
		m_activity.runOnUiThread(() -> m_activity.onConnected(bHost, peer != null ? peer : "Peer"));
	}

	private void failed(IOException e)
	{
		if (m_bClosed)
			return;
		m_activity.traceException(e, false, "bluetooth connection");
		m_activity.runOnUiThread(() -> {
			Toast.makeText(m_activity, "No Bluetooth connection", Toast.LENGTH_LONG).show();
			m_activity.finish();
		});
	}

	/** The game to hand the peer's messages to: reading starts now. */
	@Override
	public void attach(final TimedGame game)
	{
		// Must come after the link is made, since the reader opens m_socket's stream.
		m_game = game;
		new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
				// Each line is one message; a null at the end of the stream ends the loop.
				for (String line; (line = in.readLine()) != null; )
					game.onRemoteMessage(line);
			}
			catch (IOException e)
			{
				m_activity.traceException(e, false, "bluetooth read");
			}
			if (!m_bClosed)
				game.onConnectionLost();
		}, "bluetooth read").start();
	}

	@Override
	public void send(String sMessage)
	{
		try
		{
			// The newline ends the message for the peer's readLine, so a message must hold no
			// newline of its own.
			m_out.write((sMessage + "\n").getBytes(StandardCharsets.UTF_8));
			m_out.flush();
		}
		catch (IOException e)
		{
			m_activity.traceException(e, false, "bluetooth send");
			// Needs attach to have run; a failed write is treated as a lost link.
			m_game.onConnectionLost();
		}
	}

	@Override
	public void close()
	{
		// Set before closing, so the accept and read calls that the closes interrupt stay silent.
		m_bClosed = true;
		try
		{
			if (m_serverSocket != null)
				m_serverSocket.close();
			if (m_socket != null)
				m_socket.close();
		}
		catch (IOException e)
		{
			m_activity.traceException(e, false, "bluetooth close");
		}
	}
}
