package dorvebex.games.turnBasedGames.ui;

import android.view.Menu;
import android.view.MenuItem;

import dorvebex.games.turnBasedGames.IGameActivity;

/**
 * What a game shares between its screens: which activity plays each mode (null where the game
 * screen itself starts in that mode), the options menu and the lifecycle hooks.
 */
public abstract class GameCommon
{
	public Class<?> m_ActivityMain;
	public Class<?> m_Activity1Player;
	public Class<?> m_Activity1PlayerFromPos;
	public Class<?> m_Activity2Players;
	public Class<?> m_Activity2PlayersBT;
	public Class<?> m_ActivityGame;

	public abstract void onStart(BaseGameActivity activity);
	public abstract void onResume(BaseGameActivity activity);
	public abstract void onPause(BaseGameActivity activity);
	public abstract void onDestroy(BaseGameActivity activity);
	public abstract void showRules(BaseGameActivity activity);
	public abstract boolean onCreateOptionsMenu(Menu menu, IGameActivity activity);
	public abstract boolean onOptionsItemSelected(MenuItem item, IGameActivity activity);
	public abstract int getAlertDialogStyle();
}
