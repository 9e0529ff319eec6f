/*
 * Copies each named asset into the app's files dir on a worker thread, hiding the game view and
 * showing loading views until all copies finish. prepare swaps the views on the calling thread,
 * starts the copy, then swaps them back on the UI thread.
 */
package dorvebex.games.turnBasedGames.activities;

import android.app.Activity;
import android.view.View;

import dorvebex.games.turnBasedGames.ui.BaseGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Copies files from an assets folder into the app's files dir in the background, showing the
 * loading views instead of the game meanwhile.
 */
public abstract class AssetsPreparer
{
	protected abstract String assetsPath();
	protected abstract List<String> getFilesToCopy();
	protected abstract int[] getLoadingResIds();

	/** @param loadingResIds the screen's own loading views, or null for getLoadingResIds() */
	public void prepare(final Activity activity, final int gameResId, int[] loadingResIds)
	{
		// Both swaps use this same array, so the views shown at the start are the ones hidden at
		// the end.
		final int[] loading = loadingResIds != null ? loadingResIds : getLoadingResIds();
		show(activity, loading, View.VISIBLE);
		show(activity, new int[]{gameResId}, View.GONE);
		// The copy runs off the UI thread, while views are only touched through runOnUiThread.
		new Thread(() -> {
			copy(activity);
			activity.runOnUiThread(() -> {
				show(activity, loading, View.GONE);
				show(activity, new int[]{gameResId}, View.VISIBLE);
			});
		}, "assets").start();
	}

	private void copy(Activity activity)
	{
		List<String> files = getFilesToCopy();
		// A null list copies nothing, but the game view is still restored.
		if (files == null)
			return;
		byte[] buffer = new byte[8192];
		for (String name : files)
		{
			// assetsPath() is joined to the name with no separator added. A failing file is logged
			// and the rest are still copied.
			try (InputStream in = activity.getAssets().open(assetsPath() + name);
				 OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), name)))
			{
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			}
			catch (IOException e)
			{
				((BaseGameActivity)activity).traceException(e, false, "copying asset " + name);
			}
		}
	}

	private static void show(Activity activity, int[] ids, int visibility)
	{
		for (int id : ids)
		{
			View view = activity.findViewById(id);
			// Ids with no view in the layout are skipped.
			if (view != null)
				view.setVisibility(visibility);
		}
	}
}
