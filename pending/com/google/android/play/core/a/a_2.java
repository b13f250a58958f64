package com.google.android.play.core.a;

/** A runnable that is also associated with a task. */
public abstract class a_2 implements Runnable {

  private final com.google.android.play.core.tasks.i<?> a;

  /**
   * No task is set, so exceptions thrown from b() are dropped.
   */
  a_2() {
    a = null;
  }

  public a_2(com.google.android.play.core.tasks.i<?> task) {
    this.a = task;
  }

  /** Returns the task associated with this runnable (may be {@code null}). */
  final com.google.android.play.core.tasks.i<?> a() {
    return a;
  }

  /**
   * Subclasses must implement this method to perform the runnable's work. Any exception thrown by
   * this method is caught by {@link #run()} and passed to the associated task.
   */
  protected abstract void b();

  @Override
  public final void run() {
    // Only Exception is caught. Errors propagate out of run().
    try {
      b();
    } catch (Exception e) {
      // Hand the failure to the associated task, if any.
      if (this.a != null) {
        this.a.a(e);
      }
    }
  }
}
