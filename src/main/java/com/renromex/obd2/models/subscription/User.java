/*
 * Plain user account record with public fields and matching getters and setters, without
 * validation or derived values.
 */
package com.renromex.obd2.models.subscription;

/**
 * Model for User
 */
public class User {
    public int id;
    public String phone;
    public String name;
    public String device_id;

    public String last_login;
    /**
     * Defaults to false and changes only through setBlocked or direct field access.
     */
    public boolean is_blocked;
    public String created_at;

    public User() {
    }

    /**
     * Fills only id, phone and name; device_id, last_login and created_at stay null, and
     * is_blocked stays false.
     */
    public User(int id, String phone, String name) {
        this.id = id;
        this.phone = phone;
        this.name = name;
    }

    // Getters
    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getLastLogin() {
        return last_login;
    }

    public boolean isBlocked() {
        return is_blocked;
    }

    public String getCreatedAt() {
        return created_at;
    }

    // Setters
    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public void setLastLogin(String last_login) {
        this.last_login = last_login;
    }

    public void setBlocked(boolean blocked) {
        // The parameter name differs from the field, so no this. prefix is needed.
        is_blocked = blocked;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }
}
