package retrofit2;

import java.io.IOException;

final class y<T> extends s<T> {
  private final okhttp3.z a;
  private final k<T, okhttp3.an> b;

  y(okhttp3.z headers, k<T, okhttp3.an> converter) {
    this.a = headers;
    this.b = converter;
  }

  @Override void a(ak builder, T value) {
    if (value == null) return;
    okhttp3.an body;
    try {
      body = b.a(value);
    } catch (IOException e) {
      // Converter IOExceptions are wrapped unchecked, since this override declares no checked
      // exception.
      throw new RuntimeException("Unable to convert " + value + " to RequestBody", e);
    }
    builder.a(a, body);
  }
}
