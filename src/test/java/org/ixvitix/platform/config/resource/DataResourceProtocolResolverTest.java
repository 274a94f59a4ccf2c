/*
 * Starts the example Boot application and checks that data locations are read through the context,
 * while plain paths and other schemes resolve to null.
 */
package org.ixvitix.platform.config.resource;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;

import org.ixvitix.platform.example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;

class DataResourceProtocolResolverTest {

  @Test
  void dataLocationsAreReadInABootContextAndOthersAreLeftToSpring() throws IOException {
    try (var context = SpringApplication.run(ExampleApplication.class)) {
      assertEquals(
          "hello",
          context.getResource("data:text/plain;base64,aGVsbG8=").getContentAsString(UTF_8));
      // Without ;base64 the test expects %20 to be decoded to a space and the plus sign to be
      // kept.
      assertEquals("a b+c", context.getResource("data:,a%20b+c").getContentAsString(UTF_8));
      var resolver = new DataResourceProtocolResolver();
      assertNull(resolver.resolve("classpath:authorizations.json", context));
      assertNull(resolver.resolve("database.json", context));
      // Even with a reader that opens every location, a path that begins with data but lacks the
      // colon must give null.
      var anyReader = new DataResourceProtocolResolver(location -> InputStream.nullInputStream());
      assertNull(anyReader.resolve("data/policies.json", context));
    }
  }
}
