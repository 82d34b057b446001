package h4;

public abstract class L0_2 {

    public abstract Object a();

    // Static bridge used when the capacity argument is left at its default (current size + 1)
    public static void c(L0_2 target, int capacity, int defaultsMask, Object marker) {
        // A non-null marker is always rejected.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        } else {
            // Only bit 0 counts; when set, the passed capacity is discarded and replaced.
            if ((defaultsMask & 1) != 0) {
                capacity = target.d() + 1;
            }

            target.b(capacity);
        }
    }

    public abstract void b(int capacity);

    public abstract int d();
}
