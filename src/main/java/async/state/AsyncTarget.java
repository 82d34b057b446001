/*
 * Contract for a target that exposes a coroutine context, accepts a value and receives a
 * DisposableHandle.
 */
package async.state;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.DisposableHandle;

public interface AsyncTarget {
  CoroutineContext getContext();

  void setValue(Object value);

  void handleEvent(DisposableHandle handle);
}
