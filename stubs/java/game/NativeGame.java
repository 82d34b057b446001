// Stand-in for the native game's console: stubs/native/game.c reports every native call it receives here,
// as "nativeName(arg1, arg2, ...)"; each line is printed as "native <- <line>" and kept until clear().
// The lines written to the game's console (nativeLogToConsole, nativeLogToConsoleOnly) are kept apart.
package game;

import java.util.ArrayList;
import java.util.List;

public final class NativeGame {
    private static final List<String> calls = new ArrayList<>();
    private static final List<String> console = new ArrayList<>();

    public static synchronized void report(String line) {
        if (line.startsWith("nativeLogToConsole")) {
            console.add(line);
            return;
        }
        System.out.println("native <- " + line);
        calls.add(line);
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(calls);
    }

    public static synchronized List<String> console() {
        return new ArrayList<>(console);
    }

    public static synchronized void clear() {
        calls.clear();
        console.clear();
    }
}
