/*
 * Maps vehicle model names to ordered lists of ProtocolOption, each built from an adapter command
 * such as ATSP3, a protocol name and a description. The table is filled once in a static block.
 * findProtocols resolves a model name through progressively looser matches and falls back to a
 * fixed default list.
 */
package app.diagnostics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ProtocolCatalog {
    public static final HashMap protocolsByModel = new HashMap();

    static {
        // Each value is a fixed-size list from Arrays.asList, and the same list object is returned
        // to every caller for that model. Its elements can be replaced, but none can be added or
        // removed.
        protocolsByModel.put("206", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد برای 206 تیپ 2-3"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "برای مدل\u200cهای جدیدتر"), new ProtocolOption("ATSP6", "CAN 11bit/500kb", "برای 206 SD")));
        protocolsByModel.put("207", Arrays.asList(new ProtocolOption("ATSP6", "CAN 11bit/500kb", "استاندارد 207"), new ProtocolOption("ATSP8", "CAN 11bit/250kb", "جایگزین"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "مدل\u200cهای قدیمی\u200cتر")));
        protocolsByModel.put("405", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد 405"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("پرشیا", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد پرشیا"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("سمند", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد سمند"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "مدل\u200cهای جدیدتر")));
        protocolsByModel.put("تیبا", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد تیبا"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("کوییک", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد کوییک"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "مدل\u200cهای بعد از 1390")));
        protocolsByModel.put("ساندرو", Arrays.asList(new ProtocolOption("ATSP6", "CAN 11bit/500kb", "استاندارد ساندرو"), new ProtocolOption("ATSP8", "CAN 11bit/250kb", "جایگزین"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "مدل\u200cهای خاص")));
        protocolsByModel.put("ال90", Arrays.asList(new ProtocolOption("ATSP6", "CAN 11bit/500kb", "استاندارد ال 90"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("L90", Arrays.asList(new ProtocolOption("ATSP6", "CAN 11bit/500kb", "استاندارد L90"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("پارس", Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "استاندارد پارس"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("دنا", Arrays.asList(new ProtocolOption("ATSP6", "CAN 11bit/500kb", "استاندارد دنا"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
        protocolsByModel.put("رانا", Arrays.asList(new ProtocolOption("ATSP6", "CAN 11bit/500kb", "استاندارد رانا"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "جایگزین")));
    }

    /**
     * vehicleModel must be non-null, and input that is blank after trimming gets the defaults.
     * Matching tries an exact key, then a case-insensitive key, then a substring in either
     * direction, and finally falls back to the defaults.
     */
    public static List findProtocols(String vehicleModel) {
        if (vehicleModel.trim().isEmpty()) {
            return getDefaultProtocols();
        }
        String model = vehicleModel.trim();
        List found = (List) protocolsByModel.get(model);
        if (found != null) {
            return found;
        }
        // The case-insensitive pass lets input such as 'l90' reach the L90 entry.
        for (Map.Entry entry : (Set<Map.Entry>) protocolsByModel.entrySet()) {
            if (((String) entry.getKey()).equalsIgnoreCase(model)) {
                return (List) entry.getValue();
            }
        }
        // Partial match in either direction
        for (Map.Entry entry2 : (Set<Map.Entry>) protocolsByModel.entrySet()) {
            // HashMap iteration order is unspecified, so when several keys match, the first one
            // met wins. '206 SD' contains only '206', but '20' is contained in both '206' and
            // '207' and may return either list.
            if (model.contains((String) entry2.getKey()) || ((String) entry2.getKey()).contains(model)) {
                return (List) entry2.getValue();
            }
        }
        // Reached only when no key matches in any of the three passes.
        return getDefaultProtocols();
    }

    /**
     * Builds a fresh list on each call, ending with ATSP0, named Auto Detect, as the last choice.
     */
    public static List getDefaultProtocols() {
        return Arrays.asList(new ProtocolOption("ATSP3", "ISO 9141-2", "خودروهای قدیمی ایرانی (تا 1390)"), new ProtocolOption("ATSP5", "ISO 14230-4 KWP", "خودروهای 1385-1395"), new ProtocolOption("ATSP6", "CAN 11bit/500kb", "خودروهای جدید (بعد از 1390)"), new ProtocolOption("ATSP8", "CAN 11bit/250kb", "جایگزین CAN"), new ProtocolOption("ATSP0", "Auto Detect", "تشخیص خودکار (ممکن است کند باشد)"));
    }
}
