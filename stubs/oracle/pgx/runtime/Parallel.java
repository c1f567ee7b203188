package oracle.pgx.runtime;

import java.util.stream.IntStream;

/**
 * Stand-in for the PGX runtime: runs loops in parallel.
 */
public final class Parallel {
  private static final int SEGMENT_SIZE = 1024;

  private Parallel() {
  }

  /**
   * Cuts the indexes of a loop into segments and runs them in parallel.
   *
   * @param loop  the loop
   */
  public static void foreach(ThreadPool.ForEachInt loop) {
    int size = loop.size;
    IntStream.range(0, (size + SEGMENT_SIZE - 1) / SEGMENT_SIZE).parallel()
        .forEach(segment -> loop.doSegment(segment * SEGMENT_SIZE, Math.min(size, (segment + 1) * SEGMENT_SIZE)));
  }
}
