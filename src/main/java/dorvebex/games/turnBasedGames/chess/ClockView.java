/*
 * Adapts the shared ClockBase to this app by giving it a fixed background colour and a zero
 * drawable resource id, while name, colour, mode and optional listener pass straight through to
 * the base class.
 */
package dorvebex.games.turnBasedGames.chess;

import android.content.Context;
import android.graphics.Color;

import dorvebex.games.turnBasedGames.core.ClockBase;
import dorvebex.games.turnBasedGames.core.ClockListener;
import dorvebex.games.turnBasedGames.core.ClockType;

public class ClockView extends ClockBase
{
	/**
	 * Private no-argument form: a black count-up clock named "name".
	 */
	private ClockView(Context context) {
		super(context, "name", Color.BLACK, ClockType.countUp);
	}
	
	public ClockView(Context context, String sName, int nColor, ClockType nMode)
	{
		super(context, sName, nColor, nMode);
	}
	
	public ClockView(Context context, String sName, int nColor, ClockType nMode, ClockListener oListener)
	{
		super(context, sName, nColor, nMode, oListener);
	}

	@Override
	protected int getColorBackground() {
		// Opaque ARGB colour: the leading ff byte is full alpha.
		return 0xffcccdb6;
	}

	@Override
	protected int getRDrawableBackground() {
		// A resource id of 0 names no drawable.
		return 0;
	}
	
}
