package org.ixvitix.platform.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads RFC 2397 data URLs, {@code data:[<media type>][;base64],<data>}. Any other location gives
 * null.
 */
public class DefaultDataResourceReader implements DataResourceReader {

  private static final String PREFIX = "data:";
  private static final String BASE64 = ";base64";

  @Override
  public InputStream read(String location) {
    var comma = location.indexOf(',');
    if (!location.startsWith(PREFIX) || comma < 0) {
      return null;
    }
    var header = location.substring(PREFIX.length(), comma);
    var data = location.substring(comma + 1);
    // Without ;base64 the data is percent-encoded; a "+" is kept as it is, not read as a space.
    var bytes =
        header.endsWith(BASE64)
            ? Base64.getDecoder().decode(data)
            : URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.UTF_8)
                .getBytes(StandardCharsets.UTF_8);
    return new ByteArrayInputStream(bytes);
  }
}
