// Stand-in for the Facebook SDK's Graph request, which cannot be had or reached here. Only the
// "me" request is served, from the access token itself: it answers the fields named in the
// "fields" parameter (default "id,name") that the token's account has: id, name, and email only
// when the token holds the "email" permission. A request without a token answers an error. The
// callback runs on the main thread, as the real executeAsync() delivers it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    /** Told the answer of a request for one JSON object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        object.put("id", accessToken.getUserId());
                        break;
                    case "name":
                        if (accessToken.name != null) {
                            object.put("name", accessToken.name);
                        }
                        break;
                    case "email":
                        if (accessToken.email != null && accessToken.getPermissions().contains("email")) {
                            object.put("email", accessToken.email);
                        }
                        break;
                    default:
                        // The stand-in has no data for other fields; Graph leaves such fields out.
                        break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
        return new GraphResponse(object, null);
    }
}
