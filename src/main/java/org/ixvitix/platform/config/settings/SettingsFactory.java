/*
 * Builds the platform's typed settings objects from Spring configuration properties, one static
 * method per settings type. Authorization and CORS settings are JSON documents: the property holds
 * a resource location, the application context opens it, getReader reads it into memory and the
 * context's Gson bean parses it. A missing or blank property, or a resource that cannot be read,
 * yields an object with an empty list instead. Claim path, datasource and localization settings
 * are read key by key from an Environment, with fixed defaults where given. The methods keep no
 * state between calls, so they can be called in any order.
 */
package org.ixvitix.platform.config.settings;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;

import org.ixvitix.platform.settings.AuthorizationSettings;
import org.ixvitix.platform.settings.ClaimPathSettings;
import org.ixvitix.platform.settings.CorsSettings;
import org.ixvitix.platform.settings.DatasourceSettings;
import org.ixvitix.platform.settings.LocalizationSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;

public final class SettingsFactory {

  private static final Logger log = LoggerFactory.getLogger(SettingsFactory.class);

  /**
   * Property keys read by the methods below; the two JSON keys hold resource locations rather than
   * the settings themselves.
   */
  public static final String APPLICATION_SECURITY_AUTHORIZATIONS =
      "application.security.authorizations";
  public static final String APPLICATION_SECURITY_CLAIM_PATHS_EMAIL =
      "application.security.claim.paths.email";
  public static final String APPLICATION_SECURITY_CLAIM_PATHS_PREFERRED_USERNAME =
      "application.security.claim.paths.preferred-username";
  public static final String APPLICATION_SECURITY_CLAIM_PATHS_USER_IDENTIFIER =
      "application.security.claim.paths.user-identifier";
  public static final String APPLICATION_SECURITY_CLAIM_PATHS_REALM_ACCESS =
      "application.security.claim.paths.realm-access";
  public static final String APPLICATION_SECURITY_CORS_MAPPINGS =
      "application.security.cors.mappings";
  public static final String APPLICATION_DATASOURCE_AVAILABLE =
      "application.datasource.available";
  public static final String APPLICATION_DATASOURCE_DRIVER =
      "application.datasource.driver";
  public static final String APPLICATION_DATASOURCE_URL =
      "application.datasource.url";
  public static final String APPLICATION_DATASOURCE_USERNAME =
      "application.datasource.username";
  public static final String APPLICATION_DATASOURCE_PASSWORD =
      "application.datasource.password";
  public static final String APPLICATION_DATASOURCE_IS_JNDI =
      "application.datasource.is-jndi";
  public static final String APPLICATION_DATASOURCE_JNDI_NAME =
      "application.datasource.jndi-name";
  public static final String CONFIG_JPA_PROVIDED =
      "config.jpa.provided";
  public static final String APPLICATION_LOCALIZATION_TIME_ZONE_ID =
      "application.localization.time.zone-id";
  public static final String APPLICATION_JSON_FORMAT_LOCAL_DATE =
      "application.json.format.local-date";
  public static final String APPLICATION_JSON_FORMAT_LOCAL_TIME =
      "application.json.format.local-time";
  public static final String APPLICATION_JSON_FORMAT_LOCAL_DATETIME =
      "application.json.format.local-datetime";

  /**
   * Claim paths used when the matching property is unset; the realm access default selects every
   * entry of the roles array under realm_access.
   */
  private static final String DEFAULT_EMAIL_PATH = "$email";
  private static final String DEFAULT_PREFERRED_USERNAME_PATH = "$preferred_username";
  private static final String DEFAULT_USER_IDENTIFIER_PATH = "$sub";
  private static final String DEFAULT_REALM_ACCESS_PATH = "$realm_access.roles[*]";
  /**
   * Patterns applied to local date, time and date-time values when their format properties are
   * unset.
   */
  private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
  private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS";
  private static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

  private SettingsFactory() {
  }

  /**
   * Needs a Gson bean in the context; getBean throws if none is registered.
   */
  public static AuthorizationSettings authorizations(ApplicationContext context) {
    var environment = context.getEnvironment();
    var gson = context.getBean(Gson.class);
    // An unset key makes getProperty return null, which map turns into an empty Optional, and a
    // blank value is dropped by the filter; both skip to orElseGet. Otherwise the value, such as
    // classpath:authorizations.json, is resolved by the context. If the read fails, getReader
    // gives an empty reader, Gson returns null for empty input, map empties the Optional, and the
    // default with no policies is used.
    return Optional.of(APPLICATION_SECURITY_AUTHORIZATIONS)
        .map(environment::getProperty)
        .filter(Predicate.not(String::isBlank))
        .map(context::getResource)
        .map(SettingsFactory::getReader)
        .map(reader -> gson.fromJson(reader, AuthorizationSettings.class))
        .orElseGet(
            () ->
                AuthorizationSettings.builder()
                    .policies(Collections.emptyList())
                    .build());
  }

