/*
 * Wires the default implementations: a Gson-based converter and an OkHttp-based transport.
 * createRequester builds one converter and gives it to both the transport and the requester, so
 * they share the same serialisation.
 */
package io.smooch.core.network;

import io.smooch.core.network.impl.GsonConverter;
import io.smooch.core.network.impl.OkHttpExecutor;

public final class ApiRequesterFactory {

    public static ApiRequester.Transport createTransport(ApiRequester.JsonConverter converter) {
        return new OkHttpExecutor(converter);
    }

    public static ApiRequester createRequester() {
        ApiRequester.JsonConverter converter = createConverter();
        ApiRequester.Transport transport = createTransport(converter);

        return new ApiRequester(converter, transport);
    }

    public static ApiRequester.JsonConverter createConverter() {
        return new GsonConverter();
    }
}
