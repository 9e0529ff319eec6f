/*
 * Drives the analysis mode by touch under Robolectric. It plays two moves, switches engine
 * analysis on and off, steps back and forth through the line, and starts a second first move from
 * the start position. It then picks a line through the variants dialog, swaps sides, and hands the
 * position to a single-player screen.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.GameMode;
import dorvebex.games.turnBasedGames.core.NotationMove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest
{
	private static String text(GameScreen game, int id)
	{
		return ((TextView)game.activity.findViewById(id)).getText().toString();
	}

	@Test
	public void analysisVariantsSwapAndPlayPosition()
	{
		try (GameScreen game = GameScreen.start(GameMode.analysis))
		{
			game.move("e2", "e4");
			game.move("e7", "e5");

			game.activity.findViewById(R.id.tbtnAnalyze).performClick();
			// The engine computes off the main thread, so the main looper is pumped until the
			// analysed-move label has text.
			GameScreen.waitFor(() -> !text(game, R.id.tvAnalysedMove).isEmpty());
			String shown = text(game, R.id.tvAnalysedMove);
			// The label must be the notation of a legal move in the shown position, and
			// AnalyzeMove must return one of the legal moves.
			assertTrue(game.view.m_gameController.moveList().stream()
					.anyMatch(move -> move.toNotation(game.view.m_gameController.board()).equals(shown)));
			assertTrue(game.view.m_gameController.moveList().contains(game.view.m_gameController.AnalyzeMove()));
			// The score is a signed number with two decimals, and either a point or a comma is
			// accepted as the separator.
			assertTrue(text(game, R.id.tvAnalysedScore).matches("-?\\d+[.,]\\d\\d"));
			game.activity.findViewById(R.id.tbtnAnalyze).performClick();
			// Switching analysis off empties the label.
			assertEquals("", text(game, R.id.tvAnalysedMove));

			game.activity.findViewById(R.id.btnPrevMove).performClick();
			game.activity.findViewById(R.id.btnPrevMove).performClick();
			// Two steps back from two plies reach the start position.
			assertEquals(0, game.plies());
			game.activity.findViewById(R.id.btnNextMove).performClick();
			// Stepping forward replays e2-e4, so e4 again holds piece code 0.
			assertEquals(0, game.piece("e4"));
			game.activity.findViewById(R.id.btnPrevMove).performClick();
			// A different move from the start is kept as an alternative to the first ply rather
			// than replacing it.
			game.move("d2", "d4");

			ListView list = (ListView)game.activity.findViewById(R.id.moveList);
			NotationMove row = (NotationMove)list.getAdapter().getItem(0);
			assertEquals(2, row.alternatives(0).size());
			assertEquals("d2-d4", row.ply(0));
			// Clicking the first player's cell opens the list of alternatives. Choosing item 0
			// restores the e2-e4 line at one ply.
			list.getAdapter().getView(0, null, list).findViewById(R.id.lblMoveP1).performClick();
			ListView variants = (ListView)shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getView();
			variants.performItemClick(null, 0, 0);
			assertEquals(1, game.plies());
			assertEquals(0, game.piece("e4"));
			// Going to move 1 replays the reply too, so e7 is empty (-1): the restored line kept
			// its second ply.
			game.activity.gotoMove(1);
			assertEquals(-1, game.piece("e7"));

			boolean swapped = game.view.isSwapSides();
			shadowOf(game.activity).clickMenuItem(ChessCommon.SWAP_SIDES);
			assertFalse(swapped == game.view.isSwapSides());

			// Playing the position starts the game screen in single-player mode with both plies
			// replayed, waiting for a move.
			shadowOf(game.activity).clickMenuItem(ChessCommon.PLAY_POSITION);
			Intent intent = shadowOf(game.activity).getNextStartedActivity();
			assertEquals(GameMode.singlePlayer.name(), intent.getStringExtra(ChessActivity.EXTRA_GAME_MODE));
			try (GameScreen play = new GameScreen(intent))
			{
				assertEquals(2, play.plies());
				assertEquals(0, play.piece("e4"));
				assertTrue(play.view.m_gameController.isWaitingForMove());
			}
		}
	}
}
