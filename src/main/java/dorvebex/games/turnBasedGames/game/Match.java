package dorvebex.games.turnBasedGames.game;

import android.app.AlertDialog;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.GameHost;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.PlayerKind;

/** Two players on one device, moving in turn; the engine only gives legal moves and results. */
public abstract class Match extends GameController
{
	public Match(GameEngine engine, Board board)
	{
		super(engine, board, PlayerKind.Human, PlayerKind.Human);
	}

	/** The player to move offers a draw; the other player accepts it or not. */
	@Override
	public void offerDraw()
	{
		if (m_bEnded)
			return;
		GameHost host = (GameHost)m_view.getContext();
		String other = host.getPlayersNames()[1 - board().getPlayerToMove()];
		new AlertDialog.Builder(m_view.getContext())
			.setTitle(host.getEndGameDrawTitle() + "?")
			.setMessage(other + ": accept a draw?")
			.setPositiveButton(android.R.string.yes, (dialog, which) -> endGame(-1, GameEngine.DRAW))
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
