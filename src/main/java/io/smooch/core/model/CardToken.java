/*
 * Holds the token's id, read through getId, with no setter in this class.
 */
package io.smooch.core.model;

/**
 * A card token returned for a credit card. Parsed from and written to JSON.
 */
public class CardToken {

    private String id;

    public String getId() {
        return id;
    }
}