  /**
   * Same flow as authorizations, with an empty mapping list as the fallback.
   */
  public static CorsSettings cors(ApplicationContext context) {
    var environment = context.getEnvironment();
    var gson = context.getBean(Gson.class);
    return Optional.of(APPLICATION_SECURITY_CORS_MAPPINGS)
        .map(environment::getProperty)
        .filter(Predicate.not(String::isBlank))
        .map(context::getResource)
        .map(SettingsFactory::getReader)
        .map(reader -> gson.fromJson(reader, CorsSettings.class))
        .orElseGet(
            () -> CorsSettings.builder().mappings(Collections.emptyList()).build());
  }

  /**
   * Each path is taken as a plain string; nothing here checks that it is valid path syntax.
   */
  public static ClaimPathSettings claimPaths(Environment environment) {
    return ClaimPathSettings.builder()
        .email(
            environment.getProperty(
                APPLICATION_SECURITY_CLAIM_PATHS_EMAIL, DEFAULT_EMAIL_PATH))
        .preferredUsername(
            environment.getProperty(
                APPLICATION_SECURITY_CLAIM_PATHS_PREFERRED_USERNAME,
                DEFAULT_PREFERRED_USERNAME_PATH))
        .userIdentifier(
            environment.getProperty(
                APPLICATION_SECURITY_CLAIM_PATHS_USER_IDENTIFIER,
                DEFAULT_USER_IDENTIFIER_PATH))
        .realmAccess(
            environment.getProperty(
                APPLICATION_SECURITY_CLAIM_PATHS_REALM_ACCESS, DEFAULT_REALM_ACCESS_PATH))
        .build();
  }

  /**
   * Unset string keys stay null, and the two flags default to false. A flag value that cannot be
   * converted to Boolean makes getProperty throw.
   */
  public static DatasourceSettings datasource(Environment environment) {
    return DatasourceSettings.builder()
        .driverClassName(environment.getProperty(APPLICATION_DATASOURCE_DRIVER))
        .url(environment.getProperty(APPLICATION_DATASOURCE_URL))
        .username(environment.getProperty(APPLICATION_DATASOURCE_USERNAME))
        .password(environment.getProperty(APPLICATION_DATASOURCE_PASSWORD))
        .isJndi(environment.getProperty(APPLICATION_DATASOURCE_IS_JNDI, Boolean.class, false))
        .jndiName(environment.getProperty(APPLICATION_DATASOURCE_JNDI_NAME))
        .jpaProvided(environment.getProperty(CONFIG_JPA_PROVIDED, Boolean.class, false))
        .build();
  }

  public static LocalizationSettings localization(Environment environment) {
    // The zone defaults to the JVM's zone at call time; an unknown zone id makes ZoneId.of throw,
    // so a bad property stops the build.
    return LocalizationSettings.builder()
        .zoneId(
            ZoneId.of(
                environment.getProperty(
                    APPLICATION_LOCALIZATION_TIME_ZONE_ID,
                    ZoneId.systemDefault().getId())))
        .localDateFormat(
            environment.getProperty(APPLICATION_JSON_FORMAT_LOCAL_DATE, DEFAULT_DATE_FORMAT))
        .localTimeFormat(
            environment.getProperty(APPLICATION_JSON_FORMAT_LOCAL_TIME, DEFAULT_TIME_FORMAT))
        .localDateTimeFormat(
            environment.getProperty(
                APPLICATION_JSON_FORMAT_LOCAL_DATETIME, DEFAULT_DATE_TIME_FORMAT))
        .build();
  }

  // Falls back to an empty reader when the resource cannot be opened.
  private static Reader getReader(Resource resource) {
    // Read errors are logged, not thrown, so the callers' Optional chains always receive a reader.
    // The stream is read whole and closed here, as Gson does not close the reader it is given.
    try (var stream = resource.getInputStream()) {
      // The bytes are decoded with the platform's default charset, so non-ASCII JSON depends on
      // the JVM's encoding.
      return new StringReader(new String(stream.readAllBytes()));
    } catch (IOException e) {
      // A missing resource also lands here, because getInputStream signals it with an IOException.
      log.error(e.getMessage(), e);
    }
    return Reader.nullReader();
  }
}
