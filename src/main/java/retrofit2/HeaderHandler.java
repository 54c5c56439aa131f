/*
 * Turns one method parameter into a request header. A null value adds nothing, and any other value
 * is converted to a string and added under the fixed name.
 */
package retrofit2;

import java.io.IOException;

final class HeaderHandler<T> extends ParameterHandler<T> {
  private final String name;
  private final Converter<T, String> valueConverter;

  HeaderHandler(String name, Converter<T, String> valueConverter) {
    // The name is passed through unchanged; only the value goes through the converter.
    this.name = Utils.checkNotNull(name, "name == null");
    this.valueConverter = valueConverter;
  }

  @Override void apply(RequestBuilder builder, T value) throws IOException {
    if (value == null) return; // Skip null values.
    builder.addHeader(name, valueConverter.convert(value));
  }
}
