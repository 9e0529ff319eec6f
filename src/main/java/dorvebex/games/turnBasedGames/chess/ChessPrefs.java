package dorvebex.games.turnBasedGames.chess;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;

import dorvebex.games.turnBasedGames.BasePrefs;

/** Preferences for this chess app: inherit from the base preferences, and provide accessors
 * for the save-password flag and the server port.
 */

public final class ChessPrefs extends BasePrefs
{
	protected ChessPrefs(Context context)
	{
		super(context);
	}
	
	/**
	 * Return the default time per move.
	 */
	@Override
	protected int getDefaultTimeXMove()
	{
		// Default value for the base preferences.
		return 30;
	}
	
	/**
	 * 
	 * @return static stored last server port used.
	 */
	public static int getServerPort()
	{
		return s_nServerPort;
	}
	
	/**
	 * Return singleton member to access preferences data. singleton member is created if necessary,
	 * otherwise its context is updated.
	 * @param oContext current context of the application. 
	 * @return instance of the preference data for Chess application.
	 */
	public static ChessPrefs instance(Context oContext)
	{
		if (s_instance == null)
		{
			s_instance  = new ChessPrefs(oContext);
		} 
		else
		{
			// Later preference reads and writes use the latest context.
			if (s_instance.m_oContext != oContext)
			{	// update context for the singleton item
				s_instance.m_oContext = oContext;
			}
		}
		// apply user tracking choice to google analytics
		try {
			// The opt-out is applied again on every call. Throwable is caught so that an analytics
			// failure never blocks access to the preferences.
			GoogleAnalytics.getInstance(oContext).setAppOptOut(!isUserTracker());
		}
		catch(Throwable e) {
			Log.w("Prefs_Chess.instance", "cannot set AppOptOut for analytics");
		}
		return s_instance;
	}
	
	static boolean isSavePassword()
	{
		return s_bSavePassword;
	}
	
	@Override
	public void restorePreferences()
	{
		super.restorePreferences();
		// The file name and key must match savePreferences; the default is true.
		SharedPreferences oPrefs = m_oContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		s_bSavePassword = oPrefs.getBoolean(ChessPrefs.kSAVEPWD, true);
	}
	
	@Override
	public void savePreferences()
	{
		super.savePreferences();
		try
		{
			// Get the shared preferences for this context
			SharedPreferences oPrefs = m_oContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			// Create a new Editor for these preferences
			SharedPreferences.Editor oEditor = oPrefs.edit();
			// commit writes synchronously. A failure is ignored, and the value kept in memory is
			// still used.
			oEditor.putBoolean(ChessPrefs.kSAVEPWD, s_bSavePassword);
			// save prefs permanently over restarts/stop
			oEditor.commit();
		}
		catch(Exception e)
		{	// ignore preference save failure
		}
	}
	
	/**
	 * Save preference "save password on this terminal".
	 * @param bSavePassword true if the password is to be stored on this device
	 */
	static void setSavePassword(boolean bSavePassword)
	{
		s_bSavePassword = bSavePassword;
	}
	
	/**
	 * Set last used server port (kept in memory only).
	 * @param nPort server port to remember
	 */
	public static void setServerPort(int nPort)
	{
		s_nServerPort = nPort;
	}
	
	/////
	// static data
	
	static ChessPrefs s_instance;	// singleton exact object
	
	static boolean s_bSavePassword = true;
	/**
	 * Not persisted; resets to 5000 when the process restarts.
	 */
	static int s_nServerPort = 5000; // default server port
	
	static final String kSAVEPWD = "savePwd";
}
