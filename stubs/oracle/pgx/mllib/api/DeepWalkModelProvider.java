package oracle.pgx.mllib.api;

import oracle.pgx.config.mllib.DeepWalkModelConfig;

/**
 * Stand-in for the PGX runtime: what a DeepWalk plug-in provides to the host.
 */
public interface DeepWalkModelProvider {

  /** Creates a model of a configuration. */
  DeepWalkModel getModel(DeepWalkModelConfig modelConfig);

  /** @return the serializer */
  DeepWalkModelSerializer getSerializer();
}
