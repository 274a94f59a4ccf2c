/*
 * Immutable CORS settings; each mapping ties a path pattern to allowed origins, methods and
 * headers.
 */
package org.ixvitix.platform.settings;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * CORS mappings read from JSON such as
 * {"mappings":[{"pattern":"/**","allowedOrigins":["*"],"allowedMethods":["GET"],
 * "allowedHeaders":["*"]}]}.
 */
@Value
@Builder
public class CorsSettings {

  List<Mapping> mappings;

  @Value
  public static class Mapping {

    String pattern;
    List<String> allowedOrigins;
    /**
     * Stays null when the JSON leaves it out.
     */
    List<String> allowedMethods;
    List<String> allowedHeaders;
  }
}
