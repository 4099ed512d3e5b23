/*
 * Gson- and Java-serializable holder for a data string and its signature, stored under the JSON
 * keys data and signature.
 */
package com.welralia.momento.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignedData implements Serializable {
    /**
     * Fixed so that serialized forms stay readable while the class keeps a compatible shape,
     * instead of depending on a computed UID.
     */
    private static final long serialVersionUID = -4384258052004758999L;
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("signature")
    @Expose
    private String signature;

    /**
     * Leaves both fields null; Gson and other reflective code can construct through it.
     */
    public SignedData() {
    }

    public SignedData(String data, String signature) {
        this.data = data;
        this.signature = signature;
    }
}
