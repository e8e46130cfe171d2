/*
 * Posts the registration form held in SignInfo's static fields as JSON to the register-validate
 * URL and reports the reply to a ResponseHandler. request() forwards to currentRequestHandler,
 * which by default starts a Client AsyncTask. Client reads connectivity, URL, timeout and auth
 * token in its constructor on the calling thread. It performs the POST in doInBackground and
 * delivers the body, the online flag and any error message in onPostExecute.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.SignInfo;
import com.zennofen.abriiz.model.Track;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteAccountRequest {
    private static final String TAG = "Account Register";

    private RegisteAccountRequest() { }

    /**
     * Returns right after the task is started, since the network work runs on a background thread.
     */
    public static synchronized void request(Context context, String param, ResponseHandler runner) {
        currentRequestHandler.onRegisterRequest(context, param, runner);
    }

    /**
     * result is the response body or null. errorMessage is null on success and otherwise holds the
     * URL error or the exception message.
     */
    public interface ResponseHandler {
        void onRegisterResponse(String param, boolean isOnline, String errorMessage);
    }

    public interface RequestHandler {
        void onRegisterRequest(Context context, String param, ResponseHandler runner);
    }

    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        @Override
        public void onRegisterRequest(Context context, String param, ResponseHandler runner) {
           // A new task is created for each call, because an AsyncTask instance can be executed
           // only once.
           new Client(context, param, runner).execute();
        }
    };

    private static class Client extends AsyncTask<Void, Void, String> {
        private String mUrl;
        private int mTimeout;
        private boolean mIsOnline;
        private String mBasicAuthKey;
        private ResponseHandler mRunner;
        private String mErrorMessage;

        /**
         * Collects everything that needs a Context up front, so the background thread never
         * touches it; a null context is rejected at once.
         */
        public Client(Context context, String param, ResponseHandler runner) {
            if (context == null) throw new IllegalArgumentException("context cannot be null");
            this.mIsOnline = AbriizUrl.isOnline(context);
            try {
                // If the URL cannot be encoded, mUrl stays null and doInBackground takes the
                // invalid-URL branch.
                this.mUrl = AbriizUrl.getRegisterValidateUrl(context);
            } catch (UnsupportedEncodingException e) {
                this.mErrorMessage = "Skipped auth check, url not valid.";
            }
            this.mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
            this.mBasicAuthKey = CurrentEnv.getAuthToken(context);

            this.mRunner = runner;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            // Offline leaves both result and mErrorMessage null, so the handler must check
            // isOnline to tell this case apart.
            if (!mIsOnline) {
                Log.e(TAG, "Skipped auth check, not online");
            } else if (mUrl == null) {
                Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
                mErrorMessage = "Skipped auth check, url not valid.";
            } else {
                String data;
                AndroidHttpClient client = AndroidHttpClient.newInstance(null);
                try {
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);
                    HttpPost request = new HttpPost(mUrl);
                    request.setHeader("Authorization", mBasicAuthKey);
                    request.setHeader("Content-Type", "application/json");
                    // SignInfo is read here on the background thread, so changes made after
                    // request() returns but before this point are included in the body.
                    data = getData();
                    StringEntity sEntity = new StringEntity(data, "UTF-8");
                    request.setEntity(sEntity);
                    // Non-2xx statuses throw HttpResponseException and are handled by the catch,
                    // which leaves result null and sets the error message.
                    result = client.execute(request, new BasicResponseHandler());
                } catch (Exception e) {
                    Log.e(TAG, "Auth Check Error", e);
                    mErrorMessage = e.getMessage();
                } finally {
                    client.close();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mRunner != null) {
                mRunner.onRegisterResponse(result, mIsOnline, mErrorMessage);
            }
        }
    }

    /**
     * Declared after defaultRequestHandler because static initializers run in textual order;
     * placed earlier, it would copy a null.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;

    /**
     * invitation_id is included only when it is set, and allowChangesFlag maps 1 to "y" and any
     * other value to "n".
     */
    private static String getData() throws JSONException {
        JSONObject dataObject = new JSONObject();
        dataObject.put("group_code", SignInfo.signGroupCode);
        if (SignInfo.signInvitationId != null) {
            dataObject.put("invitation_id", SignInfo.signInvitationId);
        }
        dataObject.put("email", SignInfo.signEmailAddress);
        dataObject.put("password", SignInfo.signPwd);
        dataObject.put("password_confirmation", SignInfo.signPcwd);
        dataObject.put("first_name", SignInfo.signFirstNameString);
        dataObject.put("last_name", SignInfo.signLastNameString);
        dataObject.put("address", SignInfo.signStreetAddress);
        dataObject.put("city", SignInfo.signCity);
        dataObject.put("state", SignInfo.signState);
        dataObject.put("zip_code", SignInfo.signZipCode);
        dataObject.put("home_phone", SignInfo.signMainPhone);
        dataObject.put("mobile_phone", SignInfo.signMoblePhone);

        if (SignInfo.allowChangesFlag == 1) {
            dataObject.put("allow_change_i_will_i_may", "y");
        } else {
            dataObject.put("allow_change_i_will_i_may", "n");
        }

        JSONArray patientArray = new JSONArray();
        JSONObject pObject = new JSONObject();
        pObject.put("first_name", SignInfo.signPFirstNameString);
        pObject.put("last_name", SignInfo.signPLastNameString);
        patientArray.put(pObject);
        dataObject.put("patients", patientArray);

        JSONArray demographicAnswerArray = new JSONArray();
        if(SignInfo.editViewMap != null && SignInfo.editViewMap.size() >0){
            for(int i = 0; i < SignInfo.editViewMap.size(); i ++){
                // Blank answers are skipped, but demographic_answers is always added, even as an
                // empty array.
                if(SignInfo.editViewMap.get(i).getText().equals("")){
                    continue;
                }
                JSONObject answerObject = new JSONObject();
                answerObject.put("content", SignInfo.editViewMap.get(i).getText());
                answerObject.put("demographic_question_id", SignInfo.editViewMap.get(i).getQuestion_id());
                demographicAnswerArray.put(answerObject);
            }
        }
        dataObject.put("demographic_answers", demographicAnswerArray);

        ArrayList<Integer> conditionIdsList = new ArrayList<>();
        // Only checked conditions add their ids. For example, tracks 3 and 7 with only 7 checked
        // give track_conditions [7].
        for (Track track : SignInfo.track_conditions) {
            if (track.isIs_checked()) {
                conditionIdsList.add(track.getId());
            }
        }
        JSONArray jsonArray = new JSONArray(conditionIdsList);
        dataObject.put("track_conditions", jsonArray);

        return dataObject.toString();
    }
}
