package com.renromex.obd2.api.responses;

import com.renromex.obd2.models.subscription.User;

/** پاسخ تأیید کد ورود: توکن و کاربر */
public class AuthResponse {
    public boolean success;
    public String message;
    public String token;
    public User user;
}
