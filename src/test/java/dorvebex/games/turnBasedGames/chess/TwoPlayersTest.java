/*
 * Robolectric tests of a game between two humans on one device, both sides moved through
 * GameScreen. One test covers turn and clock handoff, a one-ply undo and a fool's mate. The other
 * checks that accepting a draw offer shows the draw dialog and stops play.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import dorvebex.games.turnBasedGames.core.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayersTest
{
	@Test
	public void bothSidesMoveAndMateEndsTheGame()
	{
		try (GameScreen game = GameScreen.start(GameMode.twoPlayers))
		{
			game.move("f2", "f3");
			game.move("e7", "e6");
			assertTrue(game.activity.m_vBar[0].isRunning());
			game.activity.findViewById(R.id.btnUndo).performClick();
			// With two humans, undo removes only the last ply, handing the turn and the running
			// clock back to Black.
			assertEquals(1, game.plies());
			assertTrue(game.activity.m_vBar[1].isRunning());

			game.move("e7", "e5");
			game.move("g2", "g4");
			// f3, e5, g4, Qh4 is fool's mate, so the fourth ply ends the game in Black's favour.
			game.move("d8", "h4");
			assertEquals(4, game.plies());
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			assertEquals(game.activity.getString(R.string.endgameGenericTitle), shadowOf(dialog).getTitle().toString());
			assertEquals(game.activity.getString(R.string.endgamePlayerWinInformation, "Black"), shadowOf(dialog).getMessage().toString());
			assertFalse(game.view.m_gameController.isWaitingForMove());
			// Neither clock may keep running once the game is over.
			assertFalse(game.activity.m_vBar[0].isRunning() || game.activity.m_vBar[1].isRunning());
		}
	}

	@Test
	public void acceptedDrawOfferEndsTheGameDrawn()
	{
		try (GameScreen game = GameScreen.start(GameMode.twoPlayers))
		{
			game.move("e2", "e4");
			game.activity.findViewById(R.id.btnOfferDraw).performClick();
			((AlertDialog)ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
			// The draw dialog appears asynchronously, so the test polls until the latest dialog
			// has a window and carries the draw title.
			GameScreen.waitFor(() -> ShadowDialog.getLatestDialog().getWindow() != null
					&& game.activity.getString(R.string.endgameDraw).equals(shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getTitle().toString()));
			assertFalse(game.view.m_gameController.isWaitingForMove());
		}
	}
}
