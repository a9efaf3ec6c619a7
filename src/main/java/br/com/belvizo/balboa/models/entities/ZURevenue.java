package br.com.belvizo.balboa.models.entities;

/**
 * A store price: micros are millionths of the currency unit, so 4990000 is 4.99.
 */
public class ZURevenue {

    private int mMicros;
    private String mCurrencyCode;

    public ZURevenue(int micros, String currencyCode) {
        mMicros = micros;
        mCurrencyCode = currencyCode;
    }

    public double getPrice() {
        return mMicros / 1000000.0;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
