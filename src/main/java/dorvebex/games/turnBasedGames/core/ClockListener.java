package dorvebex.games.turnBasedGames.core;

/**
 * Told on every tick of a running clock, with the clock's time in milliseconds.
 */
public interface ClockListener
{
	void onClockTick(ClockBase clock, long millis);
}
