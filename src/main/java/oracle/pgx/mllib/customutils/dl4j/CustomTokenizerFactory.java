package oracle.pgx.mllib.customutils.dl4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.deeplearning4j.text.tokenization.tokenizer.TokenPreProcess;
import org.deeplearning4j.text.tokenization.tokenizer.Tokenizer;
import org.deeplearning4j.text.tokenization.tokenizerfactory.TokenizerFactory;

/**
 * Creates tokenizers that cut a text only on a given delimiter, so that a token may hold spaces.
 *
 */
public class CustomTokenizerFactory implements TokenizerFactory {
  private final String delimiter;
  private TokenPreProcess tokenPreProcess;

  /**
   * Creates a factory that cuts on "\r", the delimiter of the vertices in a random walk. DL4J calls it when it
   * loads a stored model.
   */
  public CustomTokenizerFactory() {
    this("\r");
  }

  /**
   * Creates a factory that cuts on {@code delimiter}.
   *
   * @param delimiter  the delimiter of the tokens
   */
  public CustomTokenizerFactory(String delimiter) {
    this.delimiter = delimiter;
  }

  @Override
  public Tokenizer create(String toTokenize) {
    Tokenizer tokenizer = new CustomTokenizer(toTokenize, delimiter);
    tokenizer.setTokenPreProcessor(tokenPreProcess);
    return tokenizer;
  }

  @Override
  public Tokenizer create(InputStream toTokenize) {
    try {
      return create(new String(toTokenize.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void setTokenPreProcessor(TokenPreProcess preProcessor) {
    this.tokenPreProcess = preProcessor;
  }

  @Override
  public TokenPreProcess getTokenPreProcessor() {
    return tokenPreProcess;
  }
}
