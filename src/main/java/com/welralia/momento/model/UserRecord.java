/*
 * Serializable record of a user's receipt, identifier and uuid, mapped to JSON keys of the same
 * names. Values enter only through the setters, and the implicit no-arg constructor leaves all
 * three fields null.
 */
package com.welralia.momento.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRecord implements Serializable {
    private static final long serialVersionUID = 8426916188349700946L;

    /**
     * Serialized as a nested JSON object holding SignedData's data and signature fields.
     */
    @SerializedName("receipt")
    @Expose
    private SignedData receipt;
    @SerializedName("identifier")
    @Expose
    private String identifier;
    @SerializedName("uuid")
    @Expose
    private String uuid;

    public void setReceipt(SignedData receipt) {
        this.receipt = receipt;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
