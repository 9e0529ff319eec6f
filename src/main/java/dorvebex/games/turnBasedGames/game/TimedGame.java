package dorvebex.games.turnBasedGames.game;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.clock.TimeControl;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.Move;
import dorvebex.games.turnBasedGames.core.PlayerKind;

/**
 * A game against a player on another device: the local player's moves are handed to the
 * TimeControl, which hands back the peer's moves.
 */
public abstract class TimedGame extends GameController
{
	static final String RESIGN = "resign";
	private final TimeControl m_timeControl;
	private final int m_nLocalPlayer;

	/** @param bLocalPlayerColor true when the local player plays first (player 0) */
	public TimedGame(GameEngine engine, Board board, boolean bLocalPlayerColor, TimeControl timeControl)
	{
		super(engine, board, bLocalPlayerColor ? PlayerKind.Human : PlayerKind.Remote, bLocalPlayerColor ? PlayerKind.Remote : PlayerKind.Human);
		m_nLocalPlayer = bLocalPlayerColor ? 0 : 1;
		m_timeControl = timeControl;
		timeControl.attach(this);
	}

	@Override
	protected void movePlayed(Move move, int nPlayer)
	{
		if (nPlayer == m_nLocalPlayer)
			m_timeControl.send(move.toString());
	}

	@Override
	public void resign()
	{
		if (m_bEnded)
			return;
		m_timeControl.send(RESIGN);
		endGame(1 - m_nLocalPlayer, GameEngine.LOSE);
	}

	/** A message from the peer (a move in Move.toString form, or a resignation), on any thread. */
	public void onRemoteMessage(final String sMessage)
	{
		m_handler.post(() -> {
			if (m_bEnded)
				return;
			if (RESIGN.equals(sMessage))
			{
				endGame(m_nLocalPlayer, GameEngine.WIN);
				return;
			}
			if (board().getPlayerToMove() == m_nLocalPlayer)
				return;
			for (Move legal : moveList())
			{
				if (legal.toString().equals(sMessage))
				{
					playMove(legal);
					return;
				}
			}
		});
	}

	/** The link to the peer is gone: the game ends, won by the local player. */
	public void onConnectionLost()
	{
		m_handler.post(() -> {
			if (!m_bEnded)
				endGame(m_nLocalPlayer, GameEngine.WIN);
		});
	}
}
