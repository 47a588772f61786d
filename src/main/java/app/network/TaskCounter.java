package app.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class carrying an integer {@link #priority},
 * a {@link #count} counter, and a list of {@link SubscriptionEntry} tasks.
 */
public class TaskCounter {
    /**
     * Boxed, so it can be null; unboxing a null priority in a comparison would throw.
     */
    public Integer priority;
    /**
     * count is not synchronized; incrementCount and decrementCount are not atomic across threads.
     */
    public int count;
    /**
     * Copy-on-write list lets callers iterate while others add, but each add copies the whole
     * list.
     */
    public List<SubscriptionEntry> tasks = new CopyOnWriteArrayList<>();

    /**
     * Constructs a TaskCounter with the given priority and zero count.
     *
     * @param priority the priority value
     */
    public TaskCounter(Integer priority) {
        this.priority = priority;
        count = 0;
    }

    /**
     * Returns the list of tasks.
     *
     * @return the tasks
     */
    public List<SubscriptionEntry> getTasks() {
        return tasks;
    }

    /**
     * Decrements {@link #count} by one and returns the new value.
     *
     * @return the updated count
     */
    public int decrementCount() {
        // No lower bound; repeated calls go below zero.
        return --count;
    }

    /**
     * Increments {@link #count} by one and returns the new value.
     *
     * @return the updated count
     */
    public int incrementCount() {
        return ++count;
    }

    /**
     * Appends a subscription to {@link #tasks}.
     *
     * @param task the subscription to add
     */
    public void addTask(SubscriptionEntry task) {
        tasks.add(task);
    }

    /**
     * Replaces the task list.
     *
     * @param tasks the list of subscriptions
     */
    public void setTasks(List<SubscriptionEntry> tasks) {
        // The replacement list is stored by reference and may be a type that is not copy-on-write.
        this.tasks = tasks;
    }
}
