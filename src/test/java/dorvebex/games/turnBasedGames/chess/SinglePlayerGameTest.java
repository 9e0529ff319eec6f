package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest
{
	@Before
	public void fastEngine()
	{
		ChessPrefs.instance(org.robolectric.RuntimeEnvironment.getApplication());
		BasePrefs.setLevel(0);
		BasePrefs.setTimeXMove(1);
		BasePrefs.setPlayerName("Ann");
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
			GameScreen.waitFor(() -> game.plies() == 2);
			assertEquals(0, game.view.m_gameController.board().getPlayerToMove());
			assertTrue(game.activity.m_vBar[0].isRunning());
			assertFalse(game.activity.m_vBar[1].isRunning());
			assertEquals(1, game.activity.findViewById(R.id.moveList) instanceof android.widget.ListView
					? ((android.widget.ListView)game.activity.findViewById(R.id.moveList)).getAdapter().getCount() : -1);

			game.activity.findViewById(R.id.btnUndo).performClick();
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
			game.move("e2", "e6");
			game.move("e7", "e5");
			assertEquals(0, game.plies());
			assertEquals(0, game.piece("e2"));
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
			assertEquals(game.activity.getString(R.string.endgamePlayerLose), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
			assertFalse(game.view.m_gameController.isWaitingForMove());

			dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
			GameScreen.waitFor(() -> !dialog.isShowing());
			assertTrue(game.view.m_gameController.isWaitingForMove());
		}
	}
}
