package retrofit2;

import java.io.IOException;

final class w<T> extends s<T> {
  private final String a;
  private final k<T, String> b;

  w(String name, k<T, String> valueConverter) {
    // The name is passed through unchanged; only the value goes through the converter.
    this.a = ar.a(name, "name == null");
    this.b = valueConverter;
  }

  @Override void a(ak builder, T value) throws IOException {
    if (value == null) return; // Skip null values.
    builder.a(a, b.a(value));
  }
}
