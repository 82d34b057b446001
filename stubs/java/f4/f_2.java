// Stand-in for kotlinx.serialization's SerialDescriptor (renamed f_2), named only by the serialization/h4 library pieces; no members are used.
package f4;

public interface f_2 {
}
