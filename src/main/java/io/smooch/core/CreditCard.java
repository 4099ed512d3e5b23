/*
 * Holds card details that cannot change after construction and are read through getters.
 */
package io.smooch.core;

/**
 * Card details that are exchanged for a card token.
 */
public class CreditCard {

    private final String cardNumber;
    private final int expYear;
    private final int expMonth;
    private final String securityCode;

    /**
     * Takes the expiry year before the month, with no range check here; a caller that passes the
     * month first swaps the two.
     */
    public CreditCard(String cardNumber, int expYear, int expMonth, String securityCode) {
        this.cardNumber = cardNumber;
        this.expYear = expYear;
        this.expMonth = expMonth;
        this.securityCode = securityCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpYear() {
        return expYear;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
