/*
 * Checks that the factory cuts only on "\r", keeping spaces inside a token such as "new york", and
 * that its preprocessor reaches every token.
 */
package oracle.pgx.mllib.customutils.dl4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.deeplearning4j.text.tokenization.tokenizerfactory.TokenizerFactory;
import org.junit.jupiter.api.Test;

/**
 * Tokenizes a random walk as the model does.
 */
class CustomTokenizerFactoryTest {

  @Test
  void cutsOnlyOnDelimiterAndPreProcessesTokens() {
    TokenizerFactory factory = new CustomTokenizerFactory("\r");
    assertEquals(List.of("new york", "1", "los angeles"), factory.create("new york\r1\rlos angeles").getTokens());

    // Set on the factory, not on a tokenizer: create hands it to each new tokenizer, which applies
    // it in nextToken.
    factory.setTokenPreProcessor(String::toUpperCase);
    assertEquals(List.of("NEW YORK", "1"), factory.create("new york\r1").getTokens());
  }
}
