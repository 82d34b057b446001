// Stand-in for a US section of the IAB GPP decoder (renamed; which US section it is
// cannot be told, so this stand-in gives it section id 9): its sale opt-out field (1 = opted out).
package J2;

public class o_2 {
    public static int d = 9;

    private final Integer saleOptOut;

    public o_2(Integer saleOptOut) {
        this.saleOptOut = saleOptOut;
    }

    public Integer d() {
        return saleOptOut;
    }
}
