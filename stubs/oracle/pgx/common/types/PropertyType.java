package oracle.pgx.common.types;

import oracle.pgx.common.GmParseException;

/**
 * Stand-in for the PGX runtime: the type of a property.
 */
public enum PropertyType {
  INTEGER, LONG, STRING, DOUBLE;

  /**
   * Parses a value of this type from its text.
   *
   * @param text  the text
   * @return      the value
   * @throws GmParseException if the text is not a value of this type
   */
  public Object parse(String text) throws GmParseException {
    try {
      switch (this) {
        case INTEGER:
          return Integer.parseInt(text);
        case LONG:
          return Long.parseLong(text);
        case DOUBLE:
          return Double.parseDouble(text);
        default:
          return text;
      }
    } catch (NumberFormatException e) {
      throw new GmParseException("cannot parse '" + text + "' as " + this, e);
    }
  }
}
