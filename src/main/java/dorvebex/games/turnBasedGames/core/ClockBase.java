package dorvebex.games.turnBasedGames.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A player bar: a swatch of the player's colour, the player's name and a clock shown as m:ss.
 * While the clock runs the name is bold and the time changes every second, counting up or down
 * (not below 0) as its ClockType says.
 */
public abstract class ClockBase extends LinearLayout
{
	private static final long TICK_MS = 1000;

	private final TextView m_tvName;
	private final TextView m_tvTime;
	private final ClockType m_eType;
	private final ClockListener m_listener;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Runnable m_tick = new Runnable()
	{
		@Override
		public void run()
		{
			if (!m_bRunning)
				return;
			elapse();
			if (m_listener != null)
				m_listener.onClockTick(ClockBase.this, m_nTime);
			if (m_bRunning)
				m_handler.postDelayed(this, TICK_MS);
		}
	};
	private String m_sName;
	private long m_nTime;
	private long m_nLastTick;
	private boolean m_bRunning;

	public ClockBase(Context context, String name, int color, ClockType type)
	{
		this(context, name, color, type, null);
	}

	public ClockBase(Context context, String name, int color, ClockType type, ClockListener listener)
	{
		super(context);
		m_eType = type;
		m_listener = listener;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(4);
		setPadding(pad, pad, pad, pad);
		if (getRDrawableBackground() != 0)
			setBackgroundResource(getRDrawableBackground());
		else
			setBackgroundColor(getColorBackground());

		// The swatch has a grey border so that a white player shows on a light bar.
		View swatch = new View(context);
		GradientDrawable square = new GradientDrawable();
		square.setColor(color);
		square.setStroke(Math.max(1, dp(1)), Color.GRAY);
		swatch.setBackground(square);
		LayoutParams swatchParams = new LayoutParams(dp(16), dp(16));
		swatchParams.rightMargin = dp(8);
		addView(swatch, swatchParams);

		m_tvName = new TextView(context);
		m_tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		m_tvName.setSingleLine(true);
		addView(m_tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		m_tvTime = new TextView(context);
		m_tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		m_tvTime.setTypeface(Typeface.MONOSPACE);
		addView(m_tvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setName(name);
		updateTime();
	}

	/**
	 * @return the ARGB background colour, used when getRDrawableBackground() is 0.
	 */
	protected abstract int getColorBackground();

	/**
	 * @return a drawable resource for the background, or 0 for getColorBackground().
	 */
	protected abstract int getRDrawableBackground();

	public void setName(String name)
	{
		m_sName = name;
		m_tvName.setText(name);
	}

	public String getName()
	{
		return m_sName;
	}

	public void start()
	{
		if (m_bRunning)
			return;
		m_bRunning = true;
		m_nLastTick = SystemClock.elapsedRealtime();
		m_tvName.setTypeface(null, Typeface.BOLD);
		m_handler.postDelayed(m_tick, TICK_MS);
	}

	/**
	 * Stops the clock, counting the time since the last tick.
	 */
	public void stop()
	{
		if (!m_bRunning)
			return;
		elapse();
		m_bRunning = false;
		m_handler.removeCallbacks(m_tick);
		m_tvName.setTypeface(null, Typeface.NORMAL);
	}

	public boolean isRunning()
	{
		return m_bRunning;
	}

	public void setTime(long millis)
	{
		m_nTime = Math.max(0, millis);
		m_nLastTick = SystemClock.elapsedRealtime();
		updateTime();
	}

	/** Adds or takes the time since the last tick, then shows it. */
	private void elapse()
	{
		long now = SystemClock.elapsedRealtime();
		long elapsed = now - m_nLastTick;
		m_nLastTick = now;
		if (m_eType == ClockType.countDown)
			m_nTime = Math.max(0, m_nTime - elapsed);
		else
			m_nTime += elapsed;
		updateTime();
	}

	/** Shows the time as m:ss; a countdown rounds up so that 0:00 means no time left. */
	private void updateTime()
	{
		long seconds = m_eType == ClockType.countDown ? (m_nTime + 999) / 1000 : m_nTime / 1000;
		m_tvTime.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
	}

	private int dp(int value)
	{
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
