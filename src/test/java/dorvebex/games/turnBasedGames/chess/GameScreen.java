package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import dorvebex.BoardCoords;
import dorvebex.ScreenPoint;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.GameMode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helper: a game screen started as the main menu starts it, played by touch. */
class GameScreen implements AutoCloseable
{
	final ActivityController<ChessActivityGame> controller;
	final ChessActivityGame activity;
	final ChessBoardView view;

	GameScreen(Intent intent)
	{
		this(intent, activity -> {});
	}

	/** connect: what starts the game once the screen is up (in Bluetooth mode, the link). */
	GameScreen(Intent intent, Consumer<ChessActivityGame> connect)
	{
		// The stored settings are read once, as the main menu's onResume does, before the test's own.
		ChessPrefs.instance(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(ChessActivityGame.class, intent).setup();
		activity = controller.get();
		connect.accept(activity);
		waitFor(() -> activity.m_gameView != null && activity.findViewById(R.id.game).getVisibility() == View.VISIBLE);
		view = (ChessBoardView)activity.m_gameView;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 480);
	}

	static Intent intent(GameMode mode)
	{
		return new Intent(RuntimeEnvironment.getApplication(), ChessActivityGame.class)
				.putExtra(ChessActivity.EXTRA_GAME_MODE, mode.name());
	}

	static GameScreen start(GameMode mode)
	{
		return new GameScreen(intent(mode));
	}

	/** Runs the main looper until condition holds (the engine and copies run on their own threads). */
	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Logical coordinates of a square such as "e2" (x = 0 is the h-file). */
	static BoardCoords square(String name)
	{
		return new BoardCoords('h' - name.charAt(0), name.charAt(1) - '1');
	}

	void touch(int action, String square)
	{
		ScreenPoint p = view.getScreenCoordsBoardCase(view.rotateLogical(square(square)));
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (float)p.x, (float)p.y, 0);
		view.onTouch(view, event);
		event.recycle();
	}

	/** Presses on from, lifts on to. */
	void move(String from, String to)
	{
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_UP, to);
	}

	int plies()
	{
		return view.m_gameController.currentLine().size();
	}

	byte piece(String square)
	{
		return ((ChessBoard)view.m_gameController.board()).getPiece(square(square));
	}

	@Override
	public void close()
	{
		controller.pause().stop().destroy();
	}
}
