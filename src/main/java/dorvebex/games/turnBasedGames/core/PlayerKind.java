package dorvebex.games.turnBasedGames.core;

/** Who makes a player's moves: the person at this device, the engine, or the peer device. */
public enum PlayerKind
{
	Human,
	Computer,
	Remote
}
