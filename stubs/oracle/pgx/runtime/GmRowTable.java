package oracle.pgx.runtime;

import oracle.pgx.runtime.util.arrays.DataStructureFactory;

/**
 * Stand-in for the PGX runtime: the rows of a table.
 */
public class GmRowTable {
  private long numRows;

  /** @param dataStructureFactory the data structure factory */
  public GmRowTable(DataStructureFactory dataStructureFactory) {
  }

  /**
   * Sets the number of rows.
   *
   * @param numRows  the number of rows
   */
  public void overrideNumRows(long numRows) {
    this.numRows = numRows;
  }

  /** @return the number of rows */
  public long getNumRows() {
    return numRows;
  }
}
