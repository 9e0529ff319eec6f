package dorvebex.games.turnBasedGames.game;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.Move;
import dorvebex.games.turnBasedGames.core.PlayerKind;

/**
 * An analysis: both sides are moved by hand, and while it is switched on the engine analyses the
 * shown position in the background.
 */
public abstract class Session extends GameController
{
	private boolean m_bAnalysing = false;

	public Session(GameEngine engine, Board board)
	{
		super(engine, board, PlayerKind.Human, PlayerKind.Human);
	}

	public void setAnalysing(boolean bOn)
	{
		m_bAnalysing = bOn;
		m_engine.setComputing(bOn, true);
	}

	@Override
	public Move AnalyzeMove()
	{
		return m_bAnalysing ? m_engine.getBestMoveIfPresent() : null;
	}
}
