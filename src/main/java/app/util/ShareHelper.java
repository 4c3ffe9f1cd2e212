/*
 * Offers a document to other apps as a Markdown file, a plain-text file, an HTML file, inline text
 * or a PNG image of the editor text. showShareDialog shows a chooser sheet, and the user's pick
 * reaches ShareOptionListener, which calls one static send method per format. The file formats
 * write into a share/ folder under getShareDir, turn that file into a URI through getShareUri and
 * launch a send chooser. Those two hooks are what subclasses override, and getInstance picks the
 * one object the file paths use. A false result from any path becomes a cannot-share toast.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.jalvanor.widget.MarkdownPreviewView;
import co.jalvanor.writer.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import analytics.AnalyticsLogger;
import ui.dialog.ShareTypeChooserFragment;
import app.document.Document;
import app.document.DocumentUtils;
import app.view.FileUtils;
import launcher.ActivityLauncher;
import timber.log.Timber;

public class ShareHelper {

	/**
	 * Set lazily by getInstance; volatile so the unlocked read there sees a fully constructed
	 * object.
	 */
	public static volatile ShareHelper instance;

	public final void showShareDialog(FragmentManager fm, Activity context, Document document, EditText text) {
		ShareTypeChooserFragment.OnSharePickListener listener = new ShareOptionListener(context, document, text);

		// Tells the sheet whether an editor was supplied; only the image path reads the editor's
		// text, typeface and size.
		boolean hasSelection = text != null;
		// Removes an earlier sheet with the same tag before the new one is shown.
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment previous = fm.findFragmentByTag("share_type");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.commit();
		ShareTypeChooserFragment shareTypeChooserSheet = new ShareTypeChooserFragment(hasSelection);
		shareTypeChooserSheet.setListener(listener);
		shareTypeChooserSheet.show(fm, "share_type");
	}

	/**
	 * Copies file into share/ with newExtension in place of its extension and returns a URI for
	 * the copy, or null when copying or URI creation throws; both callers treat null as a failed
	 * share.
	 */
	public final Uri createTempShareUri(Context context, File file, String newExtension) {
		String defaultName = DocumentUtils.stripExtension(file.getName());
		// A later share of a file with the same stripped name and extension replaces the earlier
		// copy at this path.
		File tmpFile = new File(getShareDir(context), "share/" + defaultName + newExtension);
		try {
			FileUtils.copyFile(file, tmpFile);
			return getShareUri(context, tmpFile);
		} catch (Throwable e) {
			Timber.e(e, "Failed to create tmp file.");
			return null;
		}
	}

	/**
	 * The base implementation keeps share copies in internal app storage.
	 */
	public File getShareDir(Context context) {
		return context.getFilesDir();
	}

	public Uri getShareUri(Context context, File shareFile) {
		// FileProvider.getUriForFile throws IllegalArgumentException for a file outside the paths
		// configured for this authority, so share/ files are addressable only if those paths cover
		// them.
		return FileProvider.getUriForFile(context, "co.jalvanor.writer.fileprovider", shareFile);
	}

	public final Intent createShareIntent(Uri uri, final String type, String title) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// The receiving app needs this read grant to open a FileProvider content URI.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A chooser with no title makes the user pick the target app on every share.
		return Intent.createChooser(share, null);
	}

	public static final class ShareOptionListener implements ShareTypeChooserFragment.OnSharePickListener {

		private final Activity activity;
		private final Document document;
		private final EditText text;

		public ShareOptionListener(Activity activity, Document document, EditText text) {
			this.activity = activity;
			this.document = document;
			this.text = text;
		}

		@Override
		public void onSharePicked(int modeId) {
			// Only the HTML and image paths take this delegate; the Markdown and plain-text paths
			// call getInstance themselves and get the same object.
			ShareHelper delegate = getInstance();
			boolean result = false;

			switch (modeId) {
				case R.id.share_type_md:
					result = sendMdFile(activity, document);
					break;
				case R.id.share_type_plain:
					result = sendTextFile(activity, document);
					break;
				case R.id.share_type_html:
					result = sendHtmlFile(activity, document, delegate);
					break;
				case R.id.share_type_text:
					result = sendText(activity, document);
					break;
				case R.id.share_type_image:
					result = sendAsImage(activity, text, document, delegate);
					break;
			}
			// An unmatched modeId leaves result false, so it also produces the toast.
			if (!result) {
				Toast.makeText(activity, R.string.toast_cannot_share, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static boolean sendMdFile(Activity context, Document document) {
		// The event is logged before the null-file check, so a document without a file still
		// counts as a Markdown share.
		AnalyticsLogger.INSTANCE.logEvent("doc_share", "md", null, null, null);

		File inputFile = document.file;
		if (inputFile != null) {
			Uri uri = getInstance().createTempShareUri(context, inputFile, ".md");
			if (uri == null) {
				return false;
			}
			final Intent share = getInstance().createShareIntent(uri, "text/markdown", document.getTitle());
			// The boolean from ActivityLauncher.launch becomes the share result.
			return ActivityLauncher.launch(context, share);
		}
		return false;
	}

	/**
	 * Same flow as sendMdFile, with a .txt copy and the text/plain type.
	 */
	private static boolean sendTextFile(Activity context, Document document) {
		AnalyticsLogger.INSTANCE.logEvent("doc_share", "text", null, null, null);

		File inputFile = document.file;
		if (inputFile != null) {
			Uri uri = getInstance().createTempShareUri(context, inputFile, ".txt");
			if (uri == null) {
				return false;
			}
			final Intent share = getInstance().createShareIntent(uri, "text/plain", document.getTitle());
			return ActivityLauncher.launch(context, share);
		}
		return false;
	}

	/**
	 * Renders the editor's current text, not the saved file, into a PNG. An off-screen TextView
	 * takes the editor's typeface, pixel text size and text, is measured at screen width, drawn
	 * into a bitmap and written to share/<title>.png. document.file only has to be non-null; it is
	 * never read here.
	 */
	private static boolean sendAsImage(Context context, EditText text, Document document, ShareHelper delegate) {
		File inputFile = document.file;
		if (inputFile == null) {
			return false;
		}
		AnalyticsLogger.INSTANCE.logEvent("doc_share", "image", null, null, null);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 16dp converted to pixels for the screen density, for example 32 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);

		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.color.editor_background);
		textView.setTextColor(ContextCompat.getColor(context, R.color.text));
		// text must be non-null here; a null editor throws NullPointerException before the try, so
		// it escapes instead of becoming a false result.
		Objects.requireNonNull(text);
		textView.setTypeface(text.getTypeface());
		// getTextSize already returns pixels, so the PX unit keeps the size from being scaled a
		// second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize());
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(text.getText());

		// Allow horizontal match_parent and vertical wrap_content to grow the view once size is measured.
		textView.measure(
				View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		);
		// Set textView size
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		Bitmap bitmap = null;
		File shareFile;
		// Only an IOException while writing sets this to false; other failures return false from
		// the outer catch.
		boolean result = true;
		try {
			// ARGB_8888 takes 4 bytes per pixel, so text rendered at 1080 x 5000 pixels needs
			// about 21.6 MB; an OutOfMemoryError here lands in the Throwable handler.
			bitmap = Bitmap.createBitmap(
					textView.getMeasuredWidth(),
					textView.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888
			);
			// Draw the text view into the bitmap
			Objects.requireNonNull(bitmap);
			Canvas canvas = new Canvas(bitmap);
			textView.draw(canvas);

			// The name comes from the document title, so documents with the same title write to
			// one path.
			shareFile = new File(delegate.getShareDir(context), "share/" + document.getTitle() + ".png");
			String path = shareFile.getPath();
			FileOutputStream stream = null;
			try {
				stream = FileUtils.openOutputStream(new File(path));
				BufferedOutputStream buffered = new BufferedOutputStream(stream);
				// PNG is lossless, so the quality value 60 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 60, buffered);
				// flush moves the buffered bytes into the file stream before the finally block
				// closes that inner stream; the buffered wrapper itself is never closed.
				buffered.flush();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ignored) {
					}
				}
			}
		} catch (Throwable e) {
			try {
				Timber.e(e, "Failed to create bitmap.");
				AnalyticsLogger.INSTANCE.logEvent("share_error", "image", e.getClass().getSimpleName(), null, null);
			} finally {
				// Recycling in finally frees the bitmap's pixel memory even if logging throws.
				if (bitmap != null) bitmap.recycle();
			}
			return false;
		}
		// Reached after success or after an IOException; in both cases the pixels are no longer
		// needed.
		bitmap.recycle();
		if (!result) {
			return false;
		}

		// The PNG already sits in the share directory, so it gets a URI directly instead of a copy
		// through createTempShareUri.
		Uri uri = getInstance().getShareUri(context, shareFile);
		Objects.requireNonNull(uri);
		final Intent share = getInstance().createShareIntent(uri, "image/png", document.getTitle());
		return ActivityLauncher.launch(context, share);
	}

	/**
	 * Returns true as soon as the preview view's listeners are attached, before anything is
	 * written to outFile, so failures in the later callbacks never reach the toast; only a failure
	 * while reading the Markdown or building the view returns false.
	 */
	private static boolean sendHtmlFile(Activity context, Document document, ShareHelper delegate) {
		AnalyticsLogger.INSTANCE.logEvent("doc_share", "html", null, null, null);

		File input = document.file;
		if (input != null) {
			File outFile = new File(delegate.getShareDir(context), "share/" + DocumentUtils.stripExtension(input.getName()) + ".html");
			try {
				String markdown = FileUtils.readFileToString(input);

				MarkdownPreviewView markdownPreview = new MarkdownPreviewView(context, null);
				markdownPreview.setOnLoadFinishListener(new MarkdownLoadListener(markdownPreview, markdown));
				markdownPreview.setContentCallback(new ContentWriter(outFile, delegate, context, document));
				return true;
			} catch (Throwable throwable) {
				Timber.e("Failed to create tmp file.");
				return false;
			}
		}
		return false;
	}

	/**
	 * Sends the saved file's content inline as EXTRA_TEXT, so no copy or URI grant is involved;
	 * the subject is added only for a non-empty title.
	 */
	private static boolean sendText(Activity context, Document document) {
		AnalyticsLogger.INSTANCE.logEvent("doc_share", "content", null, null, null);

		File file = document.file;
		if (file != null) {
			final String title = document.getTitle();
			try {
				String content = FileUtils.readFileToString(file);

				final Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				share.putExtra(Intent.EXTRA_TEXT, content);
				if (!TextUtils.isEmpty(title)) {
					share.putExtra(Intent.EXTRA_SUBJECT, title);
				}
				Intent chooserIntent = Intent.createChooser(share, null);
				return ActivityLauncher.launch(context, chooserIntent);
			} catch (Exception e) {
				// A read or launch exception is logged and counted, then falls through to return
				// false.
				Timber.e(e);
				AnalyticsLogger.INSTANCE.logEvent("share_error", "content", e.getClass().getSimpleName(), null, null);
			}
		}
		return false;
	}

	/**
	 * The unlocked check skips the lock once instance is set; the second check inside the lock
	 * stops two racing threads from both creating one.
	 */
	public static ShareHelper getInstance() {
		if (instance == null) {
			synchronized (ShareHelper.class) {
				if (instance == null) {
					// "play" and "amazon" builds share through FileProvider, other builds through file URIs.
					boolean isPlay = TextUtils.equals("play", "play");
					boolean isAmazon = TextUtils.equals("play", "amazon");
					if (isPlay || isAmazon) {
						instance = new ShareHelper();
					} else {
						instance = new ExternalShareHelper();
					}
				}
			}
		}
		return instance;
	}
}
