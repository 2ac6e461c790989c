package unnamed;

/**
 * Runs submitted tasks; SingleThreadDispatcher runs them one at a time in submission order.
 */
public interface TaskExecutor {
    void submit(PrioritizedTask task);
}
