/*
 * Turns one parameter value into a multipart part. The converter makes the body, which is added
 * with the fixed part headers, and a null value adds no part.
 */
package retrofit2;

import java.io.IOException;

final class PartHandler<T> extends ParameterHandler<T> {
  private final okhttp3.Headers headers;
  private final Converter<T, okhttp3.RequestBody> converter;

  PartHandler(okhttp3.Headers headers, Converter<T, okhttp3.RequestBody> converter) {
    this.headers = headers;
    this.converter = converter;
  }

  @Override void apply(RequestBuilder builder, T value) {
    if (value == null) return;
    okhttp3.RequestBody body;
    try {
      body = converter.convert(value);
    } catch (IOException e) {
      // Converter IOExceptions are wrapped unchecked, since this override declares no checked
      // exception.
      throw new RuntimeException("Unable to convert " + value + " to RequestBody", e);
    }
    builder.addPart(headers, body);
  }
}
