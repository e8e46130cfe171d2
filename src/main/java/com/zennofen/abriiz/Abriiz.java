/*
 * Home screen activity for a signed-in patient. On creation it stores a case manager token from an
 * incoming link, sends accounts without a successful login to the sign-up or login screen, applies
 * styling for the account's condition and draws a trapezoid scoreboard background. Each resume
 * loads the saved points, starts the patient, points and API token syncs, and the callbacks then
 * update the screen. The points callback folds the day's earnings into the totals and then shows a
 * welcome dialog, a sliding footer or a counting animation. A background thread runs that
 * animation and posts each value to the handler, with additionalAnimationPoints, pointsState and
 * progress shared between them.
 */
package com.zennofen.abriiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zennofen.abriiz.data.AbriizAPIAuthentication;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.CurrentEnv;
import com.zennofen.abriiz.data.Game;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsMessage;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.data.PointsStateSyncService;
import com.zennofen.abriiz.game.core.AbriizAccountLight;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.data.GameStateSyncService;
import com.zennofen.abriiz.game.screens.intro.IntroductionActivity;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;
import com.zennofen.abriiz.ui.Resources;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Acts as the callback target for the patient, goals, game state, points and API token syncs.
 * Every callback except the goals one dismisses and clears the single shared progress dialog, so
 * whichever response arrives first closes it.
 */
