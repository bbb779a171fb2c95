/* Stand-in for the afinal library's Utils (net.tsz.afinal.utils): the app's external cache folder. */
package net.tsz.afinal.utils;

import java.io.File;

import android.content.Context;

public class Utils {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
