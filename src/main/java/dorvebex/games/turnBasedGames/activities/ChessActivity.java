/*
 * Runs one game screen in the mode its intent names (single player, two players, Bluetooth or
 * analysis). onCreate reads the mode and either starts the game or waits until BluetoothConnection
 * reports a link through onConnected. startGame starts the engine thread, builds the board, the
 * two clock bars and the buttons, and restores or creates the saved game. After each change of
 * position, onPositionChanged swaps which clock runs and refreshes the move list and the analysis.
 * In analysis mode, m_analysisRefresh repeats showAnalysis on the main thread. onDestroy stops the
 * refresh, the clocks, the engine and the link.
 */
package dorvebex.games.turnBasedGames.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.bluetooth.BluetoothConnection;
import dorvebex.games.turnBasedGames.core.BoardGameView;
import dorvebex.games.turnBasedGames.core.ClockBase;
import dorvebex.games.turnBasedGames.core.ClockType;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.GameMode;
import dorvebex.games.turnBasedGames.core.Move;
import dorvebex.games.turnBasedGames.core.NotationGame;
import dorvebex.games.turnBasedGames.game.Session;
import dorvebex.games.turnBasedGames.ui.BaseGameActivity;
import dorvebex.games.turnBasedGames.ui.GameCommon;

/**
 * The game screen, in the mode its intent names: the engine, the board, the players' bars, the
 * move list, the saved game and the buttons.
 */
public abstract class ChessActivity extends BaseGameActivity
{
	public static final String EXTRA_GAME_MODE = "gameMode";
	public static final String EXTRA_HUMAN_BEGIN = "humanBegin";
	public static final String EXTRA_NOTATION = "notation";
	static final String KEY_ID_GAME = "idGame";
	static final int ANALYSIS_REFRESH_MS = 500;
	/**
	 * The most recently created screen; onDestroy clears it only while it still points to that
	 * screen.
	 */
	static ChessActivity s_instance = null;

	protected GameMode m_eGameMode = GameMode.singlePlayer;
	protected boolean m_bHumanBegin = true;
	protected BluetoothConnection m_connManager_BT = null;
	public String[] m_names = new String[2];
	public long m_idGame;
	public ClockBase[] m_vBar = new ClockBase[2];
	public BoardGameView m_gameView = null;
	private GameEngine m_engine = null;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every ANALYSIS_REFRESH_MS until setAnalysing or onDestroy removes it.
	 */
	private final Runnable m_analysisRefresh = new Runnable()
	{
		@Override
		public void run()
		{
			showAnalysis();
			m_handler.postDelayed(this, ANALYSIS_REFRESH_MS);
		}
	};

	/** Undo, resign, offer draw, analyse toggle, open, previous, next. */
	protected abstract int[] buttonResIds();
	protected abstract int getBoardResIds();
	/** Holders of the two players' bars: left, right, or where those are 0, top, bottom. */
	protected abstract int[] getBarResIds();
	protected abstract int getTotGameResIds();
	protected abstract int[] getLoadingResIds();
	protected abstract int moveListResId();
	protected abstract int resBoardHolder();
	protected abstract int analysedScoreResId();
	protected abstract int analysedMoveResId();
	protected abstract float scoreScale();
	protected abstract String traceEventMsg();
	protected abstract BoardGameView createGameView(GameEngine engine, Bundle savedInstanceState);
	protected abstract GameEngine createEngine();
	protected abstract ListAdapter createMoveListAdapter(NotationGame notation);
	protected abstract long createGameInDB();
	protected abstract ClockBase createPlayerBar(String name, int hourGlassId, ClockType clockType);
	protected abstract AssetsPreparer createPrepareAssets();
	protected abstract void openFile(View view);

	public static ChessActivity instance()
	{
		return s_instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, int layoutId, GameCommon common)
	{
		super.onCreate(savedInstanceState, layoutId, common);
		s_instance = this;
		Intent intent = getIntent();
		// A missing extra keeps singlePlayer; an unknown name makes valueOf throw.
		if (intent.getStringExtra(EXTRA_GAME_MODE) != null)
			m_eGameMode = GameMode.valueOf(intent.getStringExtra(EXTRA_GAME_MODE));
		m_bHumanBegin = intent.getBooleanExtra(EXTRA_HUMAN_BEGIN, true);
		if (m_eGameMode == GameMode.bluetooth)
		{
			// The game starts once the link to the other device is made (onConnected).
			m_connManager_BT = new BluetoothConnection(this);
			m_connManager_BT.connect();
		}
		else
			startGame(savedInstanceState);
	}

