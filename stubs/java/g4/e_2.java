// Stand-in for kotlinx.serialization's Decoder (renamed e_2), named only by the serialization/h4 library pieces; no members are used.
package g4;

public interface e_2 {
}
