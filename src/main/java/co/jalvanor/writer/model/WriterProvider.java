/*
 * Exposes the app lock PIN to other components through content URIs under the co.jalvanor.writer
 * authority. The static UriMatcher maps the bare pass path to the lock switch and pass/# to a
 * numeric PIN in the last path segment. Every PIN goes through the shared ContentEncryptor before
 * it is compared or stored. The default SharedPreferences hold the encoded PIN under "pin" and the
 * switch under "locker_enabled". Query answers with a one-row cursor or null, while insert, update
 * and delete write those keys.
 */
package co.jalvanor.writer.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.view.FileUtils;

import app.util.ContentEncryptor;

import timber.log.Timber;

/**
 * 对外提供密码锁操作的接口：
 * query pass：密码锁是否开启；
 * query pass/#：验证密码；
 * insert pass/#：设置密码并开启密码锁；
 * update pass：用 oldPin 验证后修改为 newPin；
 * delete pass：清除密码并关闭密码锁。
 */
public final class WriterProvider extends ContentProvider {
  public static final String[] RESULT_COLUMNS = new String[] { "result" };
  public static final String WRITER_PROVIDER = "co.jalvanor.writer";
  public static final String WRITER_PASS = "pass";

  @Override
  public boolean onCreate() {
    Timber.i("Create Writer Provider.");
    return true;
  }

  @Override
  public Cursor query(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Codes come from the static matcher below; any other path, including extra segments, ends in
    // IllegalArgumentException.
    switch (uriMatcher.match(uri)) {
      case MATCH_CODE_ENABLE_PASS:
        {
          final Context ctx = getContext();
          final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
          // A missing flag counts as off, and an off lock yields null rather than a row holding 0,
          // so callers must read a null cursor as false.
          if (prefs.getBoolean("locker_enabled", false)) {
            return resultCursor(true);
          }
          return null;
        }
      case MATCH_CODE_VALIDATE_PASS:
        {
          // The # pattern only matches digits, so the PIN reaching here is numeric.
          final String rawPass = uri.getLastPathSegment();
          // Reuses the process-wide encryptor, creating and publishing one on first use; insert
          // and update repeat these steps.
          ContentEncryptor encryptor = ContentEncryptor.instance;
          if (encryptor == null) {
            encryptor = new ContentEncryptor(null);
            ContentEncryptor.instance = encryptor;
          }
          final String encryptedPin = encryptor.encrypt(getContext(), rawPass);
          final SharedPreferences prefs =
              PreferenceManager.getDefaultSharedPreferences(FileUtils.getAppContext());
          // The stored value is compared with the freshly encoded input, so a match needs encrypt
          // to give the same output for the same PIN on every call.
          if (TextUtils.equals(
              prefs.getString("pin", null), encryptedPin)) {
            return resultCursor(true);
          }
          return null;
        }
      default:
        throw new IllegalArgumentException("Invalid query: " + uri);
    }
  }

