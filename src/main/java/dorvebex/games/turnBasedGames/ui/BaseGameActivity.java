/*
 * Applies a layout and hands this activity's lifecycle callbacks and options-menu events to a
 * shared GameCommon, which holds the behaviour common to a game's screens. A subclass must call
 * the three-argument onCreate before the platform calls onStart, because the lifecycle and both
 * menu methods use m_common without a null check.
 */
package dorvebex.games.turnBasedGames.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import dorvebex.games.turnBasedGames.IGameActivity;
import dorvebex.games.turnBasedGames.Market;
import dorvebex.games.turnBasedGames.activities.MarketUtils;
import dorvebex.games.turnBasedGames.core.BoardGameView;

/** A screen of the game: its layout, and its lifecycle and options menu handed to GameCommon. */
public abstract class BaseGameActivity extends Activity implements IGameActivity
{
	protected GameCommon m_common;

	/**
	 * This does not override Activity.onCreate(Bundle); a subclass calls it from its own onCreate,
	 * passing its layout and its GameCommon.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId, GameCommon common)
	{
		super.onCreate(savedInstanceState);
		m_common = common;
		setContentView(layoutId);
	}

	protected abstract int getRootLayoutResId();

	public GameCommon common()
	{
		return m_common;
	}

	@Override
	public Market getMarket()
	{
		return MarketUtils.getMarket(this);
	}

	@Override
	public BoardGameView gameView()
	{
		// This base class has no board view, so it returns null.
		return null;
	}

	@Override
	public void traceException(Exception e, boolean bFatal)
	{
		traceException(e, bFatal, null);
	}

	/** Logs t with message; bFatal marks it as an error rather than a warning. */
	public void traceException(Throwable t, boolean bFatal, String message)
	{
		// For example, a non-fatal trace with message "load" is logged at WARN under the
		// subclass's simple name, with "load" on the first line and the stack trace after it; a
		// null message logs only the trace.
		Log.println(bFatal ? Log.ERROR : Log.WARN, getClass().getSimpleName(),
				(message != null ? message + "\n" : "") + Log.getStackTraceString(t));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_common.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_common.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_common.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_common.onDestroy(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return m_common.onCreateOptionsMenu(menu, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// If GameCommon does not handle the item, Activity's own handling gets it, so the result
		// is true when either one handles it.
		return m_common.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item);
	}
}
