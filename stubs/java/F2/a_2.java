// Stand-in for the IAB GPP string decoder (renamed GppModel): no decoder here. Any GPP string holds the
// sections "gpp.sections" of stubs/data/ads.properties names ("sectionId:saleOptOut" pairs, e.g.
// "7:1,8:2"); without that data it holds none.
package F2;

import com.google.android.gms.ads.AdsStandInSettings;

import J2.i;
import J2.j_2;
import J2.k_2;
import J2.l_2;
import J2.m;
import J2.o_2;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private final Map<Integer, Integer> sections = new HashMap<>();

    public a_2(String gppString) {
        for (String pair : AdsStandInSettings.get("gpp.sections", "").split(",")) {
            if (pair.trim().isEmpty())
                continue;
            String[] parts = pair.split(":");
            sections.put(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        }
    }

    /** Whether the string holds the section. */
    public boolean d(int sectionId) {
        return sections.containsKey(sectionId);
    }

    /** The section, or null when the string does not hold it. */
    public Object b(int sectionId) {
        Integer optOut = sections.get(sectionId);
        if (optOut == null)
            return null;
        if (sectionId == l_2.d)
            return new l_2(optOut);
        if (sectionId == i.d)
            return new i(optOut);
        if (sectionId == o_2.d)
            return new o_2(optOut);
        if (sectionId == j_2.d)
            return new j_2(optOut);
        if (sectionId == m.d)
            return new m(optOut);
        if (sectionId == k_2.d)
            return new k_2(optOut);
        return null;
    }
}
