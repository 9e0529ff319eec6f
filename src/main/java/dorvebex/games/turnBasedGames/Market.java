package dorvebex.games.turnBasedGames;

/**
 * The store the app was installed from.
 */
public enum Market
{
	google,
	other
}
