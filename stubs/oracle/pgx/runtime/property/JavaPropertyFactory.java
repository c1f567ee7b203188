package oracle.pgx.runtime.property;

import oracle.pgx.common.types.PropertyType;
import oracle.pgx.runtime.util.arrays.DataStructureFactory;
import oracle.pgx.runtime.util.vectors.DoubleVectProperty;

/**
 * Stand-in for the PGX runtime: allocates properties.
 */
public final class JavaPropertyFactory {

  private JavaPropertyFactory() {
  }

  /** Allocates a property of {@code size} values of a type, a {@link GmDoubleProperty} for doubles. */
  public static GmProperty<?> allocatePropertyForSize(DataStructureFactory dataStructureFactory, PropertyType type,
      long size) {
    return type == PropertyType.DOUBLE ? new GmDoubleProperty(size) : new GmProperty<>(size);
  }

  /** Allocates a {@link DoubleVectProperty} of {@code size} vectors of {@code dimension} doubles. */
  public static GmProperty<?> allocateVectorPropertyForSize(DataStructureFactory dataStructureFactory,
      PropertyType type, long size, int dimension) {
    return new DoubleVectProperty(dataStructureFactory, size, dimension);
  }
}
