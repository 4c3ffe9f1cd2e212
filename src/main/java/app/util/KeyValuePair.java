package app.util;

import app.eventloop.y;

public final class KeyValuePair {
  public String name;
  public String value;

  public KeyValuePair(String name, String value) {
    y.j(value, "value");
    this.name = name;
    this.value = value;
  }
}
