/*
 * Chess setup screen for one-player games. It hands the base setup activity the resource ids of
 * its start radios, level seekbar, value labels, name field and plus, minus and start buttons. It
 * then creates itself with the one-player layout and the shared chess singleton, and sets its own
 * bounds for the time per move.
 */
package dorvebex.games.turnBasedGames.chess;

import android.os.Bundle;
import android.view.View;

import dorvebex.games.turnBasedGames.activities.GameSetupActivity;

// ///////////////////////////////////////////////////////////////////////////////
// ///
// /// ChessActivity1P
// ///
// ///////////////////////////////////////////////////////////////////////////////
public class ChessActivity1P extends GameSetupActivity
{
	@Override
	protected int getRootLayoutResId() {return R.id.rootLayout;}

	@Override
	protected int resStartHumanRadio() { return R.id.radio_start_human; }
	@Override
	protected int resStartCpuRadio() { return R.id.radio_start_android; }
	@Override
	protected int resStartRandomRadio() { return R.id.radio_start_random; }
	@Override
	protected int resLevelSeekbar() { return R.id.seekbar_level; }
	@Override
	protected int resLevelValueLabel() { return R.id.label_level_value; }
	@Override
	protected int resTimeValueLabel() { return R.id.label_time_value; }
	@Override
	protected int resPlayerName() { return R.id.etUsername; }
	@Override
	protected int resMinusBtnTime() { return R.id.btnMinusTime; }
	@Override
	protected int resPlusBtnTime() { return R.id.btnPlusTime; }
	@Override
	protected int resMinusBtnLevel() { return R.id.btnMinusLevel; }
	@Override
	protected int resPlusBtnLevel() { return R.id.btnPlusLevel; }
	@Override
	protected int resStartBtn() { return R.id.button_start; }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout and the shared ChessCommon singleton go to the base here, so every id
		// returned above refers to views inside activity_menu1p.
		super.onCreate(savedInstanceState, R.layout.activity_menu1p, ChessCommon.instance());

		// These bounds are assigned after super.onCreate returns, so anything the base reads from
		// them during its own creation still sees the earlier values.
		m_minTimeXMove = 5;
		m_maxTimeXMove = 120;
	}
	
	@Override
	public void startNewGame(View view)
	{
		super.startNewGame(view);
	}
}
