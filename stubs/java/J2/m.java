// Stand-in for a US section of the IAB GPP decoder (renamed; which US section it is
// cannot be told, so this stand-in gives it section id 11): its sale opt-out field (1 = opted out).
package J2;

public class m {
    public static int d = 11;

    private final Integer saleOptOut;

    public m(Integer saleOptOut) {
        this.saleOptOut = saleOptOut;
    }

    public Integer d() {
        return saleOptOut;
    }
}
