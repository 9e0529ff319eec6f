/*
 * Robolectric tests of the settings dialog, the options menu and the information page of
 * ChessActivityMain. Two settings are changed through the dialog, then the activity is destroyed
 * and rebuilt to show the values come back from storage rather than from memory. The menu and the
 * information page are checked with and without the Play Store recorded as installer. The static
 * ChessPrefs instance is cleared around every test, so each test starts from stored values only.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Before
	@After
	public void rereadStoredSettings()
	{
		// Clearing the cached instance before and after each test keeps one test's in-memory
		// preferences from leaking into the next.
		ChessPrefs.s_instance = null;
	}

	/**
	 * Assumes the click shows a dialog; otherwise the returned value is whatever dialog
	 * Robolectric last recorded, possibly null.
	 */
	private static Dialog openSettings(ChessActivityMain main)
	{
		main.findViewById(R.id.btnSettings).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static int color(Dialog dialog, int id)
	{
		// Throws ClassCastException if the button background is not a plain ColorDrawable.
		return ((ColorDrawable)dialog.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void changedSettingsSurviveARestart()
	{
		ActivityController<ChessActivityMain> controller = Robolectric.buildActivity(ChessActivityMain.class).setup();
		Dialog settings = openSettings(controller.get());
		CheckBox lastMove = settings.findViewById(R.id.cbShowLastMove);
		// Show-last-move starts checked, so one click turns it off.
		assertTrue(lastMove.isChecked());
		lastMove.performClick();
		settings.findViewById(R.id.btn_boardType02).performClick();
		assertFalse(ChessPrefs.isShowLastMove());
		assertEquals(2, ChessPrefs.getBoardType());
		// The chosen board button is expected red and the others translucent grey-green, as board
		// 0 shows here.
		assertEquals(0xFFFF0000, color(settings, R.id.btn_boardType02));
		assertEquals(0x66AABBAA, color(settings, R.id.btn_boardType00));
		controller.pause().stop().destroy();

		// After the activity is gone, the cache is dropped and opposite values are written; the
		// rebuilt activity must replace them with the stored false and 2, or the asserts below
		// fail.
		ChessPrefs.s_instance = null;
		ChessPrefs.setShowLastMove(true);
		ChessPrefs.setBoardType((byte)0);
		controller = Robolectric.buildActivity(ChessActivityMain.class).setup();
		assertFalse(ChessPrefs.isShowLastMove());
		assertEquals(2, ChessPrefs.getBoardType());
		settings = openSettings(controller.get());
		assertFalse(((CheckBox)settings.findViewById(R.id.cbShowLastMove)).isChecked());
		assertEquals(0xFFFF0000, color(settings, R.id.btn_boardType02));
		controller.pause().stop().destroy();
	}

	private static Menu menu(ChessActivityMain main)
	{
		// A fresh RoboMenu each call, so every lookup reflects the installer state at that moment.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	private static String information()
	{
		Informations info = Robolectric.buildActivity(Informations.class).setup().get();
		// The page's WebView is expected as the first child of the content view; its last loadData
		// HTML is what gets inspected.
		WebView web = (WebView)((ViewGroup)info.findViewById(android.R.id.content)).getChildAt(0);
		String html = shadowOf(web).getLastLoadData().data;
		// Each of the four section titles must appear in the page whatever the installer.
		for (int title : new int[]{R.string.title_thegame, R.string.title_GUI, R.string.title_AIEngine, R.string.title_Greetings})
			assertTrue(html.contains(info.getString(title)));
		return html;
	}

	@Test
	public void rateItOnlyWhenInstalledFromGooglePlay()
	{
		Context app = RuntimeEnvironment.getApplication();
		String rateIt = app.getString(R.string.title_RateIt);
		ChessActivityMain main = Robolectric.buildActivity(ChessActivityMain.class).setup().get();
		assertNotNull(menu(main).findItem(R.id.settings));
		// With no installer recorded, neither the menu item nor the rate text may appear.
		assertNull(menu(main).findItem(R.id.rateThisApp));
		assertFalse(information().contains(rateIt));

		// "com.android.vending" is the Play Store installer package, which should unlock the rate
		// entry.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		assertNotNull(menu(main).findItem(R.id.rateThisApp));
		assertTrue(information().contains(rateIt));
		assertTrue(shadowOf(main).clickMenuItem(R.id.rateThisApp));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens the store page for this package through a market URI.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}
}
