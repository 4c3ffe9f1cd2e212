/*
 * A process-wide singleton that forwards both overridden calls to a replaceable delegate, which is
 * a DefaultTaskExecutor at construction.
 */
package tasks;

import androidx.fragment.app.x_2;

public class TaskExecutor extends x_2 {

  public static volatile TaskExecutor instance;

  public x_2 delegate;

  public TaskExecutor() {
    this.delegate = new DefaultTaskExecutor();
  }

  /**
   * Double-checked locking on the volatile field means concurrent first calls still create only
   * one instance.
   */
  public static TaskExecutor getInstance() {
    if (instance != null) {
      return instance;
    }
    synchronized (TaskExecutor.class) {
      if (instance == null) {
        instance = new TaskExecutor();
      }
    }
    return instance;
  }

  @Override
  public boolean g() {
    return delegate.g();
  }

  @Override
  public void n(Runnable runnable) {
    delegate.n(runnable);
  }
}
