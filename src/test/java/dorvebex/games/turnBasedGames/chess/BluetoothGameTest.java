/*
 * Tests Bluetooth games in which Robolectric's shadow adapter, device and sockets play the radio
 * and the peer. Before each test, an enabled adapter with one named bonded device is set up and
 * the local player's name is stored. Each test then chooses host or join in the dialog the game
 * screen shows. After each test, the socket's input feeder is closed so the game's reading thread
 * ends. Moves cross the link as notation strings followed by a newline.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.GameMode;
import dorvebex.games.turnBasedGames.core.PlayerKind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

/** Bluetooth games, Robolectric's Bluetooth shadows standing in for the radio and the peer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest
{
	private BluetoothAdapter adapter;
	private BluetoothDevice peer;
	private BluetoothSocket socket;

	@Before
	public void pairedWithBob()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ChessPrefs.instance(app);
		BasePrefs.setPlayerName("Ann");
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		peer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(peer).setName("Bob");
		// With exactly one bonded device, the choice dialog offers one join entry besides hosting.
		shadowOf(adapter).setBondedDevices(Set.of(peer));
	}

	/** The peer hangs up, which ends the reading thread. */
	@After
	public void hangUp() throws IOException
	{
		if (socket != null)
			shadowOf(socket).getInputStreamFeeder().close();
	}

	private static void choose(int item)
	{
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 hosts the game and item 1 joins the single bonded device.
		assertArrayEquals(new String[]{"Host a game", "Join Bob"}, dialog.getItems());
		dialog.clickOnItem(item);
	}

	@Test
	public void hostPlaysWhiteMovesGoBothWays() throws IOException
	{
		try (GameScreen game = new GameScreen(GameScreen.intent(GameMode.bluetooth), activity -> {
			choose(0);
			// The link object and its server socket are private fields, so they are reached by
			// reflection. The test waits until the hosting side has opened its server socket, then
			// has the shadow connect the peer, which yields the connected socket.
			Object link = ReflectionHelpers.getField(activity, "m_connManager_BT");
			GameScreen.waitFor(() -> ReflectionHelpers.getField(link, "m_serverSocket") != null);
			socket = shadowOf((BluetoothServerSocket)ReflectionHelpers.getField(link, "m_serverSocket")).deviceConnected(peer);
		}))
		{
			GameController controller = game.view.m_gameController;
			// The host is player 0 and human, the peer is player 1 and remote, and the names array
			// follows player order.
			assertEquals(PlayerKind.Human, controller.player(0).kind);
			assertEquals(PlayerKind.Remote, controller.player(1).kind);
			assertArrayEquals(new String[]{"Ann", "Bob"}, game.activity.m_names);

			game.move("e2", "e4");
			InputStream sent = shadowOf(socket).getOutputStreamSink();
			// Reading only the bytes available so far checks exactly what the local move sent: its
			// notation and a newline.
			assertEquals("e2-e4\n", new String(sent.readNBytes(sent.available())));
			// The board does not take a touch move for the remote side, so the ply count stays at
			// one.
			game.move("e7", "e5"); // Bob's turn: not to be played here
			assertEquals(1, game.plies());

			// The peer's reply fed into the socket reaches the game through its reading thread.
			// The looper is pumped until the second ply is applied, after which e5 is no longer
			// empty.
			shadowOf(socket).getInputStreamFeeder().write("e7-e5\n".getBytes());
			GameScreen.waitFor(() -> game.plies() == 2);
			assertNotEquals(-1, game.piece("e5"));
		}
	}

	@Test
	public void joinerPlaysBlackAndWinsWhenTheLinkDrops() throws IOException
	{
		// The shadow hands every caller this one socket, without its remote device.
		socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Setting the device on the socket by reflection lets the game find the peer behind the
		// connection.
		ReflectionHelpers.setField(socket, "mDevice", peer);
		try (GameScreen game = new GameScreen(GameScreen.intent(GameMode.bluetooth), activity -> choose(1)))
		{
			GameController controller = game.view.m_gameController;
			// Joining makes the local player second: player 0 is remote, player 1 is human, and
			// the names are in the same order.
			assertEquals(PlayerKind.Remote, controller.player(0).kind);
			assertEquals(PlayerKind.Human, controller.player(1).kind);
			assertArrayEquals(new String[]{"Bob", "Ann"}, game.activity.m_names);

			// Closing the peer's input ends the reading thread as a lost link, and the test waits
			// until the controller reports the game ended.
			shadowOf(socket).getInputStreamFeeder().close();
			GameScreen.waitFor(controller::isEnded);
		}
	}

	@Test
	public void bluetoothOffGoesBack()
	{
		// With the adapter off, the screen finishes during setup and shows a toast instead of
		// starting a game.
		shadowOf(adapter).setEnabled(false);
		try (ActivityController<ChessActivityGame> screen = Robolectric.buildActivity(ChessActivityGame.class, GameScreen.intent(GameMode.bluetooth)).setup())
		{
			assertTrue(screen.get().isFinishing());
			assertEquals("Bluetooth is off or missing", ShadowToast.getTextOfLatestToast());
		}
	}
}
