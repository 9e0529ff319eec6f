package dorvebex.games.turnBasedGames;

/** The screen that hosts a game: the players, the saved game and the end-of-game texts. */
public interface GameHost
{
	String[] getPlayersNames();
	void setEndedGame();
	boolean updateGameInDB();
	String getEndGameGenericTitle();
	String getStringDraw();
	String getEndGameDrawTitle();
	String getEndGamePlayerWinTitle();
	String getEndGamePlayerLoseTitle();
	String getGoBackToGameString();
	String getRestartString();
	String getExitString();
	String getPlayerWinIn2PlayerModeString();
	String getPlayerLoseWithComputerString();
	String getPlayerWinWithComputerString();
}
