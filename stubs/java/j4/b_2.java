// Stand-in for kotlinx.serialization's SerializersModule (renamed b_2), named only by the serialization/h4 library pieces; no members are used.
package j4;

public abstract class b_2 {
}
