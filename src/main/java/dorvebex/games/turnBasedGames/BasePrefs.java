/*
 * Holds the settings shared by the turn based games in static fields and moves them to and from
 * the private SharedPreferences file named by kPREFS. Building a subclass instance reads the
 * stored values into the statics. The static getters and setters then change only memory, until
 * savePreferences writes every field back in one commit. Since the values are static, all callers
 * see the same settings, and a later construction replaces unsaved changes with what is stored.
 */
package dorvebex.games.turnBasedGames;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings shared by the turn based games, kept in static fields and stored in the
 * SharedPreferences file "prefs". Subclasses add their own settings and the default time per
 * move.
 */
public abstract class BasePrefs
{
	/**
	 * Only used to open the preferences file; restorePreferences and savePreferences need it set,
	 * which the constructor does first.
	 */
	protected Context m_oContext;

	/**
	 * Keeps the context, then reads the stored settings.
	 */
	protected BasePrefs(Context c)
	{
		m_oContext = c;
		// Runs before any subclass constructor body, so a getDefaultTimeXMove override can rely
		// only on constants or static state, not on subclass fields set in its constructor.
		restorePreferences();
	}

	/**
	 * @return the default time per move in seconds.
	 */
	protected abstract int getDefaultTimeXMove();

	/**
	 * Each missing key falls back to the same default as its static field, except the time per
	 * move, which takes the subclass default instead of 30.
	 */
	public void restorePreferences()
	{
		SharedPreferences oPrefs = m_oContext.getSharedPreferences(kPREFS, Context.MODE_PRIVATE);
		setLevel(oPrefs.getInt(kLEVEL, 50));
		s_nTimeXMove = oPrefs.getInt(kTIMEXMOVE, getDefaultTimeXMove());
		s_sPlayerName = oPrefs.getString(kPLAYERNAME, "");
		s_bShowAvailableMoves = oPrefs.getBoolean(kSHOWAVAILABLEMOVES, true);
		s_bShowLastMove = oPrefs.getBoolean(kSHOWLASTMOVE, true);
		s_bSoundFX = oPrefs.getBoolean(kSOUNDFX, true);
		s_bVibration = oPrefs.getBoolean(kVIBRATION, false);
		s_bShowTouched = oPrefs.getBoolean(kSHOWTOUCHED, true);
		s_bUserTracker = oPrefs.getBoolean(kUSERTRACKER, true);
		// Stored as an int but cast to byte, so only values in -128..127 come back unchanged.
		s_nBoardType = (byte) oPrefs.getInt(kBOARDTYPE, 0);
		s_nPiecesType = (byte) oPrefs.getInt(kPIECESTYPE, 0);
	}

	public void savePreferences()
	{
		try
		{
			SharedPreferences.Editor oEditor = m_oContext.getSharedPreferences(kPREFS, Context.MODE_PRIVATE).edit();
			oEditor.putInt(kLEVEL, s_nLevel);
			oEditor.putInt(kTIMEXMOVE, s_nTimeXMove);
			oEditor.putString(kPLAYERNAME, s_sPlayerName);
			oEditor.putBoolean(kSHOWAVAILABLEMOVES, s_bShowAvailableMoves);
			oEditor.putBoolean(kSHOWLASTMOVE, s_bShowLastMove);
			oEditor.putBoolean(kSOUNDFX, s_bSoundFX);
			oEditor.putBoolean(kVIBRATION, s_bVibration);
			oEditor.putBoolean(kSHOWTOUCHED, s_bShowTouched);
			oEditor.putBoolean(kUSERTRACKER, s_bUserTracker);
			oEditor.putInt(kBOARDTYPE, s_nBoardType);
			oEditor.putInt(kPIECESTYPE, s_nPiecesType);
			// commit writes synchronously; on any exception the statics keep their values and
			// nothing is retried.
			oEditor.commit();
		}
		catch (Exception e)
		{	// the values kept in memory are still used
		}
	}

	/**
	 * @return the engine level, as set.
	 */
	public static int getLevel()
	{
		return s_nLevel;
	}

	/**
	 * Sets the engine level; the engine keeps it within 0..100.
	 */
	public static void setLevel(int nLevel)
	{
		// No bounds are applied here; whatever int is passed is kept and saved.
		s_nLevel = nLevel;
	}

	/**
	 * @return the time per move in seconds.
	 */
	public static int getTimeXMove()
	{
		return s_nTimeXMove;
	}

	public static void setTimeXMove(int nSeconds)
	{
		s_nTimeXMove = nSeconds;
	}

	public static String getPlayerName()
	{
		return s_sPlayerName;
	}

	public static void setPlayerName(String sName)
	{
		s_sPlayerName = sName;
	}

	public static boolean isShowAvailableMoves()
	{
		return s_bShowAvailableMoves;
	}

	public static void setShowAvailableMoves(boolean b)
	{
		s_bShowAvailableMoves = b;
	}

	public static boolean isShowLastMove()
	{
		return s_bShowLastMove;
	}

	public static void setShowLastMove(boolean b)
	{
		s_bShowLastMove = b;
	}

	public static boolean isSoundFX()
	{
		return s_bSoundFX;
	}

	public static void setSoundFX(boolean b)
	{
		s_bSoundFX = b;
	}

	public static boolean isVibration()
	{
		return s_bVibration;
	}

	public static void setVibration(boolean b)
	{
		s_bVibration = b;
	}

	public static boolean isShowTouched()
	{
		return s_bShowTouched;
	}

	public static void setShowTouched(boolean b)
	{
		s_bShowTouched = b;
	}

	public static boolean isUserTracker()
	{
		return s_bUserTracker;
	}

	public static void setUserTracker(boolean b)
	{
		s_bUserTracker = b;
	}

	public static byte getBoardType()
	{
		return s_nBoardType;
	}

	public static void setBoardType(byte nType)
	{
		s_nBoardType = nType;
	}

	public static byte getPiecesType()
	{
		return s_nPiecesType;
	}

	public static void setPiecesType(byte nType)
	{
		s_nPiecesType = nType;
	}

	/////
	// static data

	private static int s_nLevel = 50;
	/**
	 * This 30 only holds until restorePreferences runs, which replaces it with the stored value or
	 * getDefaultTimeXMove().
	 */
	private static int s_nTimeXMove = 30;
	private static String s_sPlayerName = "";
	private static boolean s_bShowAvailableMoves = true;
	private static boolean s_bShowLastMove = true;
	private static boolean s_bSoundFX = true;
	private static boolean s_bVibration = false;
	private static boolean s_bShowTouched = true;
	private static boolean s_bUserTracker = true;
	private static byte s_nBoardType = 0;
	private static byte s_nPiecesType = 0;

	/**
	 * Renaming this file name or any key below makes stored values unreachable, so the defaults
	 * come back on the next restore.
	 */
	private static final String kPREFS = "prefs";
	private static final String kLEVEL = "level";
	private static final String kTIMEXMOVE = "timeXMove";
	private static final String kPLAYERNAME = "playerName";
	private static final String kSHOWAVAILABLEMOVES = "showAvailableMoves";
	private static final String kSHOWLASTMOVE = "showLastMove";
	private static final String kSOUNDFX = "soundFX";
	private static final String kVIBRATION = "vibration";
	private static final String kSHOWTOUCHED = "showTouched";
	private static final String kUSERTRACKER = "userTracker";
	private static final String kBOARDTYPE = "boardType";
	private static final String kPIECESTYPE = "piecesType";
}
