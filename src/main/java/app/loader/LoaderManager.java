/*
 * Gives an owner access to loaders: getInstance wraps the owner and the value of its i() call in a
 * LoaderManagerImpl, and LoaderCallbacks is how a client creates, receives and resets loaders.
 */
package app.loader;

import android.os.Bundle;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.m_2;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import app.content.Loader;

public abstract class LoaderManager {
  /**
   * Each call builds a new manager, because no instance is cached here.
   */
  public static <T extends m_2 & e0_2> LoaderManager getInstance(T owner) {
    return new LoaderManagerImpl(owner, ((e0_2)owner).i());
  }

  @Deprecated
  public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

  public interface LoaderCallbacks<D> {
    Loader<D> onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader<D> loader, D data);

    void onLoaderReset(Loader<D> loader);
  }
}
