/*
 * A mutable result of a trip analysis. The three lists start empty, so getters return non-null
 * until a setter replaces a list with null. Getters hand out the stored list itself, and callers
 * can add to it directly. The health score starts at 100 and is clamped to 0–100 whenever it is
 * set.
 */
package com.renromex.obd2.models;

import java.util.ArrayList;
import java.util.List;

/** Trip Insight Result — نتیجه تحلیل هوشمند سفر */
public class TripInsightResult {

    private String status;
    private String confidence;
    private List<String> topInsights   = new ArrayList<>();
    private List<Issue>  issues        = new ArrayList<>();
    private List<String> recommendations = new ArrayList<>();
    /**
     * The 100 default means a result whose score is never set reads as full health. The field
     * initializer bypasses the clamp in setHealthScore, but 100 is already in range.
     */
    private int healthScore = 100;
    /**
     * Stays 0 until setAiTripId is called.
     */
    private long aiTripId;

    /**
     * Each field is assigned once in the constructor and there are no setters, so an Issue does
     * not change after it is built.
     */
    public static class Issue {
        private String id;
        private String title;
        private String severity;
        private String userMessage;
        private String action;
        private int scoreImpact;
        private boolean multiSensor;

        public Issue(String id, String title, String severity,
                     String userMessage, String action,
                     int scoreImpact, boolean multiSensor) {
            this.id = id; this.title = title; this.severity = severity;
            this.userMessage = userMessage; this.action = action;
            this.scoreImpact = scoreImpact; this.multiSensor = multiSensor;
        }

        public String getId()          { return id; }
        public String getTitle()       { return title; }
        public String getSeverity()    { return severity; }
        public String getUserMessage() { return userMessage; }
        public String getAction()      { return action; }
        public int getScoreImpact()    { return scoreImpact; }
        public boolean isMultiSensor() { return multiSensor; }
    }

    // ── Getters / Setters ───────────────────────────────
    public String getStatus()                     { return status; }
    public void setStatus(String s)               { this.status = s; }

    public String getConfidence()                 { return confidence; }
    public void setConfidence(String c)           { this.confidence = c; }

    public List<String> getTopInsights()          { return topInsights; }
    public void setTopInsights(List<String> l)    { this.topInsights = l; }

    public List<Issue> getIssues()                { return issues; }
    public void setIssues(List<Issue> i)          { this.issues = i; }

    public List<String> getRecommendations()      { return recommendations; }
    public void setRecommendations(List<String> r){ this.recommendations = r; }

    public int getHealthScore()                   { return healthScore; }
    /**
     * Example: 130 gives min(100,130)=100 and then max(0,100)=100. An input of -5 gives min=-5 and
     * then max(0,-5)=0.
     */
    public void setHealthScore(int s)             { this.healthScore = Math.max(0, Math.min(100, s)); }

    public long getAiTripId()                     { return aiTripId; }
    public void setAiTripId(long id)              { this.aiTripId = id; }
}
