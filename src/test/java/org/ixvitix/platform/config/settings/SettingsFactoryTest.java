/*
 * Checks that each settings object comes out of the factory as expected: authorization and CORS
 * lists through resource locations in a running Boot context, and claim paths, datasource and
 * localization from a mock environment. The expected values pin down the defaults used when a
 * property is unset.
 */
package org.ixvitix.platform.config.settings;

import static org.ixvitix.platform.config.settings.SettingsFactory.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.ixvitix.platform.example.ExampleApplication;
import org.ixvitix.platform.settings.AuthorizationSettings.Policy;
import org.ixvitix.platform.settings.ClaimPathSettings;
import org.ixvitix.platform.settings.CorsSettings.Mapping;
import org.ixvitix.platform.settings.DatasourceSettings;
import org.ixvitix.platform.settings.LocalizationSettings;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.mock.env.MockEnvironment;

class SettingsFactoryTest {

  @Test
  void authorizationsAreReadFromAResourceOrEmptyWhenUnset() {
    // Passing the location as a command-line argument puts it in the context's environment, where
    // the factory looks it up.
    try (var context =
        SpringApplication.run(
            ExampleApplication.class,
            "--" + APPLICATION_SECURITY_AUTHORIZATIONS + "=classpath:authorizations.json")) {
      assertEquals(
          List.of(new Policy("/api/**", List.of("GET"), List.of("user"))),
          authorizations(context).getPolicies());
    }
    // With no location set, the policies are an empty list, not null.
    try (var context = SpringApplication.run(ExampleApplication.class)) {
      assertEquals(List.of(), authorizations(context).getPolicies());
    }
  }

  @Test
  void corsMappingsAreReadFromADataLocationOrEmptyWhenMissing() {
    // The location is a base64 data URL, so the JSON is decoded from the property itself rather
    // than read from a file.
    try (var context =
        SpringApplication.run(
            ExampleApplication.class,
            "--" + APPLICATION_SECURITY_CORS_MAPPINGS + "=data:application/json;base64,"
                + "eyJtYXBwaW5ncyI6W3sicGF0dGVybiI6Ii8qKiIsImFsbG93ZWRPcmlnaW5zIjpbIioiXX1dfQ==")) {
      // Methods and headers absent from the JSON stay null instead of becoming empty lists.
      assertEquals(
          List.of(new Mapping("/**", List.of("*"), null, null)), cors(context).getMappings());
    }
    // A classpath resource that does not exist is expected to give empty mappings, not an
    // exception.
    try (var context =
        SpringApplication.run(
            ExampleApplication.class,
            "--" + APPLICATION_SECURITY_CORS_MAPPINGS + "=classpath:missing.json")) {
      assertEquals(List.of(), cors(context).getMappings());
    }
  }

  @Test
  void claimPathsFallBackEachOnItsOwn() {
    // Only the email path is set; each other claim path is expected to keep its own default.
    var environment =
        new MockEnvironment().withProperty(APPLICATION_SECURITY_CLAIM_PATHS_EMAIL, "$mail");
    assertEquals(
        ClaimPathSettings.builder()
            .email("$mail")
            .preferredUsername("$preferred_username")
            .userIdentifier("$sub")
            .realmAccess("$realm_access.roles[*]")
            .build(),
        claimPaths(environment));
  }

  @Test
  void datasourceTakesItsValuesAndAFlagDefaultsToFalse() {
    // The JPA flag is never set, so the expected builder leaves it at the primitive default false.
    var environment =
        new MockEnvironment()
            .withProperty(APPLICATION_DATASOURCE_DRIVER, "org.h2.Driver")
            .withProperty(APPLICATION_DATASOURCE_URL, "jdbc:h2:mem:test")
            .withProperty(APPLICATION_DATASOURCE_USERNAME, "sa")
            .withProperty(APPLICATION_DATASOURCE_PASSWORD, "secret")
            .withProperty(APPLICATION_DATASOURCE_IS_JNDI, "true")
            .withProperty(APPLICATION_DATASOURCE_JNDI_NAME, "java:comp/env/jdbc/app");
    assertEquals(
        DatasourceSettings.builder()
            .driverClassName("org.h2.Driver")
            .url("jdbc:h2:mem:test")
            .username("sa")
            .password("secret")
            .isJndi(true)
            .jndiName("java:comp/env/jdbc/app")
            .build(),
        datasource(environment));
  }

  @Test
  void localizationDefaultsToTheSystemZoneAndRejectsAnInvalidZone() {
    // An empty environment yields the system zone and millisecond-precision ISO-style formats.
    assertEquals(
        LocalizationSettings.builder()
            .zoneId(ZoneId.systemDefault())
            .localDateFormat("yyyy-MM-dd")
            .localTimeFormat("HH:mm:ss.SSS")
            .localDateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .build(),
        localization(new MockEnvironment()));
    // Worked example: 6,000,000 nanoseconds is 6 milliseconds, which the SSS field prints as 006.
    assertEquals(
        "2026-01-02T03:04:05.006",
        DateTimeFormatter.ofPattern(localization(new MockEnvironment()).getLocalDateTimeFormat())
            .format(LocalDateTime.of(2026, 1, 2, 3, 4, 5, 6_000_000)));
    assertEquals(
        ZoneId.of("Europe/Paris"),
        localization(
                new MockEnvironment()
                    .withProperty(APPLICATION_LOCALIZATION_TIME_ZONE_ID, "Europe/Paris"))
            .getZoneId());
    // ZoneId.of rejects an unknown region id, and the test expects that exception to reach the
    // caller instead of a fallback zone.
    assertThrows(
        DateTimeException.class,
        () ->
            localization(
                new MockEnvironment()
                    .withProperty(APPLICATION_LOCALIZATION_TIME_ZONE_ID, "Nowhere/Town")));
  }
}
