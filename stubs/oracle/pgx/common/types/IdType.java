package oracle.pgx.common.types;

/**
 * Stand-in for the PGX runtime: the key type of the vertices of a graph.
 */
public enum IdType {
  INTEGER, LONG, STRING;

  /**
   * Gets the property type that holds keys of the given type.
   *
   * @param idType  the key type
   * @return        the property type
   */
  public static PropertyType toPropertyType(IdType idType) {
    return PropertyType.valueOf(idType.name());
  }
}
