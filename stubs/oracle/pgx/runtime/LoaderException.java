package oracle.pgx.runtime;

/**
 * Stand-in for the PGX runtime: thrown when data cannot be loaded.
 */
public class LoaderException extends Exception {

  /** @param message what could not be loaded */
  public LoaderException(String message) {
    super(message);
  }
}
