package oracle.pgx.mllib.api;

import java.util.List;

import oracle.pgx.config.mllib.DeepWalkModelConfig;
import oracle.pgx.runtime.GmGraphWithProperties;
import oracle.pgx.runtime.GmRowTableWithProperties;
import oracle.pgx.runtime.util.arrays.DataStructureFactory;

/**
 * Stand-in for the PGX runtime: the jobs of a DeepWalk model that the host calls.
 */
public interface DeepWalkModel {

  /** @return the configuration */
  DeepWalkModelConfig getConfig();

  /** Fits the model on the random walks of a graph and returns the training loss. */
  double fit(GmGraphWithProperties graphWithProperties);

  /** Computes the {@code k} vertices most similar to a vertex: columns dstVertex, similarity. */
  GmRowTableWithProperties computeSimilars(DataStructureFactory dataStructureFactory, String vertexId, int k);

  /** Computes the {@code k} vertices most similar to each vertex: columns srcVertex, dstVertex, similarity. */
  GmRowTableWithProperties computeSimilarsBatched(DataStructureFactory dataStructureFactory, List<String> vertexIds,
      int k);

  /** Gets the trained vertex vectors: columns vertexId, embedding. */
  GmRowTableWithProperties getTrainedVertexVectors(DataStructureFactory dataStructureFactory);
}
