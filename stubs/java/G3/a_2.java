// Stand-in for Kotlin's kotlin.jvm.functions.Function0 (renamed a_2), named only by the serialization/h4 library pieces; no members are used.
package G3;

public interface a_2 {
}