	/** The Bluetooth link is made: the host plays first. */
	public void onConnected(boolean bHost, String sPeerName)
	{
		m_bHumanBegin = bHost;
		// Index 0 is the side that moves first, so the host's own name goes first.
		m_names = bHost ? new String[]{localName(), sPeerName} : new String[]{sPeerName, localName()};
		startGame(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the Bluetooth permission request is handled; a refusal closes the screen, since no
		// link can be made.
		if (requestCode != BluetoothConnection.PERMISSION_REQUEST)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			m_connManager_BT.connect();
		else
			finish();
	}

	private static String localName()
	{
		// An empty stored name shows as "Player".
		return BasePrefs.getPlayerName().isEmpty() ? "Player" : BasePrefs.getPlayerName();
	}

	private void startGame(Bundle savedInstanceState)
	{
		// Bluetooth names were set by onConnected, so they are left alone.
		if (m_eGameMode == GameMode.singlePlayer)
			m_names = m_bHumanBegin ? new String[]{localName(), "Android"} : new String[]{"Android", localName()};
		else if (m_eGameMode != GameMode.bluetooth)
			m_names = new String[]{"White", "Black"};
		m_engine = createEngine();
		// The engine runs its own loop on this thread before the board that uses it exists.
		new Thread(m_engine, "engine").start();
		createPrepareAssets().prepare(this, getTotGameResIds(), getLoadingResIds());

		m_gameView = createGameView(m_engine, savedInstanceState);
		((ViewGroup)findViewById(resBoardHolder())).addView(m_gameView);
		int[] barIds = getBarResIds();
		for (int i = 0; i < 2; i++)
		{
			// Bar 0 is white, matching player index 0 in onPositionChanged.
			m_vBar[i] = createPlayerBar(m_names[i], i == 0 ? Color.WHITE : Color.BLACK, ClockType.countUp);
			((ViewGroup)findViewById(barIds[i] != 0 ? barIds[i] : barIds[i + 2])).addView(m_vBar[i]);
		}

		final GameController controller = m_gameView.m_gameController;
		// Same order as buttonResIds and shown. For example, in Bluetooth mode only resign stays
		// visible.
		View.OnClickListener[] actions = {
				v -> controller.undo(),
				v -> controller.resign(),
				v -> controller.offerDraw(),
				v -> setAnalysing(((CompoundButton)v).isChecked()),
				this::openFile,
				v -> controller.previous(),
				v -> controller.next()};
		boolean analysis = m_eGameMode == GameMode.analysis;
		boolean bluetooth = m_eGameMode == GameMode.bluetooth;
		boolean[] shown = {!analysis && !bluetooth, !analysis, !analysis && !bluetooth, analysis, !bluetooth, analysis, analysis};
		int[] buttonIds = buttonResIds();
		// Indexes actions and shown, so buttonResIds must return at most seven ids.
		for (int i = 0; i < buttonIds.length; i++)
		{
			View button = findViewById(buttonIds[i]);
			button.setOnClickListener(actions[i]);
			button.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
		}

		// A recreated screen keeps its saved row instead of creating a new one.
		m_idGame = savedInstanceState != null && savedInstanceState.containsKey(KEY_ID_GAME)
				? savedInstanceState.getLong(KEY_ID_GAME) : createGameInDB();
		// Saved state wins over the intent. With saved state but no notation, the game starts
		// fresh.
		String notation = savedInstanceState != null ? savedInstanceState.getString(EXTRA_NOTATION) : getIntent().getStringExtra(EXTRA_NOTATION);
		if (notation != null)
			m_gameView.setFromNotation(notation);
		else
			controller.start();
	}

	/** After each change of position: the clock of the player to move runs, the move list follows. */
	public void onPositionChanged()
	{
		GameController controller = m_gameView.m_gameController;
		for (int i = 0; i < 2; i++)
		{
			// Player index i owns bar i; once the game has ended, both clocks stop.
			if (!controller.isEnded() && controller.board().getPlayerToMove() == i)
				m_vBar[i].start();
			else
				m_vBar[i].stop();
		}
		updateMovesListView();
		showAnalysis();
	}

	public void updateMovesListView()
	{
		NotationGame notation = m_gameView.m_gameController.notation();
		ListView list = (ListView)findViewById(moveListResId());
		list.setAdapter(createMoveListAdapter(notation));
		// Two half-moves per row: halfMove 5 gives (5-1)/2 = 2, the third row; halfMove 0 gives
		// (-1)/2 = 0.
		list.setSelection(Math.max(0, (notation.halfMove() - 1) / 2));
	}

	private void setAnalysing(boolean bOn)
	{
		((Session)m_gameView.m_gameController).setAnalysing(bOn);
		// Removing the callback first stops a second toggle from starting two refresh loops.
		m_handler.removeCallbacks(m_analysisRefresh);
		if (bOn)
			m_handler.postDelayed(m_analysisRefresh, ANALYSIS_REFRESH_MS);
		showAnalysis();
	}

	/** The analysis' best move (in text and on the board) and its score, or nothing when it is off. */
	private void showAnalysis()
	{
		if (m_eGameMode != GameMode.analysis)
			return;
		GameController controller = m_gameView.m_gameController;
		Move best = controller.AnalyzeMove();
		((TextView)findViewById(analysedMoveResId())).setText(best != null ? best.toNotation(controller.board()) : "");
		((TextView)findViewById(analysedScoreResId())).setText(best != null
				? String.format("%.2f", m_engine.getCurrentScore() * scoreScale()) : "");
		m_gameView.drawPosition();
	}

	public GameMode gameMode()
	{
		return m_eGameMode;
	}

	@Override
	public BoardGameView gameView()
	{
		return m_gameView;
	}

	/** Shows the position after ply nMove (counted from 0). */
	public void gotoMove(int nMove)
	{
		m_gameView.m_gameController.goToPly(nMove);
	}

	/** Shows the position after variant nVariant of ply nMove. */
	public void gotoMove(int nMove, int nVariant)
	{
		m_gameView.m_gameController.goToVariant(nMove, nVariant);
	}

	public void swapSides(View view)
	{
		m_gameView.setSwapSides(!m_gameView.isSwapSides());
		m_gameView.refreshView(true);
	}

	/** A game against the engine from the shown position, the player taking the side to move. */
	public void startActivity_1PlayerModeFromPosition()
	{
		// With no dedicated screen for this, the game screen is used.
		Intent intent = new Intent(this, m_common.m_Activity1PlayerFromPos != null ? m_common.m_Activity1PlayerFromPos : m_common.m_ActivityGame);
		intent.putExtra(EXTRA_GAME_MODE, GameMode.singlePlayer.name());
		// The human takes white when player 0 is to move.
		intent.putExtra(EXTRA_HUMAN_BEGIN, m_gameView.m_gameController.board().getPlayerToMove() == 0);
		intent.putExtra(EXTRA_NOTATION, m_gameView.notation());
		startActivity(intent);
	}

	/** A new game in the same mode, saved in a new row. */
	public void restartGame()
	{
		// A fresh row, so the finished game's row is kept.
		m_idGame = createGameInDB();
		for (ClockBase bar : m_vBar)
			bar.setTime(0);
		m_gameView.m_gameController.restart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// In Bluetooth mode the board may not exist yet, so there is nothing to save.
		if (m_gameView != null)
		{
			outState.putLong(KEY_ID_GAME, m_idGame);
			outState.putString(EXTRA_NOTATION, m_gameView.notation());
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (m_gameView != null)
			m_gameView.m_gameController.setPause(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_gameView != null)
			m_gameView.m_gameController.setPause(false);
	}

	@Override
	protected void onDestroy()
	{
		// Stops the repeating refresh so it does not run after the views are gone.
		m_handler.removeCallbacks(m_analysisRefresh);
		for (ClockBase bar : m_vBar)
			if (bar != null)
				bar.stop();
		if (m_engine != null)
			m_engine.exits();
		if (m_connManager_BT != null)
			m_connManager_BT.close();
		if (s_instance == this)
			s_instance = null;
		super.onDestroy();
	}
}
