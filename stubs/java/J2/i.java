// Stand-in for a US section of the IAB GPP decoder (renamed; which US section it is
// cannot be told, so this stand-in gives it section id 8): its sale opt-out field (1 = opted out).
package J2;

public class i {
    public static int d = 8;

    private final Integer saleOptOut;

    public i(Integer saleOptOut) {
        this.saleOptOut = saleOptOut;
    }

    public Integer c() {
        return saleOptOut;
    }
}
