/*
 * Robolectric tests of a game against the engine: the setup screen, then full games driven through
 * GameScreen. The setup test checks that the chosen options reach the start intent and BasePrefs.
 * Game tests play moves as square pairs, wait for the engine's asynchronous replies with
 * GameScreen.waitFor, and read the board, clocks, move list and end dialogs. Preferences are
 * loaded and set to level 0 with one unit per move before each test so the engine answers quickly.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest
{
	@Before
	public void fastEngine()
	{
		// ChessPrefs must be created with the application context before the BasePrefs setters
		// run.
		ChessPrefs.instance(org.robolectric.RuntimeEnvironment.getApplication());
		BasePrefs.setLevel(0);
		BasePrefs.setTimeXMove(1);
		BasePrefs.setPlayerName("Ann");
	}

	@Test
	public void setupStoresTheChoicesAndStartsTheGame()
	{
		ChessActivity1P setup = Robolectric.buildActivity(ChessActivity1P.class).setup().get();
		setup.findViewById(R.id.radio_start_android).performClick();
		// One press from the preset level 0 gives level 1, checked below.
		setup.findViewById(R.id.btnPlusLevel).performClick();
		for (int i = 0; i < 3; i++)
			setup.findViewById(R.id.btnMinusTime).performClick();
		assertEquals("5", ((TextView)setup.findViewById(R.id.label_time_value)).getText().toString());
		((EditText)setup.findViewById(R.id.etUsername)).setText("Bob");
		setup.findViewById(R.id.button_start).performClick();

		Intent intent = shadowOf(setup).getNextStartedActivity();
		assertEquals(ChessActivityGame.class.getName(), intent.getComponent().getClassName());
		assertEquals(GameMode.singlePlayer.name(), intent.getStringExtra(ChessActivity.EXTRA_GAME_MODE));
		// The default is true, so a missing extra would also fail here; the Android radio button
		// means the engine begins.
		assertFalse(intent.getBooleanExtra(ChessActivity.EXTRA_HUMAN_BEGIN, true));
		assertEquals("1", ((TextView)setup.findViewById(R.id.label_level_value)).getText().toString());
		assertEquals(1, BasePrefs.getLevel());
		assertEquals(5, BasePrefs.getTimeXMove());
		assertEquals("Bob", BasePrefs.getPlayerName());
	}

	@Test
	public void humanMoveEngineReplyAndUndo()
	{
		try (GameScreen game = new GameScreen(GameScreen.intent(GameMode.singlePlayer).putExtra(ChessActivity.EXTRA_HUMAN_BEGIN, true)))
		{
			assertEquals("Ann", game.activity.m_vBar[0].getName());
			assertEquals("Android", game.activity.m_vBar[1].getName());
			assertTrue(game.activity.m_vBar[0].isRunning());

			game.move("e2", "e4");
			assertEquals(0, game.piece("e4"));
			// The engine replies on its own, so the test polls until both plies exist.
			GameScreen.waitFor(() -> game.plies() == 2);
			assertEquals(0, game.view.m_gameController.board().getPlayerToMove());
			assertTrue(game.activity.m_vBar[0].isRunning());
			assertFalse(game.activity.m_vBar[1].isRunning());
			// One list row holds both plies of a full move.
			assertEquals(1, ((ListView)game.activity.findViewById(R.id.moveList)).getAdapter().getCount());

			game.activity.findViewById(R.id.btnUndo).performClick();
			// Undo against the engine takes back the reply and the human move, returning to the
			// start position, where e4 reads -1 as empty.
			assertEquals(0, game.plies());
			assertEquals(0, game.piece("e2"));
			assertEquals(-1, game.piece("e4"));
		}
	}

	@Test
	public void engineBeginsOnATurnedBoard()
	{
		try (GameScreen game = new GameScreen(GameScreen.intent(GameMode.singlePlayer).putExtra(ChessActivity.EXTRA_HUMAN_BEGIN, false)))
		{
			// With the engine beginning, one ply means it has moved and player 1, the human, is to
			// move.
			GameScreen.waitFor(() -> game.plies() == 1);
			assertEquals(1, game.view.m_gameController.board().getPlayerToMove());
			assertEquals(GameScreen.square("a1"), game.view.rotateLogical(GameScreen.square("a1")));
		}
	}

	@Test
	public void illegalTouchIsRefused()
	{
		try (GameScreen game = new GameScreen(GameScreen.intent(GameMode.singlePlayer)))
		{
			// e2-e6 is not a legal pawn step and e7-e5 moves the side not on turn, so both must
			// leave the board unchanged.
			game.move("e2", "e6");
			game.move("e7", "e5");
			assertEquals(0, game.plies());
			assertEquals(0, game.piece("e2"));
		}
	}

	private static GameScreen fromPosition(String notation)
	{
		// The notation is a space-separated list of from-to moves replayed before play starts.
		return new GameScreen(GameScreen.intent(GameMode.singlePlayer).putExtra(ChessActivity.EXTRA_NOTATION, notation));
	}

	@Test
	public void promotionChoiceIsApplied()
	{
		// After these eight plies White has a pawn on b7 and is to move; b7-a8 captures the rook
		// and promotes.
		try (GameScreen game = fromPosition("a2-a4 h7-h5 a4-a5 h5-h4 a5-a6 h4-h3 a6-b7 h3-g2"))
		{
			game.move("b7", "a8");
			Dialog choice = ShadowDialog.getLatestDialog();
			choice.findViewById(R.id.btnKnight).performClick();
			assertFalse(choice.isShowing());
			// Piece code 2 is the one the knight button is expected to place.
			assertEquals(2, game.piece("a8"));
		}
	}

	@Test
	public void mateOpensTheWinDialog()
	{
		try (GameScreen game = fromPosition("e2-e4 e7-e5 f1-c4 b8-c6 d1-h5 g8-f6"))
		{
			// Qh5xf7 is mate here, so the human's single move ends the game.
			game.move("h5", "f7");
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			assertEquals(game.activity.getString(R.string.endgamePlayerWin), shadowOf(dialog).getTitle().toString());
		}
	}

	@Test
	public void resignOpensTheEndDialog()
	{
		try (GameScreen game = new GameScreen(GameScreen.intent(GameMode.singlePlayer)))
		{
			game.activity.findViewById(R.id.btnResign).performClick();
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(game.activity.getString(R.string.endgamePlayerLose), shadowOf(dialog).getTitle().toString());
			// The end dialog stops the controller from accepting moves until it is closed.
			assertFalse(game.view.m_gameController.isWaitingForMove());

			dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
			// Closing is asynchronous, so the test polls before checking that moves are accepted
			// again.
			GameScreen.waitFor(() -> !dialog.isShowing());
			assertTrue(game.view.m_gameController.isWaitingForMove());
		}
	}
}
