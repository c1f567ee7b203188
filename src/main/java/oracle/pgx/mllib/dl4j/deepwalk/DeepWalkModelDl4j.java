package oracle.pgx.mllib.dl4j.deepwalk;

import com.google.common.util.concurrent.AtomicDouble;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import oracle.pgx.common.GmParseException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.mllib.DeepWalkModelConfig;
import oracle.pgx.mllib.api.DeepWalkModel;
import oracle.pgx.mllib.backend.dl4j.Dl4jBackend;
import oracle.pgx.mllib.customutils.dl4j.CustomTokenizerFactory;
import oracle.pgx.runtime.GmGraphWithProperties;
import oracle.pgx.runtime.GmRowTable;
import oracle.pgx.runtime.GmRowTableWithProperties;
import oracle.pgx.runtime.Parallel;
import oracle.pgx.runtime.ThreadPool;
import oracle.pgx.runtime.property.GmDoubleProperty;
import oracle.pgx.runtime.property.GmProperty;
import oracle.pgx.runtime.property.JavaPropertyFactory;
import oracle.pgx.runtime.property.PropertyMap;
import oracle.pgx.runtime.util.arrays.DataStructureFactory;
import oracle.pgx.runtime.util.arrays.DoubleArray;
import oracle.pgx.runtime.util.vectors.DoubleVectProperty;

import org.deeplearning4j.models.embeddings.learning.impl.elements.SkipGram;
import org.deeplearning4j.models.word2vec.VocabWord;
import org.deeplearning4j.models.word2vec.Word2Vec;
import org.deeplearning4j.models.word2vec.wordstore.VocabCache;
import org.deeplearning4j.models.word2vec.wordstore.inmemory.AbstractCache;
import org.deeplearning4j.text.sentenceiterator.CollectionSentenceIterator;
import org.deeplearning4j.text.sentenceiterator.SentenceIterator;
import org.deeplearning4j.text.tokenization.tokenizerfactory.TokenizerFactory;
import org.nd4j.linalg.api.ndarray.INDArray;
import org.nd4j.linalg.ops.transforms.Transforms;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model object which encapsulates the configuration, vertex embeddings and
 * provides API to calculate loss, vertex embeddings.
 *
 */
public class DeepWalkModelDl4j implements DeepWalkModel {
  private static final Logger LOG = LoggerFactory.getLogger(DeepWalkModelDl4j.class);
  /**
   * Initialized once, when the class is first loaded, before any model is constructed.
   */
  private static final Dl4jBackend BACKEND = Dl4jBackend.getBackend().initialize();

  private final DeepWalkModelConfig modelConfig;
  /**
   * Null until fit() trains a model or one is passed in through the constructor or setter; every
   * query method dereferences it without a check.
   */
  private Word2Vec cachedVertexVectors;

  /**
   * Creates a model with a {@code modelConfig}.
   *
   * @param modelConfig  the configuration for the model
   */
  DeepWalkModelDl4j(DeepWalkModelConfig modelConfig) {
    this(modelConfig, null);
  }

  /**
   * Creates a model with a {@code modelConfig} and an already trained word2vec model.
   *
   * @param modelConfig          the configuration for the model
   * @param cachedVertexVectors  a word2vec model
   */
  DeepWalkModelDl4j(DeepWalkModelConfig modelConfig, Word2Vec cachedVertexVectors) {
    this.modelConfig = modelConfig;
    this.cachedVertexVectors = cachedVertexVectors;
  }

  /**
   * Gets the configuration for this model.
   *
   * @return  the configuration for this model
   */
  public DeepWalkModelConfig getConfig() {
    return modelConfig;
  }

  /**
   * Fits this model on the generated {`walkPropertyName`}s on vertices of the {@code graphWithProperties}. The whole
   * walk data is used for training; the loss is computed on the leading fraction of the walks given by the
   * validation fraction of the configuration.
   *
   * @param graphWithProperties  the graph
   * @return                     the training loss
   */
  public double fit(GmGraphWithProperties graphWithProperties) {
    // This call also records the graph's vertex id type in the config, which computeSimilars and
    // getTrainedVertexVectors later use to parse vocabulary tokens.
    List<String> walks = fetchWalks(graphWithProperties, modelConfig.getWalkPropertyName());
    trainModel(modelConfig, walks);
    // Loss uses the leading fraction, truncated: 1000 walks with fraction 0.05 gives subList(0,
    // 50); a fraction small enough to give 0 walks yields a loss of 0.0.
    double trainingLoss = computeLoss(walks.subList(0, (int) (walks.size() * modelConfig.getValidationFraction())));
    // Must follow computeLoss: the subList is a view of this list, and clearing it first would
    // leave nothing to score.
    walks.clear();
    modelConfig.setLoss(trainingLoss);
    return trainingLoss;
  }

