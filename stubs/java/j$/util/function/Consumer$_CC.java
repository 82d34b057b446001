// Stand-in for the core-library-desugaring companion of java.util.function.Consumer (Consumer$-CC):
// the interface's default andThen as a static method taking the receiver first.
package j$.util.function;

import java.util.Objects;
import java.util.function.Consumer;

public final class Consumer$_CC {
    private Consumer$_CC() {}

    public static Consumer $default$andThen(Consumer self, Consumer after) {
        Objects.requireNonNull(after);
        return value -> {
            self.accept(value);
            after.accept(value);
        };
    }
}
