/*
 * Sets up a game against the engine: who starts, the level (0..100 on a seek bar), the time per
 * move and the player's name. onCreate fills the controls from BasePrefs and wires the minus and
 * plus buttons. startNewGame writes the choices back to BasePrefs in memory and opens the game
 * screen in single player mode with the chosen starting side.
 */
package dorvebex.games.turnBasedGames.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.core.GameMode;
import dorvebex.games.turnBasedGames.ui.BaseGameActivity;
import dorvebex.games.turnBasedGames.ui.GameCommon;

import java.util.Random;

/**
 * The setup of a game against the engine: who starts, the engine's level, its time per move and
 * the player's name; start stores them and opens the game.
 */
public abstract class GameSetupActivity extends BaseGameActivity
{
	/**
	 * Seconds added or removed by each press of the time buttons.
	 */
	static final int TIME_STEP = 5;

	/** Bounds of the time per move, in seconds. */
	protected int m_minTimeXMove = 1;
	protected int m_maxTimeXMove = 600;
	private int m_nTimeXMove;
	private SeekBar m_levelBar;

	protected abstract int resStartHumanRadio();
	protected abstract int resStartCpuRadio();
	protected abstract int resStartRandomRadio();
	protected abstract int resLevelSeekbar();
	protected abstract int resLevelValueLabel();
	protected abstract int resTimeValueLabel();
	protected abstract int resPlayerName();
	protected abstract int resMinusBtnTime();
	protected abstract int resPlusBtnTime();
	protected abstract int resMinusBtnLevel();
	protected abstract int resPlusBtnLevel();
	protected abstract int resStartBtn();

	@Override
	protected void onCreate(Bundle savedInstanceState, int layoutId, GameCommon common)
	{
		super.onCreate(savedInstanceState, layoutId, common);
		m_levelBar = (SeekBar)findViewById(resLevelSeekbar());
		// Gives levels 0..100; the minus and plus buttons rely on the seek bar clamping to this
		// range.
		m_levelBar.setMax(100);
		m_levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				((TextView)findViewById(resLevelValueLabel())).setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		// Set after the listener so the label follows. The label is also set directly, because an
		// unchanged progress, such as 0, fires no change event.
		m_levelBar.setProgress(BasePrefs.getLevel());
		((TextView)findViewById(resLevelValueLabel())).setText(String.valueOf(m_levelBar.getProgress()));
		findViewById(resMinusBtnLevel()).setOnClickListener(v -> m_levelBar.setProgress(m_levelBar.getProgress() - 1));
		findViewById(resPlusBtnLevel()).setOnClickListener(v -> m_levelBar.setProgress(m_levelBar.getProgress() + 1));

		setTimeXMove(BasePrefs.getTimeXMove());
		findViewById(resMinusBtnTime()).setOnClickListener(v -> setTimeXMove(m_nTimeXMove - TIME_STEP));
		findViewById(resPlusBtnTime()).setOnClickListener(v -> setTimeXMove(m_nTimeXMove + TIME_STEP));

		((EditText)findViewById(resPlayerName())).setText(BasePrefs.getPlayerName());
		findViewById(resStartBtn()).setOnClickListener(this::startNewGame);
	}

	private void setTimeXMove(int nSeconds)
	{
		// Clamps to the bounds: with the defaults, 3 - 5 = -2 becomes 1, and 598 + 5 = 603 becomes
		// 600.
		m_nTimeXMove = Math.max(m_minTimeXMove, Math.min(m_maxTimeXMove, nSeconds));
		((TextView)findViewById(resTimeValueLabel())).setText(String.valueOf(m_nTimeXMove));
	}

	private boolean isChecked(int id)
	{
		return ((RadioButton)findViewById(id)).isChecked();
	}

	public void startNewGame(View view)
	{
		// Computer-first gives false; random flips a coin on each start.
		boolean humanBegin = isChecked(resStartHumanRadio())
				|| (isChecked(resStartRandomRadio()) && new Random().nextBoolean());
		// Clamps again against the bounds as they are now.
		setTimeXMove(m_nTimeXMove);
		// These setters change only the static values; nothing here writes them to the preferences
		// file.
		BasePrefs.setLevel(m_levelBar.getProgress());
		BasePrefs.setTimeXMove(m_nTimeXMove);
		BasePrefs.setPlayerName(((EditText)findViewById(resPlayerName())).getText().toString().trim());
		Intent intent = new Intent(this, m_common.m_ActivityGame);
		intent.putExtra(ChessActivity.EXTRA_GAME_MODE, GameMode.singlePlayer.name());
		intent.putExtra(ChessActivity.EXTRA_HUMAN_BEGIN, humanBegin);
		startActivity(intent);
	}
}
