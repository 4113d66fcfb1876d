/*
 * Describes an admin popup reply: a success flag plus nested PopupData, whose snake_case JSON keys
 * such as btn_url and show_once are bound to camelCase fields by SerializedName.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

public class AdminPopupResponse {
    public boolean success;
    @SerializedName("popup") public PopupData popup;

    public static class PopupData {
        public int id;
        public String title;
        public String message;
        @SerializedName("btn_text") public String btnText;
        @SerializedName("btn_url") public String btnUrl;
        @SerializedName("icon_emoji") public String iconEmoji;
        @SerializedName("show_once") public boolean showOnce;
    }
}
