package dorvebex.games.turnBasedGames.core;

/**
 * A move of a game, as a list of board coordinates kept by the subclass.
 */
public abstract class Move implements Cloneable
{
	public abstract void clear();

	@Override
	public abstract Move clone();

	public abstract boolean isValid();

	/** Turns the move on the board; the parameter is the board's size. */
	public abstract void rotate(Object oParam);

	public abstract boolean setFromString(String sStringMove);

	/** The move as shown to players, written for the position it is played from. */
	public abstract String toNotation(Object oBoard);
}
