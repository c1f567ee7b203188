package oracle.pgx.common.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the PGX runtime: the shared JSON mapper, which maps the fields of an object.
 */
public final class JsonUtil {
  /** The shared JSON mapper. */
  public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
      .setVisibility(PropertyAccessor.ALL, Visibility.NONE).setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

  private JsonUtil() {
  }
}
