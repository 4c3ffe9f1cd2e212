/*
 * A mutable name and value pair. The value must not be null when the pair is built, but the name
 * may be null.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class KeyValuePair {
  public String name;
  public String value;

  public KeyValuePair(String name, String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    this.name = name;
    this.value = value;
  }
}
