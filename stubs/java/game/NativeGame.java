// Stand-in for the native game's console: stubs/native/game.c reports every native call it receives here,
// as "nativeName(arg1, arg2, ...)"; each line is printed as "native <- <line>" and kept until clear().
package game;

import java.util.ArrayList;
import java.util.List;

public final class NativeGame {
    private static final List<String> calls = new ArrayList<>();

    public static synchronized void report(String line) {
        System.out.println("native <- " + line);
        calls.add(line);
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
