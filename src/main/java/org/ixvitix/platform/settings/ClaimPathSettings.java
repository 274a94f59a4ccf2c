package org.ixvitix.platform.settings;

import lombok.Builder;
import lombok.Value;

/**
 * Paths of the token claims that hold a user's email, name, identifier and roles.
 */
@Value
@Builder
public class ClaimPathSettings {

  String email;
  String preferredUsername;
  String userIdentifier;
  String realmAccess;
}
