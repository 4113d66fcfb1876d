/*
 * Holds one parsed diagnosis split into parts: a summary, an urgency level, numbered action steps,
 * parts with price ranges, a cost range, consequences and a temporary fix. Each part is set
 * through its own setter and may stay null. The has* methods let a view skip absent or empty
 * parts, and the getFormatted* methods build the price strings with the currency suffix. The
 * nested classes are value holders filled only through their constructors.
 */
package com.renromex.obd2.models;

import java.util.List;

/**
 * Diagnosis Section Data Structures
 * مدل‌های داده‌ای برای بخش‌های مختلف تشخیص
 */

public class DiagnosisSection {

    /**
     * Every field starts null, and the list setters store the given list itself without copying
     * it.
     */
    private Summary summary;
    private Urgency urgency;
    private List<ActionItem> actions;
    private List<Part> parts;
    /**
     * Cost bounds are kept as preformatted strings, not numbers, and are concatenated exactly as
     * given.
     */
    private String costMin;
    private String costMax;
    private String consequences;
    private String temporarySolution;

    // Getters
    public Summary getSummary() { return summary; }
    public Urgency getUrgency() { return urgency; }
    public List<ActionItem> getActions() { return actions; }
    public List<Part> getParts() { return parts; }
    public String getCostMin() { return costMin; }
    public String getCostMax() { return costMax; }
    public String getConsequences() { return consequences; }
    public String getTemporarySolution() { return temporarySolution; }

    // Setters
    public void setSummary(Summary summary) { this.summary = summary; }
    public void setUrgency(Urgency urgency) { this.urgency = urgency; }
    public void setActions(List<ActionItem> actions) { this.actions = actions; }
    public void setParts(List<Part> parts) { this.parts = parts; }
    public void setCostMin(String costMin) { this.costMin = costMin; }
    public void setCostMax(String costMax) { this.costMax = costMax; }
    public void setConsequences(String consequences) { this.consequences = consequences; }
    public void setTemporarySolution(String temporarySolution) { this.temporarySolution = temporarySolution; }

    // Helper methods
    public boolean hasSummary() { return summary != null; }
    public boolean hasUrgency() { return urgency != null; }
    /**
     * A list counts as present only when it is non-null and non-empty, while summary and urgency
     * need only be non-null.
     */
    public boolean hasActions() { return actions != null && !actions.isEmpty(); }
    public boolean hasParts() { return parts != null && !parts.isEmpty(); }
    /**
     * Either bound alone, if non-empty, is enough to report a cost.
     */
    public boolean hasCost() { return (costMin != null && !costMin.isEmpty()) || (costMax != null && !costMax.isEmpty()); }
    public boolean hasConsequences() { return consequences != null && !consequences.isEmpty(); }
    public boolean hasTemporarySolution() { return temporarySolution != null && !temporarySolution.isEmpty(); }

    public String getFormattedCost() {
        // Only null is tested here. With min "2" and max "5" the result is "2 - 5" plus the
        // suffix. With only a min, the min is shown with a prefix. With a max alone or no bounds,
        // the result is the no-estimate text.
        if (costMin != null && costMax != null) {
            return costMin + " - " + costMax + " تومان";
        } else if (costMin != null) {
            return "حداقل " + costMin + " تومان";
        } else {
            return "برآورد هزینه در دسترس نیست";
        }
    }

    // Summary class
    public static class Summary {
        /**
         * The complaint and analysis get emptiness checks below; the diagnosis has no such helper.
         */
        private String complaint;
        private String analysis;
        private String diagnosis;

        public Summary(String complaint, String analysis, String diagnosis) {
            this.complaint = complaint;
            this.analysis = analysis;
            this.diagnosis = diagnosis;
        }

        public String getComplaint() { return complaint; }
        public String getAnalysis() { return analysis; }
        public String getDiagnosis() { return diagnosis; }

        public boolean hasComplaint() { return complaint != null && !complaint.isEmpty(); }
        public boolean hasAnalysis() { return analysis != null && !analysis.isEmpty(); }
    }

    // Urgency class
    public static class Urgency {
        private String level;
        private String emoji;
        private String description;

        public Urgency(String level, String emoji, String description) {
            this.level = level;
            this.emoji = emoji;
            this.description = description;
        }

        public String getLevel() { return level; }
        public String getEmoji() { return emoji; }
        public String getDescription() { return description; }

        public int getBackgroundColor() {
            // The level is matched by substring, and the first keyword pair wins over the second.
            // Any other non-null text gets light green, and only a null level gets the grey.
            if (level != null) {
                if (level.contains("فوری") || level.contains("بالا")) {
                    return 0xFFFFEBEE;  // قرمز کم‌رنگ
                } else if (level.contains("متوسط")) {
                    return 0xFFFFF9C4;  // زرد کم‌رنگ
                } else {
                    return 0xFFE8F5E9;  // سبز کم‌رنگ
                }
            }
            return 0xFFF5F5F5;  // خاکستری پیش‌فرض
        }
    }

    // Action Item class
    public static class ActionItem {
        /**
         * The step number is stored as given; nothing enforces order or uniqueness across steps.
         */
        private int stepNumber;
        private String action;
        private String cost;

        public ActionItem(int stepNumber, String action, String cost) {
            this.stepNumber = stepNumber;
            this.action = action;
            this.cost = cost;
        }

        public int getStepNumber() { return stepNumber; }
        public String getAction() { return action; }
        public String getCost() { return cost; }

        /**
         * A null or empty cost both count as no cost for this step.
         */
        public boolean hasCost() { return cost != null && !cost.isEmpty(); }
    }

    // Part class
    public static class Part {
        private String name;
        private String priceMin;
        private String priceMax;

        public Part(String name, String priceMin, String priceMax) {
            this.name = name;
            this.priceMin = priceMin;
            this.priceMax = priceMax;
        }

        public String getName() { return name; }
        public String getPriceMin() { return priceMin; }
        public String getPriceMax() { return priceMax; }

        public String getFormattedPrice() {
            // This follows the same branching as getFormattedCost, with a different prefix when
            // only the minimum exists. A part with only priceMax gets the unknown-price text.
            if (priceMin != null && priceMax != null) {
                return priceMin + " - " + priceMax + " تومان";
            } else if (priceMin != null) {
                return "حدود " + priceMin + " تومان";
            } else {
                return "قیمت نامشخص";
            }
        }
    }
}
