/*
 * A unit of work that SingleThreadDispatcher runs through execute, carrying a priority.
 */
package unnamed;

public interface PrioritizedTask {
    void execute();

    int getPriority();
}
