/*
 * Body for rollbackAICredit that pairs the log id of the credit being undone with an error
 * message, using the keys log_id and error_message.
 */
package com.renromex.obd2.api.requests;

public class RollbackCreditRequest {
    private int log_id;
    private String error_message;

    public RollbackCreditRequest(int log_id, String error_message) {
        this.log_id = log_id;
        this.error_message = error_message;
    }

    public String getErrorMessage() { return error_message; }
    public int getLogId() { return log_id; }
    public void setErrorMessage(String error_message) { this.error_message = error_message; }
    public void setLogId(int log_id) { this.log_id = log_id; }
}