  @Override
  public int update(
      Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
    // Only the bare pass path is accepted; both PINs come from the ContentValues keys oldPin and
    // newPin, not from the URI.
    switch (uriMatcher.match(uri)) {
      case MATCH_CODE_ENABLE_PASS:
        {
          final String oldRawPin = contentValues.getAsString("oldPin");
          final String newRawPin = contentValues.getAsString("newPin");
          ContentEncryptor encryptor = ContentEncryptor.instance;
          if (encryptor == null) {
            encryptor = new ContentEncryptor(null);
            ContentEncryptor.instance = encryptor;
          }
          final String oldEncryptedPin = encryptor.encrypt(getContext(), oldRawPin);
          final SharedPreferences prefs =
              PreferenceManager.getDefaultSharedPreferences(FileUtils.getAppContext());
          // The new PIN is written only when the old one encodes to the stored value; on a
          // mismatch nothing changes and 0 is returned.
          if (TextUtils.equals(
              oldEncryptedPin, prefs.getString("pin", null))) {
            encryptor = ContentEncryptor.instance;
            if (encryptor == null) {
              encryptor = new ContentEncryptor(null);
              ContentEncryptor.instance = encryptor;
            }
            final String encryptedPin = encryptor.encrypt(getContext(), newRawPin);
            final Context ctx = getContext();
            // Without a context the write is skipped, yet 1 is still returned.
            if (ctx != null) {
              final boolean empty = TextUtils.isEmpty(encryptedPin);
              final SharedPreferences.Editor editor =
                  PreferenceManager.getDefaultSharedPreferences(ctx).edit();
              // 新密码为空时清除密码，否则设置密码。
              (empty ? editor.remove("pin") : editor.putString("pin", encryptedPin)).apply();
            }
            // locker_enabled is not touched here, so clearing the PIN through update leaves the
            // lock switch as it was.
            return 1;
          } else {
            Timber.e("FAILED TO VERIFY OLD PIN!!!");
            return 0;
          }
        }
      default:
        throw new IllegalArgumentException("Invalid update: " + uri);
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    switch (uriMatcher.match(uri)) {
      case MATCH_CODE_VALIDATE_PASS:
        {
          final String rawPass = uri.getLastPathSegment();
          ContentEncryptor encryptor = ContentEncryptor.instance;
          if (encryptor == null) {
            encryptor = new ContentEncryptor(null);
            ContentEncryptor.instance = encryptor;
          }
          // Any stored PIN is overwritten with no check of the old one.
          final String encryptedPin = encryptor.encrypt(getContext(), rawPass);
          final Context ctx = FileUtils.getAppContext();
          final boolean empty = TextUtils.isEmpty(encryptedPin);
          final SharedPreferences.Editor editor =
              PreferenceManager.getDefaultSharedPreferences(ctx).edit();
          // 密码为空时清除密码，否则设置密码。
          (empty ? editor.remove("pin") : editor.putString("pin", encryptedPin)).apply();
          // Written through a second editor after the PIN; both use apply, so the writes reach
          // disk asynchronously.
          PreferenceManager.getDefaultSharedPreferences(FileUtils.getAppContext())
              .edit()
              .putBoolean("locker_enabled", true)
              .apply();
          return uri;
        }
      default:
        throw new IllegalArgumentException("Invalid insert: " + uri);
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    switch (uriMatcher.match(uri)) {
      case MATCH_CODE_ENABLE_PASS:
        {
          // 关闭密码。
          final Context ctx = FileUtils.getAppContext();
          // isEmpty(null) is true, so the remove branch always runs and the PIN key is deleted.
          final boolean empty = TextUtils.isEmpty(null);
          final SharedPreferences.Editor editor =
              PreferenceManager.getDefaultSharedPreferences(ctx).edit();
          (empty ? editor.remove("pin") : editor.putString("pin", null)).apply();
          PreferenceManager.getDefaultSharedPreferences(FileUtils.getAppContext())
              .edit()
              .putBoolean("locker_enabled", false)
              .apply();
          return 1;
        }
      default:
        throw new IllegalArgumentException("Invalid delete: " + uri);
    }
  }

  /**
   * 构造返回的 cursor。
   * @param result 结果。
   * @return cursor 数据。
   */
  private static Cursor resultCursor(final boolean result) {
    // One row whose result column is 1 for true and 0 for false; in this class it is only called
    // with true.
    final MatrixCursor cursor = new MatrixCursor(
        RESULT_COLUMNS,
        1);
    cursor.addRow(new Object[]{result ? 1 : 0});
    return cursor;
  }

  /**
   * Must be declared before the static block below, because static initialisers run in text order
   * and the block registers into this instance.
   */
  public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  /**
   * 启用密码。
   */
  private static final int MATCH_CODE_ENABLE_PASS = 100;
  /**
   * 验证密码。
   */
  private static final int MATCH_CODE_VALIDATE_PASS = 101;
  static {
    uriMatcher.addURI(
        WRITER_PROVIDER,
        WRITER_PASS,
        MATCH_CODE_ENABLE_PASS);
    uriMatcher.addURI(
        WRITER_PROVIDER,
        WRITER_PASS + "/#",
        MATCH_CODE_VALIDATE_PASS);
  }
}
