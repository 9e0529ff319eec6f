/*
 * Tells the asset-preparing base which chess assets to copy: every file listed in the "book/"
 * asset folder, with three loading views shown during the work. The game activity is kept for
 * reaching resources and tracing errors.
 */
package dorvebex.games.turnBasedGames.chess;

import dorvebex.games.turnBasedGames.activities.AssetsPreparer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

class ChessAssetCopier extends AssetsPreparer
{
	final ChessActivityGame game;
	
	public ChessAssetCopier(ChessActivityGame chessActivityGame)
	{
		super();
		game = chessActivityGame;
	}

	@Override
	protected String assetsPath()
	{
		return "book/";
	}

	@Override
	protected List<String> getFilesToCopy()
	{
		String fromAssetPath = assetsPath();
		try
		{
			// the assets folder is listed by its name without the trailing slash
			if (fromAssetPath.endsWith("/"))
				fromAssetPath = fromAssetPath.substring(0, fromAssetPath.length() - 1);
			// AssetManager.list returns bare file names relative to that folder, and Arrays.asList
			// wraps them in a fixed-size list.
			return Arrays.asList(game.getResources().getAssets().list(fromAssetPath));
		}
		catch(IOException e)
		{
			game.traceException(e, false, "Chess_AsyncCopyEGTB - Listing assets files in " + fromAssetPath + " folder");
		}
		
		// Reached only after an IOException, which has already been traced without exiting.
		return null;
	}

	@Override
	protected int[] getLoadingResIds()
	{
		return new int[]{R.id.pbLoading, R.id.tvLoading, R.id.loading};
	}
}
