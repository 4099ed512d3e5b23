package io.smooch.core.network;

import d.q;

import io.smooch.core.CreditCard;
import io.smooch.core.model.CardToken;
import io.smooch.core.model.response.TokenResponse;

import java.util.Map;

public class StripeClient {

    private final ApiRequester requester;

    public StripeClient(ApiRequester requester) {
        this.requester = requester;
        this.requester.setBasePath("https://api.stripe.com");
    }

    public void createCardToken(CreditCard card, final Callback<TokenResponse> callback) {
        // Expiry numbers become strings with no padding, so month 7 is sent as "7". The body is
        // sent URL-encoded.
        q body = new q.a_2()
                .a("card[number]", card.getCardNumber())
                .a("card[exp_year]", card.getExpYear() + "")
                .a("card[exp_month]", card.getExpMonth() + "")
                .a("card[cvc]", card.getSecurityCode())
                .a();

        requester.postWithFormat("/v1/tokens", body, new ApiRequester.ResponseHandler() {

            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    TokenResponse response = new TokenResponse(status, headers,
                            requester.converter.fromJson(body, CardToken.class));

                    callback.onResult(response);
                }
            }
        }, ApiRequester.BodyFormat.URL_ENCODED);
    }
}
