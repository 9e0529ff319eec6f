package dorvebex.games.turnBasedGames.game;

import android.widget.Toast;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.Move;
import dorvebex.games.turnBasedGames.core.PlayerKind;

/**
 * A game against the engine: it thinks in the background for at most the time per move, then
 * plays its move.
 */
public abstract class Game extends GameController
{
	/**
	 * @param nTimeXMove time the engine may take for a move, in ms
	 * @param bHumanBegin whether the player at this device plays first
	 */
	public Game(GameEngine engine, Board board, int nTimeXMove, boolean bHumanBegin)
	{
		super(engine, board, bHumanBegin ? PlayerKind.Human : PlayerKind.Computer, bHumanBegin ? PlayerKind.Computer : PlayerKind.Human);
		m_nAllowedTime = nTimeXMove;
	}

	@Override
	protected void nextTurn()
	{
		if (m_bThinking || player(board().getPlayerToMove()).kind != PlayerKind.Computer)
			return;
		m_bThinking = true;
		final int generation = m_nGeneration;
		new Thread(() -> {
			final Move move = m_engine.getMove();
			m_handler.post(() -> {
				m_bThinking = false;
				if (m_bEnded)
					return;
				// The position changed while the engine thought (restart, load): think again.
				if (generation != m_nGeneration)
					nextTurn();
				else if (move != null)
					playMove(move);
			});
		}, "engine move").start();
	}

	/** Takes back the player's last move and the engine's reply. */
	@Override
	public void undo()
	{
		if (isWaitingForMove() && currentLine().size() >= 2)
			takeBack(2);
	}

	/** The engine accepts a draw or not, by its view of the position. */
	@Override
	public void offerDraw()
	{
		if (m_bEnded)
			return;
		if (m_engine.isDrawAcceptable(m_engine.getCurrentScore()))
			endGame(-1, GameEngine.DRAW);
		else
			Toast.makeText(m_view.getContext(), "Draw declined", Toast.LENGTH_SHORT).show();
	}
}
