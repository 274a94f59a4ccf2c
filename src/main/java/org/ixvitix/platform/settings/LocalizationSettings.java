package org.ixvitix.platform.settings;

import java.time.ZoneId;

import lombok.Builder;
import lombok.Value;

/**
 * The time zone and the JSON formats of local dates, times and date-times.
 */
@Value
@Builder
public class LocalizationSettings {

  ZoneId zoneId;
  String localDateFormat;
  String localTimeFormat;
  String localDateTimeFormat;
}
