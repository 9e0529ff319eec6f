/*
 * Main menu for chess. It binds the base menu to the main layout and the shared chess singleton,
 * and forwards the mode buttons to the base. The settings button opens ChessCommon's settings
 * dialog and the info button starts Informations. showSplashScreen is called on every resume.
 */
package dorvebex.games.turnBasedGames.chess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dorvebex.games.turnBasedGames.activities.MainMenuActivity;

// ///////////////////////////////////////////////////////////////////////////////
// ///
// / ChessActivityMain
// ///
// ///////////////////////////////////////////////////////////////////////////////
public class ChessActivityMain extends MainMenuActivity
{
	/**
	 * Class-wide flag shared by every instance in the process; onDestroy sets it back to false.
	 */
	static boolean	s_SplashScreenShowed	= false;
	
	@Override
	protected int getRootLayoutResId() {return R.id.rootLayout;}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_main, ChessCommon.instance());
	}

	@Override
	public void startActivity_1PlayerMode(View view)
	{
		super.startActivity_1PlayerMode(view);
	}

	@Override
	public void startActivity_2PlayersMode(View view)
    {
        super.startActivity_2PlayersMode(view);
    }
	@Override
	public void startActivity_2PlayersModeBT(View view){super.startActivity_2PlayersModeBT(view);}

	public void settingsButton(View view)
    {
        ChessCommon.instance().settingsDialog(this);
    }

	public void infoButton(View view)
	{
		Intent intent = new Intent(this, Informations.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The flag is reset after the base teardown, so a later creation starts with it false.
		s_SplashScreenShowed = false;
	}

	@Override
	public void showRules(View view)
	{
		super.showRules(view);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first one, so it also runs when returning from the
		// setup, game or info screens.
		showSplashScreen();
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// /
	// / showSplashScreen
	// /
	// //////////////////////////////////////////////////////////////////////////////
	void showSplashScreen()
	{
	}
}
