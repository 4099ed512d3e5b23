/*
 * Maps each chat-server operation onto one request through a shared ApiRequester. Each method
 * builds a path from appId, usually with the user's path id, and builds a map or multipart body.
 * It then passes a ResponseHandler that wraps the raw status, headers and body into a typed
 * response for the caller's Callback. JSON bodies go through post or put, reads with a form
 * payload go through postForm, and file uploads go through postWithFormat as multipart. The
 * requester's converter serialises the multipart JSON parts and parses reply bodies into model
 * objects.
 */
package io.smooch.core.network;

import android.graphics.Bitmap;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.smooch.core.Message;
import io.smooch.core.MessageType;
import io.smooch.core.model.ActionRef;
import io.smooch.core.model.AppConfig;
import io.smooch.core.model.AppUser;
import io.smooch.core.model.AppUserCreateRequest;
import io.smooch.core.model.AppUserData;
import io.smooch.core.model.CustomerData;
import io.smooch.core.model.FileInfo;
import io.smooch.core.model.MessageData;
import io.smooch.core.model.MessageList;
import io.smooch.core.model.MessagePayload;
import io.smooch.core.model.UpgradeData;
import io.smooch.core.model.response.AppUserResponse;
import io.smooch.core.model.response.ConfigResponse;
import io.smooch.core.model.response.ConversationResponse;
import io.smooch.core.model.response.CustomerResponse;
import io.smooch.core.model.response.EmptyResponse;
import io.smooch.core.model.response.FileResponse;
import io.smooch.core.model.response.MessageResponse;
import io.smooch.core.model.response.UpgradeResponse;
import io.smooch.core.utils.FileUtils;
import io.smooch.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * Media type of the image part in uploadImage, whose bytes are always JPEG-encoded before
     * upload.
     */
    private static final MediaType jpegType = MediaType.parse("image/jpeg");

    private final ApiRequester requester;
    /**
     * Inserted into every request path right after the apps segment, so all calls from one client
     * target the same app.
     */
    private String appId;

    public ApiClient(ApiRequester requester, String appId) {
        this.requester = requester;
        this.appId = appId;
    }

    /**
     * Builds the sender object {"type":"appUser","client":client} that messages, postbacks,
     * uploads and activities attach beside their main payload; a null client is stored as a null
     * value.
     */
    private Map<String, Object> wrapUserPayload(Map<String, Object> client) {
        Map<String, Object> senderPayload = new HashMap<>();
        senderPayload.put("type", "appUser");
        senderPayload.put("client", client);
        return senderPayload;
    }

    /**
     * Guard used by getMessages, chargeStripe, updateAppUser and updatePushToken: for a null user
     * it logs an error naming the given method and returns false, and the caller then returns
     * without sending, so no callback runs. Methods that skip this guard call appUser.getPathId()
     * directly and need a non-null user.
     */
    private boolean requireUser(AppUser appUser, String method) {
        if (appUser == null) {
            Log.e("SmoochApiClient",  "Attempted to call " + method + " with null user. Ignoring!");
        }
        return appUser != null; 
    }

    /**
     * Fetches app configuration through a form request with no payload; unlike the other paths
     * this one starts with /sdk/apps, and the reply body is parsed into AppConfig.
     */
    public void getConfig(final Callback<ConfigResponse> callback) {
        requester.postForm(String.format("/sdk/apps/%s/config", appId), null, new ApiRequester.ResponseHandler() {

            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new ConfigResponse(status, headers,
                            requester.converter.fromJson(body, AppConfig.class)));
                }
            }
        });
    }

    public void uploadImage(AppUser appUser, Message message, Map<String, Object> client, final Callback<FileResponse> callback) {

        // convert the image to JPEG from Bitmap
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 75 on the 0 to 100 JPEG scale trades detail for size; the whole encoded image is
        // held in memory as a byte array before the request is built.
        message.getImage().compress(Bitmap.CompressFormat.JPEG, 75, bos);
        byte[] bitmapdata = bos.toByteArray();

        // Only metadata goes in the message part, so it serialises as an empty object when the
        // message has none.
        Map<String, Object> messagePayload = new HashMap<>();
        if (message.getMetadata() != null) {
            messagePayload.put("metadata", message.getMetadata());
        }

        // Three parts: sender and message as JSON parts with no file name, and the image bytes
        // under "source" with a fixed file name, the layout uploadFile repeats.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sender", null, RequestBody.create(MediaType.parse("application/json"), requester.converter.toJson(wrapUserPayload(client))))
                .addFormDataPart("message", null, RequestBody.create(MediaType.parse("application/json"), requester.converter.toJson(messagePayload)))
                .addFormDataPart("source", "smooch-image.jpg", RequestBody.create(jpegType, bitmapdata))
                .build();

        // Sent as multipart form data. appUser is read for the path, so it must not be null.
        requester.postWithFormat(String.format("/apps/%s/appusers/%s/files", appId, appUser.getPathId()), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new FileResponse(status, headers, requester.converter.fromJson(body, FileInfo.class)));
                }
            }
        }, ApiRequester.BodyFormat.MULTIPART_FORM_DATA);
    }

    /**
     * Reads the user's messages through a form request with an empty map and parses the reply into
     * a MessageList.
     */
    public void getMessages(AppUser appUser, final Callback<ConversationResponse> callback) {
        Map<String, Object> emptyForm = new HashMap<>();
        if (!requireUser(appUser, "getConversation")) {
            return;
        }
        requester.postForm(String.format("/apps/%s/appusers/%s/messages", appId, appUser.getPathId()), emptyForm, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new ConversationResponse(status, headers,
                            requester.converter.fromJson(body, MessageList.class)));
                }
            }
        });
    }

    /**
     * Sends the tapped action's id with the sender; action and appUser are read without null
     * checks, and the reply body is ignored, so only status and headers reach the callback.
     */
    public void postback(AppUser appUser, ActionRef action, Map<String, Object> client, final Callback<EmptyResponse> callback) {
        Map<String, Object> postback = new HashMap<>();
        postback.put("actionId", action.getId());

        Map<String, Object> payload = new HashMap<>();
        payload.put("postback", postback);
        payload.put("sender", wrapUserPayload(client));

        requester.post(String.format("/apps/%s/appusers/%s/postback", appId, appUser.getPathId()), payload, new ApiRequester.ResponseHandler() {

            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }

    public void chargeStripe(AppUser appUser, ActionRef action, String token, final Callback<EmptyResponse> callback) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("actionId", action.getId());

        // A null or empty token is left out of the payload rather than sent blank, so the request
        // then carries only the action id.
        if (!StringUtils.isEmpty(token)) {
            payload.put("token", token);
        }

        // The payload is built before this check, but nothing is sent for a null user.
        if (!requireUser(appUser, "stripeCharge")) {
            return;
        }

        requester.post(String.format("/apps/%s/appusers/%s/stripe/transaction", appId, appUser.getPathId()), payload, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }

    /**
     * Sends a user message to the server
     *
     * @param appUser      - the current user
     * @param messageBlock - user-input
     * @param client       - client info sent with the sender
     * @param callback     - callback
     */
    public void sendMessage(AppUser appUser, final MessagePayload messageBlock, Map<String, Object> client, final Callback<MessageResponse> callback) {

        // Coordinates are added only when the type equals the Location value, so coordinates set
        // on any other type are dropped.
        boolean isLocation = MessageType.Location.getValue().equals(messageBlock.getType());

        Map<String, Object> messagePayload = new HashMap<>();
        // authorId and text are put even when null, and role is always "appUser" for messages sent
        // from here.
        messagePayload.put("authorId", messageBlock.getAuthorId());
        messagePayload.put("text", messageBlock.getText());
        messagePayload.put("role", "appUser");

        // type, payload and metadata keys appear only when set, so the body omits them rather than
        // carrying nulls.
        if (messageBlock.getType() != null) {
            messagePayload.put("type", messageBlock.getType());
        }

        if (isLocation && messageBlock.getCoordinates() != null) {
            messagePayload.put("coordinates", messageBlock.getCoordinates());
        }

        if(messageBlock.getPayload() != null) {
            messagePayload.put("payload", messageBlock.getPayload());
        }

        if (messageBlock.getMetadata() != null) {
            messagePayload.put("metadata", messageBlock.getMetadata());
        }

        // Resulting body: {"message": {...fields above...}, "sender": {"type":"appUser","client":
        // ...}}; the reply is parsed into MessageData.
        Map<String, Object> messageForm = new HashMap<>();
        messageForm.put("message", messagePayload);
        messageForm.put("sender", wrapUserPayload(client));

        requester.post(String.format("/apps/%s/appusers/%s/messages", appId, appUser.getPathId()), messageForm, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new MessageResponse(status, headers, requester.converter.fromJson(body, MessageData.class)));
                }
            }
        });
    }

    public void updateAppUser(AppUser appUser, String updateType, final Callback<EmptyResponse> callback) {
        if (!requireUser(appUser, "updateAppUser")) {
            return;
        }

        // The whole user object is the JSON body, sent to the user's own path.
        requester.put(String.format("/apps/%s/appusers/%s", appId, appUser.getPathId()), appUser, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }

    /**
     * Stores the push token on the client record named by uniqueId under the user; the request
     * sits inside the user check instead of after an early return, with the same effect.
     */
    public void updatePushToken(AppUser appUser, String uniqueId, String tokenValue, final Callback<EmptyResponse> callback) {
        Map<String, Object> deviceDetails = new HashMap<>();
        deviceDetails.put("pushNotificationToken", tokenValue);

        if (requireUser(appUser, "updatePushToken")) {
            requester.put(String.format("/apps/%s/appusers/%s/clients/%s", appId, appUser.getPathId(), uniqueId), deviceDetails, new ApiRequester.ResponseHandler() {
                @Override
                public void onResponse(int status, Map<String, String> headers, String body) {
                    if (callback != null) {
                        callback.onResult(new EmptyResponse(status, headers));
                    }
                }
            });
        }
    }

    /**
     * Logs in against the app-level login path, which has no user id; the reply is parsed into
     * AppUserData.
     */
    public void login(AppUser appUser, String sessionToken, Map<String, Object> client, final Callback<AppUserResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        // appUserId and session token are sent only as a pair, when a token is given and the user
        // has an id; otherwise only userId and client go out. appUser must still be non-null
        // because getUserId is always called.
        if (sessionToken != null && appUser.getAppUserId() != null) {
            body.put("appUserId", appUser.getAppUserId());
            body.put("sessionToken", sessionToken);
        }
        body.put("userId", appUser.getUserId());
        body.put("client", client);

        requester.post(String.format("/apps/%s/login", appId), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new AppUserResponse(status, headers, requester.converter.fromJson(body, AppUserData.class)));
                }
            }
        });
    }

    /**
     * Sends only client info; the reply body is ignored.
     */
    public void logout(AppUser appUser, Map<String, Object> client, final Callback<EmptyResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("client", client);

        requester.post(String.format("/apps/%s/appusers/%s/logout", appId, appUser.getPathId()), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }

    /**
     * Posts the create request object itself as the JSON body and parses the new user from the
     * reply.
     */
    public void createAppUser(AppUserCreateRequest appUser, final Callback<AppUserResponse> callback) {
        requester.post(String.format("/apps/%s/appusers", appId), appUser, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new AppUserResponse(status, headers, requester.converter.fromJson(body, AppUserData.class)));
                }
            }
        });
    }

    /**
     * Sends a client id to the upgrade path, which carries no user id, and parses UpgradeData from
     * the reply.
     */
    public void upgradeClient(final String clientId, final Callback<UpgradeResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("clientId", clientId);

        requester.post(String.format("/apps/%s/appusers/upgrade", appId), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new UpgradeResponse(status, headers, requester.converter.fromJson(body, UpgradeData.class)));
                }
            }
        });
    }

    /**
     * Opens a conversation for the user with the given intent and parses the reply as a
     * MessageList, like getMessages.
     */
    public void createConversation(String intent, AppUser appUser, final Callback<ConversationResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("intent", intent);

        requester.post(String.format("/apps/%s/appusers/%s/conversation", appId, appUser.getPathId()), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new ConversationResponse(status, headers, requester.converter.fromJson(body, MessageList.class)));
                }
            }
        });
    }

    /**
     * Exchanges an auth code plus client info for UpgradeData, the same response type
     * upgradeClient returns.
     */
    public void loginWithAuthCode(String code, Map<String, Object> client, final Callback<UpgradeResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("authCode", code);
        body.put("client", client);

        requester.post(String.format("/apps/%s/appusers/authcode", appId), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new UpgradeResponse(status, headers, requester.converter.fromJson(body, UpgradeData.class)));
                }
            }
        });
    }

    /**
     * Same multipart layout and path as uploadImage, but the part reads from a file on disk and
     * takes its name and its MIME type from FileUtils.
     */
    public void uploadFile(AppUser appUser, Message message, Map<String, Object> client, final Callback<FileResponse> callback) {

        Map<String, Object> messagePayload = new HashMap<>();
        if (message.getMetadata() != null) {
            messagePayload.put("metadata", message.getMetadata());
        }

        // The message must carry a file, since its name and MIME type are read without a null
        // check.
        File file = message.getFile();

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sender", null, RequestBody.create(MediaType.parse("application/json"), requester.converter.toJson(wrapUserPayload(client))))
                .addFormDataPart("message", null, RequestBody.create(MediaType.parse("application/json"), requester.converter.toJson(messagePayload)))
                .addFormDataPart("source", file.getName(), RequestBody.create(MediaType.parse(FileUtils.getMimeType(file)), file))
                .build();

        requester.postWithFormat(String.format("/apps/%s/appusers/%s/files", appId, appUser.getPathId()), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new FileResponse(status, headers, requester.converter.fromJson(body, FileInfo.class)));
                }
            }
        }, ApiRequester.BodyFormat.MULTIPART_FORM_DATA);
    }

    /**
     * Fetches the user through a form request with no payload and parses AppUserData.
     */
    public void getAppUser(AppUser appUser, final Callback<AppUserResponse> callback) {
        requester.postForm(String.format("/apps/%s/appusers/%s", appId, appUser.getPathId()), null, new ApiRequester.ResponseHandler() {

            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new AppUserResponse(status, headers, requester.converter.fromJson(body, AppUserData.class)));
                }
            }
        });
    }

    /**
     * Posts a payment token to the chat server's stripe/customer path for this user, not to Stripe
     * itself.
     */
    public void createCustomer(AppUser appUser, String token, final Callback<EmptyResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);

        requester.post(String.format("/apps/%s/appusers/%s/stripe/customer", appId, appUser.getPathId()), body, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }

    /**
     * Wraps the activity type with the sender and posts to the conversation activity path; the
     * reply body is ignored.
     */
    public void postActivity(AppUser appUser, String activityType, Map<String, Object> client, final Callback<EmptyResponse> callback) {
        Map<String, Object> activityPayload = new HashMap<>();
        activityPayload.put("type", activityType);

        Map<String, Object> activityForm = new HashMap<>();
        activityForm.put("activity", activityPayload);
        activityForm.put("sender", wrapUserPayload(client));

        requester.post(String.format("/apps/%s/appusers/%s/conversation/activity", appId, appUser.getPathId()), activityForm, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }

    public void getCustomer(AppUser appUser, final Callback<CustomerResponse> callback) {
        Map<String, Object> emptyForm = new HashMap<>();
        requester.postForm(String.format("/apps/%s/appusers/%s/stripe/customer", appId, appUser.getPathId()), emptyForm, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                // The body is parsed before the callback check, so conversion runs even when no
                // callback is given.
                CustomerResponse response = new CustomerResponse(status, headers, requester.converter.fromJson(body, CustomerData.class));
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }

    /**
     * Sends an empty JSON object to mark the conversation read; only status and headers are
     * returned.
     */
    public void markConversationRead(AppUser appUser, final Callback<EmptyResponse> callback) {
        Map<String, Object> emptyBody = new HashMap<>();
        requester.post(String.format("/apps/%s/appusers/%s/conversation/read", appId, appUser.getPathId()), emptyBody, new ApiRequester.ResponseHandler() {
            @Override
            public void onResponse(int status, Map<String, String> headers, String body) {
                if (callback != null) {
                    callback.onResult(new EmptyResponse(status, headers));
                }
            }
        });
    }
}
