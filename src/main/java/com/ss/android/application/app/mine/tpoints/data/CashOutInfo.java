package com.ss.android.application.app.mine.tpoints.data;

import com.google.gson.annotations.SerializedName;

/**
 * The user's cash-out figures from the points API: the whole amounts that bound a cash out, and
 * the texts the screen shows for them.
 */
public class CashOutInfo {
    /**
     * Amounts are whole numbers read by Gson; a key missing from the response leaves its amount at
     * 0 and its text or symbol at null.
     */
    @SerializedName("available_amount")
    private int availableAmount;
    @SerializedName("min_amount")
    private int minAmount;
    @SerializedName("max_amount")
    private int maxAmount;
    @SerializedName("available_text")
    private String availableText;
    @SerializedName("min_cash_text")
    private String minCashText;
    @SerializedName("max_cash_text")
    private String maxCashText;
    @SerializedName("currency_symbol")
    private String currencySymbol;

    public int getAvailableAmount() {
        return availableAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public String getAvailableText() {
        return availableText;
    }

    public String getMinCashText() {
        return minCashText;
    }

    public String getMaxCashText() {
        return maxCashText;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }
}
