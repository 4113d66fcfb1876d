/*
 * Builds a lookup table of vehicle models grouped by brand key, and maps a brand and engine string
 * to a set of threshold values. getInstance fills modelsByBrand once with VehicleModel entries and
 * returns the shared catalog. getBrandNames, getModelsForBrand, getEcuType and getEngineType then
 * read that map, so they need a catalog obtained from getInstance rather than from a bare
 * constructor call. thresholdsFor and getEngineTypes are static and never touch the map. The first
 * picks thresholds from the brand key and substrings of the engine string; the second returns a
 * fixed list of engine labels.
 */
package vehicle.catalog;

import com.renromex.obd2.models.OBDProtocol;
import com.renromex.obd2.models.VehicleModel;
import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The class has two public fields and no constructor of its own, so every model entry comes from
 * getInstance. Brand keys are exact strings used in three places: as map keys in getInstance, as
 * case labels in thresholdsFor and in the fixed list in getBrandNames. Renaming a brand therefore
 * means changing all three, or lookups and thresholds silently fall back to empty lists or default
 * thresholds.
 */
public final class VehicleCatalog {
    /**
     * Set once by getInstance and returned on every later call; while it is null, the next
     * getInstance call builds a new catalog.
     */
    public static VehicleCatalog instance;
    /**
     * Raw map from brand key String to an ArrayList of VehicleModel. It stays null on any catalog
     * not built by getInstance, and getBrandNames and getModelsForBrand read it directly, so those
     * methods require a catalog that came from getInstance.
     */
    public HashMap modelsByBrand;

    /**
     * Returns a newly built list of engine labels on each call, independent of the catalog map, so
     * a caller may sort or edit the result without affecting later calls. Entries keep insertion
     * order, with no sorting or deduplication applied.
     */
    public static ArrayList getEngineTypes() {
        ArrayList engineTypes = new ArrayList();
        engineTypes.add("1.4L TU3");
        engineTypes.add("1.5L EF7");
        engineTypes.add("1.5L MPI");
        engineTypes.add("1.6L K4M");
        engineTypes.add("1.6L K7M");
        engineTypes.add("1.6L TU5");
        engineTypes.add("1.6L TU5+");
        engineTypes.add("1.6L TU5P");
        engineTypes.add("1.6L TU5 دوگانه\u200cسوز");
        engineTypes.add("1.8L EF7");
        engineTypes.add("1.8L EF7 دوگانه\u200cسوز");
        // Turbo variants are separate labels here. thresholdsFor looks for the exact,
        // case-sensitive substring Turbo, so only labels carrying that word reach its turbo
        // branches.
        engineTypes.add("1.8L EF7 Turbo");
        engineTypes.add("2.0L XU7");
        engineTypes.add("2.0L XU7P");
        engineTypes.add("1.1L SQR472");
        engineTypes.add("1.3L SQR473");
        engineTypes.add("1.3L LFB479Q");
        engineTypes.add("1.5L SQR474F");
        engineTypes.add("1.5L SQR474F Turbo");
        engineTypes.add("1.5L SQRF4J15 Turbo");
        engineTypes.add("1.5L JL4G15");
        engineTypes.add("1.5L 4A15");
        engineTypes.add("1.5L 4A15T Turbo");
        engineTypes.add("1.5L HFC4GA3");
        engineTypes.add("1.5L GW4G15B Turbo");
        engineTypes.add("1.5L BJ415A Turbo");
        engineTypes.add("1.5L DF15T Turbo");
        engineTypes.add("1.5L JLH-3G15TD Turbo");
        engineTypes.add("1.5L HM481ZQA Turbo");
        engineTypes.add("1.6L SQR481F");
        engineTypes.add("1.6L JL478QE");
        engineTypes.add("1.6L SQRF4J16 Turbo");
        engineTypes.add("1.8L JL4G18");
        engineTypes.add("1.8L LFB479Q3B");
        engineTypes.add("1.8L JLH-4G18TD Turbo");
        engineTypes.add("1.8L HM481ZQB Turbo");
        engineTypes.add("2.0L SQR484F");
        engineTypes.add("2.0L HFC4GB2");
        engineTypes.add("2.0L HFC4GC3 Turbo");
        engineTypes.add("2.0L LFB4B20 Turbo");
        engineTypes.add("2.0L GW4C20 Turbo");
        engineTypes.add("2.0L BJ486ZQ Turbo");
        engineTypes.add("2.0L JL4G20 Turbo");
        engineTypes.add("2.0L HM484ZQA Turbo");
        engineTypes.add("2.0L EC20 Turbo");
        return engineTypes;
    }

