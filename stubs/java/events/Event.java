// Stand-in for a renamed piece of the Kotlin runtime / kotlinx.coroutines, used only by the orphan copy
// in async/state: a handle to dispose of (kotlinx.coroutines' DisposableHandle).
package events;

public interface Event {
}
