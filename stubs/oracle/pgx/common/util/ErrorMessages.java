package oracle.pgx.common.util;

import java.util.Map;

/**
 * Stand-in for the PGX runtime: the messages of the errors, by key.
 */
public final class ErrorMessages {
  private static final Map<String, String> MESSAGES = Map.of("UNKNOWN_VERTICES", "unknown vertices");

  private ErrorMessages() {
  }

  /**
   * Gets the message of an error.
   *
   * @param key  the key of the error
   * @return     its message, or the key where it has none
   */
  public static String getMessage(String key) {
    return MESSAGES.getOrDefault(key, key);
  }
}
