package oracle.pgx.config.mllib;

import oracle.pgx.common.types.PropertyType;

/**
 * Stand-in for the PGX runtime: the hyper-parameters of a DeepWalk model, with PGX's documented defaults, and
 * what the model sets when it is fitted.
 */
public class DeepWalkModelConfig {
  private String walkPropertyName = "walks";
  private int walkLength = 5;
  private int layerSize = 200;
  private int windowSize = 5;
  private int numEpochs = 2;
  private int batchSize = 512;
  private int minWordFrequency = 1;
  private double learningRate = 0.025;
  private double minLearningRate = 0.0001;
  private int negativeSample = 10;
  private double sampleRate = 0.00001;
  private double validationFraction = 0.05;
  private double loss;
  private PropertyType vertexIdPropertyType;

  /** @return the name of the vertex property that holds the random walks */
  public String getWalkPropertyName() {
    return walkPropertyName;
  }

  /** @return the length of a random walk */
  public int getWalkLength() {
    return walkLength;
  }

  /** @return the dimension of the vertex vectors */
  public int getLayerSize() {
    return layerSize;
  }

  /** @param layerSize the dimension of the vertex vectors */
  public void setLayerSize(int layerSize) {
    this.layerSize = layerSize;
  }

  /** @return the window size of the skip-gram */
  public int getWindowSize() {
    return windowSize;
  }

  /** @return the number of training epochs */
  public int getNumEpochs() {
    return numEpochs;
  }

  /** @param numEpochs the number of training epochs */
  public void setNumEpochs(int numEpochs) {
    this.numEpochs = numEpochs;
  }

  /** @return the training batch size */
  public int getBatchSize() {
    return batchSize;
  }

  /** @return the minimal frequency of a vertex in the walks */
  public int getMinWordFrequency() {
    return minWordFrequency;
  }

  /** @param minWordFrequency the minimal frequency of a vertex in the walks */
  public void setMinWordFrequency(int minWordFrequency) {
    this.minWordFrequency = minWordFrequency;
  }

  /** @return the initial learning rate */
  public double getLearningRate() {
    return learningRate;
  }

  /** @return the minimal learning rate */
  public double getMinLearningRate() {
    return minLearningRate;
  }

  /** @return the number of negative samples */
  public int getNegativeSample() {
    return negativeSample;
  }

  /** @return the sample rate of frequent vertices */
  public double getSampleRate() {
    return sampleRate;
  }

  /** @param sampleRate the sample rate of frequent vertices */
  public void setSampleRate(double sampleRate) {
    this.sampleRate = sampleRate;
  }

  /** @return the fraction of the walks that the loss is computed on */
  public double getValidationFraction() {
    return validationFraction;
  }

  /** @param validationFraction the fraction of the walks that the loss is computed on */
  public void setValidationFraction(double validationFraction) {
    this.validationFraction = validationFraction;
  }

  /** @return the training loss */
  public double getLoss() {
    return loss;
  }

  /** @param loss the training loss */
  public void setLoss(double loss) {
    this.loss = loss;
  }

  /** @return the property type of the vertex ids */
  public PropertyType getVertexIdPropertyType() {
    return vertexIdPropertyType;
  }

  /** @param vertexIdPropertyType the property type of the vertex ids */
  public void setVertexIdPropertyType(PropertyType vertexIdPropertyType) {
    this.vertexIdPropertyType = vertexIdPropertyType;
  }
}
