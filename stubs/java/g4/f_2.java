// Stand-in for kotlinx.serialization's Encoder (renamed f_2), named only by the serialization/h4 library pieces; no members are used.
package g4;

public interface f_2 {
}
