/*
 * Applies retrofit2's HeaderHandler and PartHandler straight to a RequestBuilder and reads the
 * built OkHttp request. The tests check that values pass through the handler's converter, that a
 * null value adds nothing, and that a converter's IOException comes out unchecked.
 */
package retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import org.junit.Test;

public class ParameterHandlersTest {
  private static final HttpUrl BASE = HttpUrl.get("http://127.0.0.1/");

  /**
   * A GET with no body; multipart() sets the has-body and multipart flags, so get() builds a
   * MultipartBody.
   */
  private static RequestBuilder plain() {
    return new RequestBuilder("GET", BASE, "/", null, null, false, false, false);
  }

  private static RequestBuilder multipart() {
    return new RequestBuilder("POST", BASE, "/", null, null, true, false, true);
  }

  @Test public void headerGoesThroughTheConverterAndNullAddsNothing() throws IOException {
    HeaderHandler<Integer> handler = new HeaderHandler<>("X-Count", value -> "n" + value);
    RequestBuilder builder = plain();
    handler.apply(builder, 7);
    // The null value is skipped, so exactly one X-Count header of "n7" remains.
    handler.apply(builder, null);
    Request request = builder.get().build();
    assertEquals("n7", request.header("X-Count"));
    assertEquals(1, request.headers("X-Count").size());
  }

  @Test public void partCarriesItsHeadersAndBodyAndNullIsSkipped() throws IOException {
    Headers headers = Headers.of("Content-Disposition", "form-data; name=\"a\"");
    RequestBody body = RequestBody.create(MediaType.get("text/plain"), "hello");
    // The converter ignores its value and always returns the same body, so the part's body can be
    // checked by identity.
    PartHandler<String> handler = new PartHandler<>(headers, value -> body);
    RequestBuilder builder = multipart();
    handler.apply(builder, null);
    handler.apply(builder, "x");
    MultipartBody sent = (MultipartBody) builder.get().build().body();
    assertEquals(1, sent.size());
    assertEquals(headers, sent.part(0).headers());
    assertSame(body, sent.part(0).body());
    Buffer buffer = new Buffer();
    sent.part(0).body().writeTo(buffer);
    assertEquals("hello", buffer.readUtf8());
  }

  @Test public void converterFailureBecomesUncheckedWithItsMessage() {
    IOException cause = new IOException("boom");
    // The converter throws a checked IOException; apply must wrap it with a message naming the
    // value and keep it as the cause.
    PartHandler<String> handler = new PartHandler<>(Headers.of(), value -> { throw cause; });
    try {
      handler.apply(multipart(), "v");
      fail();
    } catch (RuntimeException e) {
      assertEquals("Unable to convert v to RequestBody", e.getMessage());
      assertSame(cause, e.getCause());
    }
  }
}
