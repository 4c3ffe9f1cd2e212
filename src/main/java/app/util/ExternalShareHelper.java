/*
 * Puts share copies in the external cache directory, or the internal cache when that is
 * unavailable, and addresses them as file URIs.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class ExternalShareHelper extends ShareHelper {

	@Override
	public File getShareDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	@Override
	public Uri getShareUri(Context context, File shareFile) {
		return Uri.fromFile(shareFile);
	}
}
