// Stand-in for a renamed piece of the Kotlin runtime / kotlinx.coroutines, used only by the orphan copy
// in async/state: a function of three arguments (Kotlin's Function3).
package functions;

public interface TriFunction {
    Object invoke(Object p1, Object p2, Object p3);
}
