package com.renromex.obd2.api.responses;

/** پاسخ API بنر تبلیغاتی */
public class BannerResponse {
    public boolean success;
    /**
     * Both URLs stay null when the server omits them.
     */
    public String  image_url;
    public String  link_url;
}
