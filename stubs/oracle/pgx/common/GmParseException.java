package oracle.pgx.common;

/**
 * Stand-in for the PGX runtime: thrown when a value does not parse as its property type.
 */
public class GmParseException extends Exception {

  /**
   * Creates a new instance.
   *
   * @param message  what did not parse
   * @param cause    the cause
   */
  public GmParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
