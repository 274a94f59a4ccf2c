package org.ixvitix.platform.settings;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Access policies read from JSON such as
 * {"policies":[{"pattern":"/api/**","methods":["GET"],"roles":["user"]}]}.
 */
@Value
@Builder
public class AuthorizationSettings {

  List<Policy> policies;

  @Value
  public static class Policy {

    String pattern;
    List<String> methods;
    List<String> roles;
  }
}
