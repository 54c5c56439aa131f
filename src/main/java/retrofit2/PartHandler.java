package retrofit2;

import java.io.IOException;

final class y<T> extends ParameterHandler<T> {
  private final okhttp3.Headers a;
  private final Converter<T, okhttp3.RequestBody> b;

  y(okhttp3.Headers headers, Converter<T, okhttp3.RequestBody> converter) {
    this.a = headers;
    this.b = converter;
  }

  @Override void apply(RequestBuilder builder, T value) {
    if (value == null) return;
    okhttp3.RequestBody body;
    try {
      body = b.convert(value);
    } catch (IOException e) {
      // Converter IOExceptions are wrapped unchecked, since this override declares no checked
      // exception.
      throw new RuntimeException("Unable to convert " + value + " to RequestBody", e);
    }
    builder.addPart(a, body);
  }
}
