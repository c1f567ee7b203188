package oracle.pgx.example;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;

import oracle.pgx.common.types.IdType;
import oracle.pgx.config.mllib.DeepWalkModelConfig;
import oracle.pgx.mllib.api.DeepWalkModel;
import oracle.pgx.mllib.api.DeepWalkModelProvider;
import oracle.pgx.mllib.dl4j.deepwalk.DeepWalkModelDl4jProvider;
import oracle.pgx.runtime.GmGraph;
import oracle.pgx.runtime.GmGraphWithProperties;
import oracle.pgx.runtime.GmRowTableWithProperties;
import oracle.pgx.runtime.property.GmProperty;
import oracle.pgx.runtime.property.PropertyMap;
import oracle.pgx.runtime.util.arrays.DataStructureFactory;

/**
 * Stand-in for the PGX host: builds a graph with random walks from an edge list and runs each job of the plug-in
 * through {@link DeepWalkModelDl4jProvider}, printing its result.
 */
public final class DeepWalkExample {
  private static final int WALKS_PER_VERTEX = 4;

  private DeepWalkExample() {
  }

  /**
   * Runs the example.
   *
   * @param args  an edge list file ("src dst" a line), vertex ids separated by commas, k, a model file to write
   * @throws Exception if a job fails
   */
  public static void main(String[] args) throws Exception {
    DeepWalkModelConfig config = new DeepWalkModelConfig();
    config.setLayerSize(16);
    config.setNumEpochs(20);
    config.setSampleRate(0);
    GmGraphWithProperties graph = buildGraph(Files.readAllLines(Paths.get(args[0])), config, new Random(1));
    List<String> vertexIds = Arrays.asList(args[1].split(","));
    int k = Integer.parseInt(args[2]);
    DataStructureFactory factory = new DataStructureFactory();
    DeepWalkModelProvider provider = new DeepWalkModelDl4jProvider();

    DeepWalkModel model = provider.getModel(config);
    double loss = model.fit(graph);
    System.out.println("1. fit: loss " + loss + ", loss in the config " + model.getConfig().getLoss());
    print("2. computeSimilars of " + vertexIds.get(0), model.computeSimilars(factory, vertexIds.get(0), k),
        "dstVertex", "similarity");
    print("3. computeSimilarsBatched of " + vertexIds, model.computeSimilarsBatched(factory, vertexIds, k),
        "srcVertex", "dstVertex", "similarity");
    print("4. getTrainedVertexVectors", model.getTrainedVertexVectors(factory), "vertexId", "embedding");
    try (OutputStream out = new FileOutputStream(args[3])) {
      provider.getSerializer().store(out, model);
    }
    DeepWalkModel loaded;
    try (InputStream in = new FileInputStream(args[3])) {
      loaded = provider.getSerializer().load(in);
    }
    print("5. stored in " + args[3] + " and loaded (loss " + loaded.getConfig().getLoss() + "): computeSimilars of "
        + vertexIds.get(0), loaded.computeSimilars(factory, vertexIds.get(0), k), "dstVertex", "similarity");
  }

  /**
   * Builds a graph as PGX does before it calls the model, its edges taken as undirected: its vertex key type is LONG
   * when every id is a number, STRING otherwise; its walk property holds a vertex's walks joined by "|", the ids in
   * one walk joined by "\r".
   *
   * @param edges   the edge list
   * @param config  the model configuration
   * @param random  the source of the random walks
   * @return        the graph
   */
  public static GmGraphWithProperties buildGraph(List<String> edges, DeepWalkModelConfig config, Random random) {
    Map<String, List<String>> neighbors = new LinkedHashMap<>();
    for (String line : edges) {
      String[] edge = line.trim().split("\\s+");
      if (edge.length == 2) {
        neighbors.computeIfAbsent(edge[0], v -> new ArrayList<>()).add(edge[1]);
        neighbors.computeIfAbsent(edge[1], v -> new ArrayList<>()).add(edge[0]);
      }
    }
    boolean numeric = neighbors.keySet().stream().allMatch(id -> id.matches("-?\\d+"));
    GmProperty<String> walks = new GmProperty<>(neighbors.size());
    long index = 0;
    for (String start : neighbors.keySet()) {
      StringJoiner vertexWalks = new StringJoiner("|");
      for (int w = 0; w < WALKS_PER_VERTEX; w++) {
        StringJoiner walk = new StringJoiner("\r").add(start);
        String vertex = start;
        for (int step = 1; step < config.getWalkLength(); step++) {
          List<String> next = neighbors.get(vertex);
          vertex = next.get(random.nextInt(next.size()));
          walk.add(vertex);
        }
        vertexWalks.add(walk.toString());
      }
      walks.SET(index++, vertexWalks.toString());
    }
    PropertyMap properties = new PropertyMap();
    properties.put(config.getWalkPropertyName(), walks);
    return new GmGraphWithProperties(new GmGraph(numeric ? IdType.LONG : IdType.STRING), properties);
  }

  private static void print(String title, GmRowTableWithProperties table, String... columns) {
    System.out.println(title + ": " + String.join(", ", columns));
    for (long row = 0; row < table.getNumRows(); row++) {
      StringJoiner line = new StringJoiner(", ");
      for (String column : columns) {
        Object value = table.getProperty(column).GET(row);
        line.add(value instanceof double[] ? Arrays.toString(Arrays.copyOf((double[]) value, 3)) + "..." : "" + value);
      }
      System.out.println(line);
    }
  }
}
