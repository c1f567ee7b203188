/*
 * Hands out DeepWalk building blocks backed by DL4J: a new untrained model for each configuration
 * and a new serializer for each request.
 */
package oracle.pgx.mllib.dl4j.deepwalk;

import oracle.pgx.common.AbstractPlugin;
import oracle.pgx.config.mllib.DeepWalkModelConfig;
import oracle.pgx.mllib.api.DeepWalkModel;
import oracle.pgx.mllib.api.DeepWalkModelProvider;
import oracle.pgx.mllib.api.DeepWalkModelSerializer;

/**
 * Provides implementation for various {@link DeepWalkModelProvider} methods.
 *
 */
public class DeepWalkModelDl4jProvider extends AbstractPlugin implements DeepWalkModelProvider {

  /**
   * Creates a new instance.
   */
  public DeepWalkModelDl4jProvider() {
  }

  @Override
  public DeepWalkModel getModel(DeepWalkModelConfig modelConfig) {
    // Starts with no word vectors, so it needs fitting or loaded vectors before any query.
    return new DeepWalkModelDl4j(modelConfig);
  }

  @Override
  public DeepWalkModelSerializer getSerializer() {
    return new DeepWalkModelDl4jSerializer();
  }

}
