/*
 * Drives ApiClient and StripeClient against a MockWebServer. Each test queues canned responses and
 * makes client calls whose callbacks push every ApiResponse into one blocking queue. It then
 * checks the recorded requests' method, path, headers and body, and the parsed responses. Requests
 * are taken in arrival order and results in callback order, each with a five-second wait, so a
 * missing call yields null and fails the test instead of hanging it.
 */
package io.smooch.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonParser;

import io.smooch.core.CreditCard;
import io.smooch.core.Message;
import io.smooch.core.MessageType;
import io.smooch.core.model.AppUser;
import io.smooch.core.model.MessagePayload;
import io.smooch.core.model.response.ApiResponse;
import io.smooch.core.model.response.AppUserResponse;
import io.smooch.core.model.response.ConversationResponse;
import io.smooch.core.model.response.MessageResponse;
import io.smooch.core.model.response.TokenResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiClient and StripeClient through the factory's OkHttp transport against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so queued
     * responses and recorded requests never carry over.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Filled by every callback made through collect(); JUnit builds a new instance per test, so
     * each test starts with it empty.
     */
    private final BlockingQueue<ApiResponse<?>> results = new LinkedBlockingQueue<>();
    private final Map<String, Object> device = Collections.<String, Object>singletonMap("id", "d1");
    /**
     * userId u1 and appUserId au1; au1 is the id that appears in the request paths below.
     */
    private final AppUser user = new AppUser("u1", "au1");
    private ApiRequester requester;
    private ApiClient client;

    @Before
    public void setUp() {
        requester = ApiRequesterFactory.createRequester();
        // The root URL ends in a slash; stripping it lets paths such as /apps/app1/login join
        // without a double slash.
        requester.setBasePath(server.url("/").toString().replaceAll("/$", ""));
        client = new ApiClient(requester, "app1");
    }

    /**
     * One queue serves every call; T only adapts the method reference to each client method's
     * callback type, and tests cast the results back when reading them.
     */
    private <T extends ApiResponse> Callback<T> collect() {
        return results::add;
    }

    /**
     * Joining method and path into one string makes a mismatch show both; after a timeout
     * takeRequest gives null and the test fails.
     */
    private RecordedRequest take(String method, String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(method + " " + path, request.getMethod() + " " + request.getPath());
        return request;
    }

    /**
     * Gson's JsonParser reads leniently, which lets the expected strings leave keys and string
     * values unquoted; comparing parsed trees ignores key order and spacing.
     */
    private static void assertJson(String expected, RecordedRequest request) {
        assertEquals(new JsonParser().parse(expected), new JsonParser().parse(request.getBody().readUtf8()));
    }

    private ApiResponse<?> result() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void loginPostsUserAndParsesAnswer() throws Exception {
        requester.setHeaders(Collections.singletonMap("Authorization", "Basic k"));
        // The answer carries au9 rather than the au1 that was sent, so the last assertion proves
        // the id was parsed from the response.
        server.enqueue(new MockResponse().setBody("{\"appUser\":{\"userId\":\"u1\",\"appUserId\":\"au9\"}}"));
        client.login(user, "tok", device, this.<AppUserResponse>collect());

        RecordedRequest request = take("POST", "/apps/app1/login");
        assertEquals("Basic k", request.getHeader("Authorization"));
        assertJson("{appUserId:au1,sessionToken:tok,userId:u1,client:{id:d1}}", request);
        AppUserResponse response = (AppUserResponse) result();
        assertEquals(200, response.getStatus());
        assertEquals("au9", response.getBody().getAppUser().getAppUserId());
    }

    @Test
    public void sendMessageKeepsCoordinatesOfLocationsOnly() throws Exception {
        Map<String, Object> at = new HashMap<>();
        at.put("lat", 1.5);
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"message\":{\"text\":\"hi there\"}}"));
        // A location message keeps its coordinates, and with null text and payload it has neither
        // key.
        client.sendMessage(user, new MessagePayload("au1", null, MessageType.Location.getValue(), at, null, null), device, collect());
        // The suffix holds the sender object and the closing brace of the whole body, so each
        // message part before it leaves the outer object open.
        String sender = ",sender:{type:appUser,client:{id:d1}}}";
        assertJson("{message:{authorId:au1,role:appUser,type:location,coordinates:{lat:1.5}}" + sender,
                take("POST", "/apps/app1/appusers/au1/messages"));

        // A text message given the same map drops the coordinates but keeps its text and payload.
        client.sendMessage(user, new MessagePayload("au1", "hi", "text", at, "p", null), device, collect());
        assertJson("{message:{authorId:au1,text:hi,role:appUser,type:text,payload:p}" + sender,
                take("POST", "/apps/app1/appusers/au1/messages"));
        // Results are read in call order: the first answer is 201 with an empty object, and the
        // second carries the message text.
        assertEquals(201, result().getStatus());
        assertEquals("hi there", ((MessageResponse) result()).getBody().getMessage().getText());
    }

    @Test
    public void getMessagesReadsTheConversationsMessages() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"messages\":[{\"text\":\"one\"},{\"text\":\"two\"}]}"));
        client.getMessages(user, collect());

        take("POST", "/apps/app1/appusers/au1/messages");
        List<MessagePayload> messages = ((ConversationResponse) result()).getBody().getMessages();
        assertEquals("one", messages.get(0).getText());
        assertEquals("two", messages.get(1).getText());
    }

    @Test
    public void uploadImageSendsMultipartJpeg() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        client.uploadImage(user, new Message(image, null, Collections.<String, Object>singletonMap("k", "v")), device, collect());

        RecordedRequest request = take("POST", "/apps/app1/appusers/au1/files");
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The body must contain sender JSON with the device, message JSON with the metadata, and
        // the bitmap as a file part named smooch-image.jpg of type image/jpeg.
        for (String part : new String[]{"name=\"sender\"", "\"type\":\"appUser\"", "\"client\":{\"id\":\"d1\"}",
                "name=\"message\"", "{\"metadata\":{\"k\":\"v\"}}",
                "name=\"source\"; filename=\"smooch-image.jpg\"", "Content-Type: image/jpeg"}) {
            assertTrue(part, body.contains(part));
        }
        assertNotNull(result().getBody());
    }

    @Test
    public void updateAppUserPutsUserAndRefusesNullUser() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        // This call is made first, with a null user. It sends no request and does not call back,
        // as the single recorded request and the queue left empty after one result show.
        client.updateAppUser(null, "properties", collect());
        client.updateAppUser(user, "properties", collect());

        assertJson("{userId:u1,appUserId:au1}", take("PUT", "/apps/app1/appusers/au1"));
        assertEquals(204, result().getStatus());
        assertEquals(1, server.getRequestCount());
        assertTrue(results.isEmpty());
    }

    @Test
    public void getConfigPostsEmptyFormAndKeepsHeaders() throws Exception {
        server.enqueue(new MockResponse().setHeader("X-Rate", "5").setBody("{}"));
        client.getConfig(collect());

        assertEquals(0, take("POST", "/sdk/apps/app1/config").getBodySize());
        ApiResponse<?> response = result();
        assertEquals("5", response.getHeaders().get("X-Rate"));
        assertNotNull(response.getBody());

        // An error status with an HTML body still reaches the callback, with status 502 and a null
        // body.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        client.getConfig(collect());
        response = result();
        assertEquals(502, response.getStatus());
        assertNull(response.getBody());
    }

    @Test
    public void createCardTokenPostsUrlEncodedCard() throws Exception {
        StripeClient stripe = new StripeClient(requester);
        requester.setBasePath(server.url("").toString().replaceAll("/$", ""));
        server.enqueue(new MockResponse().setBody("{\"id\":\"tok_7Qz\",\"object\":\"token\"}"));
        stripe.createCardToken(new CreditCard("4242", 2030, 7, "123"), collect());

        RecordedRequest request = take("POST", "/v1/tokens");
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        // Card fields are form-encoded in the order number, exp_year, exp_month, cvc, with
        // brackets escaped as %5B and %5D; CreditCard("4242", 2030, 7, "123") thus gives
        // card[exp_year]=2030 and card[exp_month]=7.
        assertEquals("card%5Bnumber%5D=4242&card%5Bexp_year%5D=2030&card%5Bexp_month%5D=7&card%5Bcvc%5D=123",
                request.getBody().readUtf8());
        assertEquals("tok_7Qz", ((TokenResponse) result()).getBody().getId());
    }
}
