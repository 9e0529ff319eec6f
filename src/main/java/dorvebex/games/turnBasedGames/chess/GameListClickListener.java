/*
 * Handles taps on the saved-games list shown by openFile. A short tap saves the current game and
 * loads the chosen one. A long tap opens a details dialog whose buttons, through
 * GameDialogClickListener, call back into loadGame or deleteGame. All changes go straight into
 * fields of the ChessActivityGame it holds.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.chess.db.GameDatabase;
import dorvebex.games.turnBasedGames.chess.db.SavedGame;

import java.text.DateFormat;

class GameListClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	final ChessActivityGame game;
	/**
	 * The list dialog; it is checked for null before each cancel.
	 */
	DialogInterface dialog;

	public GameListClickListener(ChessActivityGame game, DialogInterface dialog)
	{
		this.game = game;
		this.dialog = dialog;
	}

	final void loadGame(SavedGame item)
	{
		// Setting the id first makes later updateGameInDB calls write to the loaded game's row;
		// the names are copied before the bars, because the bars read them back from m_names.
		game.m_idGame = item.id;
		game.m_names[0] = item.player1;
		game.m_names[1] = item.player2;
		for(int i = 0; i < 2; i++)
			game.m_vBar[i].setName(game.m_names[i]);
		game.m_gameView.setFromNotation(item.notation);
		if(dialog != null)
			dialog.cancel();
		
		// Refreshed last, so the move list reflects the notation just set on the view.
		game.updateMovesListView();
	}

	final void deleteGame(SavedGame item)
	{
		new GameDatabase(game).delete(item.id);
		if(dialog != null)
			dialog.cancel();
		
	    // Reopening rebuilds the list from the database, so the deleted game disappears, and the
	    // no-games message appears if it was the last one.
	    game.openFile(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The current game is saved before loadGame replaces m_idGame, otherwise its progress
		// would be written under the wrong row or lost.
		game.updateGameInDB();
		SavedGame item = (SavedGame) parent.getAdapter().getItem(position);
		loadGame(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		SavedGame item = (SavedGame) parent.getAdapter().getItem(position);
		DialogInterface.OnClickListener dialogClick = new GameDialogClickListener(this, item);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(game, R.style.ChessDialog));
		builder.setTitle(R.string.gameDetails);

		LayoutInflater inflater = LayoutInflater.from(game);
		View dialogView = inflater.inflate(R.layout.dialog_game, (ViewGroup) game.findViewById(R.id.dialog_game_root));
		TextView tvPlayer1 = (TextView) dialogView.findViewById(R.id.tvPlayer1);
		TextView tvPlayer2 = (TextView) dialogView.findViewById(R.id.tvPlayer2);
		TextView tvNotation = (TextView) dialogView.findViewById(R.id.tvNotation);
		tvPlayer1.setText(item.player1);
		tvPlayer2.setText(item.player2);
		// The date is filled only when present; a formatting failure is swallowed and leaves that
		// field as the layout defines it.
		if(item.date != null)
		{
		    try
            {
			    ((TextView) dialogView.findViewById(R.id.tvDate)).setText(DateFormat.getInstance().format(item.date));
            }
            catch(Exception e)
            {}
		}
		tvNotation.setText(item.notation);

		builder.setView(dialogView)
			.setNegativeButton(R.string.deleteGame, dialogClick)
			.setPositiveButton(R.string.openGame, dialogClick)
			.setNeutralButton(R.string.close, dialogClick);
		AlertDialog dialog = builder.create();

		dialog.show();

		// Returning true consumes the long click, so the short-click handler does not also load
		// the game.
		return true;
	}
}
