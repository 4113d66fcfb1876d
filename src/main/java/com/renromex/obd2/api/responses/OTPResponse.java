package com.renromex.obd2.api.responses;

/** پاسخ ارسال کد تأیید؛ expires_in متنی است که همان‌طور نمایش داده می‌شود */
public class OTPResponse {
    public boolean success;
    public String message;
    public String expires_in;
}
