/*
 * Turns card details into a Stripe token: it sends number, expiry and security code as a
 * URL-encoded form to the public /v1/tokens path. The reply body is parsed into a CardToken and
 * passed, with status and headers, to the callback.
 */
package io.smooch.core.network;

import okhttp3.FormBody;

import io.smooch.core.CreditCard;
import io.smooch.core.model.CardToken;
import io.smooch.core.model.response.TokenResponse;

import java.util.Map;

public class StripeClient {

    private final ApiRequester requester;

    public StripeClient(ApiRequester requester) {
        this.requester = requester;
        // Changes the given requester's base path, so every later request through that same
        // requester, from any holder, goes to this host.
        this.requester.setBasePath("https://api.stripe.com");
    }

    public void createCardToken(CreditCard card, final Callback<TokenResponse> callback) {
        // Stripe's bracketed form keys; numeric expiry fields become decimal strings, for example
        // month 7 becomes "7".
        FormBody body = new FormBody.Builder()
                .add("card[number]", card.getCardNumber())
                .add("card[exp_year]", card.getExpYear() + "")
                .add("card[exp_month]", card.getExpMonth() + "")
                .add("card[cvc]", card.getSecurityCode())
                .build();

        // URL_ENCODED tells the transport to send the prebuilt FormBody as the request body.
        requester.postWithFormat("/v1/tokens", body, new ApiRequester.ResponseHandler() {

            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new TokenResponse(status, headers,
                            requester.converter.fromJson(body, CardToken.class)));
                }
            }
        }, ApiRequester.BodyFormat.URL_ENCODED);
    }
}
