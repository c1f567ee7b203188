package oracle.pgx.runtime.property;

/**
 * Stand-in for the PGX runtime: a property, one value an index.
 *
 * @param <T>  the type of the values
 */
public class GmProperty<T> {
  private final Object[] values;

  /** @param size the number of values */
  public GmProperty(long size) {
    values = new Object[Math.toIntExact(size)];
  }

  /** @return the number of values */
  public long size() {
    return values.length;
  }

  /**
   * Gets a value.
   *
   * @param index  the index
   * @return       the value
   */
  @SuppressWarnings("unchecked")
  public T GET(long index) {
    return (T) values[Math.toIntExact(index)];
  }

  /**
   * Sets a value.
   *
   * @param index  the index
   * @param value  the value
   */
  public void SET(long index, T value) {
    values[Math.toIntExact(index)] = value;
  }
}
