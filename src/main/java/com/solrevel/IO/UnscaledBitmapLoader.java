/*
 * Loads bitmaps from resources at their stored pixel size, choosing a loader once at class load
 * from the SDK level: below DONUT it decodes normally, otherwise it turns off density scaling and
 * marks the bitmap as density-free.
 */
package com.solrevel.IO;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public abstract class UnscaledBitmapLoader {
	public static boolean canScale = false;

	public final static UnscaledBitmapLoader instance = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT ? new Old() : new New();

	public static Bitmap loadFromResource(Resources resources, int resourceID) {
		return instance.load(resources, resourceID, null);
	}

	public static Bitmap loadFromResource(Resources resources, int resourceID, BitmapFactory.Options opts) {
		return instance.load(resources, resourceID, opts);
	}

	public static void setDensity(Bitmap bmp) {
		instance.setDen(bmp);
	}

	abstract Bitmap load(Resources resources, int resourceID, BitmapFactory.Options opts);

	abstract void setDen(Bitmap bmp);

	private static class Old extends UnscaledBitmapLoader {
		Bitmap load(Resources resources, int resourceID, BitmapFactory.Options opts) {
			return opts == null ? BitmapFactory.decodeResource(resources, resourceID) :  BitmapFactory.decodeResource(resources, resourceID, opts);
		}

		void setDen(Bitmap bmp) {
			// nothing
		}
	}

	private static class New extends UnscaledBitmapLoader {
		Bitmap load(Resources resources, int resourceID, BitmapFactory.Options opts) {
			if (opts == null) {
				// A caller's options object is changed in place, so inScaled stays false on it
				// after the call.
				opts = new BitmapFactory.Options();
			}
			opts.inScaled = false;
			Bitmap b = BitmapFactory.decodeResource(resources, resourceID, opts);
			if (b != null) {
				setDen(b);
			}
			return b;
		}

		void setDen(Bitmap bmp) {
			// With DENSITY_NONE the bitmap is drawn at its pixel size rather than scaled to the
			// screen density.
			bmp.setDensity( Bitmap.DENSITY_NONE );
		}
	}
}
