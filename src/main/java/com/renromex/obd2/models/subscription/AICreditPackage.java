/*
 * Plain data holder for a purchasable pack of AI credits: public fields plus two derived values, a
 * display price string and an integer price per credit.
 */
package com.renromex.obd2.models.subscription;

/**
 * Model for AI Credit Package
 */
public class AICreditPackage {
    public int id;
    public String name;
    public int credits;
    public int price;
    
    public boolean is_popular;
    public boolean is_active;

    public AICreditPackage() {
    }

    public AICreditPackage(int id, String name, int credits, int price, boolean is_popular, boolean is_active) {
        this.id = id;
        this.name = name;
        this.credits = credits;
        this.price = price;
        this.is_popular = is_popular;
        this.is_active = is_active;
    }

    public boolean isPopular() {
        return is_popular;
    }

    public boolean isActive() {
        return is_active;
    }

    public String getFormattedPrice() {
        // %,d adds thousands separators that depend on the default locale, e.g. 150000 becomes
        // "150,000 تومان" under an English locale.
        return String.format("%,d تومان", price);
    }

    public int getPricePerCredit() {
        // Guards the division below, so zero credits yields 0 instead of an ArithmeticException;
        // integer division rounds down, e.g. 100000 / 30 gives 3333.
        if (credits == 0) return 0;
        return price / credits;
    }

    @Override
    public String toString() {
        return "AICreditPackage{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", credits=" + credits +
                ", price=" + price +
                ", is_popular=" + is_popular +
                ", is_active=" + is_active +
                '}';
    }
}
