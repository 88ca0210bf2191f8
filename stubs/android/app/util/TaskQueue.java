/*
 * Stand-in for a Firestore internal type that app/watch is written against (Firestore is not
 * served and its watch engine is not rebuilt here): only the members app/watch calls.
 */
package app.util;

import java.util.ArrayDeque;
import java.util.Queue;

/** Runs the tasks given to it one after another, in order. */
public class TaskQueue {

    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void enqueue(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, in the order they came. */
    public void drain() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
