package oracle.pgx.runtime;

/**
 * Stand-in for the PGX runtime: the tasks that {@link Parallel} runs.
 */
public final class ThreadPool {

  private ThreadPool() {
  }

  /**
   * A loop over the indexes 0 to {@code size}, done segment by segment.
   */
  public abstract static class ForEachInt {
    final int size;

    /** @param size the number of indexes */
    public ForEachInt(int size) {
      this.size = size;
    }

    /**
     * Runs the loop over a segment.
     *
     * @param from  the first index of the segment
     * @param to    the index after its last
     */
    public abstract void doSegment(int from, int to);
  }
}
