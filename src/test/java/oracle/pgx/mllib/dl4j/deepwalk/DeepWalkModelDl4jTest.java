/*
 * Fits one model once on a fixed graph of twelve vertices, two groups of six joined by one edge,
 * and checks each job reached through the provider against it: fit and the config it fills,
 * computeSimilars and its batched form, the trained vectors, and a store-and-load round trip.
 * Tests that need other settings fit their own models and leave the shared one unchanged.
 */
package oracle.pgx.mllib.dl4j.deepwalk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.mllib.DeepWalkModelConfig;
import oracle.pgx.example.DeepWalkExample;
import oracle.pgx.mllib.api.DeepWalkModelProvider;
import oracle.pgx.runtime.GmGraphWithProperties;
import oracle.pgx.runtime.GmRowTableWithProperties;
import oracle.pgx.runtime.util.arrays.DataStructureFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs each job of the plug-in as the host does, through {@link DeepWalkModelDl4jProvider}, on two groups of six
 * vertices, 1 to 6 and 11 to 16, joined by one edge.
 */
class DeepWalkModelDl4jTest {
  private static final DeepWalkModelProvider PROVIDER = new DeepWalkModelDl4jProvider();
  private static final DataStructureFactory FACTORY = new DataStructureFactory();
  private static final List<Long> GROUP_OF_1 = List.of(1L, 2L, 3L, 4L, 5L, 6L);
  /**
   * Set once in fit before any test runs; every test reads it and none refits it.
   */
  private static DeepWalkModelDl4j model;
  private static double loss;

  /**
   * A small layer size keeps training fast; the tests expect vectors of 8 values.
   */
  private static DeepWalkModelConfig config() {
    DeepWalkModelConfig config = new DeepWalkModelConfig();
    config.setLayerSize(8);
    config.setNumEpochs(10);
    config.setSampleRate(0);
    return config;
  }

  private static GmGraphWithProperties graph(DeepWalkModelConfig config) throws Exception {
    // The seeded Random gives the same walks on each call: four walks of five vertices for each
    // start vertex, ids joined by "\r". All ids are numbers, so the key type is LONG.
    return DeepWalkExample.buildGraph(Files.readAllLines(Paths.get("stubs/two-groups.txt")), config, new Random(1));
  }

  @BeforeAll
  static void fit() throws Exception {
    model = (DeepWalkModelDl4j) PROVIDER.getModel(config());
    loss = model.fit(graph(model.getConfig()));
  }

  @Test
  void fitPutsLossAndVertexIdTypeInConfig() throws Exception {
    assertTrue(Double.isFinite(loss) && loss != 0.0);
    assertEquals(loss, model.getConfig().getLoss());
    assertEquals(PropertyType.LONG, model.getConfig().getVertexIdPropertyType());

    // With no walks held back for validation, fit is expected to report a loss of exactly 0.
    DeepWalkModelConfig noValidation = config();
    noValidation.setValidationFraction(0);
    assertEquals(0.0, PROVIDER.getModel(noValidation).fit(graph(noValidation)));

    // Twelve vertices times four walks times five steps gives 240 tokens, 20 a vertex on average,
    // so at least one vertex occurs fewer than 21 times and the vocabulary is expected to drop it;
    // with every walk used for validation the loss must still be finite.
    DeepWalkModelConfig pruned = config();
    pruned.setMinWordFrequency(21);
    pruned.setValidationFraction(1);
    DeepWalkModelDl4j prunedModel = (DeepWalkModelDl4j) PROVIDER.getModel(pruned);
    assertTrue(Double.isFinite(prunedModel.fit(graph(pruned))));
    assertTrue(prunedModel.getCachedVertexVectors().getVocab().numWords() < 12);
  }

  @Test
  void computeSimilarsFindsVertexGroupCutsKAndRejectsUnknownVertices() {
    GmRowTableWithProperties similars = model.computeSimilars(FACTORY, "1", 3);
    assertEquals(3, similars.getNumRows());
    for (long row = 0; row < 3; row++) {
      // Ids come back as Long because the key type is LONG, so they match the list of Long values.
      assertTrue(GROUP_OF_1.contains(similars.getProperty("dstVertex").GET(row)));
      double similarity = (Double) similars.getProperty("similarity").GET(row);
      // Allows 1e-6 above 1 for floating-point rounding.
      assertTrue(Math.abs(similarity) <= 1 + 1e-6, "similarity " + similarity);
    }

    // A k above the vertex count is expected to cut down to all 12 vertices.
    assertEquals(12, model.computeSimilars(FACTORY, "1", 100).getNumRows());
    IllegalArgumentException unknown =
        assertThrows(IllegalArgumentException.class, () -> model.computeSimilars(FACTORY, "99", 3));
    // The message is expected to name the unknown id in brackets.
    assertTrue(unknown.getMessage().contains("[99]"), unknown.getMessage());
  }

  @Test
  void computeSimilarsBatchedGivesKRowsForEachVertex() {
    GmRowTableWithProperties similars = model.computeSimilarsBatched(FACTORY, List.of("1", "12"), 3);
    assertEquals(6, similars.getNumRows());
    for (long row = 0; row < 6; row++) {
      // Rows come grouped by source vertex in input order: three for 1, then three for 12.
      assertEquals(row < 3 ? 1L : 12L, similars.getProperty("srcVertex").GET(row));
    }
  }

  @Test
  void trainedVertexVectorsAreTheWordVectors() {
    GmRowTableWithProperties vectors = model.getTrainedVertexVectors(FACTORY);
    assertEquals(12, vectors.getNumRows());
    for (long row = 0; row < 12; row++) {
      String vertexId = String.valueOf(vectors.getProperty("vertexId").GET(row));
      // Each row's embedding must equal the word vector of that id, of layer size 8.
      double[] expected = model.getCachedVertexVectors().getWordVector(vertexId);
      assertEquals(8, expected.length);
      assertArrayEquals(expected, (double[]) vectors.getProperty("embedding").GET(row));
    }
  }

  @Test
  void storedModelLoadsBack() throws Exception {
    // Round-trips through memory; the loaded config must keep the layer size, loss and key type,
    // and every vector must match within 1e-6.
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    PROVIDER.getSerializer().store(stored, model);
    DeepWalkModelDl4j loaded =
        (DeepWalkModelDl4j) PROVIDER.getSerializer().load(new ByteArrayInputStream(stored.toByteArray()));

    assertEquals(8, loaded.getConfig().getLayerSize());
    assertEquals(loss, loaded.getConfig().getLoss());
    assertEquals(PropertyType.LONG, loaded.getConfig().getVertexIdPropertyType());
    for (String vertexId : model.getCachedVertexVectors().getVocab().words()) {
      assertArrayEquals(model.getCachedVertexVectors().getWordVector(vertexId),
          loaded.getCachedVertexVectors().getWordVector(vertexId), 1e-6);
    }
  }
}
