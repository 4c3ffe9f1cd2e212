/*
 * Turns a string into hex ciphertext with password-based encryption, where the string is both the
 * password and the plaintext. A per-app salt is made once, hex-encoded and kept in a private
 * SharedPreferences file. getPrefs opens that file lazily and caches it, so later calls reuse the
 * same salt. Companion.toHex renders both the salt and the encrypted bytes.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContentEncryptor {
  public static volatile ContentEncryptor instance;
  public static final ContentEncryptor.Companion Companion = new ContentEncryptor.Companion((DefaultConstructorMarker)null);
  /**
   * Each encrypt call overwrites this and the cipher below, so they always hold the last key and
   * cipher built.
   */
  public Key key;
  public Cipher cipher;
  /**
   * Starts null and is filled by the first getPrefs call.
   */
  public SharedPreferences prefs;

  public ContentEncryptor(DefaultConstructorMarker marker) {
  }

  /**
   * Returns null when context or content is null, or when a cipher step fails (the failure is
   * printed and toHex gets null). A cipher that was never created fails the null check inside the
   * outer try and comes out as IllegalArgumentException.
   */
  public final String encrypt(Context context, String content) {
    byte[] encrypted = null;
    if (context != null && content != null) {
      String salt = this.getPrefs(context).getString("salt", null);
      // A missing or empty stored salt makes a new one; any other stored string is reused as is.
      if (TextUtils.isEmpty(salt)) {
        byte[] saltBytes = new byte[8];
        try {
          // If SHA1PRNG is unavailable the failure is only printed, and the array keeps its
          // initial contents, which are still saved as the salt.
          SecureRandom.getInstance("SHA1PRNG").nextBytes(saltBytes);
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        }

        // Each of the 8 bytes gives one or two hex digits, so the stored salt is 8 to 16
        // characters long.
        salt = Companion.toHex(Companion, saltBytes);
        this.getPrefs(context).edit().putString("salt", salt).apply();
      }

      byte[] saltData;
      try {
        // keeps the UnsupportedEncodingException handler acceptable to the compiler
        if (false) {
          throw (UnsupportedEncodingException) null;
        }

        Intrinsics.checkNotNull(salt);
        Charset charset = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(charset, "forName(charsetName)");
        // The salt passed to the cipher is the UTF-8 bytes of the hex text, not the random bytes
        // themselves.
        saltData = salt.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(saltData, "this as java.lang.String).getBytes(charset)");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        saltData = null;
      }

      if (saltData == null) {
        return null;
      }

      // The key comes from the content's own characters, so the same text serves as password and
      // as data.
      char[] password = content.toCharArray();
      Intrinsics.checkNotNullExpressionValue(password, "this as java.lang.String).toCharArray()");
      PBEKeySpec keySpec = new PBEKeySpec(password);

      try {
        this.key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
        this.cipher = Cipher.getInstance("PBEWithMD5AndDES");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (NoSuchPaddingException e) {
        e.printStackTrace();
      } catch (InvalidKeySpecException e) {
        e.printStackTrace();
      }

      try {
        Charset charset = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(charset, "forName(charsetName)");
        byte[] data = content.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(data, "this as java.lang.String).getBytes(charset)");
        // 1000 is the iteration count used with the salt when deriving the key.
        PBEParameterSpec paramSpec = new PBEParameterSpec(saltData, 1000);

        try {
          Cipher activeCipher = this.cipher;
          Intrinsics.checkNotNull(activeCipher);
          activeCipher.init(Cipher.ENCRYPT_MODE, this.key, paramSpec);
          activeCipher = this.cipher;
          Intrinsics.checkNotNull(activeCipher);
          encrypted = activeCipher.doFinal(data);
        } catch (InvalidKeyException e) {
          e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
          e.printStackTrace();
        } catch (BadPaddingException e) {
          e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
          e.printStackTrace();
        }

        // When any crypto step above failed, encrypted is still null and toHex returns null.
        return Companion.toHex(Companion, encrypted);
      } catch (Exception e) {
        throw new IllegalArgumentException();
      }
    }

    return null;
  }

  /**
   * Opens a private file named from the package name followed by .encrypt, and caches it on the
   * first call. Later calls ignore the context.
   */
  public final SharedPreferences getPrefs(Context context) {
    if (this.prefs == null) {
      StringBuilder name = new StringBuilder();
      name.append(context.getPackageName());
      name.append(".encrypt");
      this.prefs = context.getSharedPreferences(name.toString(), Context.MODE_PRIVATE);
    }

    SharedPreferences result = this.prefs;
    Intrinsics.checkNotNull(result);
    return result;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }

    /**
     * Each byte is masked with 255 to get 0..255 and written without zero padding. For example,
     * bytes 10 and 255 give "a" and "ff", which are joined as "aff".
     */
    public static final String toHex(Companion companion, byte[] bytes) {
      if (bytes == null) {
        return null;
      } else {
        StringBuffer buffer = new StringBuffer(128);
        int length = bytes.length;

        for(int index = 0; index < length; ++index) {
          buffer.append(Integer.toHexString(bytes[index] & 255));
        }

        return buffer.toString();
      }
    }
  }
}
