package oracle.pgx.runtime;

import oracle.pgx.common.types.IdType;

/**
 * Stand-in for the PGX runtime: a graph, of which the plug-in reads the vertex key type.
 */
public class GmGraph {
  private final IdType vertexKeyType;

  /** @param vertexKeyType the key type of the vertices */
  public GmGraph(IdType vertexKeyType) {
    this.vertexKeyType = vertexKeyType;
  }

  /** @return the key type of the vertices */
  public IdType getVertexKeyType() {
    return vertexKeyType;
  }
}
