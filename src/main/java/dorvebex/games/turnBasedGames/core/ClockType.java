package dorvebex.games.turnBasedGames.core;

/**
 * How a clock counts: up from its time, or down to zero.
 */
public enum ClockType
{
	countUp,
	countDown
}
