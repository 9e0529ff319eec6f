package dorvebex.games.turnBasedGames.core;

/**
 * A game position. The cells belong to the subclass; the player to move is kept here.
 */
public abstract class Board implements Cloneable
{
	protected byte m_nPlayerToMove = 0;

	public byte getPlayerToMove()
	{
		return m_nPlayerToMove;
	}

	public void setPlayerToMove(byte nPlayer)
	{
		m_nPlayerToMove = nPlayer;
	}

	/** Plays the move on this position and gives the turn to the other player. */
	public abstract void applyMove(Move oMove);

	@Override
	public abstract Object clone();

	public abstract Move createMove(String sStringMove);

	public abstract Move createMoveFromNotation(String sNotation);

	/** Puts the pieces on their starting squares. */
	protected abstract boolean reset();
}
