package org.ixvitix.platform.settings;

import lombok.Builder;
import lombok.Value;

/**
 * Connection values of the application's datasource, given directly or through a JNDI name.
 */
@Value
@Builder
public class DatasourceSettings {

  String driverClassName;
  String url;
  String username;
  String password;
  boolean isJndi;
  String jndiName;
  boolean jpaProvided;
}
