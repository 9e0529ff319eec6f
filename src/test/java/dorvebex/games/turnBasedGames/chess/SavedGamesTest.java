/*
 * Tests saving and opening games through the game screen and GameDatabase. The first test plays
 * moves so the game is saved, reopens it from the list in a new screen, extends it, and deletes it
 * from the details dialog. The second test checks that opening another game from the details
 * dialog stores the current game first. rows() reads every saved row straight from the database,
 * to check what the screens wrote.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.chess.db.GameDatabase;
import dorvebex.games.turnBasedGames.chess.db.SavedGame;
import dorvebex.games.turnBasedGames.chess.db.SavedGamesAdapter;
import dorvebex.games.turnBasedGames.core.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	private List<SavedGame> rows()
	{
		return new GameDatabase(app).getTopList(app, 0, 0L);
	}

	private static AlertDialog latest()
	{
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	private static ListView openList(GameScreen game)
	{
		game.activity.findViewById(R.id.btnOpen).performClick();
		ListView list = (ListView)shadowOf(latest()).getView();
		assertTrue(list.getAdapter() instanceof SavedGamesAdapter);
		return list;
	}

	private static String text(AlertDialog dialog, int id)
	{
		return ((TextView)dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void savedGameIsListedLoadedAndDeleted()
	{
		long id;
		try (GameScreen game = GameScreen.start(GameMode.twoPlayers))
		{
			game.move("e2", "e4");
			game.move("e7", "e5");
			// Each move updates the same row, whose notation is the plies joined by spaces.
			id = game.activity.m_idGame;
			assertEquals(1, rows().size());
			assertEquals(id, rows().get(0).id);
			assertEquals("e2-e4 e7-e5", rows().get(0).notation);
		}
		// Player names are stored on the row so that the reopened game can show them on the player
		// bars.
		new GameDatabase(app).update(id, "Ann", "Bob", "e2-e4 e7-e5", 0L);

		try (GameScreen game = GameScreen.start(GameMode.twoPlayers))
		{
			ListView list = openList(game);
			// The new screen's own empty game is not listed, although it still has a row once the
			// load is done.
			assertEquals("only games with moves are listed", 1, list.getCount());
			assertEquals(id, list.getItemIdAtPosition(0));
			// Clicking the row loads that game, replacing the empty one's id, player names and
			// position.
			list.performItemClick(null, 0, id);

			assertEquals("the empty game left a row", 1, rows().size());
			assertEquals(id, game.activity.m_idGame);
			assertEquals("Ann", game.activity.m_vBar[0].getName());
			assertEquals("Bob", game.activity.m_vBar[1].getName());
			assertEquals(0, game.piece("e4"));
			assertEquals(6, game.piece("e5"));
			assertEquals(-1, game.piece("e2"));
			// The two plies fill a single move-list row.
			assertEquals(1, ((ListView)game.activity.findViewById(R.id.moveList)).getAdapter().getCount());

			// The loaded game keeps its row: a further move updates that row instead of adding a
			// new one.
			game.move("g1", "f3");
			assertEquals(1, rows().size());
			assertEquals("e2-e4 e7-e5 g1-f3", rows().get(0).notation);
			assertEquals("Ann", rows().get(0).player1);

			list = openList(game);
			assertEquals(1, list.getCount());
			// A long click shows the details dialog for that id.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, id);
			AlertDialog details = latest();
			assertEquals("Ann", text(details, R.id.tvPlayer1));
			assertEquals("Bob", text(details, R.id.tvPlayer2));
			assertEquals("e2-e4 e7-e5 g1-f3", text(details, R.id.tvNotation));

			// The negative button deletes the game. After idling, the table is empty and the list
			// dialog shows the no-game text as its only child.
			details.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(rows().isEmpty());
			assertTrue(latest().isShowing());
			TextView empty = (TextView)((ViewGroup)shadowOf(latest()).getView()).getChildAt(0);
			assertEquals(game.activity.getString(R.string.noGamePresent), empty.getText().toString());
		}
	}

	@Test
	public void openFromDetailsSavesTheCurrentGameFirst()
	{
		// A stored game to open while another game is in progress.
		long saved = new GameDatabase(app).insert("Ann", "Bob", "d2-d4", 0L, new Date());
		try (GameScreen game = GameScreen.start(GameMode.twoPlayers))
		{
			game.move("e2", "e4");
			game.move("e7", "e5");
			long current = game.activity.m_idGame;
			// Undo drops the last ply, so the current game should be saved with only e2-e4.
			game.activity.findViewById(R.id.btnUndo).performClick();

			ListView list = openList(game);
			// With two rows listed, the stored game's position is found by its id.
			int position = list.getItemIdAtPosition(0) == saved ? 0 : 1;
			list.getOnItemLongClickListener().onItemLongClick(list, null, position, saved);
			// The positive button opens the stored game, and the looper is idled so the switch
			// completes.
			latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(saved, game.activity.m_idGame);
			assertEquals(0, game.piece("d4"));
			// Both rows remain, and the previous game's row holds the notation left after the
			// undo.
			assertEquals(2, rows().size());
			for (SavedGame row : rows())
				if (row.id == current)
					assertEquals("the undo was saved before opening", "e2-e4", row.notation);
		}
	}
}
