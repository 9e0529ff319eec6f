package dorvebex.games.turnBasedGames.activities;

import android.content.Intent;
import android.view.View;

import dorvebex.games.turnBasedGames.core.GameMode;
import dorvebex.games.turnBasedGames.ui.BaseGameActivity;

/** The main menu: each button opens the screen of a mode. */
public abstract class MainMenuActivity extends BaseGameActivity
{
	public void startActivity_1PlayerMode(View view)
	{
		startActivity(new Intent(this, m_common.m_Activity1Player));
	}

	public void startActivity_2PlayersMode(View view)
	{
		startMode(m_common.m_Activity2Players, GameMode.twoPlayers);
	}

	public void startActivity_2PlayersModeBT(View view)
	{
		startMode(m_common.m_Activity2PlayersBT, GameMode.bluetooth);
	}

	public void startActivity_analyze(View view)
	{
		startMode(null, GameMode.analysis);
	}

	public void showRules(View view)
	{
		m_common.showRules(this);
	}

	/** Opens the mode's own screen, or the game screen straight in that mode when there is none. */
	private void startMode(Class<?> screen, GameMode mode)
	{
		Intent intent = new Intent(this, screen != null ? screen : m_common.m_ActivityGame);
		if (screen == null)
			intent.putExtra(ChessActivity.EXTRA_GAME_MODE, mode.name());
		startActivity(intent);
	}
}
