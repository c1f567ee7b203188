package oracle.pgx.runtime.util.vectors;

import oracle.pgx.runtime.property.GmProperty;
import oracle.pgx.runtime.util.arrays.DataStructureFactory;
import oracle.pgx.runtime.util.arrays.DoubleArray;

/**
 * Stand-in for the PGX runtime: a property of vectors of doubles, all in one flat array, a row after the other.
 */
public class DoubleVectProperty extends GmProperty<double[]> {
  private final DoubleArray backingArray;
  private final int dimension;

  /** Creates a property of {@code size} vectors of {@code dimension} doubles. */
  public DoubleVectProperty(DataStructureFactory dataStructureFactory, long size, int dimension) {
    super(size);
    this.backingArray = dataStructureFactory.allocateDoubleArray(size * dimension);
    this.dimension = dimension;
  }

  /** @return the flat array */
  public DoubleArray getBackingArray() {
    return backingArray;
  }

  /**
   * Gets a vector.
   *
   * @param index  the index
   * @return       a copy of the vector
   */
  @Override
  public double[] GET(long index) {
    double[] vector = new double[dimension];
    for (int d = 0; d < dimension; d++) {
      vector[d] = backingArray.get(index * dimension + d);
    }
    return vector;
  }
}
