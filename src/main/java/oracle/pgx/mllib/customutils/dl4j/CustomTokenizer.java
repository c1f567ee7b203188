package oracle.pgx.mllib.customutils.dl4j;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.deeplearning4j.text.tokenization.tokenizer.TokenPreProcess;
import org.deeplearning4j.text.tokenization.tokenizer.Tokenizer;

/**
 * Cuts a text into the tokens between a delimiter, leaving out empty ones.
 *
 */
public class CustomTokenizer implements Tokenizer {
  private final List<String> tokens = new ArrayList<>();
  private int index;
  private TokenPreProcess tokenPreProcess;

  /**
   * Creates a tokenizer of {@code text}.
   *
   * @param text       the text
   * @param delimiter  the delimiter of the tokens
   */
  public CustomTokenizer(String text, String delimiter) {
    for (String token : text.split(Pattern.quote(delimiter))) {
      if (!token.isEmpty()) {
        tokens.add(token);
      }
    }
  }

  @Override
  public boolean hasMoreTokens() {
    return index < tokens.size();
  }

  @Override
  public int countTokens() {
    return tokens.size();
  }

  @Override
  public String nextToken() {
    String token = tokens.get(index++);
    return tokenPreProcess == null ? token : tokenPreProcess.preProcess(token);
  }

  @Override
  public List<String> getTokens() {
    List<String> result = new ArrayList<>();
    while (hasMoreTokens()) {
      result.add(nextToken());
    }
    return result;
  }

  @Override
  public void setTokenPreProcessor(TokenPreProcess tokenPreProcessor) {
    this.tokenPreProcess = tokenPreProcessor;
  }
}
