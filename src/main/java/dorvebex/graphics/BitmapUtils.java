package dorvebex.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils
{
	/**
	 * Decodes a drawable resource subsampled by a power of two that keeps it at least
	 * reqWidth x reqHeight, then scales it to exactly that size.
	 * @return the bitmap, or null if the resource cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean filter)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int sampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;
		while (reqWidth > 0 && reqHeight > 0
				&& width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bmp = BitmapFactory.decodeResource(res, resId, options);
		if (bmp == null)
			return null;
		return Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, filter);
	}
}
