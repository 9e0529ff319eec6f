package dorvebex.games.turnBasedGames.chess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app" without a device: launches ChessActivityMain under Robolectric, prints the
 * texts it shows and writes a picture of its window to target/main-menu.png. Not matched by
 * Surefire's default includes (*Test), so the normal test run skips it. Run it with
 *   mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp
{
	static final File PICTURE = new File("target/main-menu.png");

	@Test
	public void launch() throws IOException
	{
		try (ActivityController<ChessActivityMain> controller =
				Robolectric.buildActivity(ChessActivityMain.class).setup())
		{
			Activity activity = controller.get();
			View decor = activity.getWindow().getDecorView();
			StringBuilder out = new StringBuilder();
			out.append("== ").append(activity.getTitle()).append(" (")
				.append(activity.getComponentName().flattenToShortString()).append(") ==\n");
			dump(decor, out, 0);
			System.out.print(out);

			if (decor.getWidth() == 0 || decor.getHeight() == 0)
			{
				decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File dir = PICTURE.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			try (OutputStream png = new FileOutputStream(PICTURE))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("window " + decor.getWidth() + "x" + decor.getHeight()
				+ " written to " + PICTURE.getPath());
		}
	}

	/** Prints the text of every visible TextView (buttons too), indented by depth. */
	private static void dump(View view, StringBuilder out, int depth)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				out.append("  ".repeat(depth)).append(text).append('\n');
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				dump(group.getChildAt(i), out, depth + 1);
		}
	}
}
