package org.ixvitix.platform.resource;

import java.io.InputStream;

/**
 * Opens the content of a resource location, or gives null when the location is not one it reads.
 */
public interface DataResourceReader {

  InputStream read(String location);
}
