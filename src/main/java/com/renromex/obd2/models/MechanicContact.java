package com.renromex.obd2.models;

/** Mechanic Contact — مدل تماس مکانیک مورد اعتماد */
public class MechanicContact {
    public long   id;
    public String name;   // اسم (اختیاری)
    public String phone;  // شماره موبایل
    /**
     * Milliseconds since the epoch. Only the two-argument constructor sets it; the no-arg
     * constructor leaves it 0.
     */
    public long   createdAt;

    public MechanicContact() {}
    public MechanicContact(String name, String phone) {
        this.name      = name;
        this.phone     = phone;
        this.createdAt = System.currentTimeMillis();
    }
    /** اسم نمایشی در لیست */
    public String getDisplayName() {
        if (name != null && !name.isEmpty()) return name + " — " + phone;
        return phone;
    }
    /** شماره به فرمت بین‌المللی ایران */
    public String getInternationalPhone() {
        if (phone == null) return "";
        // Non-digits are stripped first, so "0912 000 0000" → "09120000000" → "989120000000". A
        // phone with no digits at all yields "98".
        String clean = phone.replaceAll("[^0-9]", "");
        if (clean.startsWith("0"))  return "98" + clean.substring(1);
        if (!clean.startsWith("98")) return "98" + clean;
        return clean;
    }
}
