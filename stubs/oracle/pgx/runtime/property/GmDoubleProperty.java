package oracle.pgx.runtime.property;

/**
 * Stand-in for the PGX runtime: a property of doubles.
 */
public class GmDoubleProperty extends GmProperty<Double> {

  /** @param size the number of values */
  public GmDoubleProperty(long size) {
    super(size);
  }

  /**
   * Sets a value.
   *
   * @param index  the index
   * @param value  the value
   */
  public void set(long index, double value) {
    SET(index, value);
  }
}
