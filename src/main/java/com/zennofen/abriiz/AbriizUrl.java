/*
 * Builds request URLs for the app's server calls by joining an environment-specific host with a
 * path template from string resources, filled through String.format with URL-encoded ids. The host
 * is chosen by CurrentEnv checks. getHostname serves most paths, while getAPIHostname serves the
 * auth, refresh, features, invitation, tracks and code endpoints. Ids come from the caller or from
 * stored data: AbriizAccount user code or patient id, the Patient file, or shared preferences.
 * Some builders return null when the host, template or id is empty, others concatenate without
 * checks, and a few return an empty string if encoding fails.
 */
package com.zennofen.abriiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.CurrentEnv;
import com.zennofen.abriiz.data.Patient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class AbriizUrl {

    private static final String TAG = "AbriizUrl";
    /**
     * Charset for every URLEncoder call here. Each Java platform must support UTF-8, so the
     * UnsupportedEncodingException paths are not expected to run in practice.
     */
    private static final String URL_CHARSET = "UTF-8";

    /**
     * Picks the web host resource for the current environment. The checks run acceptance, staging,
     * release in that order and the first match wins, so a context for which CurrentEnv reports
     * none of these falls through to the local host. Callers that care whether the resource is
     * empty test the result with hasContent.
     */
    private static String getHostname(Context context) {

        String hostname = null;

        if (CurrentEnv.isAcceptance(context)) {
            hostname = context.getResources().getString(R.string.acceptance_hostname);
        } else if (CurrentEnv.isStaging(context)) {
            hostname = context.getResources().getString(R.string.staging_hostname);
        } else if (CurrentEnv.isRelease(context)) {
            hostname = context.getResources().getString(R.string.release_hostname);
        } else {
            hostname = context.getResources().getString(R.string.local_hostname);
        }

        return hostname;
    }

    /**
     * Uses the same environment order as getHostname but returns the separate API host. Only the
     * auth, refresh, features, invitation, patch, tracks and code-detail builders use it.
     */
    private static String getAPIHostname(Context context) {

        String hostname = null;

        if (CurrentEnv.isAcceptance(context)) {
            hostname = context.getResources().getString(R.string.acceptance_api_hostname);
        } else if (CurrentEnv.isStaging(context)) {
            hostname = context.getResources().getString(R.string.staging_api_hostname);
        } else if (CurrentEnv.isRelease(context)) {
            hostname = context.getResources().getString(R.string.release_api_hostname);
        } else {
            hostname = context.getResources().getString(R.string.local_api_hostname);
        }

        return hostname;
    }

    /**
     * Returns the client UID resource for the current environment, tested in the same order as the
     * hosts; getClientUID turns an empty value into null.
     */
    private static String getAPIClientUID(Context context) {

        String clientUID = null;

        if (CurrentEnv.isAcceptance(context)) {
            clientUID = context.getResources().getString(R.string.acceptance_api_client_uid);
        } else if (CurrentEnv.isStaging(context)) {
            clientUID = context.getResources().getString(R.string.staging_api_client_uid);
        } else if (CurrentEnv.isRelease(context)) {
            clientUID = context.getResources().getString(R.string.release_api_client_uid);
        } else {
            clientUID = context.getResources().getString(R.string.local_api_client_uid);
        }

        return clientUID;
    }

    /**
     * The five game builders and getPointsStateUrl differ only in the path template they hand to
     * getSyncGameEntityUrl, so each shares its null-on-empty rule.
     */
    public static String getShareAbriizlingUrl(Context context) throws UnsupportedEncodingException {
        String shareAbriizPath = context.getString(R.string.gameShareAbriizlingPath);
        return getSyncGameEntityUrl(shareAbriizPath, context);
    }

    public static String getListCarePartnersUrl(Context context) throws UnsupportedEncodingException {
        String carePartnersPath = context.getString(R.string.gameListCarePartnersPath);
        return getSyncGameEntityUrl(carePartnersPath, context);
    }

    public static String getAwardsStateUrl(Context context) throws UnsupportedEncodingException {
        String awardsPath = context.getString(R.string.gameGetAwardsPath);
        return getSyncGameEntityUrl(awardsPath, context);
    }

    public static String getLoadGameStateUrl(Context context) throws UnsupportedEncodingException {
        String loadGameStatePath = context.getString(R.string.gameLoadStatePath);
        return getSyncGameEntityUrl(loadGameStatePath, context);
    }

    public static String getSaveGameStateUrl(Context context) throws UnsupportedEncodingException {
        String saveGameStatePath = context.getString(R.string.gameSaveStatePath);
        return getSyncGameEntityUrl(saveGameStatePath, context);
    }

    /**
     * Fills the template's specifier with the current account's encoded user code and prefixes the
     * web host. The result is null if the host, the template or the user code is null or empty.
     * For example, with a template like "/game/%s/state" and user code "ann lee", the URL is the
     * host followed by "/game/ann+lee/state", since URLEncoder turns a space into a plus.
     */
    private static String getSyncGameEntityUrl(String syncPath, Context context) throws UnsupportedEncodingException {

        String urlString = null;
        // A new AbriizAccount is made on each call rather than kept in a field.
        String userCode = new AbriizAccount(context).getUserCode();

        String prefixPath = getHostname(context);

        if (hasContent(prefixPath) && hasContent(syncPath) && hasContent(userCode)) {
            urlString = prefixPath + String.format(syncPath, URLEncoder.encode(userCode, URL_CHARSET));
        }
        return urlString;
    }

    public static String getPointsStateUrl(Context context) throws UnsupportedEncodingException {
        String saveGameStatePath = context.getString(R.string.pointsSyncPath);
        return getSyncGameEntityUrl(saveGameStatePath, context);
    }

    /**
     * Same rule and shape as getSyncGameEntityUrl with the goals template: null unless the host,
     * the template and the user code all have content.
     */
    public static String getGoalsUrl(Context context) throws UnsupportedEncodingException {

        String urlString = null;
        AbriizAccount acc = new AbriizAccount(context);
        String userCode = acc.getUserCode();
        String prefixPath = getHostname(context);
        String goalsPath = context.getString(R.string.goalsPath);

        if (hasContent(prefixPath) && hasContent(goalsPath) && hasContent(userCode)) {
            urlString = prefixPath + String.format(goalsPath, URLEncoder.encode(userCode, URL_CHARSET));
        }

        return urlString;
    }

    /**
     * Keyed by the account's patient id rather than its user code; null if the host, the template
     * or the patient id is empty.
     */
    public static String getPatientInfoUrl(Context context) throws UnsupportedEncodingException {

        String urlString = null;
        AbriizAccount acc = new AbriizAccount(context);
        String userCode = acc.getPatientId();
        String prefixPath = getHostname(context);
        String infoPath = context.getString(R.string.patientInfoPath);

        if (hasContent(prefixPath) && hasContent(infoPath) && hasContent(userCode)) {
            // The current Date is passed as a second argument. A template with a second specifier
            // renders it, and String.format ignores the extra argument otherwise.
            urlString = prefixPath + String.format(infoPath, URLEncoder.encode(userCode, URL_CHARSET), new Date());
        }

        return urlString;
    }

    /**
     * Like getPatientInfoUrl but keyed by the user code, with the current Date as the second
     * format argument.
     */
    public static String getMeasurementSourceSyncUrl(Context context) throws UnsupportedEncodingException {

        String urlString = null;
        AbriizAccount acc = new AbriizAccount(context);
        String userCode = acc.getUserCode();
        String prefixPath = getHostname(context);
        String sourceSyncPath = context.getString(R.string.measurementSourceSyncPath);

        if (hasContent(prefixPath) && hasContent(sourceSyncPath) && hasContent(userCode)) {
            urlString = prefixPath + String.format(sourceSyncPath, URLEncoder.encode(userCode, URL_CHARSET), new Date());
        }

        return urlString;
    }

    /**
     * Encodes username into the first specifier and userCode into the second, so the template's
     * order must match. There is no hasContent check here: the host and the formatted path are
     * joined as they are.
     */
    public static String getValidationUrl(Context context, String username, String userCode) throws UnsupportedEncodingException {

        String urlString = null;

        String prefixPath = getHostname(context);
        String validationPath = context.getString(R.string.validatorPath);

        urlString = prefixPath + String.format(validationPath, URLEncoder.encode(username, URL_CHARSET), URLEncoder.encode(userCode, URL_CHARSET));

        return urlString;
    }

    /**
     * Same shape as getValidationUrl, with the user code first and the language second.
     */
    public static String getGroupCodeUrl(Context context, String userCode, String language) throws UnsupportedEncodingException {

        String urlString = null;

        String prefixPath = getHostname(context);
        String validationPath = context.getString(R.string.validateGroupCodePath);

        urlString = prefixPath + String.format(validationPath, URLEncoder.encode(userCode, URL_CHARSET), URLEncoder.encode(language, URL_CHARSET));

        return urlString;
    }

    /**
     * Only the encoded e-mail address fills the template.
     */
    public static String getEmailValidateUrl(Context context, String eamiladdress) throws UnsupportedEncodingException {

        String urlString = null;

        String prefixPath = getHostname(context);
        String validationPath = context.getString(R.string.validateAccountPath);

        urlString = prefixPath + String.format(validationPath, URLEncoder.encode(eamiladdress, URL_CHARSET));

        return urlString;
    }

    /**
     * The registration template is appended without String.format, so any specifier in it stays
     * literal.
     */
    public static String getRegisterValidateUrl(Context context) throws UnsupportedEncodingException {

        String urlString = null;
        String prefixPath = getHostname(context);
        String registerAccountPath = context.getString(R.string.accountRegisterPath);
        urlString = prefixPath + registerAccountPath;

        return urlString;
    }

    /**
     * The three prescription builders here take the id from the caller, while
     * getCreatePrescriptionsPathUrl uses the same create template but takes the patient id from
     * the account.
     */
    public static String getCreatePrescriptionUrl(Context context, String userCode) throws UnsupportedEncodingException {

        String urlString = null;

        String prefixPath = getHostname(context);
        String validationPath = context.getString(R.string.createPrescriptionPath);

        urlString = prefixPath + String.format(validationPath, URLEncoder.encode(userCode, URL_CHARSET));

        return urlString;
    }

    public static String getUpdatePrescriptionUrl(Context context, String userCode) throws UnsupportedEncodingException {

        String urlString = null;

        String prefixPath = getHostname(context);
        String validationPath = context.getString(R.string.updatePrescriptionPath);

        urlString = prefixPath + String.format(validationPath, URLEncoder.encode(userCode, URL_CHARSET));

        return urlString;
    }

    public static String getDeletePrescriptionUrl(Context context, String userCode) throws UnsupportedEncodingException {

        String urlString = null;

        String prefixPath = getHostname(context);
        String validationPath = context.getString(R.string.deletePrescriptionPath);

        urlString = prefixPath + String.format(validationPath, URLEncoder.encode(userCode, URL_CHARSET));

        return urlString;
    }

    //==========================Triggers==========================================

    public static String getCreateTriggerUrl(Context context, String userCode) throws UnsupportedEncodingException {
        // Fills the create-trigger template with the account's stored patient id.
        String urlString = null;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String triggerPath = context.getString(R.string.createTriggerPath);
        urlString = prefixPath + String.format(triggerPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    /**
     * Same patient-id source as getCreateTriggerUrl, with the save template.
     */
    public static String getSaveTriggerUrl(Context context) throws UnsupportedEncodingException {
        String urlString = null;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String triggerPath = context.getString(R.string.saveTriggerPath);
        urlString = prefixPath + String.format(triggerPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    /**
     * Targets one trigger, so the caller's trigger id fills the template.
     */
    public static String getUpdateTriggerPathUrl(Context context, String tirggerId) throws UnsupportedEncodingException {
        String urlString = null;
        String prefixPath = getHostname(context);
        String triggerPath = context.getString(R.string.updateTriggerPath);
        urlString = prefixPath + String.format(triggerPath, URLEncoder.encode(tirggerId, URL_CHARSET));
        return urlString;
    }

    /**
     * Reordering needs no id, so the template is appended verbatim.
     */
    public static String getReorderTriggerPathUrl(Context context) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String triggerPath = context.getString(R.string.reorderTriggerPath);
        urlString = prefixPath + triggerPath;
        return urlString;
    }

    //=========================End of Trigger=================================
    //=========================Prescriptions==================================

    public static String getReorderPrescriptionsPathUrl(Context context) throws UnsupportedEncodingException {
        // Like getReorderTriggerPathUrl, the prescription reorder template is appended without
        // formatting.
        String urlString;
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.reorderPrescriptionPath);
        urlString = prefixPath + prescriptionPath;
        return urlString;
    }

    public static String getCreatePrescriptionsPathUrl(Context context, String patientId) throws UnsupportedEncodingException {
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.createPrescriptionPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    /**
     * The caller's id, not the stored one, fills the update template.
     */
    public static String getUpdatePrescriptionsPathUrl(Context context, String patientId) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.updatePrescriptionPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(patientId, URL_CHARSET));
        return urlString;
    }

    /**
     * Encodes the caller's record id into the delete template.
     */
    public static String deletePrescriptionsPathUrl(Context context, String recId) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.deletePrescriptionPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(recId, URL_CHARSET));
        return urlString;
    }

    //=======================End of Prescriptions===============================

    public static String getCreateInvitationsPathUrl(Context context, String patientId) throws UnsupportedEncodingException {
        // The invitation create and list URLs are both keyed by the account's patient id.
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.createInvitationsPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    public static String getInvitationsPathUrl(Context context) throws UnsupportedEncodingException {
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.invitationsPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    /**
     * Keyed by the caller's mobile id rather than by account data.
     */
    public static String getLockDownUrl(Context context, String mobileId) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.lockdownPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(mobileId, URL_CHARSET));
        return urlString;
    }

    //==============================Measurements=======================================================================

    public static String getMeasurementAddListUrl(Context context) throws UnsupportedEncodingException {
        // Fills the add-list template with the account's patient id.
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.measurementAddLsitPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    /**
     * Deletes by the caller's record id.
     */
    public static String getMeasurementDeleteSingleUrl(Context context, String recId) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.measurementDeleteSinglePath);

        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(recId, URL_CHARSET));
        return urlString;
    }

    /**
     * Fills the add-single template with the account's patient id. getMeasurementCreateUrl builds
     * the same path against the cached host.
     */
    public static String getMeasurementAddSingleUrl(Context context, String recId) throws UnsupportedEncodingException {
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String patientIdString = acc.getPatientId();
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.measurementAddSinglePath);

        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(patientIdString, URL_CHARSET));
        return urlString;
    }

    /**
     * Turns an empty resource into null, so callers only have to test one case.
     */
    public static String getClientUID(Context context) {
        String clientUID = getAPIClientUID(context);
        return hasContent(clientUID) ? clientUID : null;
    }

    /**
     * Joins the API host and the auth path with no formatting; null if either is empty.
     */
    public static String getAuthUrl(Context context) {
        String urlString = null;
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.authPath);
        if (hasContent(prefixPath) && hasContent(subFix)) {
            urlString = prefixPath + subFix;
        }
        return urlString;
    }

    /**
     * Same as getAuthUrl, with the refresh path.
     */
    public static String getRefreshUrl(Context context) {
        String urlString = null;
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.refreshPath);
        if (hasContent(prefixPath) && hasContent(subFix)) {
            urlString = prefixPath + subFix;
        }
        return urlString;
    }

    public static String getFeaturesUrl(Context context) throws UnsupportedEncodingException {
        String urlString = null;
        // The patient id comes from the Patient read from file, unlike the builders that use
        // AbriizAccount. An empty id makes the result null.
        Patient patient = Patient.readFromFile(context);
        String patientId = patient.getPatientId();
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.featuresPatientPath);
        if (hasContent(prefixPath) && hasContent(subFix) && hasContent(patientId)) {
            urlString = prefixPath + String.format(subFix, URLEncoder.encode(patientId, URL_CHARSET));
        }
        return urlString;
    }

    public static String getInvitationUrl(Context context) throws UnsupportedEncodingException {
        String urlString = null;
        String caseManagerToken = "com.zennofen.abriiz" + ".cm_token";
        // The token is read from the shared preferences file named after the package, through
        // AbriizApplication's context rather than the passed one. Without a stored token the
        // method returns null.
        SharedPreferences prefsAbriiz = AbriizApplication.getAppContext().getSharedPreferences(AbriizApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        String CaseManagerToken = prefsAbriiz.getString(caseManagerToken, null);
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.invitationPath);
        if (hasContent(prefixPath) && hasContent(subFix) && hasContent(CaseManagerToken)) {
            urlString = prefixPath + String.format(subFix, URLEncoder.encode(CaseManagerToken, URL_CHARSET));
        }
        return urlString;
    }

    /**
     * Null unless the host, the template and the invitation id all have content.
     */
    public static String patchInvitationUrl(Context context, String invitationId) throws UnsupportedEncodingException {
        String urlString = null;
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.invitationPatchPath);
        if (hasContent(prefixPath) && hasContent(subFix) && hasContent(invitationId)) {
            urlString = prefixPath + String.format(subFix, URLEncoder.encode(invitationId, URL_CHARSET));
        }
        return urlString;
    }

    /**
     * Integer.toString yields digits and perhaps a minus sign, which URLEncoder leaves unchanged,
     * so 42 becomes "42". A null codeId gives null.
     */
    public static String getTracksUrl(Context context, Integer codeId) throws UnsupportedEncodingException {
        String urlString = null;
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.tracksPath);
        if (hasContent(prefixPath) && hasContent(subFix) && codeId != null) {
            Log.d("URL", prefixPath + String.format(subFix, URLEncoder.encode(codeId.toString(), URL_CHARSET)));
            urlString = prefixPath + String.format(subFix, URLEncoder.encode(codeId.toString(), URL_CHARSET));
        }
        return urlString;
    }

    /**
     * Same as getTracksUrl, with the codes template.
     */
    public static String getCodeDetailsUrl(Context context, Integer codeId) throws UnsupportedEncodingException {
        String urlString = null;
        String prefixPath = getAPIHostname(context);
        String subFix = context.getString(R.string.codesPath);
        if (hasContent(prefixPath) && hasContent(subFix) && codeId != null) {
            Log.d("URL", prefixPath + String.format(subFix, URLEncoder.encode(codeId.toString(), URL_CHARSET)));
            urlString = prefixPath + String.format(subFix, URLEncoder.encode(codeId.toString(), URL_CHARSET));
        }
        return urlString;
    }

    /**
     * True for any non-null string of length one or more; a string of only spaces counts as
     * content.
     */
    private static boolean hasContent(String string) {
        boolean hasContent = false;
        if (string != null && string.length() > 0) {
            hasContent = true;
        }
        return hasContent;
    }

    /**
     * mHostName is computed once, when the class is first initialized, so Helper.getContext() must
     * be usable by then. The four measurement methods that read it keep that host for the life of
     * the process, while every other method looks the host up again on each call.
     */
    private static String mHostName = getHostname(Helper.getContext());

    /**
     * Reads the patient id through Helper's context, which lets the builders that take no Context
     * use it.
     */
    public static String getPatientId() {
        AbriizAccount acc = new AbriizAccount(Helper.getContext());
        return acc.getPatientId();
    }

    //==============Urls====================================================
    public static String getMeasurementCustomCreateUrl() {
        // Formats the custom-create template with the patient id and prefixes the cached
        // mHostName.
        final String url = Helper.getContext().getString(R.string.measurementCustomCreate);
        return mHostName + String.format(url, urlEncode(getPatientId()));
    }

    public static String getMeasurementCreateUrl() {
        // Standard measurements are added to the patient's list, the path getMeasurementAddSingleUrl
        // also builds.
        final String url = Helper.getContext().getString(R.string.measurementAddSinglePath);
        return mHostName + String.format(url, urlEncode(getPatientId()));
    }

    public static String getMeasurementUpdateUrl(String id, boolean isCustom) {
        // isCustom selects between the custom and standard update templates, and both get the same
        // encoded id.
        final int res = isCustom ? R.string.measurementCustomUpdate : R.string.measurementUpdatePath;
        final String url = Helper.getContext().getString(res);
        return mHostName + String.format(url, urlEncode(id));
    }

    public static String getMeasurementDeleteUrl(String id, boolean isCustom) {
        // Same choice as getMeasurementUpdateUrl, between the custom and standard delete
        // templates.
        final int res = isCustom ? R.string.measurementCustomDelete : R.string.measurementDeleteSinglePath;
        final String url = Helper.getContext().getString(res);
        return mHostName + String.format(url, urlEncode(id));
    }

    /**
     * @param context Context
     * @return URL
     */
    public static String getPatientResourcesUrl(Context context) {
        // Unlike the four cached-host measurement builders, the three resources builders get the
        // host from the given context on each call, but they still take the patient id through
        // Helper's context.
        String hostname = getHostname(context);
        final String url = context.getString(R.string.resources_patientPath);
        return hostname + String.format(url, urlEncode(getPatientId()));
    }

    /**
     * @param context Context
     * @return URL
     */
    public static String getEducationResourcesUrl(Context context) {
        String hostname = getHostname(context);
        final String url = context.getString(R.string.resources_educationPath);
        return hostname + String.format(url, urlEncode(getPatientId()));
    }

    /**
     * @param context Context
     * @return URL
     */
    public static String getHelpResourcesUrl(Context context) {
        String hostname = getHostname(context);
        final String url = context.getString(R.string.resources_helpPath);
        return hostname + String.format(url, urlEncode(getPatientId()));
    }

    /**
     * Wraps URLEncoder for callers that declare no checked exception. On
     * UnsupportedEncodingException it logs and returns an empty string.
     */
    private static String urlEncode(String param) {
        String value = "";
        try {
            value = URLEncoder.encode(param, URL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }

    /**
     * Builds the standard measurement update URL from the caller's id. It is the template
     * getMeasurementUpdateUrl uses when isCustom is false, but the host comes from the given
     * context.
     */
    public static String getPatientMeasurementUpdateRequest(Context context, String data, String id) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String syncPath = context.getString(R.string.measurementUpdatePath);
        urlString = prefixPath + String.format(syncPath, URLEncoder.encode(id, URL_CHARSET));
        return urlString;
    }

    /**
     * Catches the encoding exception itself and then returns an empty string, so callers need no
     * throws clause.
     */
    public static String getmeasurementAvailableSourcesUrl(Context context, String measurementId) {
        String urlString = "";
        String prefixPath = getHostname(context);
        String additionalURL = context.getString(R.string.measurementAvailableSources);

        try {
            urlString = prefixPath + String.format(additionalURL, URLEncoder.encode(measurementId, URL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlString;
    }

    /**
     * Reports online when an active network exists and is connected or still connecting. No active
     * network gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Same catch-and-return-empty pattern as getmeasurementAvailableSourcesUrl, with the
     * invitation delete template.
     */
    public static String getInvitationDeleteUrl(Context context, String invitationId) {
        String urlString = "";
        String prefixPath = getHostname(context);
        String additionalURL = context.getString(R.string.invitationDelete);

        try {
            urlString = prefixPath + String.format(additionalURL, URLEncoder.encode(invitationId, URL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlString;
    }

    /**
     * Same pattern again, with the resend template and the caller's invitation id.
     */
    public static String getInvatationResendUrl(Context context, String invitationId) {
        String urlString = "";
        String prefixPath = getHostname(context);
        String additionalURL = context.getString(R.string.invitationResend);

        try {
            urlString = prefixPath + String.format(additionalURL, URLEncoder.encode(invitationId, URL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlString;
    }

    /**
     * Keyed by the user code, encoded before formatting. The current Date is a second format
     * argument for a template that renders it.
     */
    public static String getJournalsPathUrl(Context context) throws UnsupportedEncodingException {
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String name = URLEncoder.encode(acc.getUserCode(), URL_CHARSET);
        String prefixPath = getHostname(context);
        String journalPath = context.getString(R.string.journalsPath);
        urlString = prefixPath + String.format(journalPath, name, new Date());
        return urlString;
    }

    /**
     * Same user-code key as the journal list, without the date argument.
     */
    public static String getCreateJournalPathUrl(Context context) throws UnsupportedEncodingException {
        String urlString;
        AbriizAccount acc = new AbriizAccount(context);
        String name = URLEncoder.encode(acc.getUserCode(), URL_CHARSET);
        String prefixPath = getHostname(context);
        String journalPath = context.getString(R.string.createJournalPath);
        urlString = prefixPath + String.format(journalPath, name);
        return urlString;
    }

    /**
     * Targets one journal entry by the caller's id.
     */
    public static String getUpdateJournalPathUrl(Context context, String id) throws UnsupportedEncodingException {
        String urlString;
        String prefixPath = getHostname(context);
        String prescriptionPath = context.getString(R.string.updateJournalPath);
        urlString = prefixPath + String.format(prescriptionPath, URLEncoder.encode(id, URL_CHARSET));
        return urlString;
    }

    /**
     * Catches the encoding failure and returns an empty string, as the invitation delete builder
     * does.
     */
    public static String getDeleteJournalPathUrl(Context context, String journalId) {
        String urlString = "";
        String prefixPath = getHostname(context);
        String additionalURL = context.getString(R.string.deleteJournalPath);

        try {
            urlString = prefixPath + String.format(additionalURL, URLEncoder.encode(journalId, URL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlString;
    }

    public static String getLocalValue() {
        return Utils.getLanguageCode();
    }
}
