/*
 * Starts the main menu under Robolectric and checks where each control leads. The one-player
 * button opens its own activity. The two-player, Bluetooth and analysis buttons open the game
 * screen with the matching mode extra, and info opens its page. Settings shows a dialog rather
 * than starting an activity, and the options-menu settings item does the same.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsdk.sdk.banner.AdView;

import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	private Intent click(ChessActivityMain main, int buttonId)
	{
		main.findViewById(buttonId).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so each click is checked
		// on its own, and a click that starts nothing returns null.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachButtonLeadsToItsScreen()
	{
		try (ActivityController<ChessActivityMain> controller = Robolectric.buildActivity(ChessActivityMain.class).setup())
		{
			ChessActivityMain main = controller.get();
			// Idling the main looper runs the work posted during setup, after which the ads
			// layout's first child is an AdView.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(((ViewGroup)main.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);

			Intent intent = click(main, R.id.btn1Player);
			assertEquals(ChessActivity1P.class.getName(), intent.getComponent().getClassName());

			Object[][] modes = {{R.id.btn2Players, GameMode.twoPlayers}, {R.id.btnBluetooth, GameMode.bluetooth}, {R.id.btnAnalyze, GameMode.analysis}};
			for (Object[] mode : modes)
			{
				intent = click(main, (Integer)mode[0]);
				assertEquals(ChessActivityGame.class.getName(), intent.getComponent().getClassName());
				assertEquals(((GameMode)mode[1]).name(), intent.getStringExtra(ChessActivity.EXTRA_GAME_MODE));
			}

			intent = click(main, R.id.btnInfo);
			assertEquals(Informations.class.getName(), intent.getComponent().getClassName());

			assertNull(click(main, R.id.btnSettings));
			Dialog settings = ShadowDialog.getLatestDialog();
			assertTrue(settings.isShowing());
			assertNotNull(settings.findViewById(R.id.cbShowLastMove));

			// The options menu's settings item opens the same dialog.
			settings.dismiss();
			assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The menu item shows a new dialog rather than showing the dismissed one again.
			assertTrue(ShadowDialog.getLatestDialog() != settings);
		}
	}
}