public class Abriiz extends AbriizActivity implements
		Patient.SyncPatientResponse, Patient.GetGoalsResponse,
		GameStateSyncService.GameStateSyncResponse,
		PointsStateSyncService.PointsStateSyncResponse,
		AbriizAPIAuthentication.AbriizAPIAuthenticationSyncServiceResponse {

	private static final String TAG = "Abriiz";

	private TextView awardCount;
	private View abriizlingsGameButtonContainer;
	private RelativeLayout awardView;
	private ImageView questionairesImageView;
	/**
	 * Set on an authenticated onCreate and on onNewIntent, and read by onResume. A full sync
	 * behind a progress dialog runs only while this is true, and onResume clears it when that sync
	 * starts or when a dialog is already showing.
	 */
	private boolean forceSync = false;
	private boolean isOnline;
	private PointsState pointsState;
	/**
	 * Groups digits in threes, so 1234567 becomes "1,234,567"; updatePointsScoreboard strips these
	 * commas back out when it parses the counter.
	 */
	private DecimalFormat pointsFormatter = new DecimalFormat("#,###,###");
	/**
	 * Points earned since the last total. They are shown separately as "+N" and then counted up on
	 * the scoreboard. onPause and the end of the animation reset this to 0.
	 */
	private Integer additionalAnimationPoints = 0;
	private RelativeLayout pointsFooterRelativeLayout;
	private Dialog welcomeDialog;
	/**
	 * Shared by every sync started here; onResume checks isShowing so it does not start a second
	 * forced sync while one is still pending.
	 */
	private ProgressDialog progress;
	private AbriizAPIAuthentication authentication = null;
	/**
	 * Key in the package-named private preferences; when a value is stored under it, a signed-out
	 * user is sent to InviteSignup instead of Login.
	 */
	private String caseManagerToken = "com.zennofen.abriiz.cm_token";

	// Updates the points counter with values posted by the animation thread
	Handler	handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, which lets the counting thread change
			// the TextView only through messages. Each message carries one int under
			// "message_data"; 1234 is shown as "1,234 pts", the same format updatePointsScoreboard
			// parses back.
			TextView pointsTextView = (TextView) findViewById(R.id.pointsCounter);

			try {
				int points = msg.getData().getInt("message_data");	
				pointsTextView.setText(new StringBuilder(pointsFormatter.format(points)).append(" pts").toString());
			} catch (Exception e) {
				Log.e(TAG, "Animation Handler Exeception: ", e);
			}
		}
	};

	public Abriiz() {
		super(false, false);
		super.setTransitionAnimations(R.anim.right_slide_in,
				R.anim.left_slide_out);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_abriiz);
		 
		 // initialize
		 this.setCurrentActivity(this);
		 
		 //Get Link to see if contains Case Manager Unique Token
		 this.checkForIntentLink();

			// Outside release builds, tapping the header shows a toast with the screen density and
			// the test string.
			if (!CurrentEnv.isRelease(this)) {
				View headerBar = findViewById(R.id.header);

				headerBar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Float i = Abriiz.this.getResources().getDisplayMetrics().density;
						Toast.makeText(
								Abriiz.this.getBaseContext(),
								new StringBuilder(i.toString()).append(" - ")
										.append(getString(R.string.test))
										.toString(), Toast.LENGTH_SHORT).show();
					}

				});

			}
		
		// These views are cached here because onResume and the sync callbacks update them later.
		awardView = (RelativeLayout) findViewById(R.id.award_view);
		questionairesImageView = (ImageView) findViewById(R.id.questionairesImageView);
		awardCount = (TextView) findViewById(R.id.award_count);
		abriizlingsGameButtonContainer = findViewById(R.id.abriizlingsGameButtonContainer);
		
		AbriizAccount account = getAccount();
		// checkForIntentLink has already run above, so a token that arrived with this launch
		// counts here. finish() does not return from onCreate, so the styling and background setup
		// below still run before the activity closes.
		if (!account.getAuthSuccess()) {
			
			SharedPreferences sharedPreferences = com.zennofen.abriiz.AbriizApplication.getAppContext().getSharedPreferences(com.zennofen.abriiz.AbriizApplication.getAppContext().getPackageName(),Context.MODE_PRIVATE);
			if (sharedPreferences.getString(caseManagerToken,null) != null) {
				Intent signupIntent = new Intent(this, InviteSignup.class);
				startActivity(signupIntent);	
			}
			else {
				Intent i = new Intent(this, Login.class);
				startActivity(i);
			}
			finish();	
		}
		else {
			// always refresh on startup
			forceSync = true;
		}
		
		// Only the "life" and "fitquest" conditions load the medium Helvetica Neue font from
		// assets for the four log buttons and the goals label.
		if (account.getCondition().equals("life")|| account.getCondition().equals("fitquest")) {
			
			Button asthmaAttackButton = (Button)this.findViewById(R.id.attack_Button);
			Button measurementsButton = (Button)this.findViewById(R.id.measurementsButton);
			Button triggersButton = (Button)this.findViewById(R.id.triggersButton);
			Button symptomsButton = (Button)this.findViewById(R.id.symptomsButton);
			TextView goalsTextView = (TextView) findViewById(R.id.textView2);
			
			Typeface typeFace = Typeface.createFromAsset(this.getAssets(),"HelveticaNeue_Med.ttf");
			
			asthmaAttackButton.setTypeface(typeFace);
			measurementsButton.setTypeface(typeFace);
			triggersButton.setTypeface(typeFace);
			symptomsButton.setTypeface(typeFace);
			goalsTextView.setTypeface(typeFace);
		}
		
		// Needs setContentView to have run, because it sets the background of the sub_header view.
		this.setupPointsScoreboardBackground();
	}
 
	 /**
	  * Replacing the stored intent lets jumpActivityIfNeeded see the new launch extra, and
	  * forceSync makes the next onResume run a full sync.
	  */
	 @Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			setIntent(intent);
			forceSync = true;
		}

	@Override
	protected void onResume() {
		super.onResume();

		//populate current date
		TextView headerDate = (TextView) this.findViewById(R.id.headerDate);
		// Shows the abbreviated weekday, month and day of the month.
		headerDate.setText(DateFormat.format("EEE, MMM d", new Date()));

		// Returns null when no points have been saved yet; the scoreboard is only filled in when a
		// state exists.
		pointsState = PointsState.readFromFile(this);
		
		if (pointsState != null) {
			// setLabelPoints
			setPointsScoreboard();
		}
		
		pointsFooterRelativeLayout = (RelativeLayout) findViewById(R.id.pointsFooterRelativeLayout);
		// The footer starts hidden on every resume; only showFooterPopup makes it visible.
		pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
		
		// mActivityCount comes from the base class; a forced sync only runs when its value is at
		// most 1.
		int foregroundCount = mActivityCount.get();
		
		// no new sync while one is still in progress
		if (progress != null && progress.isShowing()) {
			forceSync = false;
		}

		
		// On the forced path the patient callback calls jumpActivityIfNeeded once the data has
		// loaded. On the other path, no patient sync runs, so the jump happens at once.
		if (foregroundCount <= 1 && forceSync) {
			progress = ProgressDialog.show(this, null, null);

			// sync on startup
			Patient.syncToServer(this, true, this);

			PointsState.syncToServer(this, this);
			
			forceSync = false;
		} else {
			PointsState.syncToServer(this, this);
			jumpActivityIfNeeded();
		}
		
		//Use the locally stored points when no internet is available
		isOnline = AbriizUrl.isOnline(this);
		// With no network, the saved points are put through the same steps as in
		// onPointsStateSyncResponse. The animation, footer or welcome flow then runs from the
		// local file, and that file is rewritten by updatePointsState.
		if (!isOnline && pointsState != null) {
			//Points
			pointsState = PointsState.readFromFile(this);
			updatePointsState(pointsState);
			setPointsScoreboard();
			
			// This branch works the same way as the one in onPointsStateSyncResponse; see the
			// comments there for how each case is chosen.
			if (pointsState.getHasSeenWelcomePopup().equals(true)) {
				if (additionalAnimationPoints > 0) {
					// Check to see if pop-up should be shown
					if (pointsState.getShowMessages().equals(true)) {
						showFooterPopup();
					} else {
						//Animate
						this.updatePointsScoreboard();
					}
	
				}
			} 
			else {
	
				AbriizAccount account = getAccount();
	
				pointsState.setAccumulatedGamePoints(100);
	
				if (account.getCondition().equals("life")) {
					if (welcomeDialog == null) {
						this.showWelcomePage();
					}
				} else {
					this.showWelcomePopup();
				}
	
			}
		}
	
		// screenWasOff is a base class flag. When set, the screen is refreshed once: online, any
		// open dialog is dismissed before a new one is shown so only one stays tracked; offline,
		// the local points are replayed. Clearing the flag afterwards stops this from repeating on
		// later resumes.
		if (screenWasOff) {
			if (isOnline) {
				if (progress != null) {
					progress.dismiss();
				}
				progress = ProgressDialog.show(this, null, null);
				Patient.syncToServer(this, true, this);
				PointsState.syncToServer(this, this);
			}
			else if (pointsState != null) {
				//Points
				pointsState = PointsState.readFromFile(this);
				updatePointsState(pointsState);
				setPointsScoreboard();
				
				if (pointsState.getHasSeenWelcomePopup().equals(true)) {
					if (additionalAnimationPoints > 0) {
						// Check to see if pop-up should be shown
						if (pointsState.getShowMessages().equals(true)) {
							showFooterPopup();
						} else {
							//Animate
							this.updatePointsScoreboard();
						}
		
					}
				} 
				else {
		
					AbriizAccount account = getAccount();
		
					pointsState.setAccumulatedGamePoints(100);
		
					if (account.getCondition().equals("life")) {
						if (welcomeDialog == null) {
							this.showWelcomePage();
						}
					} else {
						this.showWelcomePopup();
					}
		
				}
			}
			screenWasOff = false;
	
		}

		// Goals are requested only while the award badge is hidden; once updateGoalCount has shown
		// it for completed goals, later resumes skip the request.
		if (awardView.getVisibility() != View.VISIBLE) {
			// set award view
			Patient.getGoals(this, this);
		}

		// getPatientInfo comes from the base class; both helpers below do nothing when it returns
		// null.
		Patient patientInfo = getPatientInfo();

		showQuestionaireImageView(patientInfo, questionairesImageView);
		showGameButton(patientInfo, abriizlingsGameButtonContainer);
		
		//Reset Measurement Sync Count
		AbriizAccount abriizAccount = this.getAccount();
		// The measurement source sync count is set back to 0 and saved on every resume.
		abriizAccount.setMeasurementSourceSyncCount(0);
		abriizAccount.save();
		
		//Token
		authentication = AbriizAPIAuthentication.readFromFile(this);	
		// A missing or expired token starts a request, whose result is stored by
		// onAbriizAPIAuthenticationResponse; otherwise the stored token is read again.
		if (authentication == null) {
			AbriizAPIAuthentication.syncToServer(this, this);
		}
		else {
			
			if (authentication.hasTokenExpired().equals(true)) {
				AbriizAPIAuthentication.syncToServer(this, this);
			} else {
				//Get Most Updated Token
				authentication = AbriizAPIAuthentication.readFromFile(this);
			}
		}

	}

	 @Override
		protected void onPause() {
			// Dropping the pending points and stopping the footer animation means a resume starts
			// from the stored totals rather than a half-shown "+N".
			super.onPause();
			//Hide Award Points
			this.clearAdditionalAnimationPoints();
			pointsFooterRelativeLayout.clearAnimation();
			pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
		}
	 
	 /**
	  * Takes everything after the first "%3D" (an encoded '=') in the intent's data string: a
	  * string ending in "x%3Dabc" gives "abc". The string must also contain the package name. Only
	  * the first token is kept, because an existing stored value is never overwritten.
	  */
	 private void checkForIntentLink() {
			Intent intent = getIntent();
			String intentUrl = intent.getDataString();
			if ((intentUrl != null) && (intentUrl.contains("com.zennofen.abriiz")) && intentUrl.contains("%3D")){
				int index = intentUrl.indexOf("%3D");
				String cmToken = intentUrl.substring(index+3); 
				//now get caseManagerToken into shared preference
				Log.d("INTENT LINK TOKEN", "Case manager token received");
				SharedPreferences sharedPreferences = com.zennofen.abriiz.AbriizApplication.getAppContext().getSharedPreferences(com.zennofen.abriiz.AbriizApplication.getAppContext().getPackageName(),Context.MODE_PRIVATE);
				if (sharedPreferences.getString(caseManagerToken,null) == null) {
					sharedPreferences.edit().putString(caseManagerToken, cmToken).apply();
				}
				
		  
			}
		}

	/**
	 * GCMRegistrar.checkDevice and checkManifest throw UnsupportedOperationException on devices
	 * without the needed services; that is caught and logged. Registration uses the
	 * registration_token string resource and is requested only when no id is stored yet.
	 */
	private void verifyGCMRegistration() {
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId == null || regId.length() == 0) {
				GCMRegistrar.register(this,
						getString(R.string.registration_token));
			}
			Log.d("TAG", regId.toString());
		} catch (UnsupportedOperationException op) {
			Log.e(TAG,
					"Error registering for GCM, more than likely device doesn't have com.google.android.gsf");
		}
	}

	@Override
	public void onPatientResponse(Patient patientInfo, boolean isOnline) {
		// Patient data is the main startup sync, so the progress dialog is closed before the
		// result is looked at.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}

		// A null patient means the refresh failed; the alert's OK button closes this screen.
		if (patientInfo == null) {
			new AlertDialog.Builder(this)
					.setMessage("Data could not be refreshed, try again later")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Abriiz.this.finish();
									Abriiz.this.onDestroy();
								}
							}).create().show();

		} else {
			// Stores the game choice text that iButtonAbriizlingsClicked later reads to pick its
			// loading message.
			AbriizApplication.setPatientGameChoiceText();

			showQuestionaireImageView(patientInfo, questionairesImageView);
			showGameButton(patientInfo, abriizlingsGameButtonContainer);
			this.verifyGCMRegistration();
			
			jumpActivityIfNeeded();
		}
	}

	/**
	 * Jump to a particular screen if incoming intent indicates so.
	 */
	private void jumpActivityIfNeeded() {
		
		// The int extra "com.zennofen.abriiz.LaunchActivity" picks a screen: 1 opens Daily, 2
		// Goals and 3 Questionaires; a missing extra reads as 0 and nothing opens. The extra is
		// removed before the jump, so a later resume with the same intent does not jump again.
		Intent jumpIntend = getIntent();
		if (jumpIntend != null) {
			int launchValue = jumpIntend.getIntExtra("com.zennofen.abriiz.LaunchActivity", 0);
			if (launchValue >= 1 && launchValue <= 3) {
				// remove the intent
				jumpIntend.removeExtra("com.zennofen.abriiz.LaunchActivity");
				
				switch (launchValue) {
				case 1: {
					// Daily
					this.goToActivity(Daily.class);
					break;
				}
				
				case 2: {
					// Goals
					this.goToActivity(Goals.class);
					break;
				}
				
				case 3: {
					// Questions
					this.goToActivity(Questionaires.class);
					break;
				}
				
				case 4: {
					// resources
					this.goToActivity(Resources.class);
					break;
				}
				
				}
			}
		}
	}

	@Override
	public void onGoalsResponse(com.zennofen.abriiz.data.Goals goalInfo,
			boolean isOnline) {
		// A null result leaves the award badge as it was.
		if (goalInfo != null) {
			updateGoalCount(goalInfo);
		}
	}

	/**
	 * Shows the questionnaire icon only when the patient has both a questionnaire link and a
	 * notify time. It never hides the icon, so in every other case its visibility stays as it was.
	 */
	public void showQuestionaireImageView(Patient patientInfo,
			ImageView questionaireImageView) {

		if (patientInfo != null) {
			if (patientInfo.getBasicInformation().getQuestionaireLink() != null) {
				if (patientInfo.getBasicInformation()
						.getQuestionaireTimeToNotify() != null) {
					questionaireImageView.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
	}

	/**
	 * Game choice 1 shows the Abriizlings logo and 2 the Cardlings logo, with HD versions for
	 * "life" and "fitquest". Any other choice, or no game, hides the container. A null patient
	 * changes nothing.
	 */
	public void showGameButton(Patient patientInfo,
			View abriizlingsGameButtonContainer) {

		if (patientInfo != null) {
			Game game = patientInfo.getBasicInformation().getGame();
			AbriizAccount account = getAccount();
			if (game != null && game.getGameChoice() == 1) {
				ImageView abriizlingsLogo = (ImageView)
						findViewById(R.id.imageView1);
				if (account.getCondition().equals("life")
						|| account.getCondition().equals("fitquest")) {
					abriizlingsLogo
							.setImageResource(R.drawable.game_logo_hd);
				} else {
					abriizlingsLogo
							.setImageResource(R.drawable.abriizlings_normal_logo);
				}
	
				abriizlingsGameButtonContainer.setVisibility(View.VISIBLE);
			}
			else if (game != null && game.getGameChoice() == 2){
				ImageView cardlingsLogo = (ImageView)
						findViewById(R.id.imageView1);
				if (account.getCondition().equals("life")
						|| account.getCondition().equals("fitquest")) {
					cardlingsLogo
							.setImageResource(R.drawable.cardlings_game_logo_hd);
				} else {
					cardlingsLogo
							.setImageResource(R.drawable.cardlings_normal_logo);
				}
		
				abriizlingsGameButtonContainer.setVisibility(View.VISIBLE);
			} 
			else {
				abriizlingsGameButtonContainer.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Shows the number of completed goals on the badge, for example "3", hides the right arrow and
	 * raises the badge above its siblings. With none, the badge goes invisible, so the next
	 * onResume requests goals again.
	 */
	private void updateGoalCount(com.zennofen.abriiz.data.Goals goalInfo) {
			
		if (goalInfo.getCompleted().size() > 0) {
			awardCount.setText(String.valueOf(goalInfo.getCompleted().size()));
			findViewById(R.id.rightArrowImg).setVisibility(View.GONE);
			awardView.setVisibility(View.VISIBLE);
			awardView.bringToFront();
			
		} else {
			awardView.setVisibility(View.INVISIBLE);

		}
	}

	public void iButtonInfoClicked(View v) {
		this.goToActivity(Settings.class);
	}
	
	public void iButtonDailyClicked(View v) {
		this.goToActivity(Daily.class);
	}

	public void iButtonRescueClicked(View v) {
		this.goToActivity(Rescue.class);
	}	
	
	public void iButtonAsthmaAttackClicked(View v) {
		this.goToActivity(Attack.class);
	}

	public void iButtonMeasurementsClicked(View v) {
		this.goToActivity(Measurements.class);
	}
	
	public void iButtonTriggersClicked(View v) {
		 this.goToActivity(Triggers.class);
	}

	public void iButtonSymptomsClicked(View v) {
		this.goToActivity(Symptoms.class);
	}

	public void iButtonGoalsClicked(View v) {
		this.goToActivity(Goals.class);
	}	
	
	public void iButtonAbriizlingsClicked(View v) {
		// Only the exact text "Abriizlings" picks the Abriizlings loading message; any other value
		// shows the Cardlings one. The dialog stays up until onGameStateSyncResponse dismisses it.
		String patientGameChoice = AbriizApplication
				.getPatientGameChoiceText();

		if (patientGameChoice.equals("Abriizlings")) {
			progress = ProgressDialog
					.show(this, null, getString(R.string.loadAbriizlings));
		} else {
			progress = ProgressDialog
					.show(this, null, getString(R.string.loadCardlings));
		}
		GameState.syncToServer(this, true, this);
	}

	public void iButtonQuestionairesClicked(View v) {
		this.goToActivity(Questionaires.class);
	}
	
	public void iButtonJournalClicked(View v) {
		this.goToActivity(Journals.class);
	}
	
	/**
	 * With FLAG_ACTIVITY_NO_HISTORY the opened screen is not kept in the back stack once the user
	 * leaves it, so returning lands back here.
	 */
	private void goToActivity(Class<? extends Activity> activityToLaunch) {
		Intent activity = new Intent(this, activityToLaunch);
		activity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(activity);
	}

	/**
	 * Starts a prebuilt intent as is; any flags must already be set by the caller, as
	 * onGameStateSyncResponse does.
	 */
	private void goToActivity(Intent activity) {
		startActivity(activity);
	}

	/**
	 * Shows the message with an OK button that only closes the dialog, and returns the dialog.
	 */
	private AlertDialog showError(String message) {
		AlertDialog d = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getString(android.R.string.ok), null)
				.show();

		return d;

	}

	/**
	 * Users who have seen the story open the main game screen, others the introduction. Either
	 * screen receives a light copy of the account (patient id, user code and user name) under
	 * "logon_user_info" and is opened without history.
	 */
	@Override
	public void onGameStateSyncResponse(GameState gameStateInfo,
			boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		Intent goTo;
		if(gameStateInfo.getUserHasSeenStory()) {
			goTo = new Intent(this, AbriizlingsActivity.class);
		} else {
			goTo = new Intent(this, IntroductionActivity.class);
		}
		
		AbriizAccount aba = getAccount();
		AbriizAccountLight abaLight = new AbriizAccountLight();
		Log.e("account.getPatientId()===========", ""+aba.getPatientId());
		abaLight.setPatientId(aba.getPatientId());
		abaLight.setUserCode(aba.getUserCode());
		abaLight.setUserName(aba.getUsername());
		
		goTo.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		goTo.putExtra("logon_user_info", abaLight);
		
		this.goToActivity(goTo);
	}
	
	@SuppressLint("NewApi")
	private void setupPointsScoreboardBackground() {	
		// Builds two trapezoids spanning the middle third of the width. With a width of 1080,
		// midPointX is 360 and xOffset is 30. The inner shape runs
		// (360,0),(720,0),(690,290),(390,290); the outer runs (358,0),(722,0),(692,300),(388,300).
		// The outer shape is 2px wider on each side and 10px deeper. Both PathShapes use a
		// 1080x300 standard size, so they scale to the view's bounds.
		AbriizAccount account = getAccount();
		
		Display display = this.getWindowManager().getDefaultDisplay();
		int maxX = display.getWidth();
		@SuppressWarnings("deprecation")
		int maxY = 300;
		int midPointX = maxX / 3;
		int xOffset = maxX / 35;

		Path insidePath = new Path();
		Path outsidePath = new Path();
		
		insidePath.moveTo(midPointX, 0);
		insidePath.lineTo(midPointX * 2, 0);
		insidePath.lineTo(midPointX * 2 - xOffset, 290);
		insidePath.lineTo(midPointX + xOffset, 290);
		insidePath.lineTo(midPointX, 0);
		
		outsidePath.moveTo(midPointX - 2, 0);
		outsidePath.lineTo(midPointX * 2 + 2, 0);
		outsidePath.lineTo(midPointX * 2 - xOffset + 2, maxY);
		outsidePath.lineTo(midPointX + xOffset - 2, maxY);
		outsidePath.lineTo(midPointX - 2, 0);
		
		
		ShapeDrawable insidePolygon = new ShapeDrawable(new PathShape(insidePath, maxX, maxY));
		ShapeDrawable outsidePolygon = new ShapeDrawable(new PathShape(outsidePath, maxX, maxY));
		
		// Each condition gets a lighter inner fill and a darker outer fill.
		if (account.getCondition().equals("life")) {
			insidePolygon.getPaint().setColor(Color.rgb(115, 191, 67));
		}
		else if (account.getCondition().equals("fitquest")) {
			insidePolygon.getPaint().setColor(Color.rgb(81, 141, 170));
		}
		else {
			insidePolygon.getPaint().setColor(Color.rgb(90, 181, 223));
		}
		insidePolygon.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		if (account.getCondition().equals("life")) {
			outsidePolygon.getPaint().setColor(Color.rgb(96, 158, 66));
		}
		else if (account.getCondition().equals("fitquest")) {
			outsidePolygon.getPaint().setColor(Color.rgb(62, 118, 146));
		}
		else {
			outsidePolygon.getPaint().setColor(Color.rgb(81, 91, 93));
		}
		outsidePolygon.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		
		// Layer 0 is drawn first, so the larger, darker outer shape stays visible only as a rim
		// around the inner one.
		Drawable[] layers = new Drawable[2];
		layers[0] = outsidePolygon;
		layers[1] = insidePolygon;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		
		RelativeLayout mainlayout = ((RelativeLayout) findViewById(R.id.sub_header));
		mainlayout.setBackgroundDrawable(layerDrawable);

	}
	
	/**
	 * Builds the same trapezoid background as the version above, but sets it on the given view;
	 * the welcome page uses it for its second page's sub header.
	 */
	private void setupPointsScoreboardBackground(View view) {	
		AbriizAccount account = getAccount();
		
		Display display = this.getWindowManager().getDefaultDisplay();
		int maxX = display.getWidth();
		@SuppressWarnings("deprecation")
		int maxY = 300;
		int midPointX = maxX / 3;
		int xOffset = maxX / 35;

		Path insidePath = new Path();
		Path outsidePath = new Path();
		
		insidePath.moveTo(midPointX, 0);
		insidePath.lineTo(midPointX * 2, 0);
		insidePath.lineTo(midPointX * 2 - xOffset, 290);
		insidePath.lineTo(midPointX + xOffset, 290);
		insidePath.lineTo(midPointX, 0);
		
		outsidePath.moveTo(midPointX - 2, 0);
		outsidePath.lineTo(midPointX * 2 + 2, 0);
		outsidePath.lineTo(midPointX * 2 - xOffset + 2, maxY);
		outsidePath.lineTo(midPointX + xOffset - 2, maxY);
		outsidePath.lineTo(midPointX - 2, 0);
		
		
		ShapeDrawable insidePolygon = new ShapeDrawable(new PathShape(insidePath, maxX, maxY));
		ShapeDrawable outsidePolygon = new ShapeDrawable(new PathShape(outsidePath, maxX, maxY));
		
		if (account.getCondition().equals("life")) {
			insidePolygon.getPaint().setColor(Color.rgb(115, 191, 67));
		}
		else if (account.getCondition().equals("fitquest")) {
			insidePolygon.getPaint().setColor(Color.rgb(81, 141, 170));
		}
		else {
			insidePolygon.getPaint().setColor(Color.rgb(90, 181, 223));
		}
		insidePolygon.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		if (account.getCondition().equals("life")) {
			outsidePolygon.getPaint().setColor(Color.rgb(96, 158, 66));
		}
		else if (account.getCondition().equals("fitquest")) {
			outsidePolygon.getPaint().setColor(Color.rgb(62, 118, 146));
		}
		else {
			outsidePolygon.getPaint().setColor(Color.rgb(81, 91, 93));
		}
		outsidePolygon.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		
		Drawable[] layers = new Drawable[2];
		layers[0] = outsidePolygon;
		layers[1] = insidePolygon;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		

		view.setBackgroundDrawable(layerDrawable);

	}	
	
	private void setPointsScoreboard() {
		TextView pointsTextView = (TextView) findViewById(R.id.pointsCounter);
		// Shows the total minus the pending points: with a total of 1250 and 50 pending, the
		// counter reads "1,200 pts" and the footer "+50". The animation then counts from 1200 up
		// to 1250.
		Integer points = pointsState.getTotalPoints() - additionalAnimationPoints;
		pointsTextView.setText(new StringBuilder(pointsFormatter.format(points)).append(" pts").toString());	
		
		TextView pointsFooterTextView = (TextView) findViewById(R.id.pointsFooterTextView);
		pointsFooterTextView.setText("+" + additionalAnimationPoints.toString());
	}

	private void updatePointsScoreboard() {
				
		// These values are copied into finals before the thread starts, so later changes to the
		// fields do not alter this run.
		final boolean hasSeenWelcome = pointsState.getHasSeenWelcomePopup().equals(true);
		final int pendingPoints = additionalAnimationPoints;
		final int totalPoints = pointsState.getTotalPoints();
		final Thread animate_points = new Thread(new Runnable() {
	        @Override
	        public void run() {
	                try {
	                        TextView pointsTextView = (TextView) findViewById(R.id.pointsCounter);
	                        // Reads the current value back from the counter by removing the " pts"
	                        // suffix and the commas added by pointsFormatter.
	                        Integer points = Integer.parseInt(((String) pointsTextView.getText()).replace(" pts", "").replace(",", ""));
	                        if(hasSeenWelcome) {
		                        // Adds one point per message, with a 1ms sleep between them, so 50
		                        // pending points end at 50 above the shown value.
		                        for (int counter = 0; counter < pendingPoints; counter++) {
		                                Thread.sleep(1);
		                                Bundle b = new Bundle();
		                                b.putInt("message_data", ++points);
		                                Message msg = handler.obtainMessage();
		                                msg.setData(b);
		                                handler.sendMessage(msg);
		                        } 	                        	
	                        }
	                        else {
		                        // Before the welcome has been seen, the counter runs from 0 up to
		                        // the total, inclusive; a total of 500 sends 501 messages.
		                        for (int counter = 0; counter <= totalPoints; counter++) {
		                            Thread.sleep(1);
		                            Bundle b = new Bundle();
		                            b.putInt("message_data", counter);
		                            Message msg = handler.obtainMessage();
		                            msg.setData(b);
		                            handler.sendMessage(msg);
		                        }                                       	
	                        }

	                        // The final step is posted to the same handler, so it runs on the UI
	                        // thread after every count message already queued.
	                        handler.post(new Runnable() {
	                        	@Override
	                        	public void run() {
	                        		if (!hasSeenWelcome) {
	                        			pointsState.setHasSeenWelcomePopup(true);
	                        		}
	                        		// Clears the pending points only when no newer value arrived
	                        		// during the animation, so a new "+N" from a later sync is
	                        		// kept.
	                        		if (additionalAnimationPoints == pendingPoints) {
	                        			clearAdditionalAnimationPoints();
	                        		}
	                        		pointsState.saveToFile(Abriiz.this);
	                        	}
	                        });
	                } catch (Throwable t) {
	                		// Any failure in the thread is logged and swallowed, which means the
	                		// welcome flag and the file are not updated for that run.
	                		Log.e(TAG, "Animation Thread Error: ", t);
	                }
	        }
		});
		
		animate_points.start();
		
	}
	
	private void showWelcomePopup() {		
		// welcomeDialog doubles as a shown-once flag for this activity instance. The popup cannot
		// be cancelled, so only its button closes it.
		if (welcomeDialog != null) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		welcomeDialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.points_welcome_popup);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		
		TextView welcomeTextView = (TextView) dialog.findViewById(R.id.welcomeTextView);
		
		// Colors the four characters of "+100" in the layout's text green.
		Integer startPos = ((String) welcomeTextView.getText()).indexOf("+100");
		Integer endPos = startPos + 4;
		
		Spannable WordtoSpan = new SpannableString(welcomeTextView.getText());
		WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(96, 158, 66)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		welcomeTextView.setText(WordtoSpan);
				
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogOkButton);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Because the welcome has not been seen yet, this starts the animation from 0,
				// which then marks the welcome as seen and saves.
				updatePointsScoreboard();
			}
		});
		
	    dialog.show();
	}
	
	/**
	 * Four-step welcome for the "life" condition, shown in a dialog sized to 90% of the screen
	 * width and 87.5% of its height. A 1080x1920 screen gives 972x1680. Each OK button hides the
	 * current step, inflates the next ViewStub and attaches the next button's listener, so later
	 * steps exist only after the earlier ones are tapped.
	 */
	private void showWelcomePage() {	
		welcomeDialog = new Dialog(this);
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.activity_welcome);
		welcomeDialog.setCancelable(false);
		welcomeDialog.setCanceledOnTouchOutside(false);
		
		
		Window dialogWindow = welcomeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    lp.width = dm.widthPixels - (dm.widthPixels / 10);
	    lp.height = dm.heightPixels - (dm.heightPixels / 8);
	    dialogWindow.setAttributes(lp);
				
		View welcome1_ok = welcomeDialog.findViewById(R.id.welcome1_ok);

		welcome1_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				welcomeDialog.findViewById(R.id.welcome1).setVisibility(View.GONE);
				
				ViewStub stub = (ViewStub) welcomeDialog.findViewById(R.id.welcome2);
				stub.inflate();

				welcomeDialog.findViewById(R.id.welcome2_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						welcomeDialog.findViewById(R.id.welcome2).setVisibility(View.GONE);
						
						ViewStub stub = (ViewStub) welcomeDialog.findViewById(R.id.welcome3);
						stub.inflate();

						welcomeDialog.findViewById(R.id.welcome3_ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								ViewStub stub = (ViewStub) welcomeDialog.findViewById(R.id.welcome4);
								stub.inflate();
								welcomeDialog.findViewById(R.id.welcome3).setVisibility(View.GONE);
								
								welcomeDialog.findViewById(R.id.welcome4_ok).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The last step marks the account's first use as over and
										// saves it, then starts the counting animation before
										// closing the dialog.
										AbriizAccount account = getAccount();							
										account.setFirstUse(false);
										account.save();
										updatePointsScoreboard();
										welcomeDialog.dismiss();
									}
								});
							}
						});
					}
				});
				
				TextView welcome2_content = (TextView) welcomeDialog.findViewById(R.id.welcome2_content);

				// Step two's text comes from an HTML string resource, and its sub header gets the
				// same trapezoid background as the main screen.
				welcome2_content.setText(Html.fromHtml(getResources().getString(R.string.welcome2_content)));
				setupPointsScoreboardBackground(welcomeDialog.findViewById(R.id.welcome2_sub_header));
			}
		});

		welcomeDialog.show();
	}
	
	@SuppressLint("NewApi")
	private void showFooterPopup() {	
		RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		pointsFooterRelativeLayout = (RelativeLayout) findViewById(R.id.pointsFooterRelativeLayout);
		ImageView pointsSlermFooterImageView = (ImageView) pointsFooterRelativeLayout.findViewById(R.id.pointsSlermFooterImageView); 
		TextView pointsContentFooterTextView = (TextView) pointsFooterRelativeLayout.findViewById(R.id.pointsContentFooterTextView);
	    

		// Both heights must already be measured; with a main height of 1600 and a footer of 200
		// the footer moves from a Y offset of 1600 to 1400.
		int maxY = mainRelativeLayout.getHeight();
		int pointsFooterRelativeLayoutHeight = pointsFooterRelativeLayout.getMeasuredHeight();
	    float viewPosition = maxY - pointsFooterRelativeLayoutHeight;
	    float scale = getResources().getDisplayMetrics().density;
	    // Converts 45dp to pixels with rounding: at density 2 that is 90.5, cast down to 90.
	    int top_padding = (int) ((45 * scale) + 0.5f);
	    int side_padding = pointsSlermFooterImageView.getWidth();
	    
	    // Unbranded states hide the image and keep the measured height at full width. Branded
	    // states pad the text by the image's width on both sides and 45dp on top.
	    if (pointsState.getIsBranded().equals(false)) {
	    	pointsSlermFooterImageView.setVisibility(View.GONE);	  
	    	pointsFooterRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pointsFooterRelativeLayoutHeight));
		 }
	    else {
	           pointsContentFooterTextView.setPadding(side_padding, top_padding, side_padding, 0);
	     }
		   
		PointsMessage pointsMessage = new PointsMessage();
		
	    // More than 1 daily streak point picks a random continuing-streak message; otherwise a
	    // random broken-streak message.
	    if (pointsState.getDailyStreakPoints() > 1) {
	    	pointsContentFooterTextView.setText(pointsMessage.getRandomDailyContinuingStreakMessage());
	    }
	    else {
	    	pointsContentFooterTextView.setText(pointsMessage.getRandomDailyBrokenStreakMessage());
	    }
	         
	    Animation slideIn = new TranslateAnimation(0, 0, maxY, viewPosition);
	    
	    slideIn.setDuration(1000);
	    // fillAfter keeps the footer at its end position until hideFooterPopup starts the slide
	    // out.
	    slideIn.setFillAfter(true);    
	    
	    pointsFooterRelativeLayout.setVisibility(View.VISIBLE);

			slideIn.setAnimationListener(new Animation.AnimationListener() {
			
				@Override
				public void onAnimationEnd(Animation animation) {
					 hideFooterPopup();
				}
			
				@Override
				public void onAnimationRepeat(Animation animation) {}
			
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			 pointsFooterRelativeLayout.startAnimation(slideIn); 

	}
	
	private void hideFooterPopup() {
			  
		RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		pointsFooterRelativeLayout = (RelativeLayout) findViewById(R.id.pointsFooterRelativeLayout);


		int maxY = mainRelativeLayout.getHeight();
		int pointsFooterRelativeLayoutHeight = pointsFooterRelativeLayout.getMeasuredHeight();
	    float viewPosition = maxY - pointsFooterRelativeLayoutHeight;
	         
	    // Holds for 2 seconds, then slides back down over 1 second. The full sequence is 1s in, 2s
	    // held, 1s out, and then the points are counted up.
	    Animation slideOut = new TranslateAnimation(0, 0, viewPosition, maxY);
	    
	    slideOut.setStartOffset(2000);
	    slideOut.setDuration(1000);
	    slideOut.setFillAfter(true);    
			    
	    slideOut.setAnimationListener(new Animation.AnimationListener() {
				
			@Override
			public void onAnimationEnd(Animation animation) {
				updatePointsScoreboard();
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {}
	
			@Override
			public void onAnimationStart(Animation animation) {}
		});

	    pointsFooterRelativeLayout.startAnimation(slideOut);
	}	
	
	private void updatePointsState (PointsState pointsState) {
		// The order matters. The streak length is set before the daily streak points, and those
		// are added to the day's additional points. That sum is captured as the animation's "+N"
		// before the total grows. The additional and pool points are then cleared, so the saved
		// file does not count them twice.
		this.pointsState = pointsState;
		//Update Streak
		pointsState.setCurrentStreakLength();
		//Update Daily Streak Points
		pointsState.setDailyStreakPoints();
		//Update Additional Points with Daily Streak Points
		pointsState.updateAdditionalPointsWithDailyStreak();
		//AdditionalAnimationPoints - Points
		updateAdditionalAnimationPoints(pointsState.getAdditionalPoints());
		//Total Points
		pointsState.updateTotalPoints();
		//Update Accumulated Game Points
		pointsState.updateAccumulatedGamePoints();
		//Reset Daily Points
		pointsState.clearAdditionalPoints();
		pointsState.resetAccumulatedMedicationPoolPoints();
		pointsState.resetAccumulatedMeasurementPoolPoints();
		pointsState.setLastLaunchDateString();
		
		pointsState.saveToFile(this);
	}
	
	public void updateAdditionalAnimationPoints (Integer additionalAnimationPoints) {
		this.additionalAnimationPoints = additionalAnimationPoints;
	}
	
	public void clearAdditionalAnimationPoints() {
		// Called from onPause and at the end of the animation when no newer value has arrived.
		this.additionalAnimationPoints = 0;
	}

	@Override
	public void onPointsStateSyncResponse(PointsState pointsState,
			boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}

		// The synced state becomes the activity's state here, and the scoreboard shows the total
		// minus the new "+N".
		updatePointsState(pointsState);
		setPointsScoreboard();
		
		// After the welcome, the points are only presented when some are pending. A footer message
		// slides in first when messages are enabled; otherwise the counting animation runs
		// straight away.
		if (pointsState.getHasSeenWelcomePopup().equals(true)) {
			if (additionalAnimationPoints > 0) {
				// Check to see if pop-up should be shown
				if (pointsState.getShowMessages().equals(true)) {
					showFooterPopup();
				} else {
					//Animate
					updatePointsScoreboard();
				}

			}
		} 
		else {

			AbriizAccount account = getAccount();

			// First launch credits 100 game points, matching the "+100" in the popup. The value is
			// not saved here; it is written when the animation's final step calls saveToFile.
			this.pointsState.setAccumulatedGamePoints(100);

			// "life" accounts get the multi-page welcome, shown only while no welcome dialog
			// exists; other conditions get the single popup, which has its own guard.
			if (account.getCondition().equals("life")) {
				if (welcomeDialog == null) {
					this.showWelcomePage();
				}
			} else {
				this.showWelcomePopup();
			}

		}
	}

	@Override
	public void onAbriizAPIAuthenticationResponse(
			AbriizAPIAuthentication authentication, boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		// Keeps the new token in this activity; the progress dialog is cleared here too, since the
		// field is shared with the other syncs.
		this.authentication = authentication;
	}

}
