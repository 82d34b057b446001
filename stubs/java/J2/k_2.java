// Stand-in for a US section of the IAB GPP decoder (renamed; which US section it is
// cannot be told, so this stand-in gives it section id 12): its sale opt-out field (1 = opted out).
package J2;

public class k_2 {
    public static int d = 12;

    private final Integer saleOptOut;

    public k_2(Integer saleOptOut) {
        this.saleOptOut = saleOptOut;
    }

    public Integer c() {
        return saleOptOut;
    }
}
