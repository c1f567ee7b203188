package oracle.pgx.runtime;

import oracle.pgx.runtime.property.GmProperty;
import oracle.pgx.runtime.property.PropertyMap;

/**
 * Stand-in for the PGX runtime: a table, its rows and its columns by name.
 */
public class GmRowTableWithProperties {
  private final GmRowTable rowTable;
  private final PropertyMap properties;

  /** Creates a table of its rows and its columns by name. */
  public GmRowTableWithProperties(GmRowTable rowTable, PropertyMap properties) {
    this.rowTable = rowTable;
    this.properties = properties;
  }

  /** @return the number of rows */
  public long getNumRows() {
    return rowTable.getNumRows();
  }

  /**
   * Gets a column by its name.
   *
   * @param name  the name of the column
   * @return      the column, or null where the table has none of that name
   */
  public GmProperty<?> getProperty(String name) {
    return properties.get(name);
  }
}
