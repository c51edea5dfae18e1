/*
 * Sends one discussion question to discussions.php as a multipart form. The request runs on
 * AsyncTask's background thread, with a loading dialog shown before it starts and dismissed when
 * it ends. Tokens pass through TCY's shared static fields: the request token is derived from the
 * last response token before sending, the reply's token header is stored afterwards, and
 * onPostExecute checks the pair before passing the result on. A failed call yields an empty result
 * and clears the response token.
 */
package com.TalviMex.android.examprep.backgroundservices;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a discussion question that carries an image: the image file as a multipart part, with the
 * forum, caption and page details and the app fields every request sends. The reply goes to the
 * context's onResult as ASK_QUESTION when the context is a ResultCallback.
 */
public class AskQuestionTask extends AsyncTask<Void, Void, String> {

    Context context;
    String imagePath, userId, forumId, options, caption, topic, description;

    public AskQuestionTask(Context context, String imagePath, String userId, String forumId, String options,
                           String caption, String topic, String description) {
        this.context = context;
        this.imagePath = imagePath;
        this.userId = userId;
        this.forumId = forumId;
        this.options = options;
        this.caption = caption;
        this.topic = topic;
        this.description = description;
    }

    @Override
    protected void onPreExecute() {
        AppUtils.showLoadingSimple(context, "Posting your question...", false);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The image part is added only when this path names an existing regular file, so a
        // question can be posted without a picture.
        File image = new File(imagePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("action", "insert_question")
                .addFormDataPart("question_text", caption)
                .addFormDataPart("forum_id", forumId)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("discussion_topic", topic == null ? "" : topic)
                .addFormDataPart("description", description == null ? "" : description)
                .addFormDataPart("version", "" + AppUtils.getVersionCode(context))
                .addFormDataPart("device_id", "" + AppUtils.getAndroidId(context))
                .addFormDataPart("app_flag", "0")
                .addFormDataPart("app_flag_final", "3")
                .addFormDataPart("platform", "android")
                .addFormDataPart("app", "TCY_MBA")
                .addFormDataPart("dev", "1")
                .addFormDataPart("domain_type", "0")
                .addFormDataPart("user_idd", PrefsHelper.getString(context, "user_id"))
                .addFormDataPart("beta_idd", PrefsHelper.getString(context, "user_id"));
        // The options field is sent only when it is non-empty; topic and description are sent as
        // empty strings when null.
        if (!options.isEmpty()) {
            body.addFormDataPart("options", options);
        }
        if (image.isFile()) {
            body.addFormDataPart("question_image", image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image));
        }
        // The token is chained through the shared fields, as for every other request
        TCY.requestToken = AppUtils.getToken(context, TCY.responseToken);
        Request request = new Request.Builder()
                .url(AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/discussions.php")
                .addHeader("token", TCY.requestToken)
                .post(body.build())
                .build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            // OkHttp's header returns null when the reply has no token header, so the stored
            // response token can be null.
            TCY.responseToken = response.header("token");
            return response.body().string();
        } catch (Exception e) {
            // On any failure the response token is cleared and the task returns an empty string,
            // which reaches the callback unless the token check replaces it.
            TCY.responseToken = "";
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        AppUtils.dismissLoadingDialog();
        // When the token pair does not validate, the server's reply is replaced with a fixed
        // failure JSON with success 0, so the callback parses the same shape either way.
        if (!AppUtils.isValidEncryption(context, TCY.requestToken, TCY.responseToken)) {
            result = "{\"success\":0,\"message\":\"Error: Unauthorized access\"}";
        }
        // A context that is not a ResultCallback gets no result at all.
        if (context instanceof ResultCallback) {
            ((ResultCallback) context).onResult(result, AppUtils.ApiRequestType.ASK_QUESTION);
        }
    }
}
