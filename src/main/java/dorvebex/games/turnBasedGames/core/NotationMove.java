package dorvebex.games.turnBasedGames.core;

import java.util.List;

/**
 * One row of the move list: the plies of both players, each with the moves that could be played
 * at that point (itself included).
 */
public class NotationMove
{
	private final String[] m_vPlies = {"", ""};
	private final List[] m_vAlternatives = new List[2];

	void set(int nPlayer, String sPly, List<String> vAlternatives)
	{
		m_vPlies[nPlayer] = sPly;
		m_vAlternatives[nPlayer] = vAlternatives;
	}

	public String ply(int nPlayer)
	{
		return m_vPlies[nPlayer];
	}

	public List alternatives(int nPlayer)
	{
		return m_vAlternatives[nPlayer];
	}
}