    /**
     * Returns the single shared catalog, building it on the first call. Each brand block below
     * follows the same three steps: allocate a list, add that brand's models, then put the list
     * under the brand key. The map and all lists stay reachable through instance afterwards, so
     * later edits made through the public field or through returned lists persist for every
     * caller.
     */
    public static VehicleCatalog getInstance() {
        ArrayList models;
        // Only the call that finds instance null builds the VehicleModel objects below; every
        // later call skips straight to the return and reuses them.
        if (instance == null) {
            // The shared instance is published only after the catalog is fully populated.
            VehicleCatalog catalog = new VehicleCatalog();
            // The map must exist before the first put; nothing else in the class creates it, which
            // is why a catalog made with new has a null map.
            catalog.modelsByBrand = new HashMap();
            // A fresh list per brand is required. If one ArrayList were put under two keys, both
            // keys would share it, and each brand's models would show up under the other.
            models = new ArrayList();
            // Each VehicleModel receives a display name, an ECU label and an engine label, then
            // one or two Integer values, then two OBDProtocol values. The engine label here, 1.0L
            // TU1, is what getEngineType returns for this model, and it contains TU1, which
            // thresholdsFor tests for this brand key.
            models.add(new VehicleModel("پراید 111 (Hatchback)", "Sagem S2000", "1.0L TU1", Integer.valueOf(1380), Integer.valueOf(1395), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("پراید 131 (Sedan)", "Sagem S2000", "1.3L TU3", Integer.valueOf(1380), Integer.valueOf(1395), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("پراید 132 (Hatchback TU3)", "Sagem S2000", "1.3L TU3", Integer.valueOf(1385), Integer.valueOf(1398), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            // HashMap.put replaces any earlier list under the same key. Each brand key must
            // therefore appear only once in this method, or the models added for its first
            // occurrence would be dropped.
            catalog.modelsByBrand.put("پراید", models);
            models = new ArrayList();
            // Entries with a single Integer use a different VehicleModel constructor overload than
            // entries with two. Java picks the overload purely from the argument count and types
            // written here.
            models.add(new VehicleModel("سمند LX EF7", "Bosch ME7.4.9", "1.8L EF7", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // This engine label contains EF7 but not Turbo or XU7. For this brand key,
            // thresholdsFor therefore returns its last set: 700, 850, 97, 100.0 and 9.0f.
            models.add(new VehicleModel("سمند EF7 دوگانه\u200cسوز", "Bosch ME7.4.9", "1.8L EF7 دوگانه\u200cسوز", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // 2.0L XU7 sets isXU7 in thresholdsFor, giving this brand's set with 98.0 and 10.0f
            // instead of 100.0 and 9.0f.
            models.add(new VehicleModel("سمند سورن ELX (XU7)", "Sagem S2000", "2.0L XU7", Integer.valueOf(1385), Integer.valueOf(1391), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("سمند سورن ELX EF7", "Bosch ME7.4.9", "1.8L EF7", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // The Turbo suffix sends this model to the first branch of the brand's threshold case,
            // because that test runs before the XU7 check.
            models.add(new VehicleModel("سمند سورن توربو", "Bosch ME17.9.71", "1.8L EF7 Turbo", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("سمند سورن پلاس", "Bosch ME17.9.71", "1.8L EF7", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("سمند", models);
            models = new ArrayList();
            // These two entries differ only in the display name. getEcuType and getEngineType tell
            // them apart solely by exact equality on that name, so both return the same labels.
            models.add(new VehicleModel("206 تیپ 2 دستی", "Sagem S2000-10", "1.4L TU3", Integer.valueOf(1377), Integer.valueOf(1384), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("206 تیپ 2 اتوماتیک", "Sagem S2000-10", "1.4L TU3", Integer.valueOf(1377), Integer.valueOf(1384), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("206 تیپ 5 دستی", "Valeo J34P", "1.6L TU5", Integer.valueOf(1385), Integer.valueOf(1391), OBDProtocol.ISO_14230_FAST, OBDProtocol.ISO_9141_2));
            models.add(new VehicleModel("206 تیپ 5 اتوماتیک", "Valeo J34P", "1.6L TU5", Integer.valueOf(1385), Integer.valueOf(1391), OBDProtocol.ISO_14230_FAST, OBDProtocol.ISO_9141_2));
            // 1.6L TU5+ still contains TU5, so thresholdsFor gives it the same TU5 set as the
            // plain TU5 entries: 95, 100.0 and 8.0f.
            models.add(new VehicleModel("206 تیپ 6 دستی", "Bosch ME7.4.4", "1.6L TU5+", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("206 تیپ 6 اتوماتیک", "Bosch ME7.4.4", "1.6L TU5+", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("206 صندوق\u200cدار V8", "Valeo J34P", "1.6L TU5", Integer.valueOf(1390), Integer.valueOf(1393), OBDProtocol.ISO_14230_FAST, OBDProtocol.ISO_9141_2));
            models.add(new VehicleModel("206 صندوق\u200cدار V9", "Bosch ME7.4.4", "1.6L TU5", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // Only the TU5 test varies thresholds for this brand key. The TU3 entries above lack
            // it and get 92, 105.0 and a false seventh argument.
            catalog.modelsByBrand.put("پژو 206", models);
            models = new ArrayList();
            models.add(new VehicleModel("207 دستی (هاچ\u200cبک)", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("207 اتوماتیک (هاچ\u200cبک)", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("207 صندوقدار دستی", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("207 صندوقدار اتوماتیک", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("207 پانوراما", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // TU5P also contains TU5, but this brand key has a single fixed threshold set in
            // thresholdsFor, so the engine label does not affect it.
            models.add(new VehicleModel("207i TU5P", "Bosch ME17.9.71", "1.6L TU5P", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("پژو 207", models);
            models = new ArrayList();
            models.add(new VehicleModel("پارس معمولی (XU7)", "Sagem S2000", "2.0L XU7", Integer.valueOf(1380), Integer.valueOf(1391), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("پارس LX (TU5)", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // 2.0L XU7P lacks TU5, so for this brand key thresholdsFor returns the non-TU5 set:
            // 92, 105.0, 8.5f and a false seventh argument.
            models.add(new VehicleModel("پارس سال (XU7P)", "EZU", "2.0L XU7P", Integer.valueOf(1390), Integer.valueOf(1394), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            // The engine label has a zero-width non-joiner after the TU5 text. contains("TU5")
            // still matches it, so the TU5 set applies.
            models.add(new VehicleModel("پارس دوگانه\u200cسوز", "Valeo J34P", "1.6L TU5 دوگانه\u200cسوز", Integer.valueOf(1392), OBDProtocol.ISO_14230_FAST, OBDProtocol.ISO_9141_2));
            catalog.modelsByBrand.put("پژو پارس", models);
            models = new ArrayList();
            // For this brand key thresholdsFor ignores the engine entirely, so the K7M and K4M
            // entries receive identical thresholds.
            models.add(new VehicleModel("ساندرو دستی", "Continental S110140201A", "1.6L K7M", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("ساندرو اتوماتیک", "Continental S110140201A", "1.6L K4M", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("استپ\u200cوی دستی", "Continental S110140201A", "1.6L K7M", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("استپ\u200cوی اتوماتیک", "Continental S110140201A", "1.6L K4M", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("رنو ساندرو", models);
            models = new ArrayList();
            models.add(new VehicleModel("کوییک S (دنده\u200cای)", "Siemens VDO", "1.6L TU5", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("کوییک R", "Siemens VDO", "1.6L TU5", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("کوییک اتوماتیک", "Siemens VDO", "1.6L TU5", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("کوییک G / GX", "Siemens VDO", "1.6L TU5", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("کوییک", models);
            models = new ArrayList();
            // 1.5L TU5 contains TU5, but only three brand indices in thresholdsFor read that flag.
            // This brand key maps to one fixed set, so the label has no effect there.
            models.add(new VehicleModel("ساینا S (دنده\u200cای)", "Siemens VDO", "1.5L TU5", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("ساینا S Plus", "Siemens VDO", "1.5L TU5", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("ساینا اتوماتیک", "Siemens VDO", "1.5L TU5", Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("ساینا", models);
            models = new ArrayList();
            // Most entries pass CAN_11_500 then CAN_11_250. Older blocks pass ISO_9141_2 and
            // ISO_14230_FAST instead, in either order, and the pair is stored exactly as written.
            models.add(new VehicleModel("تندر 90 E1/E2", "Continental S110140201A", "1.5L MPI", Integer.valueOf(1390), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("تندر 90 اتوماتیک", "Continental S110140201A", "1.5L MPI", Integer.valueOf(1390), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("پارس تندر", "Continental S110140201A", "1.5L MPI", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("ال 90", models);
            models = new ArrayList();
            models.add(new VehicleModel("تیبا SX / EX", "Siemens VDO", "1.5L EF7", Integer.valueOf(1388), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("تیبا 2", "Siemens VDO", "1.5L EF7", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("تیبا 2 پلاس", "Siemens VDO", "1.5L EF7", Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("تیبا", models);
            models = new ArrayList();
            models.add(new VehicleModel("405 GLX (XU7)", "Sagem S2000", "2.0L XU7", Integer.valueOf(1378), Integer.valueOf(1391), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("405 SLX (TU5)", "Bosch ME17.9.71", "1.6L TU5", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("405 SLX دوگانه\u200cسوز", "Bosch ME17.9.71", "1.6L TU5 دوگانه\u200cسوز", Integer.valueOf(1392), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("پژو 405", models);
            models = new ArrayList();
            // Labels in this block such as 1.6L SQR481F carry no Turbo word and get the shared
            // group's non-turbo set: 900, 97, 100.0. The X22 Pro label contains Turbo and gets
            // 950, 105, 90.0.
            models.add(new VehicleModel("MVM 110 (S11)", "Delphi MT80", "1.1L SQR472", Integer.valueOf(1390), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MVM 315 (A3)", "Delphi MT80", "1.6L SQR481F", Integer.valueOf(1390), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MVM 530 (Eastar)", "Delphi MT80", "2.0L SQR484F", Integer.valueOf(1390), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MVM X22", "Bosch ME17.8.8", "1.5L SQR474F", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MVM X22 Pro", "Bosch ME17.8.8", "1.5L SQR474F Turbo", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MVM X33", "Bosch ME17.8.8", "1.6L SQR481F", Integer.valueOf(1393), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MVM X33S", "Bosch ME17.8.8", "1.6L SQR481F", Integer.valueOf(1395), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("ام وی ام", models);
            models = new ArrayList();
            // Here Turbo precedes the engine code, as in 1.5L Turbo HM481ZQA, while getEngineTypes
            // writes the code first. thresholdsFor matches Turbo anywhere in the string, so both
            // spellings take the turbo branch.
            models.add(new VehicleModel("Haima S5 1.5T", "Bosch MED17.8.8", "1.5L Turbo HM481ZQA", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haima S5 2.0", "Bosch MED17.8.8", "2.0L HM484QA", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haima S7 1.8T", "Bosch MED17.8.8", "1.8L Turbo HM481ZQB", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haima S7 2.0T", "Bosch MED17.8.8", "2.0L Turbo HM484ZQA", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haima 7X 1.6T", "Bosch MED17.8.8", "1.6L Turbo HM481ZQD", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haima 8S 1.5T", "Bosch MED17.8.8", "1.5L Turbo HM481ZQA", Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("هایما", models);
            models = new ArrayList();
            models.add(new VehicleModel("JAC J4 1.5", "Delphi MT92", "1.5L HFC4GA3", Integer.valueOf(1393), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("JAC J5 1.8", "Delphi MT92", "1.8L HFC4GB2", Integer.valueOf(1392), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("JAC S3 1.5", "Delphi MT92", "1.5L HFC4GA3", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("JAC S5 2.0T", "Bosch ME17.8.8", "2.0L Turbo HFC4GC3", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("JAC T8 2.0T", "Bosch ME17.8.8", "2.0L Turbo HFC4GC3", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("JAC JS6 1.5T", "Bosch ME17.8.8", "1.5L Turbo HFC4GA6C", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("جک", models);
            models = new ArrayList();
            models.add(new VehicleModel("H220 / H230 1.5", "Delphi MT86", "1.5L 4A15", Integer.valueOf(1391), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("H320 1.5", "Delphi MT86", "1.5L 4A15", Integer.valueOf(1392), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("H330 1.5", "Delphi MT86", "1.5L 4A15", Integer.valueOf(1392), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("V5 1.5T", "Bosch ME17.8.8", "1.5L Turbo 4A15T", Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("C3 1.5", "Delphi MT86", "1.5L 4A15", Integer.valueOf(1394), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("برلیانس", models);
            models = new ArrayList();
            models.add(new VehicleModel("Tiggo 5 1.5T", "Bosch ME17.8.8", "1.5L Turbo SQRF4J15", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Tiggo 5x 1.5T", "Bosch ME17.8.8", "1.5L Turbo SQRF4J15", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Tiggo 7 1.5T", "Bosch ME17.8.8", "1.5L Turbo SQRF4J15", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Tiggo 8 1.6T", "Bosch ME17.9.7", "1.6L Turbo SQRF4J16", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Arrizo 5 1.5T", "Bosch ME17.8.8", "1.5L Turbo SQRF4J15", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Arrizo 6 1.5T", "Bosch ME17.9.7", "1.5L Turbo SQRF4J15", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("چری", models);
            models = new ArrayList();
            models.add(new VehicleModel("Emgrand EC7 1.5", "Delphi MT80", "1.5L JL4G15", Integer.valueOf(1391), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Emgrand EC7 1.8", "Delphi MT80", "1.8L JL4G18", Integer.valueOf(1391), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Atlas 1.8T", "Bosch ME17.8.10", "1.8L Turbo JLH-4G18TD", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Coolray 1.5T", "Bosch ME17.8.10", "1.5L Turbo JLH-3G15TD", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("جیلی", models);
            models = new ArrayList();
            models.add(new VehicleModel("Haval H6 1.5T", "Bosch ME17.8.8", "1.5L Turbo GW4G15B", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haval H6 2.0T", "Bosch ME17.8.8", "2.0L Turbo GW4C20", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haval H9 2.0T", "Bosch ME17.8.8", "2.0L Turbo GW4C20", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haval F7 1.5T", "Bosch ME17.8.8", "1.5L Turbo GW4B15A", Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Haval H2 1.5T", "Bosch ME17.8.8", "1.5L Turbo GW4G15B", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("هاوال", models);
            models = new ArrayList();
            models.add(new VehicleModel("MG 6 1.5T", "Delphi MT92", "1.5L Turbo 15S4U", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MG ZS 1.5", "Delphi MT92", "1.5L 15S4G", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MG RX5 2.0T", "Bosch ME17.8.8", "2.0L Turbo 20T", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("MG 5 1.5T", "Delphi MT92", "1.5L Turbo 15S4U", Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("ام جی", models);
            models = new ArrayList();
            models.add(new VehicleModel("BAIC D20 1.3", "Delphi MT80", "1.3L LJ473QE", Integer.valueOf(1394), Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("BAIC D20 1.5", "Delphi MT80", "1.5L LJ479QE", Integer.valueOf(1394), Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("BAIC X55 1.5T", "Bosch ME17.8.8", "1.5L Turbo BJ415A", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("BAIC X65 2.0T", "Bosch ME17.8.8", "2.0L Turbo BJ486ZQ", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("بایک", models);
            models = new ArrayList();
            // This entry pairs CAN_11_500 with ISO_14230_FAST, unlike its siblings. The
            // constructor receives the pair as written.
            models.add(new VehicleModel("Lifan 520 1.3", "Delphi MT80", "1.3L LFB479Q", Integer.valueOf(1388), Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Lifan 620 1.6", "Delphi MT80", "1.6L LFB479Q3", Integer.valueOf(1389), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Lifan X60 1.8", "Bosch ME7.8.8", "1.8L LFB479Q3B", Integer.valueOf(1391), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Lifan X80 2.0T", "Bosch ME17.8.8", "2.0L Turbo LFB4B20", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("لیفان", models);
            models = new ArrayList();
            models.add(new VehicleModel("CS35 1.6", "Delphi MT80", "1.6L JL478QE", Integer.valueOf(1393), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("CS35 Plus 1.4T", "Bosch ME17.8.8", "1.4L Turbo JL473ZQ5", Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("CS55 1.5T", "Bosch ME17.8.8", "1.5L Turbo JL473ZQ5", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("CS75 2.0T", "Bosch ME17.8.8", "2.0L Turbo JL4G20", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("چانگان", models);
            models = new ArrayList();
            models.add(new VehicleModel("DFSK Glory 580 1.5T", "Bosch ME17.8.8", "1.5L Turbo DF15T", Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("DFSK Glory 500 1.5T", "Bosch ME17.8.8", "1.5L Turbo DF15T", Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("AX7 2.0T", "Bosch ME17.8.8", "2.0L Turbo EC20", Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("دانگفنگ", models);
            models = new ArrayList();
            // For this key thresholdsFor never reads isTurbo and splits only on 1.6 or B38. This
            // B38 label gets 90.0 and 9.0f, while the B48 and N20 entries fall through to 88.0 and
            // 10.5f.
            models.add(new VehicleModel("318i F30 (B38)", "Bosch MED17.2.3", "1.5L Turbo B38", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("320i F30 (B48)", "Bosch MED17.2.3", "2.0L Turbo B48", Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("328i F30 (N20)", "Bosch MED17.2.3", "2.0L Turbo N20", Integer.valueOf(1390), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("520i F10 (N20)", "Bosch MED17.2.3", "2.0L Turbo N20", Integer.valueOf(1389), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("525i E60 (N52)", "Bosch MSD80", "2.5L N52", Integer.valueOf(1383), Integer.valueOf(1389), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("BMW", models);
            models = new ArrayList();
            // 2.0L G4GC has no Turbo, 2.4, G4KE or G4KC, but contains 2.0. The third check in the
            // shared case therefore gives 98, 97.0 and 9.5f.
            models.add(new VehicleModel("Sonata NF 2.0", "Bosch ME7.9.8", "2.0L G4GC", Integer.valueOf(1384), Integer.valueOf(1388), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Sonata YF 2.0", "Bosch ME17.9.11", "2.0L G4KD", Integer.valueOf(1389), Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Sonata LF 2.0", "Bosch ME17.9.11", "2.0L G4KD", Integer.valueOf(1394), Integer.valueOf(1399), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Elantra HD 1.6", "Bosch ME7.9.8", "1.6L G4FC", Integer.valueOf(1385), Integer.valueOf(1390), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Elantra MD 1.6", "Bosch ME17.9.11", "1.6L G4FC", Integer.valueOf(1390), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Elantra AD 2.0", "Bosch ME17.9.11", "2.0L G4KD", Integer.valueOf(1395), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Avante 1.6", "Bosch ME17.9.11", "1.6L G4FC", Integer.valueOf(1392), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Accent / Verna 1.4", "Bosch ME17.9.11", "1.4L G4FA", Integer.valueOf(1388), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("i20 1.4", "Bosch ME17.9.11", "1.4L G4FA", Integer.valueOf(1389), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Tucson JM 2.0", "Bosch ME7.9.8", "2.0L G4GC", Integer.valueOf(1383), Integer.valueOf(1389), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Tucson TL 2.0", "Bosch ME17.9.11", "2.0L G4KD", Integer.valueOf(1394), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // 2.4L G4KE matches the 2.4 test before the 2.0 test runs, returning 100, 92.0 and
            // 11.0f.
            models.add(new VehicleModel("Santa Fe CM 2.4", "Bosch ME7.9.8", "2.4L G4KE", Integer.valueOf(1385), Integer.valueOf(1391), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Santa Fe DM 2.0T", "Bosch MED17.9.11", "2.0L Turbo G4KH", Integer.valueOf(1391), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("هیوندای", models);
            models = new ArrayList();
            models.add(new VehicleModel("Cerato / Forte 1.6", "Bosch ME17.9.11", "1.6L G4FC", Integer.valueOf(1385), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Cerato 2.0", "Bosch ME17.9.11", "2.0L G4KD", Integer.valueOf(1392), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // 1.25L G4LB matches none of the turbo, 2.4 or 2.0 tests, so it gets the case's last
            // set: 98, 100.0 and 8.0f.
            models.add(new VehicleModel("Rio / Morning 1.25", "Bosch ME17.9.11", "1.25L G4LB", Integer.valueOf(1390), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Sportage JE 2.0", "Bosch ME7.9.8", "2.0L G4GC", Integer.valueOf(1383), Integer.valueOf(1389), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Sportage QL 2.0", "Bosch ME17.9.11", "2.0L G4KD", Integer.valueOf(1394), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Sorento XM 2.4", "Bosch ME7.9.8", "2.4L G4KE", Integer.valueOf(1388), Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Optima K5 2.0T", "Bosch MED17.9.11", "2.0L Turbo G4KH", Integer.valueOf(1389), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("کیا", models);
            models = new ArrayList();
            // 0.8L LQ8 misses the C20/2.0 and DOHC tests, then matches LQ8, giving the 110.0 set
            // with 7.0f.
            models.add(new VehicleModel("Matiz 0.8", "Delphi MULTEC", "0.8L LQ8", Integer.valueOf(1376), Integer.valueOf(1385), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            // 1.5L C15NE matches none of the specific tests and takes the final set with 103.0.
            models.add(new VehicleModel("Cielo 1.5 SOHC", "GM MULTEC", "1.5L C15NE", Integer.valueOf(1373), Integer.valueOf(1381), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            // This label contains DOHC but neither C20 nor 2.0, so the DOHC branch applies. A
            // label containing both 2.0 and DOHC would take the 2.0 branch, because that test
            // comes first.
            models.add(new VehicleModel("Lanos 1.5 DOHC", "Delphi MULTEC", "1.5L C15LE DOHC", Integer.valueOf(1376), Integer.valueOf(1383), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Espero 2.0", "GM MULTEC", "2.0L C20NE", Integer.valueOf(1374), Integer.valueOf(1380), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Leganza 2.0", "Delphi MULTEC", "2.0L C20NE", Integer.valueOf(1376), Integer.valueOf(1383), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            catalog.modelsByBrand.put("دوو", models);
            models = new ArrayList();
            // For this key, a label with neither Turbo nor Diesel, such as 2.3L G23D, gets the
            // first set with 92.0. The three diesel labels contain both words and get the second
            // set with 88.0.
            models.add(new VehicleModel("Rexton 2.3", "Bosch ME2.8", "2.3L G23D", Integer.valueOf(1381), Integer.valueOf(1390), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Rexton 2.0 Diesel", "Bosch EDC16", "2.0L Turbo OM611 Diesel", Integer.valueOf(1385), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Kyron 2.0 Diesel", "Bosch EDC16", "2.0L Turbo OM664 Diesel", Integer.valueOf(1385), Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Korando C 2.0 Diesel", "Bosch EDC17", "2.0L Turbo OM671 Diesel", Integer.valueOf(1390), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("سانگ یانگ", models);
            models = new ArrayList();
            // For this key thresholdsFor tests Diesel, then Turbo, then 4.0/1GR/Prado, then
            // 2.7/2TR, then 2.4/2.5/2AZ/2AR, then 1.6/1.8/1ZR/2ZR. This 2AZ-FE label lands in the
            // fifth group: 100, 95.0 and 10.5f.
            models.add(new VehicleModel("Camry 2.4 (2AZ-FE)", "Denso", "2.4L 2AZ-FE", Integer.valueOf(1381), Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Camry 2.5 (2AR-FE)", "Denso", "2.5L 2AR-FE", Integer.valueOf(1393), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Corolla 1.6 (1ZR-FE)", "Denso", "1.6L 1ZR-FE", Integer.valueOf(1386), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Corolla 1.8 (2ZR-FE)", "Denso", "1.8L 2ZR-FE", Integer.valueOf(1388), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // 1.3L 2NZ-FE matches none of the listed markers and gets the final set with 97, 100.0
            // and 7.0f.
            models.add(new VehicleModel("Yaris 1.3 (2NZ-FE)", "Denso", "1.3L 2NZ-FE", Integer.valueOf(1383), Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Land Cruiser Prado 4.0 (1GR-FE)", "Denso", "4.0L 1GR-FE Prado", Integer.valueOf(1382), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("RAV4 2.4 (2AZ-FE)", "Denso", "2.4L 2AZ-FE", Integer.valueOf(1383), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Hilux 2.7 (2TR-FE)", "Denso", "2.7L 2TR-FE", Integer.valueOf(1383), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // The label contains both 2.4 and Diesel. Because the diesel test runs first, this
            // entry gets 85.0 and 8.5f rather than the 2.4 set.
            models.add(new VehicleModel("Hilux 2.4 Diesel (2GD-FTV)", "Denso", "2.4L 2GD-FTV Diesel", Integer.valueOf(1394), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("تویوتا", models);
            models = new ArrayList();
            models.add(new VehicleModel("Accord 2.4 (K24A)", "Honda PGM-FI", "2.4L K24A", Integer.valueOf(1381), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Civic 1.8 (R18A)", "Honda PGM-FI", "1.8L R18A", Integer.valueOf(1385), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Civic 2.0 (K20A)", "Honda PGM-FI", "2.0L K20A", Integer.valueOf(1385), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // The turbo test comes first for this key, so this label returns 108 and 90.0. The
            // 2.0L K20A and 1.8L R18A labels match neither Turbo nor 2.4/K24 and share the final
            // set.
            models.add(new VehicleModel("CR-V 1.5T (L15B7)", "Honda PGM-FI", "1.5L Turbo L15B7", Integer.valueOf(1396), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("CR-V 2.4 (K24A)", "Honda PGM-FI", "2.4L K24A", Integer.valueOf(1383), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            catalog.modelsByBrand.put("هوندا", models);
            models = new ArrayList();
            // 2.4L KA24E reaches the last set for this key, because the 2.0/2.5/QR20/QR25 test
            // does not look for 2.4.
            models.add(new VehicleModel("Pickup / Zamyad 2.4", "Nissan ECCS", "2.4L KA24E", Integer.valueOf(1375), Integer.valueOf(1395), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Patrol 4.8 (TB48)", "Nissan ECCS", "4.8L TB48", Integer.valueOf(1383), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Patrol 4.0 (VQ40DE)", "Nissan ECCS", "4.0L VQ40DE", Integer.valueOf(1384), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Maxima 3.5 (VQ35DE)", "Nissan ECCS", "3.5L VQ35DE", Integer.valueOf(1382), Integer.valueOf(1394), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Tiida 1.6 (HR16DE)", "Nissan ECCS", "1.6L HR16DE", Integer.valueOf(1384), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Teana 2.5 (QR25DE)", "Nissan ECCS", "2.5L QR25DE", Integer.valueOf(1384), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Qashqai 1.6T (R9M)", "Continental", "1.6L Turbo R9M", Integer.valueOf(1394), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // Diesel is tested first for this key, so 2.5L TD25 Diesel gets 85.0 and 8 even though
            // it also contains 2.5.
            models.add(new VehicleModel("Pickup Diesel (TD25/TD30)", "Nissan ECCS", "2.5L TD25 Diesel", Integer.valueOf(1375), Integer.valueOf(1390), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            catalog.modelsByBrand.put("نیسان", models);
            models = new ArrayList();
            // 2.4L 4G64 matches the 2.4/4G64 test and gets 11.0f. 3.0L 6G72 matches the earlier
            // 3.0/6G72 test and gets 14.0f. The 1.6 and 2.0 Lancer labels fall to the final set
            // with 9.5f.
            models.add(new VehicleModel("Galant 2.4 (4G64)", "Mitsubishi MPI", "2.4L 4G64", Integer.valueOf(1380), Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Lancer 1.6 (4G18)", "Mitsubishi MPI", "1.6L 4G18", Integer.valueOf(1381), Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Lancer 2.0 (4G63)", "Mitsubishi MPI", "2.0L 4G63", Integer.valueOf(1381), Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Pajero 3.0 (6G72)", "Mitsubishi MPI", "3.0L 6G72", Integer.valueOf(1381), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Eclipse Cross 1.5T (4B40)", "Bosch MED17", "1.5L Turbo 4B40", Integer.valueOf(1397), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            // Diesel is checked before the 2.4 test, so this 2.4L diesel label gets 85.0 and 9.0f.
            models.add(new VehicleModel("L200 2.4 Diesel (4N15)", "Mitsubishi MIVEC", "2.4L 4N15 Diesel", Integer.valueOf(1395), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("میتسوبیشی", models);
            models = new ArrayList();
            // For this key thresholdsFor returns the 100/95.0 set only when the label contains
            // 2.0, 2.5, LF, GY or PY. 1.3L ZL-VE, 1.6L Z6 and 1.6L ZM-DE contain none of these and
            // get 98 and 97.0.
            models.add(new VehicleModel("323 / Familia 1.3 (ZL)", "Mazda EGI", "1.3L ZL-VE", Integer.valueOf(1376), Integer.valueOf(1387), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("323 1.6 (Z6)", "Mazda EGI", "1.6L Z6", Integer.valueOf(1376), Integer.valueOf(1387), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Mazda 3 1.6 (ZM)", "Mazda EGI", "1.6L ZM-DE", Integer.valueOf(1383), Integer.valueOf(1393), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Mazda 3 2.0 (LF)", "Mazda EGI", "2.0L LF-VE", Integer.valueOf(1383), Integer.valueOf(1396), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Mazda 6 2.0 (LF)", "Mazda EGI", "2.0L LF-VE", Integer.valueOf(1382), Integer.valueOf(1395), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("CX-5 2.5 (PY)", "Mazda EGI", "2.5L PY-VPS", Integer.valueOf(1392), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("مزدا", models);
            models = new ArrayList();
            // This key's case treats Turbo, 2.0 and 2.4 alike. Both Grand Vitara entries therefore
            // get 108 and 92.0, while the Swift and Jimny labels get 97 and 97.0.
            models.add(new VehicleModel("Grand Vitara 2.4 (J24B)", "Denso", "2.4L J24B", Integer.valueOf(1384), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Grand Vitara 2.0 (J20A)", "Denso", "2.0L J20A", Integer.valueOf(1384), Integer.valueOf(1397), OBDProtocol.CAN_11_500, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Swift 1.2 (K12B)", "Denso", "1.2L K12B", Integer.valueOf(1385), Integer.valueOf(1398), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            models.add(new VehicleModel("Swift 1.3 (G13BB)", "Denso", "1.3L G13BB", Integer.valueOf(1380), Integer.valueOf(1390), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Jimny 1.3 (G13BB)", "Denso", "1.3L G13BB", Integer.valueOf(1378), Integer.valueOf(1395), OBDProtocol.ISO_9141_2, OBDProtocol.ISO_14230_FAST));
            models.add(new VehicleModel("Jimny 1.5 (M15A)", "Denso", "1.5L M15A", Integer.valueOf(1395), Integer.valueOf(1400), OBDProtocol.CAN_11_500, OBDProtocol.CAN_11_250));
            catalog.modelsByBrand.put("سوزوکی", models);
            // Assigned only after the last put, so the object is complete before instance is
            // assigned.
            instance = catalog;
        }
        // When instance was already set, the whole block above is skipped and the existing map,
        // including any edits callers made to it, is returned.
        return instance;
    }

    /**
     * Chooses thresholds in two steps. The brand key is first mapped to an index, and the index
     * selects a case. Inside a case, the engine string is tested by case-sensitive substring in a
     * fixed order, and the first hit returns. Except on the default path, each call constructs a
     * new VehicleThresholds from literal arguments. The catalog map is not consulted, so any brand
     * and engine pair may be passed.
     */
    public static VehicleProfile.VehicleThresholds thresholdsFor(String brand, String engine) {
        // A switch on a null String throws NullPointerException, so a null brand has to return
        // here, before the switch below.
        if (brand == null) {
            return VehicleProfile.VehicleThresholds.defaultThresholds();
        }
        // A null engine leaves all four flags false, and every later engine test also checks for
        // null. A null engine therefore reaches the last return of its case, except for index 17,
        // where null returns the first set.
        boolean isTurbo = engine != null && engine.contains("Turbo");
        // Diesel is recognised by any of three spellings, the first two differing only in the
        // first letter's case. contains is otherwise case-sensitive, so DIESEL would not match.
        boolean isDiesel = engine != null && (engine.contains("diesel") || engine.contains("Diesel") || engine.contains("دیزل"));
        // Also matches longer codes such as TU5+, TU5P, or TU5 followed by other text. Only
        // indices 6, 19 and 21 read this flag.
        boolean isTU5 = engine != null && engine.contains("TU5");
        // Matches XU7 and XU7P alike. Only index 16 reads this flag.
        boolean isXU7 = engine != null && engine.contains("XU7");
        // Map the brand to a threshold group; brands sharing a group use the same limits.
        int brandIndex;
        // Keys must match exactly, including inner spaces. Each of the 34 keys put by getInstance
        // has a case here; any other string gets -1.
        switch (brand) {
            case "سانگ یانگ":
                brandIndex = 0;
                break;
            case "برلیانس":
                brandIndex = 1;
                break;
            case "میتسوبیشی":
                brandIndex = 2;
                break;
            case "رنو ساندرو":
                brandIndex = 3;
                break;
            case "تویوتا":
                brandIndex = 4;
                break;
            case "سوزوکی":
                brandIndex = 5;
                break;
            case "پژو پارس":
                brandIndex = 6;
                break;
            case "دانگفنگ":
                brandIndex = 7;
                break;
            case "جک":
                brandIndex = 8;
                break;
            case "BMW":
                brandIndex = 9;
                break;
            case "دوو":
                brandIndex = 10;
                break;
            case "چری":
                brandIndex = 11;
                break;
            case "کیا":
                brandIndex = 12;
                break;
            case "بایک":
                brandIndex = 13;
                break;
            case "تیبا":
                brandIndex = 14;
                break;
            case "جیلی":
                brandIndex = 15;
                break;
            case "سمند":
                brandIndex = 16;
                break;
            case "مزدا":
                brandIndex = 17;
                break;
            case "هیوندای":
                brandIndex = 18;
                break;
            case "پژو 206":
                brandIndex = 19;
                break;
            case "پژو 207":
                brandIndex = 20;
                break;
            case "پژو 405":
                brandIndex = 21;
                break;
            case "ام وی ام":
                brandIndex = 22;
                break;
            case "ال 90":
                brandIndex = 23;
                break;
            case "ام جی":
                brandIndex = 24;
                break;
            case "ساینا":
                brandIndex = 25;
                break;
            case "هاوال":
                brandIndex = 26;
                break;
            case "هایما":
                brandIndex = 27;
                break;
            case "هوندا":
                brandIndex = 28;
                break;
            case "لیفان":
                brandIndex = 29;
                break;
            case "نیسان":
                brandIndex = 30;
                break;
            case "پراید":
                brandIndex = 31;
                break;
            case "کوییک":
                brandIndex = 32;
                break;
            case "چانگان":
                brandIndex = 33;
                break;
            default:
                // An unknown brand key is not an error; it is routed to the default thresholds at
                // the end of the second switch.
                brandIndex = -1;
                break;
        }
        // Indices only name groups. Several indices share one case when their thresholds are the
        // same, and the numeric order of the labels has no meaning.
        switch (brandIndex) {
            case 0:
                // For index 0 a label with either Turbo or Diesel takes the second set. For
                // example, 2.0L Turbo OM611 Diesel gives 950, 108, 88.0 and 68.
                if (!isTurbo && !isDiesel) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 92.0d, false, true, 22, 1200, 2300, 3200, 45, 12.0f, 10);
                }
                return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 88.0d, true, true, 22, 1500, 3000, 4500, 68, 11.0f, 12);
            // These eleven indices share one turbo/non-turbo pair. For example, 1.5L Turbo
            // SQRF4J15 gives 950, 105 and 90.0, while 1.5L 4A15 gives 900, 97 and 100.0.
            case 1:
            case 8:
            case 11:
            case 13:
            case 15:
            case 22:
            case 24:
            case 26:
            case 27:
            case 29:
            case 33:
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 105, 90.0d, true, true, 22, 1500, 3000, 4500, 70, 10.5f, 12);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 97, 100.0d, false, true, 25, 1500, 2500, 3500, 40, 9.5f, 10);
            case 2:
                // Order matters here: Diesel, then Turbo, then 3.0/6G72, then 2.4/4G64. A label
                // containing both 3.0 and 2.4 would take the 3.0 set.
                if (isDiesel) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 85.0d, false, true, 25, 1000, 2000, 3000, 48, 9.0f, 8);
                }
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 90.0d, true, true, 22, 1500, 3000, 4500, 72, 10.5f, 12);
                }
                if (engine != null && (engine.contains("3.0") || engine.contains("6G72"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 21, 1000, 2200, 3000, 46, 14.0f, 10);
                }
                if (engine != null && (engine.contains("2.4") || engine.contains("4G64"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 23, 1200, 2300, 3200, 43, 11.0f, 10);
                }
                // Labels such as 1.6L 4G18 and 2.0L 4G63 reach this set with 98, 97.0 and 9.5f.
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 97.0d, false, true, 24, 1500, 2600, 3800, 40, 9.5f, 10);
            case 3:
                // Index 3 ignores the engine. Its argument list is identical to those of indices
                // 25 and 32, but each lives in its own case, so editing one leaves the others
                // unchanged.
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 100.0d, false, true, 25, 1500, 2600, 3800, 40, 8.0f, 10);
            case 4:
                // A diesel label always takes this set, whatever its displacement. The turbo set
                // below is reached only by labels that contain Turbo but not Diesel.
                if (isDiesel) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 85.0d, false, true, 25, 1000, 2000, 3000, 48, 8.5f, 8);
                }
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 90.0d, true, true, 22, 1500, 3000, 4500, 72, 9.5f, 12);
                }
                // Any one of the three markers selects 102, 88.0 and 16.0f; 4.0L 1GR-FE Prado
                // happens to contain all three.
                if (engine != null && (engine.contains("4.0") || engine.contains("1GR") || engine.contains("Prado"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 102, 88.0d, false, true, 20, 1000, 2000, 2800, 50, 16.0f, 10);
                }
                // 2.7L 2TR-FE matches here and gets 13.0f; it is tested before the 2.4/2.5 group.
                if (engine != null && (engine.contains("2.7") || engine.contains("2TR"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 22, 1000, 2200, 3000, 45, 13.0f, 10);
                }
                if (engine != null && (engine.contains("2.4") || engine.contains("2.5") || engine.contains("2AZ") || engine.contains("2AR"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 23, 1200, 2300, 3200, 42, 10.5f, 10);
                }
                // The ZR labels in the catalog also contain 1.6 or 1.8, so either marker alone is
                // enough to select this set.
                if (engine != null && (engine.contains("1.6") || engine.contains("1.8") || engine.contains("1ZR") || engine.contains("2ZR"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 98.0d, false, true, 24, 1500, 2600, 3800, 38, 8.5f, 10);
                }
                // Fallback for this index, with the lowest thirteenth argument, 7.0f.
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 97, 100.0d, false, true, 25, 1500, 2800, 4200, 32, 7.0f, 10);
            case 5:
                // The 2.0 and 2.4 tests place non-turbo labels in the same set as turbo ones. 1.2L
                // K12B and 1.5L M15A fall through to 97 and 97.0.
                if (isTurbo || (engine != null && (engine.contains("2.0") || engine.contains("2.4")))) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 92.0d, true, true, 24, 1500, 3000, 4000, 68, 9.5f, 12);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 97, 97.0d, false, true, 26, 1500, 2800, 4200, 32, 7.0f, 10);
            // Three indices share this pair. TU5 selects the first set; anything else, including a
            // null engine, gets the second, whose seventh argument is false.
            case 6:
            case 19:
            case 21:
                if (isTU5) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 100.0d, false, true, 25, 1500, 2800, 4000, 40, 8.0f, 10);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 92, 105.0d, false, false, 27, 1500, 2600, 3500, 38, 8.5f, 10);
            // Index 7 ignores the engine and always returns the 950, 105, 90.0 set, even for a
            // label without Turbo.
            case 7:
                return new VehicleProfile.VehicleThresholds(750, 950, 80, 105, 90.0d, true, true, 22, 1500, 3000, 4500, 70, 10.5f, 12);
            // Index 9 never reads isTurbo and splits only on 1.6 or B38. The two sets differ in
            // the fifth argument, 90.0 versus 88.0, and the thirteenth, 9.0f versus 10.5f.
            case 9:
                if (engine != null && (engine.contains("1.6") || engine.contains("B38"))) {
                    return new VehicleProfile.VehicleThresholds(700, 900, 80, 110, 90.0d, true, true, 22, 1800, 3000, 4500, 80, 9.0f, 12);
                }
                return new VehicleProfile.VehicleThresholds(700, 900, 80, 110, 88.0d, true, true, 22, 1800, 3000, 4500, 80, 10.5f, 12);
            case 10:
                // C20 or 2.0 is tested first, so a label containing 2.0 and DOHC gets this set,
                // not the DOHC one.
                if (engine != null && (engine.contains("C20") || engine.contains("2.0"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 98.0d, false, true, 24, 1200, 2400, 3500, 42, 9.5f, 10);
                }
                if (engine != null && engine.contains("DOHC")) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 97, 100.0d, false, false, 25, 1200, 2600, 3800, 38, 8.5f, 10);
                }
                // Also matches 1.0, so any 1.0-litre label for this key gets the 110.0 set.
                if (engine != null && (engine.contains("LQ8") || engine.contains("0.8") || engine.contains("1.0"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 110.0d, false, false, 28, 1200, 2500, 3500, 30, 7.0f, 10);
                }
                // Fallback for this index, reached for example by 1.5L C15NE.
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 103.0d, false, false, 27, 1200, 2400, 3500, 38, 8.5f, 10);
            // Indices 12 and 18 share this chain: Turbo, then 2.4/G4KE/G4KC, then 2.0/G4GC/G4KD,
            // then the rest. 2.0L Turbo G4KH stops at the first test even though it contains 2.0.
            case 12:
            case 18:
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 88.0d, true, true, 22, 1500, 3000, 4500, 75, 10.0f, 12);
                }
                if (engine != null && (engine.contains("2.4") || engine.contains("G4KE") || engine.contains("G4KC"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 92.0d, false, true, 22, 1200, 2300, 3200, 45, 11.0f, 10);
                }
                if (engine != null && (engine.contains("2.0") || engine.contains("G4GC") || engine.contains("G4KD"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 97.0d, false, true, 23, 1500, 2500, 3500, 42, 9.5f, 10);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 100.0d, false, true, 25, 1500, 2800, 4000, 38, 8.0f, 10);
            // Index 14 returns one fixed set for every engine label, including null.
            case 14:
                return new VehicleProfile.VehicleThresholds(700, 850, 80, 95, 105.0d, false, false, 27, 1200, 2400, 3500, 38, 8.5f, 10);
            // Turbo is checked before XU7, so a label containing both takes the turbo set with 65.
            case 16:
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 105, 90.0d, true, true, 22, 1500, 3000, 4500, 65, 10.5f, 12);
                }
                if (isXU7) {
                    return new VehicleProfile.VehicleThresholds(700, 850, 80, 97, 98.0d, false, true, 23, 1200, 2300, 3200, 43, 10.0f, 10);
                }
                return new VehicleProfile.VehicleThresholds(700, 850, 80, 97, 100.0d, false, true, 25, 1500, 2500, 3500, 42, 9.0f, 10);
            case 17:
                // The test is phrased in reverse compared with the other cases. The first set is
                // returned when the engine is null or none of the five markers appears; only a
                // label with at least one marker reaches the 100/95.0 set. LF, GY and PY are plain
                // substrings, so they can also match inside other codes.
                if (engine == null || (!engine.contains("2.0") && !engine.contains("2.5") && !engine.contains("LF") && !engine.contains("GY") && !engine.contains("PY"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 97.0d, false, true, 25, 1500, 2700, 4000, 38, 8.0f, 10);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 23, 1200, 2400, 3500, 42, 10.0f, 10);
            // Index 20 ignores the engine, so TU5 and TU5P labels get the same set with 7.5f.
            case 20:
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 100.0d, false, true, 25, 1500, 2800, 4000, 40, 7.5f, 10);
            // Index 23 ignores the engine; every label gets 105.0 and 26.
            case 23:
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 105.0d, false, true, 26, 1200, 2400, 3500, 38, 8.5f, 10);
            case 25:
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 100.0d, false, true, 25, 1500, 2600, 3800, 40, 8.0f, 10);
            case 28:
                // Turbo is tested first, so 1.5L Turbo L15B7 returns here with 75.
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 90.0d, true, true, 22, 1500, 3000, 4500, 75, 9.0f, 12);
                }
                // K24 catches 2.4L K24A. 2.0L K20A and 1.8L R18A reach the final set with 9.5f.
                if (engine != null && (engine.contains("2.4") || engine.contains("K24"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 23, 1200, 2300, 3200, 43, 10.5f, 10);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 97.0d, false, true, 24, 1500, 2600, 3800, 40, 9.5f, 10);
            case 30:
                // For index 30 diesel comes first, so 2.5L TD25 Diesel returns here even though it
                // also contains 2.5.
                if (isDiesel) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 85.0d, false, true, 25, 1000, 2000, 3000, 48, 9.0f, 8);
                }
                if (isTurbo) {
                    return new VehicleProfile.VehicleThresholds(750, 950, 80, 108, 90.0d, true, true, 22, 1500, 3000, 4500, 72, 9.5f, 12);
                }
                // Both 4.8L TB48 and 4.0L VQ40DE match here and get 17.0f.
                if (engine != null && (engine.contains("4.0") || engine.contains("4.8") || engine.contains("VQ40") || engine.contains("TB48"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 102, 88.0d, false, true, 20, 1000, 2000, 2800, 50, 17.0f, 10);
                }
                // 3.5L VQ35DE matches here with 14.0f; it is tested before the 2.0/2.5 group.
                if (engine != null && (engine.contains("3.0") || engine.contains("3.5") || engine.contains("VQ30") || engine.contains("VQ35"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 21, 1000, 2200, 3000, 45, 14.0f, 10);
                }
                // 2.5L QR25DE lands here. 2.4L KA24E and 1.6L HR16DE have none of these markers
                // and reach the final set.
                if (engine != null && (engine.contains("2.0") || engine.contains("2.5") || engine.contains("QR20") || engine.contains("QR25"))) {
                    return new VehicleProfile.VehicleThresholds(750, 900, 80, 100, 95.0d, false, true, 23, 1200, 2400, 3500, 42, 10.5f, 10);
                }
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 98, 98.0d, false, true, 25, 1500, 2600, 3800, 38, 8.0f, 10);
            case 31:
                // 1.0L TU1 takes this set. 1.3L TU3 does not contain TU1 and gets the second set,
                // which differs in the tenth to thirteenth arguments: 2400, 3500, 35 and 8.0f
                // instead of 2200, 3000, 32 and 7.0f.
                if (engine != null && engine.contains("TU1")) {
                    return new VehicleProfile.VehicleThresholds(700, 900, 80, 92, 110.0d, false, false, 28, 1200, 2200, 3000, 32, 7.0f, 10);
                }
                return new VehicleProfile.VehicleThresholds(700, 900, 80, 92, 110.0d, false, false, 28, 1200, 2400, 3500, 35, 8.0f, 10);
            case 32:
                return new VehicleProfile.VehicleThresholds(750, 900, 80, 95, 100.0d, false, true, 25, 1500, 2600, 3800, 40, 8.0f, 10);
            // Reached only for brandIndex -1, because every index from 0 to 33 that the first
            // switch can assign has its own case above.
            default:
                return VehicleProfile.VehicleThresholds.defaultThresholds();
        }
    }

    /**
     * Builds a new list that starts with a fixed order of brand keys, then appends any map key not
     * already present. Each key therefore appears once, and the listed ones keep their fixed
     * order. It reads modelsByBrand, so it needs a catalog from getInstance.
     */
    public final ArrayList getBrandNames() {
        ArrayList madeInIran = new ArrayList();
        madeInIran.add("پژو 206");
        madeInIran.add("پژو 405");
        madeInIran.add("سمند");
        madeInIran.add("پژو پارس");
        madeInIran.add("تیبا");
        madeInIran.add("کوییک");
        madeInIran.add("ساینا");
        madeInIran.add("ال 90");
        madeInIran.add("رنو ساندرو");
        madeInIran.add("پژو 207");
        madeInIran.add("پراید");
        madeInIran.add("ام وی ام");
        madeInIran.add("هایما");
        madeInIran.add("برلیانس");
        madeInIran.add("جک");
        madeInIran.add("لیفان");
        madeInIran.add("چری");
        madeInIran.add("جیلی");
        madeInIran.add("هاوال");
        madeInIran.add("ام جی");
        madeInIran.add("بایک");
        madeInIran.add("چانگان");
        madeInIran.add("دانگفنگ");
        madeInIran.add("BMW");
        madeInIran.add("هیوندای");
        madeInIran.add("کیا");
        madeInIran.add("دوو");
        madeInIran.add("سانگ یانگ");
        madeInIran.add("تویوتا");
        madeInIran.add("نیسان");
        madeInIran.add("میتسوبیشی");
        madeInIran.add("هوندا");
        madeInIran.add("مزدا");
        madeInIran.add("سوزوکی");
        // The unchecked cast holds because getInstance only puts String keys. HashMap iteration
        // order is unspecified, so any keys appended here arrive in no guaranteed order.
        for (String brand : (Set<String>) modelsByBrand.keySet()) {
            // contains compares with equals, so a key that differs only by a space or a zero-width
            // character would be appended as a separate entry.
            if (!madeInIran.contains(brand)) {
                madeInIran.add(brand);
            }
        }
        return madeInIran;
    }

    /**
     * Scans the brand's list for the first model whose name equals modelName exactly and returns
     * its ECU label. An unknown brand gets an empty list from getModelsForBrand, so the loop does
     * not run.
     */
    public final String getEcuType(String brand, String modelName) {
        for (VehicleModel model : (List<VehicleModel>) getModelsForBrand(brand)) {
            if (model.getModelName().equals(modelName)) {
                return model.getEcuType();
            }
        }
        // Returned both for an unknown brand and for a known brand with no matching name, so the
        // result alone does not tell the two apart.
        return "";
    }

    /**
     * Same scan as getEcuType, but returns the engine label. That is the kind of string
     * thresholdsFor tests by substring, so its result can be passed there together with the same
     * brand key.
     */
    public final String getEngineType(String brand, String modelName) {
        for (VehicleModel model : (List<VehicleModel>) getModelsForBrand(brand)) {
            if (model.getModelName().equals(modelName)) {
                return model.getEngineType();
            }
        }
        return "";
    }

    /**
     * For a known key, returns the catalog's own list, so a caller that adds or removes models
     * changes what every later lookup sees. For an absent key, or for null, which HashMap.get
     * accepts, it returns a new empty list each time, and changes to that list are not kept.
     */
    public final List getModelsForBrand(String brand) {
        List list = (List) this.modelsByBrand.get(brand);
        return list != null ? list : new ArrayList();
    }
}
