// Stand-in for kotlinx.serialization's KSerializer under its renamed name (d_2), joined to the repo's
// serialization.KSerializer. Only h4's serializer caches name it; nothing in the app calls it.
package serialization;

public interface d_2 extends KSerializer {
}