  /**
   * Compute the {@code k} most similar nodes for a given node represented by its {@code vertexId}.
   *
   * @param dataStructureFactory  the data structure factory to create the result table
   * @param vertexId              the vertex for which similar nodes should be computed
   * @param k                     the number of similar vertices to return
   * @return                      the table containing a column for the similar nodes ("dstVertex")
   *                              and a column with their similarity ("similarity")
   */
  public GmRowTableWithProperties computeSimilars(DataStructureFactory dataStructureFactory, String vertexId, int k) {
    return computeSimilarsGeneric(dataStructureFactory, Collections.singletonList(vertexId), k, false);
  }

  /**
   * Compute similars for multiple nodes specified by their {@code vertexIds}, where each node is processed
   * independently. See {@link #computeSimilars} for an explanation of the similarity metrics and execution
   * semantics.
   *
   * @param dataStructureFactory  the data structure factory
   * @param vertexIds             the vertices to find similars to
   * @param k                     the number of similar vertices to return per input vertex
   * @return                      the 3-column table filled with data for the similar vertices
   */
  public GmRowTableWithProperties computeSimilarsBatched(DataStructureFactory dataStructureFactory,
      List<String> vertexIds, int k) {
    return computeSimilarsGeneric(dataStructureFactory, vertexIds, k, true);
  }

  private GmRowTableWithProperties computeSimilarsGeneric(DataStructureFactory dataStructureFactory,
      List<String> vertexIds, int k, boolean includeSrcVertexColumn) {
    // k is capped at the vocabulary size, so k = 50 on a 20-vertex vocabulary allocates 20 rows
    // per input vertex.
    final int vertexCount = cachedVertexVectors.getVocab().numWords();
    if (vertexCount < k) {
      k = vertexCount;
    }
    final DecimalFormat df = new DecimalFormat("#.###");

    // prepare output table
    final PropertyMap properties = new PropertyMap();
    // Set by fetchWalks during fit, or restored from deepWalkConfig.json when the model is loaded.
    PropertyType vertexIdPropType = modelConfig.getVertexIdPropertyType();
    LOG.info("VertexId property type: {}", vertexIdPropType);
    // Stays null unless batched; it is only touched under the same includeSrcVertexColumn flag.
    GmProperty srcVertexProperty = null;
    if (includeSrcVertexColumn) {
      srcVertexProperty = JavaPropertyFactory
          .allocatePropertyForSize(dataStructureFactory, vertexIdPropType, k * vertexIds.size());
      properties.put("srcVertex", srcVertexProperty);
    }
    final GmProperty dstVertexProperty = JavaPropertyFactory
        .allocatePropertyForSize(dataStructureFactory, vertexIdPropType, k * vertexIds.size());
    properties.put("dstVertex", dstVertexProperty);
    final GmDoubleProperty similarityProperty = (GmDoubleProperty) JavaPropertyFactory
        .allocatePropertyForSize(dataStructureFactory, PropertyType.DOUBLE, k * vertexIds.size());
    properties.put("similarity", similarityProperty);

    // iterate over all vertices
    long rowIndex = 0;
    List<String> unknownVertexIds = new ArrayList<>();
    try {
      for (String vertexId : vertexIds) {
        // Unknown ids are collected rather than thrown at once, so a single error lists all of
        // them.
        if (cachedVertexVectors.hasWord(vertexId)) {
          final INDArray vertexVector = cachedVertexVectors.getWordVectorMatrix(vertexId);
          final Collection<String> neighbors = cachedVertexVectors.wordsNearest(vertexVector, k);
          LOG.info("Similars to {}: ", vertexId);
          for (String neighbor : neighbors) {
            // Similarity is recomputed as the cosine of the two vectors, giving a value in [-1,
            // 1].
            final double sim = Transforms
                .cosineSim(vertexVector, cachedVertexVectors.getWordVectorMatrix(neighbor));
            LOG.info("Vertex: {}, Similarity: {}", neighbor, df.format(sim));

            // write fields in first three properties
            if (includeSrcVertexColumn) {
              // A vocabulary token that does not parse as the id type surfaces as an
              // IllegalStateException.
              srcVertexProperty.SET(rowIndex, vertexIdPropType.parse(vertexId));
            }
            dstVertexProperty.SET(rowIndex, vertexIdPropType.parse(neighbor));
            similarityProperty.set(rowIndex, sim);
            rowIndex++;
          }
        } else {
          unknownVertexIds.add(vertexId);
        }
      }
    } catch (GmParseException e) {
      throw new IllegalStateException(e);
    }
    // Any unknown id discards the rows already written for known ids.
    if (unknownVertexIds.size() > 0) {
      throw new IllegalArgumentException(
          ErrorMessages.getMessage("UNKNOWN_VERTICES") + ": " + Arrays.toString(unknownVertexIds.toArray()));
    }
    GmRowTable rowTable = new GmRowTable(dataStructureFactory);
    // Always reports k rows per input vertex, however many neighbors were actually written.
    rowTable.overrideNumRows(k * vertexIds.size());
    return new GmRowTableWithProperties(rowTable, properties);
  }

