// Stand-in for a renamed piece of the Kotlin runtime / kotlinx.coroutines, used only by the orphan copy
// in async/state: a coroutine context.
package context;

public interface ThrowableInfo {
}
