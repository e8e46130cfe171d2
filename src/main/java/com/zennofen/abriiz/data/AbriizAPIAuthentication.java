/*
 * Keeps the API token, refresh token and expiry string, saved as XML in a private app file and
 * refreshed from the server by a background task. syncToServer starts that task. The task loads
 * the file, and if nothing loads it writes an empty default and reads it back. When online, it
 * sends a PATCH to the refresh URL if the stored token has expired, or otherwise a POST to the
 * auth URL. A successful JSON reply is parsed with Gson, passed through saveToFile and then
 * readFromFile, so the object given to the callback matches the file. hasTokenExpired relies on
 * getTokenExpirationDate to turn expires_at into a Date.
 */
package com.zennofen.abriiz.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@XStreamAlias("abriizAPIAuthentication")
public class AbriizAPIAuthentication {
	
	private static final String TAG = "Abriiz API Authentication";
    
    /**
     * Name of the private file that saveToFile, readFromFile, fileExists and deleteFile each
     * resolve through the Context.
     */
    private static final String DataFilename = "abriizAPIAuthentication.xml";
    
    /**
     * The XStream aliases name the XML elements in the saved file, while Gson fills these same
     * fields from server replies by field name. The fields start as empty strings, so a new object
     * has no token, and its empty expires_at makes hasTokenExpired report false.
     */
    @XStreamAlias("token")
    private String token = "";
    
    @XStreamAlias("refresh_token")
    private String refresh_token = "";
    
    @XStreamAlias("expires_at")
    private String expires_at = "";
    
	/**
	 * For values ending in a literal Z. The quoted Z is read as plain text, so the formatter reads
	 * the clock fields in the device's default zone, and getTokenExpirationDate corrects for that
	 * afterwards.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateTimeFormatUTC = 
														new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * For values with a numeric offset after the milliseconds, such as -0500, which the Z pattern
	 * letter reads as a zone, so these values parse straight to the right instant.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateTimeFormatWithTimeZone = 
														new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    
    public String getToken() {
    	return token;
    }
    public void setToken(String token) {
    	this.token = token;
    }
    
    public String getRefreshToken() {
    	return refresh_token;
    }
    public void setRefrestToken(String refreshToken) {
    	refresh_token = refreshToken;
    }
    
    public String getTokenExpirationDateTimeString() {
    	return expires_at;
    }
    /**
     * Picks the formatter by whether expires_at contains Z. If parsing fails, including when
     * expires_at is empty, the current time is kept and the failure is only logged.
     */
    public Date getTokenExpirationDate() {
    	Date tokenExpirationDate = new Date();
    	 try {
    		 if (expires_at.contains("Z")) {
    			 // UTC format
    			 tokenExpirationDate = dateTimeFormatUTC.parse(expires_at);
    		 } else {
    			 // Format with time zone
    			 tokenExpirationDate = dateTimeFormatWithTimeZone.parse(expires_at);
    		 }
		 } catch (ParseException e) {
			 Log.e(TAG, "Token expiration date using today's date", e);
		 }
    	
    	// UTC values are parsed as local time, so shift them by the local time zone offset at that date
         TimeZone tz = TimeZone.getDefault();
         // Only Z values get the shift. Example: with the device at UTC+2, 10:00Z first parses as
         // 10:00 local, which is 08:00 UTC, and adding 7200000 ms brings it to 10:00 UTC.
         Integer tzOffsetMillis = expires_at.contains("Z") ? tz.getOffset(tokenExpirationDate.getTime()) : 0;

         Calendar c = Calendar.getInstance();
         c.setTime(tokenExpirationDate);
         c.add(Calendar.MILLISECOND, tzOffsetMillis);    	
         tokenExpirationDate = new Date(c.getTimeInMillis());         
    	
    	return tokenExpirationDate;
    }
    public void setTokenExpirationDateTime(String tokenExpirationDateTime) {
    	expires_at = tokenExpirationDateTime;
    }
    /**
     * Returns false whenever expires_at is empty, without parsing. Otherwise it returns true only
     * when the current time is strictly after the parsed expiry, so a token expiring at this exact
     * millisecond still counts as valid.
     */
    public Boolean hasTokenExpired() {
    	Boolean hasExpired = false;
    	
    	if (!expires_at.equals("")) {
    		Date tokenExpirationDate = getTokenExpirationDate();
    		Date today = new Date();
    		if (today.after(tokenExpirationDate)) {
    			hasExpired = true;
    		} else {
    			hasExpired = false;
    		}
    	}
    	
    	return hasExpired;
    }
    
