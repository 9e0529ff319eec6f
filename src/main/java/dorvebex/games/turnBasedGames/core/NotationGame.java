package dorvebex.games.turnBasedGames.core;

import java.util.List;

/** The moves of the shown line, two plies a row, and how many plies lead to the shown position. */
public class NotationGame
{
	private final List<NotationMove> m_vMoves;
	private final int m_nHalfMove;

	NotationGame(List<NotationMove> vMoves, int nHalfMove)
	{
		m_vMoves = vMoves;
		m_nHalfMove = nHalfMove;
	}

	public List<NotationMove> moves()
	{
		return m_vMoves;
	}

	public int halfMove()
	{
		return m_nHalfMove;
	}
}
