package oracle.pgx.mllib.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.pgx.runtime.LoaderException;

/**
 * Stand-in for the PGX runtime: stores a DeepWalk model and loads it back.
 *
 * @param <T>  the type of the model
 */
public interface DeepWalkModelSerializer<T extends DeepWalkModel> {

  /** Stores a model in a stream. */
  void store(OutputStream stream, T model) throws IOException;

  /** Loads a model from a stream; a {@link LoaderException} if it does not hold a whole model. */
  DeepWalkModel load(InputStream inputStream) throws LoaderException, IOException;
}