    /**
     * Serializes this object with AbriizXStream and overwrites the private file. The stream is
     * closed in finally even when write fails, and an IOException is only logged, so callers
     * cannot tell whether the save worked.
     */
    public void saveToFile(Context context) {
		final String xml = AbriizXStream.toXML(this);
		try {
			final FileOutputStream fos = context.openFileOutput(DataFilename, Context.MODE_PRIVATE);
			try {
				fos.write(xml.getBytes());
			} finally {
				fos.close();
			}
			Log.i(TAG, "Data saved to api authentication file");
		} catch (IOException e) {
			Log.e(TAG, "Error saving data to api authentication file", e);
		}
	}
    
	public static boolean fileExists(Context context) {
		return context.getFileStreamPath(DataFilename).exists();
	}
    
    /**
     * Returns null when the file is missing, when any other error occurs, or when the file cannot
     * be deserialized. In that last case the file is also deleted, so the next read finds no file.
     * A root element of another type fails the cast and lands in the general catch.
     */
    public static AbriizAPIAuthentication readFromFile(Context context) {
    	AbriizAPIAuthentication result = null;

    	if ( fileExists(context) ) {
	    	FileInputStream is = null;
	    	try {
				is = context.openFileInput(DataFilename);
				result = (AbriizAPIAuthentication) AbriizXStream.fromXML(is);
				is.close();
			} catch (XStreamException e) {
				Log.e(TAG, "Cannot deserialize authentication data", e);
				File f = context.getFileStreamPath(DataFilename);
				f.delete();
			} catch (Exception e) {
				Log.e(TAG, "Error reading authentication data", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "Error closing authentication data", e);
					}
				}
			}
    	}
    	
    	return result;
    }
    
    /**
     * Does nothing when no file exists.
     */
    public static void deleteFile(Context context) {
    	
    	File f = context.getFileStreamPath(DataFilename);
    	
    	if (f.exists()) {
    		f.delete();
    	}
    }
	
    
    /**
     * AsyncTask.execute is meant to be called from the main thread, and fn is invoked later on
     * that thread from onPostExecute.
     */
    public static void syncToServer(Context context, AbriizAPIAuthenticationSyncServiceResponse fn) {
    	new AbriizAPIAuthenticationSyncService(context, fn).execute();
    }
	
	/**
	 * Runs one load-and-sync pass off the main thread. mIsOnline and mAccount are set in
	 * doInBackground, and mIsOnline is read afterwards in onPostExecute.
	 */
	private static class AbriizAPIAuthenticationSyncService extends AsyncTask<Void, Void, AbriizAPIAuthentication> {
		
        private Context mContext;
        private AbriizAPIAuthenticationSyncServiceResponse mRunner;
        private boolean mIsOnline;
        private AbriizAccount mAccount;
		
        public AbriizAPIAuthenticationSyncService(Context context, AbriizAPIAuthenticationSyncServiceResponse runner) {
            this.mContext = context;
            this.mRunner = runner;
            this.mIsOnline = false;
            this.mAccount = null;
        }
        
		@Override
        protected AbriizAPIAuthentication doInBackground(Void... params) {
        	
        	// Read from file (might be empty)
        	AbriizAPIAuthentication abriizAPIAuthentication = AbriizAPIAuthentication.readFromFile(mContext);
        	// Taken on first run or after a corrupt file was deleted. The default's empty
        	// expires_at makes hasTokenExpired false, so when online the sync below goes to the
        	// full POST authentication, not the refresh.
        	if (abriizAPIAuthentication == null) {
        		Log.d(TAG, "Will create default authentication");
        		abriizAPIAuthentication = new AbriizAPIAuthentication();
        		abriizAPIAuthentication.saveToFile(mContext);
        		abriizAPIAuthentication = AbriizAPIAuthentication.readFromFile(mContext);
        	}
        	
        	// Get account
        	mAccount = new AbriizAccount(mContext);
        	
        	// Check online status
        	mIsOnline = AbriizUrl.isOnline(mContext);
        	
        	// Resource for HTTP client timeout
            final Resources res = mContext.getResources();
            // Read from an integer resource and applied below as both the connect timeout and the
            // socket timeout, in milliseconds.
            int timeout = res.getInteger(R.integer.http_client_timeout);
            
            // When offline, the object loaded from the file is returned unchanged and no request
            // is made.
            if (mIsOnline == false) {

            	Log.i(TAG, "Skipped load authentication state, not online");

			} else {
                Gson gson = new Gson();

                gson.toJson(abriizAPIAuthentication, AbriizAPIAuthentication.class);

                // The client is closed in finally on every path through the try.
                final AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);

                try {
                		                	
                	if (abriizAPIAuthentication.hasTokenExpired() == true) {
                		// If the token has expired, then try to refresh the token
                		
                    	final String url = AbriizUrl.getRefreshUrl(mContext);
                    	
                    	if (url == null) {
                    		Log.e(TAG, "Skipping refresh, url not valid: " + url);
                    	} else {
                    	
                    	Log.d(TAG, "Authentication refresh url: " + url);
                    	
        		        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout );
        		        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout );
                		
        		        // Create refresh request
                        final HttpPatch httpPatch = new HttpPatch(url);
                        httpPatch.setHeader("Content-Type", "application/json");

    		            // The refresh body carries the current token and refresh_token as a JSON
    		            // object.
    		            final JSONObject holder=new JSONObject();
    		            holder.put("token",abriizAPIAuthentication.getToken());
    		            holder.put("refresh_token",abriizAPIAuthentication.getRefreshToken());
    		            
    		            StringEntity se = new StringEntity( holder.toString(), "UTF-8" );
    		            httpPatch.setEntity(se);
    		            
                        // BasicResponseHandler returns the body as a string for 2xx statuses and
                        // throws HttpResponseException for status 300 and above, which the first
                        // catch below handles.
                        String json = httpClient.execute(httpPatch, new BasicResponseHandler());
                        
                        // The reply replaces the whole object, and keys missing from the JSON keep
                        // a new instance's defaults. Saving and reloading makes the returned
                        // object match the file.
                        abriizAPIAuthentication = gson.fromJson(json, AbriizAPIAuthentication.class);
                        abriizAPIAuthentication.saveToFile(mContext);
                        abriizAPIAuthentication = AbriizAPIAuthentication.readFromFile(mContext);
                    	}
                	} else {
                		// If the token has not expired, then authenticate again
                		final String url = AbriizUrl.getAuthUrl(mContext);
                		final String apiClientUID = AbriizUrl.getClientUID(mContext);

                		if (url == null) {
                			Log.e(TAG, "Skipping auth sync, url not valid: " + url);
                		} else {

                		Log.d(TAG, "Authentication url: " + url);
                		
        		        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout );
        		        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout );

                        final HttpPost httpPost = new HttpPost(url);
                        httpPost.setHeader("Content-Type", "application/json");
                        
    		            final JSONObject holder = new JSONObject();

    		            holder.put("client_uid", apiClientUID);

    		            // With a stored username, the request authenticates as that user with
    		            // their stored code and auth_type mobile_pin. With an empty username it
    		            // asks for restricted access, sending only the client UID.
    		            if (!mAccount.getUsername().equals("")) {
    		            	holder.put("user_email", mAccount.getUsername());
    		            	holder.put("patient_mobile_pin", mAccount.getUserCode());
    		            	holder.put("auth_type", "mobile_pin");
    		            } else {
    		            	holder.put("auth_type", "restricted");
    		            }
    		            
    		            final StringEntity se = new StringEntity( holder.toString(), "UTF-8" );
    		            httpPost.setEntity(se);

                        String json = httpClient.execute(httpPost, new BasicResponseHandler());
                        
                        abriizAPIAuthentication = gson.fromJson(json, AbriizAPIAuthentication.class);
                        abriizAPIAuthentication.saveToFile(mContext);
                        abriizAPIAuthentication = AbriizAPIAuthentication.readFromFile(mContext);                		
                		}
                	}
                	                    
                }catch(HttpResponseException e){    
						                	
                	Log.e(TAG, "Load authentication via web-service failed!", e);
                    
                    final Integer statusCode = e.getStatusCode();
                    Log.e(TAG, "Status code: " + statusCode);

                	
                    // A rejected request keeps an existing token that has not expired. Only a
                    // missing or expired one is replaced by an empty default, and in both cases
                    // the object is then saved and reloaded.
                    if ( abriizAPIAuthentication == null || abriizAPIAuthentication.hasTokenExpired() ) {
                    	// Error getting authentication from the server. 
                    	// No existing or only an expired authentication on this device. Create a default authentication object
                    	Log.e(TAG, "Will create default authentication", e);
                    	abriizAPIAuthentication = new AbriizAPIAuthentication();
                    }
                    
                    abriizAPIAuthentication.saveToFile(mContext);
                    abriizAPIAuthentication = AbriizAPIAuthentication.readFromFile(mContext);                  

                }catch(Exception e2){                                                
                    // Any other failure, such as a network timeout or a JSON error, is only
                    // logged, and the object is returned as it stood when the failure happened.
                    Log.e(TAG, "Load authentication error", e2);                    
                }finally{
                    //Release the client
                    httpClient.close();
                }

                Log.i(TAG, "Synced with server");
            }
                        
            return abriizAPIAuthentication;
        }
        
		
		@Override
		protected void onPostExecute(AbriizAPIAuthentication result) {
        	// Runs on the main thread. The result can be null when the file reads failed, and the
        	// online flag tells the caller whether a request was attempted.
        	if (mRunner != null) {
        		mRunner.onAbriizAPIAuthenticationResponse(result, mIsOnline);
        	}
		}
	}
	
	/**
	 * Callback for syncToServer. It receives the synced or cached authentication and the online
	 * status measured during the sync.
	 */
	public interface AbriizAPIAuthenticationSyncServiceResponse {
		public void onAbriizAPIAuthenticationResponse(AbriizAPIAuthentication authentication, boolean isOnline);
	}

}