  /**
   * Each vertex value holds walks joined by '|', and vertices within a walk are joined by '\r';
   * "1\r2|1\r3" yields two walks. Null values are skipped, and an empty string still yields one
   * empty walk.
   */
  private List<String> fetchWalks(GmGraphWithProperties graphWithProperties, String walkPropertyName) {
    LOG.info("Processing vertices");
    // remember the vertex id type of the graph in the model configuration
    PropertyType vertexIdPropertyType = IdType.toPropertyType(graphWithProperties.getGraph().getVertexKeyType());
    // A side effect on the config that later queries and serialization rely on.
    modelConfig.setVertexIdPropertyType(vertexIdPropertyType);
    GmProperty<String> randomWalkProperty = graphWithProperties.getVertexPropertyByName(walkPropertyName);
    List<String> walks = LongStream.range(0, randomWalkProperty.size()).mapToObj(randomWalkProperty::GET)
        .filter(Objects::nonNull).map(walksPerVertex -> walksPerVertex.split("\\|")).flatMap(Stream::of)
        .collect(Collectors.toList());
    LOG.info("Total number of generated random walks: {}", walks.size());
    return walks;
  }

  private void trainModel(DeepWalkModelConfig modelConfig, List<String> trainData) {
    LOG.info("Training the word vectors model");
    // Caps the batch at the number of walks: batch size 512 with 100 walks gives 100.
    int trainingBatchSize = getTrainingBatchSize(modelConfig.getBatchSize(), trainData.size());
    SentenceIterator iter = new CollectionSentenceIterator(trainData);
    VocabCache<VocabWord> cache = new AbstractCache<>();
    // '\r' is the same vertex delimiter that computeLoss splits on.
    TokenizerFactory tokenizerFactory = new CustomTokenizerFactory("\r");
    SkipGram elementLearningAlgorithm = new SkipGram();

    Word2Vec vertexVectors = buildVertexVectors(modelConfig, trainingBatchSize, iter, cache, tokenizerFactory,
        elementLearningAlgorithm);
    vertexVectors.fit();
    // Replaced only after fit() returns, so a failed training keeps the previous model.
    cachedVertexVectors = vertexVectors;
  }

  private Word2Vec buildVertexVectors(DeepWalkModelConfig modelConfig, int trainingBatchSize, SentenceIterator iter,
      VocabCache<VocabWord> cache, TokenizerFactory tokenizerFactory, SkipGram elementLearningAlgorithm) {
    // The seed is fixed at 0 and the number of workers equals the available processor count.
    return new Word2Vec.Builder().elementsLearningAlgorithm(elementLearningAlgorithm).batchSize(trainingBatchSize)
        .minWordFrequency(modelConfig.getMinWordFrequency()).epochs(modelConfig.getNumEpochs())
        .layerSize(modelConfig.getLayerSize()).seed(0).windowSize(modelConfig.getWindowSize()).iterate(iter)
        .workers(Runtime.getRuntime().availableProcessors()).vocabCache(cache)
        .learningRate(modelConfig.getLearningRate()).minLearningRate(modelConfig.getMinLearningRate())
        .tokenizerFactory(tokenizerFactory).negativeSample(modelConfig.getNegativeSample())
        .sampling(modelConfig.getSampleRate()).allowParallelTokenization(true).build();
  }

  /**
   * Returns min(batchSize, trainDataSize), which is 0 when there are no walks.
   */
  private static int getTrainingBatchSize(int batchSize, int trainDataSize) {
    if (batchSize > trainDataSize) {
      return trainDataSize;
    }
    return batchSize;
  }

