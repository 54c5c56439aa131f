package retrofit2;

import java.io.IOException;

final class w<T> extends ParameterHandler<T> {
  private final String a;
  private final Converter<T, String> b;

  w(String name, Converter<T, String> valueConverter) {
    // The name is passed through unchanged; only the value goes through the converter.
    this.a = Utils.checkNotNull(name, "name == null");
    this.b = valueConverter;
  }

  @Override void apply(RequestBuilder builder, T value) throws IOException {
    if (value == null) return; // Skip null values.
    builder.addHeader(a, b.convert(value));
  }
}
