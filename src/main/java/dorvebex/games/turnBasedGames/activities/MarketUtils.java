package dorvebex.games.turnBasedGames.activities;

import android.content.Context;

import dorvebex.games.turnBasedGames.Market;

public class MarketUtils
{
	/**
	 * @return google when the app was installed by the Play Store, other otherwise.
	 */
	@SuppressWarnings("deprecation")
	public static Market getMarket(Context context)
	{
		try
		{
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			if ("com.android.vending".equals(installer))
				return Market.google;
		}
		catch (Exception e)
		{
		}
		return Market.other;
	}
}
