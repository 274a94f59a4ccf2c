package org.ixvitix.platform.example;

import org.ixvitix.platform.config.settings.SettingsFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A caller of the library: builds the settings from the properties given as arguments and prints
 * them.
 */
@SpringBootApplication
public class ExampleApplication {

  public static void main(String[] args) {
    var context = SpringApplication.run(ExampleApplication.class, args);
    var environment = context.getEnvironment();
    System.out.println(SettingsFactory.authorizations(context));
    System.out.println(SettingsFactory.cors(context));
    System.out.println(SettingsFactory.claimPaths(environment));
    System.out.println(SettingsFactory.datasource(environment));
    System.out.println(SettingsFactory.localization(environment));
    context.close();
  }
}
