/*
 * Body for confirmAICredit that holds the log id being confirmed and the AI response as a string,
 * sent under the keys log_id and response_data.
 */
package com.renromex.obd2.api.requests;

public class ConfirmCreditRequest {
    private int log_id;
    private String response_data;

    public ConfirmCreditRequest(int log_id, String response_data) {
        this.log_id = log_id;
        this.response_data = response_data;
    }

    public int getLogId() { return log_id; }
    public String getResponseData() { return response_data; }
    public void setLogId(int log_id) { this.log_id = log_id; }
    public void setResponseData(String response_data) { this.response_data = response_data; }
}
