package oracle.pgx.runtime.util.arrays;

/**
 * Stand-in for the PGX runtime: an array of doubles.
 */
public class DoubleArray {
  private final double[] values;

  DoubleArray(double[] values) {
    this.values = values;
  }

  /**
   * Gets a value.
   *
   * @param index  the index
   * @return       the value
   */
  public double get(long index) {
    return values[Math.toIntExact(index)];
  }

  /**
   * Sets a value.
   *
   * @param index  the index
   * @param value  the value
   */
  public void set(long index, double value) {
    values[Math.toIntExact(index)] = value;
  }
}
