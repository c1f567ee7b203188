package oracle.pgx.mllib.backend.dl4j;

import org.nd4j.linalg.factory.Nd4j;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DL4J backend shared by the models: loads the ND4J backend once.
 *
 */
public final class Dl4jBackend {
  private static final Logger LOG = LoggerFactory.getLogger(Dl4jBackend.class);
  private static final Dl4jBackend INSTANCE = new Dl4jBackend();

  private Dl4jBackend() {
  }

  /**
   * Gets the shared instance.
   *
   * @return  the shared instance
   */
  public static Dl4jBackend getBackend() {
    return INSTANCE;
  }

  /**
   * Loads the ND4J backend.
   *
   * @return  this instance
   */
  public Dl4jBackend initialize() {
    LOG.info("ND4J backend: {}", Nd4j.getBackend().getClass().getName());
    return this;
  }
}
