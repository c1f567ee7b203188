package oracle.pgx.runtime;

import oracle.pgx.runtime.property.GmProperty;
import oracle.pgx.runtime.property.PropertyMap;

/**
 * Stand-in for the PGX runtime: a graph with its vertex properties by name.
 */
public class GmGraphWithProperties {
  private final GmGraph graph;
  private final PropertyMap vertexProperties;

  /** Creates a graph with its vertex properties by name. */
  public GmGraphWithProperties(GmGraph graph, PropertyMap vertexProperties) {
    this.graph = graph;
    this.vertexProperties = vertexProperties;
  }

  /** @return the graph */
  public GmGraph getGraph() {
    return graph;
  }

  /**
   * Gets a vertex property by its name.
   *
   * @param name  the name of the property
   * @param <T>   the type of the values
   * @return      the property, or null where the graph has none of that name
   */
  @SuppressWarnings("unchecked")
  public <T> GmProperty<T> getVertexPropertyByName(String name) {
    return (GmProperty<T>) vertexProperties.get(name);
  }
}