  /**
   * Scores every consecutive vertex pair of each walk by -log10(exp(dot)), which equals -dot times
   * log10(e). A dot of 2.0 adds about -0.869. A dot above about 709 makes exp overflow to
   * infinity.
   */
  private double computeLoss(List<String> trainData) {
    // An empty input returns 0.0 instead of dividing 0 by 0.
    if (trainData.size() == 0) {
      return 0.0;
    }
    LOG.info("Computing loss on complete training data of {} samples", trainData.size());
    AtomicDouble loss = new AtomicDouble(0.0);
    AtomicInteger count = new AtomicInteger(0);
    // Each segment sums locally and adds to the shared totals once, keeping atomic updates to one
    // per segment.
    Parallel.foreach(new ThreadPool.ForEachInt(trainData.size()) {
      @Override
      public void doSegment(int from, int to) {
        double localLoss = 0;

        for (int walkIndex = from; walkIndex < to; walkIndex++) {
          String[] vertices = trainData.get(walkIndex).split("\r");

          for (int i = 0; i < vertices.length - 1; i++) {
            // A pair with a vertex dropped from the vocabulary, for example by minWordFrequency,
            // adds nothing to the sum.
            if (!cachedVertexVectors.hasWord(vertices[i]) || !cachedVertexVectors.hasWord(vertices[i + 1])) {
              continue;
            }
            INDArray firstVertexVector = cachedVertexVectors.getWordVectorMatrix(vertices[i]);
            // A row vector times this column vector gives a 1x1 result holding the dot product.
            INDArray secondVertexVector = cachedVertexVectors.getWordVectorMatrix(vertices[i + 1]).transposei();
            double[] dotProduct = firstVertexVector.mmul(secondVertexVector).data().asDouble();
            localLoss -= Math.log10(Math.exp(dotProduct[0]));
          }
        }
        loss.addAndGet(localLoss);
        // The denominator counts walkLength per walk, not the pairs actually scored, so skipped
        // pairs still dilute the average.
        count.addAndGet((to - from) * modelConfig.getWalkLength());
      }
    });
    double trainingLoss = loss.get() / count.doubleValue();
    LOG.info("Training loss after {} epochs: {}", modelConfig.getNumEpochs(), trainingLoss);
    return trainingLoss;
  }

  /**
   * Gets the trained vertex vectors for this model.
   *
   * @param dataStructureFactory  the data structure factory to create the result table
   * @return                      the table with the trained vertex vectors
   **/
  public GmRowTableWithProperties getTrainedVertexVectors(DataStructureFactory dataStructureFactory) {
    final PropertyMap properties = new PropertyMap();
    // A fixed copy of the vocabulary sets one row order shared by the id and embedding columns.
    final List<String> vertexIds = new ArrayList<>(cachedVertexVectors.getVocab().words());
    final long numVertices = vertexIds.size();
    final int vectorDimension = modelConfig.getLayerSize();

    final PropertyType vertexIdPropertyType = modelConfig.getVertexIdPropertyType();
    final GmProperty vertexIdProperty = JavaPropertyFactory
        .allocatePropertyForSize(dataStructureFactory, vertexIdPropertyType, numVertices);
    final DoubleVectProperty vectorProperty = (DoubleVectProperty) JavaPropertyFactory
        .allocateVectorPropertyForSize(dataStructureFactory, PropertyType.DOUBLE, numVertices, vectorDimension);

    properties.put("vertexId", vertexIdProperty);
    properties.put("embedding", vectorProperty);

    long rowIndex = 0;
    // Row-major offset into the flat backing array, row * vectorDimension + d; with layerSize 128,
    // row 2 and d 5 it is 261.
    long flattenedIndex = 0;
    final DoubleArray vectorBackingArray = vectorProperty.getBackingArray();
    try {
      for (final String vertexId : vertexIds) {
        vertexIdProperty.SET(rowIndex, vertexIdPropertyType.parse(vertexId));
        // Assumes each stored vector has at least layerSize entries.
        final double[] embedding = cachedVertexVectors.getWordVector(vertexId);
        for (int d = 0; d < vectorDimension; d++, flattenedIndex++) {
          vectorBackingArray.set(flattenedIndex, embedding[d]);
        }
        rowIndex++;
      }
    } catch (GmParseException e) {
      throw new IllegalStateException(e);
    }

    GmRowTable rowTable = new GmRowTable(dataStructureFactory);
    rowTable.overrideNumRows(numVertices);

    return new GmRowTableWithProperties(rowTable, properties);
  }

  /**
   * Gets the underlying Word2Vec model.
   * @return the Word2Vec model
   */
  public Word2Vec getCachedVertexVectors() {
    return cachedVertexVectors;
  }

  /**
   * Sets the underlying Word2Vec model.
   *
   * @param cachedVertexVectors  the Word2Vec model
   */
  public void setCachedVertexVectors(Word2Vec cachedVertexVectors) {
    this.cachedVertexVectors = cachedVertexVectors;
  }
}
