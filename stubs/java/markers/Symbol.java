// Stand-in for a renamed piece of the Kotlin runtime / kotlinx.coroutines, used only by the orphan copy
// in async/state: a named marker object (kotlinx.coroutines' Symbol).
package markers;

public final class Symbol {
    private final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
