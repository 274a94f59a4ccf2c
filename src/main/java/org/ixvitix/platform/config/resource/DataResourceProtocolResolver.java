package org.ixvitix.platform.config.resource;

import java.util.Optional;

import org.ixvitix.platform.resource.DataResourceReader;
import org.ixvitix.platform.resource.DefaultDataResourceReader;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.ProtocolResolver;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class DataResourceProtocolResolver implements ProtocolResolver {

  private final DataResourceReader dataResourceReader;

  public DataResourceProtocolResolver(DataResourceReader resourceReader) {
    dataResourceReader = resourceReader;
  }

  public DataResourceProtocolResolver() {
    this(new DefaultDataResourceReader());
  }

  @Override
  public Resource resolve(String location, ResourceLoader resourceLoader) {
    // Only locations starting with "data:" are read here; any other location maps to null, so
    // Spring goes on to its other resolvers and default loading.
    return Optional.of(location)
        .filter(value -> value.startsWith("data:"))
        .map(dataResourceReader::read)
        .map(InputStreamResource::new)
        .orElse(null);
  }
}
