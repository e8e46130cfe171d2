/*
 * Shows today's measurements for the patient as a list of cards, with a points counter above them
 * that animates gains or losses. Each resume rebuilds the list through refreshView and setupView
 * and reloads the points state from file. It then either slides a footer message in and out before
 * rolling the counter, or rolls the counter at once. The roll runs on a worker thread and sends
 * each step to the main-thread handler. Row clicks open the readings screen with the tagged
 * measurement and context, and the add footer and edit button open list-editing screens after a
 * network check; sync responses replace the stored patient, save it and rebuild the list.
 */
package com.zennofen.abriiz;

import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.Measurement;
import com.zennofen.abriiz.data.MeasurementContext;
import com.zennofen.abriiz.data.MeasurementSourceSyncService;
import com.zennofen.abriiz.data.NetworkState;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsMessage;
import com.zennofen.abriiz.data.PointsState;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class Measurements extends AbriizActivity implements MeasurementHeader.EditButtonClickListener,
		MeasurementSourceSyncService.MeasurementSourceSyncResponse {
	
	private static final String TAG = "Measurements";
	private List<Measurement> measurements;
	private ProgressDialog progress;
	private TextView tvFoot;
	private ImageView ivFoot;
	/**
	 * The pattern groups digits in threes, so 1234567 formats as "1,234,567"; every counter update
	 * appends " pts", and updatePointsScoreboard strips both back off to parse the value.
	 */
	private DecimalFormat pointsFormatter = new DecimalFormat("#,###,###");
	private PointsState pointsState;
	private RelativeLayout pointsFooterRelativeLayout;
	/**
	 * These and viewPosition are set only from launch extras in onResume and stay 0 otherwise;
	 * maxY is the footer's off-screen Y and viewPosition its shown Y for both slide animations.
	 */
	private int maxY, pointsFooterRelativeLayoutHeight;
	private float viewPosition;
	/**
	 * True gives a green "+N" popup and counting up, false a red popup and counting down; it keeps
	 * its last value unless the launch intent carries the extra.
	 */
	private Boolean isFooterPopupPositive = true;
	/**
	 * Points still to be rolled onto the counter, copied from the points state in
	 * updatePointsState; reset to 0 on pause and after a finished roll whose count has not changed
	 * meanwhile.
	 */
	private Integer additionalAnimationPoints = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setupView is not called here; the list is first built by refreshView in onResume, which
		// follows creation in the activity lifecycle.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measurements);
        setCurrentActivity(this);
        
        setupPointsScoreboardBackground();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops pending points and stops any footer slide in progress, so a popup caught
		// mid-animation does not stay on screen; the next resume sets the pending points again
		// through updatePointsState.
		clearAdditionalAnimationPoints();
		// The field is assigned in onResume, which always runs before onPause, so it is set by the
		// time this line runs.
		pointsFooterRelativeLayout.clearAnimation();
    	pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Appends one card per measurement to measurementLinearLayout and then the add footer; it
	 * never clears the container, so callers go through refreshView to avoid duplicate cards.
	 * Nothing is added, footer included, when the day has no measurement list.
	 */
	public void setupView() {
		Day day = getPatientInfo().getToday();
     	measurements = day.getMeasurements();
     	
     	if (measurements != null) {
     		LinearLayout linear = (LinearLayout) findViewById(R.id.measurementLinearLayout);
     		for (final Measurement measurement : measurements) {
     			TableLayout table = (TableLayout)LayoutInflater.from(this).inflate(R.layout.table_measurements, null);
     			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
     			int tableMargin = (int) Helper.getPixels(8);
     			// Left, top and right margins only, so consecutive cards are spaced by their top
     			// margins alone.
     			tableParams.setMargins(tableMargin, tableMargin, tableMargin, 0);
     			table.setLayoutParams(tableParams);
     			
     			TableRow row = (TableRow)LayoutInflater.from(this).inflate(R.layout.table_row_measurements, null);
     			// The tag carries the measurement to rowHandler; the add button reaches the same
     			// tag through its parent row.
     			row.setTag(R.id.TAG_MEASUREMENT_ID, measurement);
     			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
     			
     			row.setOnClickListener(rowHandler);
     			
     			((TextView)row.findViewById(R.id.measurementNameTextView)).setText(measurement.getName());
     			((ImageButton)row.findViewById(R.id.measurementAddImageButton)).setOnClickListener(addButtonHandler);
     			
     			// One of three layouts is chosen: manual entry with contexts, manual entry with a
     			// single recording, or a synced source when the source name is non-empty.
     			String measurementSourceName = measurement.getSourceName();
     			if (measurementSourceName == null || measurementSourceName.equals("")) {
     				// With contexts, the header row shows only the name and, until every context
     				// is recorded, the add button; each recorded context then gets a divider and
     				// its own row.
     				if (measurement.getContexts() != null) {
     					((TextView)row.findViewById(R.id.measurementNoDataTextView)).setVisibility(View.GONE);
     					((ImageButton)row.findViewById(R.id.measurementArrowImageButton)).setVisibility(View.GONE);
     					if (measurement.allContextsRecorded()) {
     						((ImageButton)row.findViewById(R.id.measurementAddImageButton)).setVisibility(View.GONE);
     					}
     					table.addView(row);
     					
     					for (MeasurementContext context : measurement.getContexts()) {
     						// Contexts with an empty recording get no row, so a measurement with
     						// three contexts and one recorded shows the header plus one context
     						// row.
     						if (!context.getRecording().equals("")) {
     							TableRow lineRow = (TableRow)LayoutInflater.from(this).inflate(R.layout.table_row_divider, null);
     			     			table.addView(lineRow);
     							TableRow contextRow = (TableRow)LayoutInflater.from(this).inflate(R.layout.table_row_measurements, null);
     							// Context rows carry both tags, so rowHandler passes the
     							// measurement and the chosen context to Readings.
     							contextRow.setTag(R.id.TAG_MEASUREMENT_ID, measurement);
     							contextRow.setTag(R.id.TAG_CONTEXT_ID, context);
     							contextRow.setLayoutParams(tableRowParams);
     							((TextView)contextRow.findViewById(R.id.measurementNoDataTextView)).setVisibility(View.GONE);
     							((ImageButton)contextRow.findViewById(R.id.measurementAddImageButton)).setVisibility(View.GONE);
     							((TextView)contextRow.findViewById(R.id.measurementNameTextView)).setText(context.getName());
     							((TextView)contextRow.findViewById(R.id.measurementNameTextView)).setTextSize((float) 16);
     							((TextView)contextRow.findViewById(R.id.measurementNameTextView)).setTypeface(Typeface.DEFAULT);
     							((TextView)contextRow.findViewById(R.id.measurementRecordingTextView)).setVisibility(View.VISIBLE);
     							((TextView)contextRow.findViewById(R.id.measurementRecordingTextView)).setText(context.getRecording());
     							((AutoResizeTextView)contextRow.findViewById(R.id.measurementUnitTextView)).setVisibility(View.VISIBLE);
     							((AutoResizeTextView)contextRow.findViewById(R.id.measurementUnitTextView)).setText(measurement.getUnit());
     							table.addView(contextRow);
     							contextRow.setOnClickListener(rowHandler);
     						}
     					}
     				} else {
     					((TextView)row.findViewById(R.id.measurementNoDataTextView)).setVisibility(View.GONE);
     					// With a single recording, a value hides the add button and shows value
     					// and unit; an empty value hides the arrow instead, leaving the add button
     					// as the way in.
     					if (!measurement.getRecording().equals("")) {
     						((ImageButton)row.findViewById(R.id.measurementAddImageButton)).setVisibility(View.GONE);
     						((TextView)row.findViewById(R.id.measurementRecordingTextView)).setText(measurement.getRecording());
     						((AutoResizeTextView)row.findViewById(R.id.measurementUnitTextView)).setText(measurement.getUnit());
     					} else {
     						((ImageButton)row.findViewById(R.id.measurementArrowImageButton)).setVisibility(View.GONE);
     					}
     					table.addView(row);
     				}
     			} else {
     				// Any synced row reveals the edit button, though the allow-mobile-change check
     				// after the loop sets its final visibility.
     				findViewById(R.id.edit).setVisibility(View.VISIBLE);
     				((ImageView)row.findViewById(R.id.measurementSourceImageView)).setImageResource(R.drawable.fitbit_short);
     				((ImageButton)row.findViewById(R.id.measurementAddImageButton)).setVisibility(View.GONE);
     				((ImageButton)row.findViewById(R.id.measurementArrowImageButton)).setVisibility(View.VISIBLE);
     				// Synced rows never offer adding; an empty recording shows the no-data text in
     				// place of value and unit.
     				if (measurement.getRecording().equals("")) {
     					((TextView)row.findViewById(R.id.measurementRecordingTextView)).setVisibility(View.GONE);
     					((TextView)row.findViewById(R.id.measurementUnitTextView)).setVisibility(View.GONE);
     					((TextView)row.findViewById(R.id.measurementNoDataTextView)).setVisibility(View.VISIBLE);
     					((TextView)row.findViewById(R.id.measurementNoDataTextView)).setText(getString(R.string.measurement_no_data));
     				} else {
     					((TextView)row.findViewById(R.id.measurementNoDataTextView)).setVisibility(View.GONE);
     					((TextView)row.findViewById(R.id.measurementRecordingTextView)).setVisibility(View.VISIBLE);
     					((TextView)row.findViewById(R.id.measurementUnitTextView)).setVisibility(View.VISIBLE);
     					((TextView)row.findViewById(R.id.measurementRecordingTextView)).setText(measurement.getRecording());
     					((TextView)row.findViewById(R.id.measurementUnitTextView)).setText(measurement.getUnit());
     				}
     				table.addView(row);
     			}
     			linear.addView(table);
     		}
     		
     		// The footer goes after all cards; its text and its icon both start the add list.
     		LinearLayout footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.measurements_edit_list_foot, null); 
             tvFoot = (TextView) footView.findViewById(R.id.tv_add);
             ivFoot = (ImageView) footView.findViewById(R.id.im_add);
             tvFoot.setOnClickListener(footListener);
             ivFoot.setOnClickListener(footListener);
             linear.addView(footView);         

             TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
 			int tableMargin = (int) Helper.getPixels(8);
 			// Unlike the cards, the footer gets a bottom margin too, so space remains below it.
 			tableParams.setMargins(tableMargin, tableMargin, tableMargin, tableMargin);    	
 			footView.setLayoutParams(tableParams);
 			Button editButton = (Button) findViewById(R.id.edit);
 			// The patient's permission decides whether the add footer and edit button appear,
 			// overriding the edit visibility set for synced rows.
 			if (getPatientInfo().getAllowMobileChange()) {
 				tvFoot.setVisibility(View.VISIBLE);
 				ivFoot.setVisibility(View.VISIBLE);
 				editButton.setVisibility(View.VISIBLE);
 			} else {
 				tvFoot.setVisibility(View.GONE);
 				ivFoot.setVisibility(View.GONE);
 				editButton.setVisibility(View.GONE);
 			}
     	}
	}
        
    public void onEditButtonClick() {
    	if (NetworkState.checkNetworkState(Measurements.this)) {
    		Intent intent = new Intent();
    		// The list object must implement Serializable for this cast to succeed; the edit
    		// screen receives it under "measurements" and this screen closes.
    		intent.putExtra("measurements", (Serializable) measurements);
    		intent.setClass(Measurements.this, MeasurementsEditList.class);
    		startActivity(intent);
    		finish();       
    	} else {
    		// Offline, the screen stays open and only an error is shown.
    		Helper.showError(this, getString(R.string.not_online_message));
    	}   	
    }
    
    public void onMeasurementSourceSyncResponse(Patient patient, boolean isOnline, Measurement measurement) {
    	// Dismissed first, so the dialog closes whether or not the sync went through.
    	if (progress != null) {
    		progress.dismiss();
    		progress = null;
    	}
		
    	if (!isOnline) {
    		Helper.showError(this, getString(R.string.not_online_message));
    		return;
    	}
    	
    	// A null patient while online leaves data and view as they are; otherwise the new patient
    	// replaces mPatient, is saved and the list is rebuilt.
    	if (patient != null) {
    		mPatient = patient;
			mPatient.saveToFile();
			refreshView();
    	}
	}
    
    public void refreshView() {
    	LinearLayout linear = (LinearLayout) findViewById(R.id.measurementLinearLayout);
    	// Clearing first is required because setupView only appends.
    	linear.removeAllViews();
    	setupView();
    }

	View.OnClickListener footListener = new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
     
 			if (NetworkState.checkNetworkState(Measurements.this)) {
 				Intent intentImgAdd = new Intent();
 				
 				// Stores page number "1" under "pageNo" in the "pageNoSp" preferences with mode 0
 				// (private) before the add list starts; commit returns only after the write
 				// completes.
 				SharedPreferences sp = getSharedPreferences("pageNoSp", 0);
 				SharedPreferences.Editor editor = sp.edit();//获取编辑器
 				editor.putString("pageNo", "1");
 				editor.commit();
 						        
 				intentImgAdd.setClass(Measurements.this, MeasurementsAddList.class);				 	
 				startActivity(intentImgAdd);
 				finish();
 			} else {
 				Helper.showError(Measurements.this, getString(R.string.not_online_message));
 			}
 		}      
     };
     
     View.OnClickListener rowHandler = new View.OnClickListener() {
     	public void onClick(View v) {
     		// Builds the Readings intent from the clicked view's tags, the measurement under
     		// "dataMeasurement" and the context under "dataContext"; a missing tag leaves that
     		// extra out, so header rows open without a context. The screen then finishes.
     		Intent measurementsIntent = new Intent(Measurements.this, Readings.class);
             Measurement dataMeasurement = new Measurement();
             MeasurementContext dataContext = new MeasurementContext();
             
             if (v.getTag(R.id.TAG_MEASUREMENT_ID) != null) {
         		dataMeasurement = (Measurement) v.getTag(R.id.TAG_MEASUREMENT_ID);
         		measurementsIntent.putExtra("dataMeasurement", dataMeasurement);
         		Log.v("Measurement Name: ", dataMeasurement.getName());
         	}
             
             if (v.getTag(R.id.TAG_CONTEXT_ID) != null) {
         		dataContext = (MeasurementContext) v.getTag(R.id.TAG_CONTEXT_ID);
         		measurementsIntent.putExtra("dataContext", dataContext);
         		Log.v("Context Name: ", dataContext.getName());
         	}

             startActivity(measurementsIntent);
     		finish();
     	}
     };
     
    View.OnClickListener addButtonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The add button sits directly in its row, so its parent is the tagged TableRow and
			// rowHandler opens Readings for that measurement; context rows hide this button, so
			// this path never carries a context.
			TableRow row = (TableRow) v.getParent();
			rowHandler.onClick(row);
		}
     	
     };
     
    /**
     * Created with the activity on the main thread, so its messages run there and may set the
     * counter text; each message holds the new total under "message_data".
     */
    Handler handler = new Handler() {
 	   @Override
 	   public void handleMessage(Message message) {
 	       TextView pointsCounter = (TextView) findViewById(R.id.pointsCounter);
 	       try {
 	           // getInt yields 0 when the key is absent, so a message without data would show "0
 	           // pts".
 	           int message_data = message.getData().getInt("message_data");
 	           pointsCounter.setText(pointsFormatter.format(message_data) + " pts");
 	       }
 	       catch (Exception e) {
 	           Log.e(TAG, "Animation Handler Exeception: ", e);
 	       }
 	   }
 	};
 	
 	// Draw header poster
   	private void setupPointsScoreboardBackground() {
   		// Draws two nested trapezoids in a maxX by 300 box as the sub_header background; this
   		// local maxY shadows the field. For width 1080, oneThirdX is 360 and slantX 30: the outer
   		// shape runs 358 to 722 at top and 388 to 692 at y 300, the inner 360 to 720 at top and
   		// 390 to 690 at y 290, leaving a 2 px side rim and 10 px bottom rim in the outer colour.
   		AbriizAccount account = getAccount();
   		//get window width
   		Display display = getWindowManager().getDefaultDisplay();
   		int maxX = display.getWidth();
   		int maxY = 300;
   		int oneThirdX = maxX/3;
   		int slantX = maxX/35;
   		
   		// draw outside poligon
  		Path outsidePath = new Path();      
  		outsidePath.moveTo(oneThirdX - 2, 0);
  		outsidePath.lineTo(oneThirdX * 2 + 2, 0);
  		outsidePath.lineTo(oneThirdX * 2 - slantX + 2, maxY);
  		outsidePath.lineTo(oneThirdX + slantX - 2, maxY);
  		outsidePath.lineTo(oneThirdX - 2, 0);

  		// PathShape scales the path from its maxX by maxY box to the drawable's bounds, so both
  		// shapes keep their proportions at any header size.
  		ShapeDrawable dOutsidePoly = new ShapeDrawable(new PathShape(outsidePath, maxX, maxY));
  		
  		// set color based on Abriiz Condition
  		if (account.getCondition().equals("life"))
  			dOutsidePoly.getPaint().setColor(Color.rgb(96, 158, 66));
  		else if (account.getCondition().equals("fitquest"))
  			dOutsidePoly.getPaint().setColor(Color.rgb(62, 118, 146));
  		else
  			dOutsidePoly.getPaint().setColor(Color.rgb(81, 91, 93));
  		
  		dOutsidePoly.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

  		// draw inside poligon
  		Path insidePath = new Path();      
  		insidePath.moveTo(oneThirdX, 0);
  		insidePath.lineTo(oneThirdX * 2, 0);
  		insidePath.lineTo(oneThirdX * 2 - slantX, maxY - 10);
  		insidePath.lineTo(oneThirdX + slantX, maxY - 10);
  		insidePath.lineTo(oneThirdX, 0);

  		ShapeDrawable dInsidePoly = new ShapeDrawable(new PathShape(insidePath, maxX, maxY));
  		
  		// set color based on Abriiz Condition
  		if (account.getCondition().equals("life"))
  			dInsidePoly.getPaint().setColor(Color.rgb(115, 191, 67));
  		else if (account.getCondition().equals("fitquest"))
  			dInsidePoly.getPaint().setColor(Color.rgb(81, 141, 170));
  		else		
  			dInsidePoly.getPaint().setColor(Color.rgb(90, 181, 223));
  			
  		dInsidePoly.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
  		  		
   		// LayerDrawable draws the first layer underneath, so the inner polygon covers the outer
   		// one and only the rim of the outer stays visible.
   		Drawable[] arrayDrawable = new Drawable[]{dOutsidePoly, dInsidePoly};
   		LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
   		RelativeLayout layout = (RelativeLayout)findViewById(R.id.sub_header);
   		layout.setBackgroundDrawable(layerDrawable);
   	}
     
    /**
     * Caps syncs at 10, with the count kept in the account: a count of 9 becomes 10, is saved and
     * returns true, and the next call sees 10 and returns false without saving.
     */
    private boolean incrementMeasurementSourceSyncCount() {
    	int count = getAccount().getMeasurementSourceSyncCount();
    	
    	// limit to 10 syncs
    	if (count >= 10)
    		return false;
    	    	
    	AbriizAccount account = getAccount();    	
    	account.setMeasurementSourceSyncCount(++count);
    	
    	account.save();
    	return true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The list is rebuilt on each resume, the first included, from the current patient data.
    	refreshView();
    	
    	pointsState = PointsState.readFromFile(this);
    	// Order matters: the counter shows the total as read from file before updatePointsState
    	// recalculates it, and updatePointsScoreboard later parses that shown value as the roll's
    	// starting point.
    	setPointsScoreboard();
    	updatePointsState(pointsState);
    	pointsFooterRelativeLayout = (RelativeLayout) findViewById(R.id.pointsFooterRelativeLayout);
    	// Kept hidden until showFooterPopup makes it visible.
    	pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
    	
    	Intent intent = getIntent();
       	Bundle extras = intent.getExtras(); 
       	
       	// Each extra overrides its field only when present; otherwise earlier values remain, which
       	// on a fresh instance are true, 0, 0 and 0f.
       	if (extras != null) {
       		if (extras.containsKey("isFooterPopupPositive")) {
       			isFooterPopupPositive = extras.getBoolean("isFooterPopupPositive");
       		}
      		
       		if (extras.containsKey("maxY")) {
                maxY = extras.getInt("maxY");
            } 
       		
       		if (extras.containsKey("pointsFooterRelativeLayoutHeight")) {
       			pointsFooterRelativeLayoutHeight = extras.getInt("pointsFooterRelativeLayoutHeight");
       		} 
            
       		if (extras.containsKey("viewPosition")) {
       			viewPosition = extras.getFloat("viewPosition");
       		}
       	}
       	
       	// With messages on, the first popup of each sign is shown once: the seen flag is set and
       	// saved, and the counter rolls when the popup slides out. Once seen, or with messages off,
       	// the counter rolls at once. If the popup is unseen and no points are pending, nothing
       	// runs and the flag stays unset.
       	if (pointsState.getShowMessages().equals(true)) {
        	if (isFooterPopupPositive) {
        		// Check to see if you have seeen a positive measurement Popup
            	if (pointsState.getHasSeenPositiveFooterMeasurementPopup().equals(false)) {
            		if (!additionalAnimationPoints.equals(0)) {
            			pointsState.setHasSeenPositiveFooterMeasurementPopup(true);
                		pointsState.saveToFile(this);
                		showFooterPopup();
            		}	
            	} else {
            		updatePointsScoreboard();
            	}
        	} else {
        		// Check to see if you have seeen a negative measurement Popup
        		if (pointsState.getHasSeenNegativeFooterMeasurementPopup().equals(false)) {
        			if (!additionalAnimationPoints.equals(0)) {
        				pointsState.setHasSeenNegativeFooterMeasurementPopup(true);
                		pointsState.saveToFile(this);
                		showFooterPopup();
        			}
        		} else {
        			updatePointsScoreboard();
        		}
        	}
       	} else {
       		updatePointsScoreboard();
       	}
    }
    
    private void setPointsScoreboard() {
    	TextView pointsCounter = (TextView) findViewById(R.id.pointsCounter);
        Integer finalTotal = pointsState.getTotalPoints();
        pointsCounter.setText(pointsFormatter.format(finalTotal) + " pts");
    }
    
    /**
     * Recomputes the totals, moves the state's additional points into additionalAnimationPoints
     * and then clears them in the state, so a later save does not carry the same points again.
     */
    private void updatePointsState(PointsState pointsState) {
    	this.pointsState = pointsState;
		this.pointsState.updateTotalPoints();
    	this.pointsState.updateAccumulatedGamePoints();
    	
    	updateAdditionalAnimationPoints(this.pointsState.getAdditionalPoints());
    	this.pointsState.clearAdditionalPoints();
    }
    
    public void updateAdditionalAnimationPoints(Integer additionalPoints) {
    	additionalAnimationPoints = additionalPoints;
    }
    
    public void clearAdditionalAnimationPoints() {
    	additionalAnimationPoints = 0;
    }
    
    private void updatePointsScoreboard() {
    	// A copy of the pending points taken on the main thread; the worker counts from it, and
    	// the final post compares the field against it.
    	final int pendingPoints = additionalAnimationPoints;
    	Thread animate_points = new Thread(new Runnable() {
		   public void run()
		   {
	         try {
	        	 TextView pointsCounter = (TextView) findViewById(R.id.pointsCounter);
	        	 // Parses the shown text back to a number, so "1,234 pts" becomes 1234; text that
	        	 // does not parse throws and is logged by the catch below.
	        	 Integer addTotal = Integer.parseInt(((String) pointsCounter.getText()).replace(" pts", "").replace(",", ""));
	        	 
	        	 // roll the points up
	        	 if (isFooterPopupPositive) {
	        		 // Counting up sends one message per point: 3 pending from 1,234 shows 1,235,
	        		 // 1,236 and 1,237, sleeping at least 1 ms between steps.
	        		 for (int i=0;i<pendingPoints;i++) {
	        			 Thread.sleep(1);
	        			 Bundle data = new Bundle();
	        			 data.putInt("message_data",++addTotal);
	        			 Message message = handler.obtainMessage();
	        			 message.setData(data);
	        			 handler.sendMessage(message);
	        		 }
	        	 } else {
	        		// roll the points down
	        		 for (int i=pendingPoints;i<0;i++) {
	        			 Thread.sleep(1);
	        			 Bundle data = new Bundle();
	        			 data.putInt("message_data",--addTotal);
	        			 Message message = handler.obtainMessage();
	        			 message.setData(data);
	        			 handler.sendMessage(message);
	        		 }
	        	 }
	        	 // Cleared once the roll ends so a later resume does not play the same points
	        	 // again, unless newer points came in meanwhile. Then the state is saved with its
	        	 // additional points already cleared by updatePointsState.
	        	 handler.post(new Runnable() {
	        		 public void run() {
	        			 if (additionalAnimationPoints == pendingPoints) {
	        				 clearAdditionalAnimationPoints();
	        			 }
	        			 pointsState.saveToFile(Measurements.this);
	        		 }
	        	 });
	         } catch (Throwable t) {
	       	 	Log.e(TAG, "Animation Thread Error: ", t);
	         }
		   }
		});
		animate_points.start();
	}
    
    /**
     * Fills in the footer popup and slides it from maxY to viewPosition over 1 s; when that ends,
     * hideFooterPopup holds it and slides it back, and only then does the counter roll.
     */
    private void showFooterPopup() {
    	//Get the points footer from the main layout
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.measurementRelativeLayout);
    	pointsFooterRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.pointsFooterRelativeLayout);
    	ImageView pointsSlermFooterImageView = (ImageView) pointsFooterRelativeLayout.findViewById(R.id.pointsSlermFooterImageView);
    	TextView pointsFooterTextView = (TextView) pointsFooterRelativeLayout.findViewById(R.id.pointsFooterTextView);
    	TextView pointsContentFooterTextView = (TextView) pointsFooterRelativeLayout.findViewById(R.id.pointsContentFooterTextView);
    	final float scale = getResources().getDisplayMetrics().density;
     	// Converts 45 by the display density and rounds: a density of 2.0 gives 90.5, which the
     	// cast cuts to 90.
     	int top_padding = (int) (45 * scale + 0.5f);
     	// getWidth returns 0 if the image has not been laid out yet, which leaves no side padding.
     	int side_padding = (int) pointsSlermFooterImageView.getWidth();
     	
     	// Unbranded popups hide the image and take their height from the launch extra; branded
     	// ones pad the text so it sits clear of the image.
     	if (pointsState.getIsBranded().equals(false)) {
     		pointsSlermFooterImageView.setVisibility(View.GONE);
     		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	         		RelativeLayout.LayoutParams.MATCH_PARENT, pointsFooterRelativeLayoutHeight);
		    
		    pointsFooterRelativeLayout.setLayoutParams(params);
     	} else {
     		pointsContentFooterTextView.setPadding(side_padding, top_padding, side_padding, 0);
     	}
     	
     	PointsMessage pointsMessage = new PointsMessage();
     	
     	if (isFooterPopupPositive) {
     		pointsContentFooterTextView.setText(pointsMessage.getRandomPositiveMessages());
     		pointsFooterTextView.setText("+" + additionalAnimationPoints.toString());
     		pointsFooterTextView.setTextColor(Color.parseColor("#5cde10"));
     	} else {
     		pointsContentFooterTextView.setText(pointsMessage.getRandomNegativeMessages());
     		// Negative points already carry their minus sign, so only the positive text gets "+"
     		// added.
     		pointsFooterTextView.setText(additionalAnimationPoints.toString());
     		pointsFooterTextView.setTextColor(Color.parseColor("#FF0000"));
     	}
    	
     	// The Y values are pixel offsets from the view's laid-out position; fill-after keeps the
     	// view at viewPosition once the slide ends, so it stays shown until hideFooterPopup moves
     	// it.
     	Animation slideIn = new TranslateAnimation(0.0f, 0.0f, maxY, viewPosition);
		slideIn.setDuration(1000);
		slideIn.setFillAfter(true);
    	
    	pointsFooterRelativeLayout.setVisibility(View.VISIBLE);
    	slideIn.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
        		hideFooterPopup();
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
		
		pointsFooterRelativeLayout.startAnimation(slideIn);
    }
    
    private void hideFooterPopup() {
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.measurementRelativeLayout);
    	pointsFooterRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.pointsFooterRelativeLayout);
    	
    	// Waits 2 s at viewPosition, then slides back to maxY over 1 s and stays there through
    	// fill-after; the counter roll begins only when this ends.
    	Animation slideOut = new TranslateAnimation(0.0f, 0.0f, viewPosition, maxY);
        slideOut.setStartOffset(2000);
		slideOut.setDuration(1000);
		slideOut.setFillAfter(true);
		
        slideOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
            	updatePointsScoreboard();
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        
        pointsFooterRelativeLayout.startAnimation(slideOut);
    }
}
