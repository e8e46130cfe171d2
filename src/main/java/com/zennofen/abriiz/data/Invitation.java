/*
 * Holds one invitation's fields, keeps the whole object as an XML file in app-private storage
 * through AbriizXStream, and offers four background calls that refresh it from the server. Each
 * call starts an AsyncTask that reads the saved invitation and the saved authentication, skips the
 * network when offline or without authentication, sends the stored token in a header, and folds
 * the JSON reply into an invitation. After a successful reply the invitation is saved and read
 * back, so the caller gets the file's round-tripped copy; on a skip or failure it mostly gets the
 * copy read at the start, or null. Each response interface receives that result and the online
 * flag on the UI thread.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.model.Track;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@XStreamAlias("abriizInvitation")
public class Invitation {

    private static final String TAG = "Invitation";
    private static final String TAGCODE = "Invitation Code";
    private static final String TAGTRACKS = "Invitation Tracks";
    /**
     * Name of the file in the app's private files directory; saveToFile, readFromFile, fileExists
     * and deleteFile all use it, so only one invitation is saved at a time.
     */
    private static final String DataFilename = "abriizInvitation.xml";

    private Context context = null;
    /**
     * Filled only by the tracks task from its JSON reply; null until then.
     */
    private Track[] tracks = null;
    /**
     * Starts empty and changes through add, remove or set; setSelectedTracks puts the caller's
     * list in its place, so a null list there makes addSelectedTrack and removeSelectedTrack
     * throw.
     */
    private List<Track> selected_tracks  = new ArrayList<Track>();
    /**
     * This field, terms and additional_message are written only by the code task, from the code
     * details reply.
     */
    private String group_code = "";
    private String terms = "";
    private String additional_message = "";
    private String password = "";

    public Context getContext() {
        return context;
    }

    public String getTerms() {
        return terms;
    }

    public String getAdditionalMessage() {
        return additional_message;
    }

    public String getPassword() {
        return password;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Stays null until a server reply or the saved file supplies it; the patch task builds its URL
     * from it.
     */
    @XStreamAlias("id")
    private Integer id = null;

    public String getRecipient() {
        return recipient;
    }

    @XStreamAlias("recipient")
    private String recipient = "";

    public String getState() {
        return state;
    }

    @XStreamAlias("state")
    private String state = "";

    public Integer getAccessLevel() {
        return access_level;
    }

    @XStreamAlias("access_level")
    private Integer access_level = null;

    public String getPersonalMessage() {
        return personal_message;
    }

    @XStreamAlias("personal_message")
    private String personal_message = "";

    public String getCaseManagerName() {
        return case_manager_name;
    }

    @XStreamAlias("case_manager_name")
    private String case_manager_name = "";

    public String getOrganizationName() {
        return organization_name;
    }

    @XStreamAlias("organization_name")
    private String organization_name = "";

    public String getToken() {
        return token;
    }

    @XStreamAlias("token")
    private String token = "";

    public Integer getInvitationTypeId() {
        return invitation_type_id;
    }

    @XStreamAlias("invitation_type_id")
    private Integer invitation_type_id = null;

    public Integer getCodeId() {
        return code_id;
    }

    /**
     * The tracks and code tasks read this from the saved invitation to build their URLs.
     */
    @XStreamAlias("code_id")
    private Integer code_id = null;

    public String getGroupCode() {
        return group_code;
    }

    public String getPatientFirstName() {
        return patient_first_name;
    }

    @XStreamAlias("patient_first_name")
    private String patient_first_name = "";

    public String getPatientLastName() {
        return patient_last_name;
    }

    @XStreamAlias("patient_last_name")
    private String patient_last_name = "";

    public String getPatientDOB() {
        return patient_dob;
    }

    @XStreamAlias("patient_dob")
    private String patient_dob = "";

    /**
     * Returns the stored array itself, or null when none was supplied.
     */
    public Integer[] getTrackIds() {
        return track_ids;
    }

    @XStreamAlias("track_ids")
    private Integer[] track_ids = null;

    public Track[] getTracks() {
        return tracks;
    }

    public String getPatientGender() {
        return patient_gender;
    }

    @XStreamAlias("patient_gender")
    private String patient_gender = "";

    public Boolean getPatientIsUser() {
        return patient_is_user;
    }

    /**
     * Boxed, so null means the value was never supplied, distinct from false.
     */
    @XStreamAlias("patient_is_user")
    private Boolean patient_is_user = null;

    public String getUserEmail() {
        return user_email;
    }

    @XStreamAlias("user_email")
    private String user_email = "";

    public String getUserFirstName() {
        return user_first_name;
    }

    @XStreamAlias("user_first_name")
    private String user_first_name = "";

    public String getUserLastName() {
        return user_last_name;
    }

    @XStreamAlias("user_last_name")
    private String user_last_name = "";

    public String getUserAddress() {
        return user_address;
    }

    @XStreamAlias("user_address")
    private String user_address = "";

    public String getUserCity() {
        return user_city;
    }

    @XStreamAlias("user_city")
    private String user_city = "";

    public String getUserState() {
        return user_state;
    }

    @XStreamAlias("user_state")
    private String user_state = "";

    public String getUserZipcode() {
        return user_zipcode;
    }

    @XStreamAlias("user_zipcode")
    private String user_zipcode = "";

    public String getUserHomePhone() {
        return user_home_phone;
    }

    @XStreamAlias("user_home_phone")
    private String user_home_phone = "";

    public String getUserMobilePhone() {
        return user_mobile_phone;
    }

    @XStreamAlias("user_mobile_phone")
    private String user_mobile_phone = "";

    public String getUserAltPhone() {
        return user_alt_phone;
    }

    @XStreamAlias("user_alt_phone")
    private String user_alt_phone = "";

    // SETTERS & GETTER
    public List<Track> getSelectedTracks() {
        return selected_tracks;
    }
    public void setUserEmail(String email) { this.user_email = email; }
    public void setPassword(String password) { this.password = password; }
    public void setUserAddress(String address) { this.user_address = address; }
    public void setUserCity(String city) { this.user_city = city; }
    public void setUserState(String State) { this.user_state = State; }
    public void setUserZipcode(String zipCode) { this.user_zipcode = zipCode; }
    public void setUserAltPhone(String main_phone) { this.user_alt_phone = main_phone; }
    public void setUserMobilePhone(String mobile_phone) { this.user_mobile_phone = mobile_phone; }
    public void setSelectedTracks(List<Track> selectedTracks) { selected_tracks = selectedTracks; }
    public void addSelectedTrack(Track addTrack) {
        // Collects the ids already selected, then appends only when the new id is absent, compared
        // with equals through contains. For selected ids 3 and 5, adding a track with id 5 leaves
        // the list unchanged, while a track with id 7 is appended.
        List<Integer> selected_track_ids = new ArrayList<Integer>();
        for(Track track: selected_tracks) {
            selected_track_ids.add(track.getId());
        }
        if(!selected_track_ids.contains(addTrack.getId())) {
            Log.d("Add Selected Track",addTrack.getDisplayName());
            selected_tracks.add(addTrack);
        }
    }
    public void removeSelectedTrack(Track removedTrack) {
        // Loops over an array copy so removing from the list mid-loop does not break the
        // iteration; every entry whose id matches by == is removed, not just the first.
        Track[] selectedTracksArray = selected_tracks.toArray(new Track[selected_tracks.size()]);
        for(Track track: selectedTracksArray) {
            if(track.getId() == removedTrack.getId()) {
                Log.d("Remove Selected Track",track.getDisplayName());
                selected_tracks.remove(track);
            }
        }
    }

    //
    // MISC. FUNCTIONS
    //

    public void saveToFile(Context context) {
        // Serializes the whole object, selected tracks included, so everything held here is
        // written to the file.
        String xml = AbriizXStream.toXML(this);

        try {
            // Mode 0 is private mode and replaces any previous file contents.
            FileOutputStream outputStream = context.openFileOutput(DataFilename, 0);
            try {
                // getBytes uses the platform default charset.
                outputStream.write(xml.getBytes());
            } finally {
                outputStream.close();
            }

            Log.i(TAG, "Data saved to invitation file");

        } catch (IOException e) {
            // Failures are only logged; callers get no signal that the save did not happen.
            Log.e(TAG, "Error saving data to invitation file", e);
        }

        return;
    }

    public static boolean fileExists(Context context) {
        return context.getFileStreamPath(DataFilename).exists();
    }

    public static Invitation readFromFile(Context context) {

        // Returns null when no file exists, when its XML cannot be turned into an object, or on
        // any other read error.
        Invitation invitation = null;

        if (fileExists(context)) {
            FileInputStream fis = null;
            try {
                fis = context.openFileInput(DataFilename);
                // The cast expects the XML to hold an Invitation; a different type throws
                // ClassCastException, which the generic catch below logs without deleting the
                // file.
                invitation = (Invitation) AbriizXStream.fromXML(fis);
            } catch (XStreamException xex) {
                Log.e(TAG, "Cannot deserialize invitation data", xex);
                // Only a deserialization failure deletes the file, so the next read finds none and
                // returns null at once instead of failing again.
                File file = context.getFileStreamPath(DataFilename);
                file.delete();
            } catch (Exception ex) {
                Log.e(TAG, "Error reading invitation data", ex);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing invitation file", e);
                    }
                }
            }
        }

        return invitation;
    }

    public static void deleteFile(Context context) {
        File file = context.getFileStreamPath(DataFilename);

        // A missing file makes this a no-op.
        if (file.exists()) {
            file.delete();
        }
    }

    // GET
    public static void getInvitationCall(Context context, GetInvitationResponse runner)
    {
        // Returns at once; the result arrives later through the runner.
        new GetInvitation(context, runner).execute();
    }

    public interface GetInvitationResponse {
        public void onInvitationResponse(Invitation invitation, boolean isOnline);
    }

    private static class GetInvitation extends AsyncTask<Void, Void, Invitation> {

        private Context mContext;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, so the
         * runner sees the value the background step computed.
         */
        private boolean mIsOnline;
        private Invitation.GetInvitationResponse mRunner;
        private AbriizAPIAuthentication authentication;

        public GetInvitation(Context context, Invitation.GetInvitationResponse runner) {
            mContext = context;
            mRunner = runner;
            mIsOnline = false;
            authentication = null;
        }

        @Override
        protected Invitation doInBackground(Void... params)  {
            Invitation invitation = null;

            // The saved copy is loaded first so it is what gets returned when the request is
            // skipped or fails.
            invitation = Invitation.readFromFile(mContext);
            authentication = AbriizAPIAuthentication.readFromFile(mContext);

            mIsOnline = AbriizUrl.isOnline(mContext);
            // The same timeout resource, in milliseconds, limits both connecting and each socket
            // read.
            int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

            // Either condition skips the network entirely; the callback then receives the saved
            // copy and the online flag as measured.
            if (!mIsOnline || authentication == null) {
                Log.i(TAG, "Skipped getting invitation, not online or authentication is empty");
            } else {

                Gson gson = new Gson();
                AndroidHttpClient client = AndroidHttpClient.newInstance(null);

                try {
                    String invitation_url = AbriizUrl.getInvitationUrl(mContext);

                    if (invitation_url == null) {
                        Log.e(TAG, "Skipping getting invitation, url not valid: "+invitation_url);
                    } else {
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                        HttpGet get = new HttpGet(invitation_url);
                        // Authentication travels in a header named token rather than in an
                        // Authorization header.
                        get.setHeader("token", authentication.getToken());
                        get.setHeader("Content-Type", "application/json");
                        BasicResponseHandler handler = new BasicResponseHandler();
                        String responseJSON = client.execute(get, handler);
                        Log.d(TAG + " JSON", responseJSON);
                        // Gson creates a new Invitation from the JSON, matching keys to field
                        // names, so fields the reply lacks keep their initial values; selected
                        // tracks and other data from the saved copy are not carried over.
                        invitation = gson.fromJson(responseJSON, Invitation.class);

                        invitation.saveToFile(mContext);
                        // Reading back means the caller gets what the file holds; if the save
                        // failed, the read reflects the file as it then stands, possibly null.
                        invitation = Invitation.readFromFile(mContext);
                    }

                } catch (Exception e) {
                    // Any failure, including an error status thrown by BasicResponseHandler or a
                    // JSON parse error, is only logged, and the last value assigned to invitation
                    // is returned.
                    Log.e(TAG, "Get Invitation Error", e);
                } finally {
                    client.close();
                }
            }

            return invitation;
        }

        @Override
        protected void onPostExecute(Invitation result) {
            if (mRunner != null) {
                mRunner.onInvitationResponse(result, mIsOnline);
            }
        }
    }

    // Patch

    public static void patchInvitationInvalidateCall(Context context, PatchInvitationResponse runner)
    {
        new PatchInvitation(context, runner).execute();
    }

    public interface PatchInvitationResponse {
        public void onPatchInvitationResponse(Invitation invitation, boolean isOnline);
    }

    private static class PatchInvitation extends AsyncTask<Void, Void, Invitation> {

        private Context mContext;
        private boolean mIsOnline;
        private PatchInvitationResponse mRunner;
        private AbriizAPIAuthentication authentication;

        public PatchInvitation(Context context, PatchInvitationResponse runner) {
            mContext = context;
            mRunner = runner;
            mIsOnline = false;
            authentication = null;
        }

        @Override
        protected Invitation doInBackground(Void... params)  {
            Invitation invitation = null;

            // The saved invitation matters here because its id forms the URL.
            invitation = Invitation.readFromFile(mContext);
            authentication = AbriizAPIAuthentication.readFromFile(mContext);

            mIsOnline = AbriizUrl.isOnline(mContext);
            int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

            if (!mIsOnline || authentication == null) {
                Log.i(TAG, "Skipped patching invitation, not online or authentication is empty");
            } else {

                Gson gson = new Gson();
                AndroidHttpClient client = AndroidHttpClient.newInstance(null);

                try {
                    // Evaluated inside the try. With no saved invitation, invitation.getId()
                    // throws NullPointerException, the catch logs it, and the task returns null; a
                    // saved invitation with a null id fails the same way but is returned as read.
                    String invitation_url = AbriizUrl.patchInvitationUrl(mContext, invitation.getId().toString());

                    if (invitation_url == null) {
                        Log.e(TAG, "Skipping patching invitation, url not valid: "+invitation_url);
                    } else {
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                        // A PATCH with no body that carries only the token and content-type
                        // headers; the server reply then replaces the invitation as in the GET
                        // task.
                        HttpPatch get = new HttpPatch(invitation_url);
                        get.setHeader("token", authentication.getToken());
                        get.setHeader("Content-Type", "application/json");
                        BasicResponseHandler handler = new BasicResponseHandler();
                        String responseJSON = client.execute(get, handler);
                        Log.d(TAG + " Patch JSON", responseJSON);
                        invitation = gson.fromJson(responseJSON, Invitation.class);

                        invitation.saveToFile(mContext);
                        invitation = Invitation.readFromFile(mContext);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Get Invitation Patch Error", e);
                } finally {
                    client.close();
                }
            }

            return invitation;
        }

        @Override
        protected void onPostExecute(Invitation result) {
            if (mRunner != null) {
                mRunner.onPatchInvitationResponse(result, mIsOnline);
            }
        }
    }

    // GET Tracks

    public static void getInvitationTracksCall(Context context, GetInvitationTracksResponse runner)
    {
        new GetInvitationTracks(context, runner).execute();
    }

    public interface GetInvitationTracksResponse {
        public void onInvitationTracksResponse(Invitation invitation, boolean isOnline);
    }

    private static class GetInvitationTracks extends AsyncTask<Void, Void, Invitation> {

        private Context mContext;
        private boolean mIsOnline;
        private Invitation.GetInvitationTracksResponse mRunner;
        private AbriizAPIAuthentication authentication;
        private Integer codeId;

        public GetInvitationTracks(Context context, Invitation.GetInvitationTracksResponse runner) {
            mContext = context;
            mRunner = runner;
            mIsOnline = false;
            authentication = null;
            codeId = null;
        }

        @Override
        protected Invitation doInBackground(Void... params)  {
            Invitation invitation = null;

            invitation = Invitation.readFromFile(mContext);
            authentication = AbriizAPIAuthentication.readFromFile(mContext);
            mIsOnline = AbriizUrl.isOnline(mContext);
            // Read before the online check and outside the try. Without a readable saved
            // invitation the task returns null.
            if (invitation == null) {
                return null;
            }
            // Taken from the saved invitation before the online check and passed unchanged to
            // getTracksUrl, even when null.
            codeId = invitation.getCodeId();

            int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

            if (!mIsOnline || authentication == null) {
                Log.i(TAGTRACKS, "Skipped getting tracks, not online or authentication is empty");
            } else {

                Gson gson = new Gson();
                AndroidHttpClient client = AndroidHttpClient.newInstance(null);

                try {
                    String invitation_url = AbriizUrl.getTracksUrl(mContext, codeId);

                    if (invitation_url == null) {
                        Log.e(TAGTRACKS, "Skipping getting tracks, url not valid: "+invitation_url);
                    } else {
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                        HttpGet get = new HttpGet(invitation_url);
                        get.setHeader("token", authentication.getToken());
                        get.setHeader("Content-Type", "application/json");
                        BasicResponseHandler handler = new BasicResponseHandler();
                        String responseJSON = client.execute(get, handler);
                        Log.d("Tracks JSON", responseJSON);
                        // Only the tracks array is replaced; the other fields, selected tracks
                        // included, stay as read from the saved file, whereas the GET task
                        // replaces the whole object.
                        invitation.tracks = gson.fromJson(responseJSON, Track[].class);

                        invitation.saveToFile(mContext);
                        invitation = Invitation.readFromFile(mContext);
                    }

                } catch (Exception e) {
                    Log.e(TAGTRACKS, "Get Tracks Error", e);
                } finally {
                    client.close();
                }
            }

            return invitation;
        }

        @Override
        protected void onPostExecute(Invitation result) {
            if (mRunner != null) {
                mRunner.onInvitationTracksResponse(result, mIsOnline);
            }
        }
    }

    // GET Code

    public static void getInvitationCodeCall(Context context, GetInvitationCodeResponse runner)
    {
        new GetInvitationCode(context, runner).execute();
    }

    public interface GetInvitationCodeResponse {
        public void onInvitationCodeResponse(Invitation invitation, boolean isOnline);
    }

    private static class GetInvitationCode extends AsyncTask<Void, Void, Invitation> {

        private Context mContext;
        private boolean mIsOnline;
        private Invitation.GetInvitationCodeResponse mRunner;
        private AbriizAPIAuthentication authentication;
        private Integer codeId;

        public GetInvitationCode(Context context, Invitation.GetInvitationCodeResponse runner) {
            mContext = context;
            mRunner = runner;
            mIsOnline = false;
            authentication = null;
            codeId = null;
        }

        @Override
        protected Invitation doInBackground(Void... params)  {
            Invitation invitation = null;

            invitation = Invitation.readFromFile(mContext);
            authentication = AbriizAPIAuthentication.readFromFile(mContext);
            mIsOnline = AbriizUrl.isOnline(mContext);
            // As with tracks, the code id is read outside the try, and without a readable saved
            // invitation the task returns null.
            if (invitation == null) {
                return null;
            }
            codeId = invitation.getCodeId();

            int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

            if (!mIsOnline || authentication == null) {
                Log.i(TAGCODE, "Skipped getting code, not online or authentication is empty");
            } else {

                // No Gson here; the reply is read as one JSON object, and only three of its keys
                // are used.
                AndroidHttpClient client = AndroidHttpClient.newInstance(null);

                try {
                    String invitation_url = AbriizUrl.getCodeDetailsUrl(mContext, codeId);

                    if (invitation_url == null) {
                        Log.e(TAGCODE, "Skipping getting code, url not valid: "+invitation_url);
                    } else {
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                        HttpGet get = new HttpGet(invitation_url);
                        get.setHeader("token", authentication.getToken());
                        get.setHeader("Content-Type", "application/json");
                        BasicResponseHandler handler = new BasicResponseHandler();
                        String responseJSON = client.execute(get, handler);
                        Log.d("Code JSON", responseJSON);

                        // getString throws JSONException when a key is missing, which stops the
                        // three assignments part way. With code present but terms_and_conditions
                        // absent, group_code is already changed in memory, the save and read-back
                        // are skipped, and the caller gets that partly updated object while the
                        // file keeps the old values.
                        JSONObject object = new JSONObject(responseJSON);

                        invitation.group_code = object.getString("code");
                        invitation.terms = object.getString("terms_and_conditions");
                        invitation.additional_message = object.getString("additional_message");

                        invitation.saveToFile(mContext);
                        invitation = Invitation.readFromFile(mContext);
                    }

                } catch (Exception e) {
                    Log.e(TAGCODE, "Get Code Error", e);
                } finally {
                    client.close();
                }
            }

            return invitation;
        }

        @Override
        protected void onPostExecute(Invitation result) {
            if (mRunner != null) {
                // Runs on the UI thread; with a null runner the result is dropped.
                mRunner.onInvitationCodeResponse(result, mIsOnline);
            }
        }
    }
}
