package oracle.pgx.runtime.util.arrays;

/**
 * Stand-in for the PGX runtime: allocates the arrays behind properties and tables, here on the Java heap.
 */
public class DataStructureFactory {

  /**
   * Allocates an array of doubles.
   *
   * @param length  the length
   * @return        the array, filled with zeros
   */
  public DoubleArray allocateDoubleArray(long length) {
    return new DoubleArray(new double[Math.toIntExact(length)]);
  }
}
