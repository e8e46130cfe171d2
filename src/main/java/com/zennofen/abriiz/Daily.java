/*
 * Shows a patient's prescriptions two ways: a read-only dose list and a drag-sortable name list
 * used while editing, with a points scoreboard drawn in the sub header. In edit mode each drop
 * renumbers sort numbers in the name adapter. Done or add-medication sends that order through
 * ReorderPrescriptionsRequest, whose success starts a patient sync. onPatientResponse then reads
 * refreshBtn to either leave edit mode or open DailyCreatePrescription. checkBoxClick updates
 * PointsState, may slide a footer popup in and out, and then a background thread counts the
 * scoreboard toward the new total through a main-thread Handler.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennofen.abriiz.PrescriptionNameAdapter.Item;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsMessage;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.data.Prescription;
import com.zennofen.abriiz.data.ReorderPrescriptionsRequest;
import com.zennofen.abriiz.dslv.DragSortListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Daily extends AbriizActivity implements	ReorderPrescriptionsRequest.ResponseHandler, Patient.SyncPatientResponse {
	private static final String TAG = "Daily";
	Button backButton;
	Button editButton;
	/**
	 * Pending action for the next patient sync: 0 means none, 1 is set by the back button when
	 * leaving edit mode, and 2 is set by the add-medication handlers. onPatientResponse reads it
	 * and resets it to 0.
	 */
	private int refreshBtn=0;
	
	private PrescriptionNameAdapter doseNameAdapter;
	private PrescriptionAdapter doseAdapter;
	ListView listView;
	private DragSortListView dragListView;
	
	/**
	 * Groups thousands, so 1234567 becomes "1,234,567". updatePointsScoreboard strips the commas
	 * and the " pts" suffix to parse the shown text back, so the display format and that parsing
	 * must stay matched.
	 */
	private DecimalFormat pointsFormatter = new DecimalFormat("#,###,###");
	private LinearLayout llfooter;
	
	private PointsState pointsState;
	private RelativeLayout pointsFooterRelativeLayout;
	
	/**
	 * Signed points waiting to be animated on the scoreboard. The version counter rises on each
	 * update, so a finished animation clears these points only if no newer update replaced them
	 * meanwhile.
	 */
	private Integer additionalAnimationPoints = 0;
	private int animationPointsVersion = 0;
	/**
	 * Null until checkBoxClick sets it. updatePointsScoreboard unboxes it, so the scoreboard
	 * animation must only start after a checkbox click.
	 */
	private Boolean isFooterPositive;
	
	/**
	 * Moves the dragged item while each list position keeps the sort number it had. For example,
	 * take sort numbers 4,3,2,1 and drag from 0 to 2: temp is 2, position 2 takes 3, position 1
	 * takes 4, and the moved item takes 2. After the remove and insert the order is old1(4),
	 * old2(3), old0(2), old3(1), so the numbers by position are still 4,3,2,1.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			
			Log.e("onDrop==from=", from + "==to========" + to);

			if (from != to) {

				Item fromTrigger = doseNameAdapter.getItem(from);
				Item toTrigger = doseNameAdapter.getItem(to);
				
				// The target's sort number must be saved first, because the shifting loop
				// overwrites it before the moved item receives it.
				int temp = toTrigger.Prescription.getmSortNumber();
				
				// If item is dropped further down the list
				if (from < to) {

					// Shift mSortNumber for all items between from and to
					for (int i = to; i > from; i--) {

						Item current = doseNameAdapter.getItem(i);
						Item previous = doseNameAdapter.getItem(i - 1);

						current.Prescription.setmSortNumber(previous.Prescription.getmSortNumber());
					}

				} else {

					// Shift mSortNumber for all items between to and from
					for (int i = to; i < from; i++) {

						Item current = doseNameAdapter.getItem(i);
						Item next = doseNameAdapter.getItem(i + 1);

						current.Prescription.setmSortNumber(next.Prescription.getmSortNumber());
					}

				}

				fromTrigger.Prescription.setmSortNumber(temp);
				// Removing and reinserting at the target index puts the list order in step with
				// the sort numbers already shifted above.
				doseNameAdapter.remove(fromTrigger);
                doseNameAdapter.insert(fromTrigger, to);
                doseNameAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_daily);
		setCurrentActivity(this);
		
		View header = (View) findViewById(R.id.header);
		
		backButton = (Button) header.findViewById(R.id.back);
		backButton.setText( getResources().getString(R.string.header_done_text).toString());
		editButton = (Button) header.findViewById(R.id.edit);
		editButton.setText( getResources().getString(R.string.header_edit_text).toString());
		llfooter=(LinearLayout) this.findViewById(R.id.llfooter);
		// The edit button appears only when the patient allows mobile changes, and it is hidden
		// again below when there are no prescriptions.
		if(getPatientInfo().getAllowMobileChange()){
			editButton.setVisibility(View.VISIBLE);
			
		}else  
		{
			editButton.setVisibility(View.GONE);
		}
		
		// This copy of the prescription map's values is only used to test whether any
		// prescriptions exist.
		final List<Prescription> basicRXs = new ArrayList<Prescription>(getPatientInfo().getBasicInformation().getPrescriptions().values());
		if(basicRXs.size()==0){
			editButton.setVisibility(View.GONE);
			llfooter.setVisibility(View.GONE);
		}
		
		// Must run after the back and edit buttons are looked up, since it attaches their
		// listeners.
		initListener();
		
		// Find reference to DragSortListView in layout and set attributes
		dragListView = (DragSortListView) findViewById(R.id.list);
		dragListView.setDropListener(onDrop);
		dragListView.setDragEnabled(true);
		
		listView = (ListView) findViewById(R.id.listView);
		LayoutInflater inflater =LayoutInflater.from(this);
		View footerView =  ((LayoutInflater)inflater ).inflate(R.layout.prescription_listview_item_footer, null,false);
		TextView title_tv=(TextView)footerView.findViewById(R.id.title_tv);
		// Saves the patient and marks the pending action as 2. With more than one item, the
		// current order is sent first and the sync starts from onReorderPrescriptionsResponse;
		// otherwise the sync starts directly. Either path ends in onPatientResponse opening the
		// create screen. When offline, only an error dialog appears.
		OnClickListener addMedHandler=new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(AbriizUrl.isOnline(Daily.this)){
					mPatient.saveToFile();
					refreshBtn=2;
					if(doseNameAdapter.getCount()>1){
						progress = ProgressDialog.show(Daily.this, null, getString(R.string.dialog_wating));	
						ReorderPrescriptionsRequest.request(Daily.this, convertToJsonString(doseNameAdapter.mItems), Daily.this);					
					}else {
						getNewPaintData();
					}
				}else  showError( getString(R.string.not_online_message));

			}
		};
		title_tv.setOnClickListener(addMedHandler);
		footerView.setOnClickListener(addMedHandler);
		if( getPatientInfo().getAllowMobileChange()){
			// The add-medication footer row is added only when mobile changes are allowed.
			listView.addFooterView(footerView);
		}
		
		setupPointsScoreboardBackground();		
	}
	
	/**
	 * Attaches the back and edit handlers. They use doseNameAdapter, pointsState and
	 * pointsFooterRelativeLayout, which are only set in onResume, so the buttons depend on
	 * onResume having run.
	 */
	private void initListener()
	{
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Drops pending scoreboard points and hides the footer popup before the screen is
				// left or the order is saved.
				clearAdditionalAnimationPoints();
				pointsFooterRelativeLayout.clearAnimation();
				pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
				// Entering edit mode hides the edit button and shows llfooter, so that pair means
				// back acts as done: it marks action 1 and sends the order. With no prescriptions
				// both are hidden, so back just leaves.
				if(editButton.getVisibility()== View.GONE)
				{
					if(llfooter.getVisibility()==View.VISIBLE)
					{
						refreshBtn=1;
						reorderTrigger();
					} 
					else
					{
						// Sends a back key down and up pair, so the activity's normal back
						// handling runs.
						Daily.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						Daily.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,   KeyEvent.KEYCODE_BACK));
					}	
						
				} 
				else 
				{
					Daily.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					Daily.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,   KeyEvent.KEYCODE_BACK));
				}
				
				// Points state is saved on every back press, whichever branch ran.
				pointsState.saveToFile(Daily.this);
			}
		});
		editButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				hidePointsScoreboard();
				clearAdditionalAnimationPoints();
				pointsFooterRelativeLayout.clearAnimation();
				pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
				if(AbriizUrl.isOnline(Daily.this))
				{
				// The button label decides the mode. The edit label enters edit mode, and any
				// other label runs the else branch, which restores the labels, shows the read-only
				// list and turns drag off.
				if (editButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.header_edit_text).toString())) 
				{
					mPatient.saveToFile();
					editButton.setText( getResources().getString(R.string.header_cancel_text).toString());
					editButton.setVisibility(View.GONE);
					
					ImageView imageView1=(ImageView)llfooter.findViewById(R.id.imageView1);
					TextView  title_tv=(TextView)llfooter.findViewById(R.id.title_tv);
					// Same behaviour as the add-medication handler in onCreate, bound here to the
					// llfooter row, its image and its title.
					OnClickListener addMedHandler=new OnClickListener() 
					{

						@Override
						public void onClick(View v) 
						{
							if(AbriizUrl.isOnline(Daily.this)){
								mPatient.saveToFile();
								refreshBtn=2;
								if(doseNameAdapter.getCount()>1){
									progress = ProgressDialog.show(Daily.this, null, getString(R.string.dialog_wating));	
									ReorderPrescriptionsRequest.request(Daily.this, convertToJsonString(doseNameAdapter.mItems), Daily.this);					
								}else {
									  getNewPaintData();
								}
							}else  showError( getString(R.string.not_online_message));
							
						}
					};
					Daily.this.llfooter.setVisibility(View.VISIBLE);
					Daily.this.llfooter.setOnClickListener(addMedHandler);
					imageView1.setOnClickListener(addMedHandler);
					title_tv.setOnClickListener(addMedHandler);
					
					dragListView.setDragEnabled(true);

					// Gives each item whose sort number is 0 a value counting down from the item
					// count, in list order, and leaves nonzero numbers alone. For example, sort
					// numbers 0,5,0 across 3 items become 3,5,2, since i drops only when a value
					// is assigned.
					int i = doseNameAdapter.mItems.size();
					for (Item item : doseNameAdapter.mItems)
					{
						if (item.Prescription.getmSortNumber() == 0)
						{
							item.Prescription.setmSortNumber(i);
							i--;
						}
					}
					
					dragListView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					Log.e("111222==========","dragListView");
				} 
				else
				{
					backButton.setText(getResources().getString(R.string.header_done_text).toString());
					editButton.setText(getResources().getString(R.string.header_edit_text).toString());
					dragListView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (dragListView.isDragEnabled() == true)
					{
						editButton.setSelected(false);
						dragListView.setDragEnabled(false);
					}
					
				}
				
				}else  showError( getString(R.string.not_online_message)); 
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Both adapters are rebuilt from the current patient info on every resume, so the lists
		// reflect data changed while another screen was in front.
		doseAdapter = new PrescriptionAdapter(this, getPatientInfo());
		listView.setAdapter(doseAdapter);
		
		// Use the adapter that deals with prescription names rather than just listing the doses
		doseNameAdapter = new PrescriptionNameAdapter(this, getPatientInfo().getBasicInformation());
		dragListView.setAdapter(doseNameAdapter);
		
		  pointsState = PointsState.readFromFile(this);
		  setPointsScoreboard();
		  
		  // Looked up here rather than in onCreate, and the button handlers rely on this
		  // assignment.
		  pointsFooterRelativeLayout = (RelativeLayout) findViewById(R.id.pointsFooterRelativeLayout);
		  pointsFooterRelativeLayout.setVisibility(View.INVISIBLE);
		
		// When launched with extra "from" equal to "edit", the screen opens straight into edit
		// mode by simulating a tap on the edit button.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null){
			if(getIntent().getExtras().getString("from").equals("edit"))
				editButton.performClick();
		}
	}
	
	/**
	 * Shows a progress dialog and sends the current order. onReorderPrescriptionsResponse
	 * dismisses the dialog.
	 */
	private void reorderTrigger(){
		/***
		 * Send new sort info to server
		 */
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));	
		ReorderPrescriptionsRequest.request(this, convertToJsonString(doseNameAdapter.mItems), this);
		
	}
	
	/**
	 * Builds {"prescriptions":[{"id":…,"sort_number":…},…]} in list order. A null or empty list
	 * gives an empty array, and a JSONException is logged with whatever was built so far still
	 * returned.
	 */
	private static String convertToJsonString(List<Item> mylist){
		JSONObject object = new JSONObject();
	    JSONArray answersArray = new JSONArray();
	    try {
			if(mylist != null && mylist.size() > 0	){
				for(int i=0;i<mylist.size();i++){
					JSONObject answerObject = new JSONObject();
					answerObject.put("id", mylist.get(i).Prescription.getPrescriptionId());
					answerObject.put("sort_number", mylist.get(i).Prescription.getmSortNumber());
					answersArray.put(answerObject);
				}
			} 
			object.put("prescriptions", answersArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("convertToJsonString=========",""+object.toString());
		
		return object.toString();
	}
	
	/**
	 * Shared by the reorder and sync requests. Each response handler dismisses it and sets it to
	 * null, so only one request should be waiting at a time.
	 */
	private ProgressDialog progress;
	/**
	 * When offline this shows an error. When the response text is null, nothing further happens. A
	 * "status" of "failure" shows the server's "error" text, and any other status starts the
	 * patient sync. A missing "status" key throws JSONException, which shows the parse error.
	 */
	public void onReorderPrescriptionsResponse(String responseText,  boolean isOnline)
	{
		if(progress != null)
		{
			progress.dismiss();
			progress =null;
		}
		if(!isOnline){
			showError(getString(R.string.not_online_message)); 
		}else{
			if (responseText != null) 
			{

				JSONObject responseObject;
				try 
				{
					responseObject = new JSONObject(responseText);
					if (responseObject.getString("status").equals("failure")) 
					{
						String errorMessage = responseObject.getString("error").toString();
						showError(errorMessage);
					} 
					else 
					{
						getNewPaintData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showError(getString(R.string.error_parse_data));
				}
			}
		}
	}
	private AlertDialog showError(String errorMessage) 
	{
		AlertDialog alert = new AlertDialog.Builder(Daily.this)
				.setMessage(errorMessage)
				.setPositiveButton(getString(android.R.string.ok),null)
				.show();
		return alert;
	}
	
	private void getNewPaintData()
	{
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));		
		// The result arrives in onPatientResponse, which dismisses this dialog.
		Patient.syncToServer(this, true, this );
	}

	/**
	 * On success the synced patient replaces mPatient and is saved, and then refreshBtn picks the
	 * follow-up: 1 leaves edit mode with a fresh dose adapter, 2 opens the create screen and
	 * finishes, and 0 only re-shows the scoreboard. A null patient only dismisses the dialog.
	 */
	@Override
	public void onPatientResponse(Patient patient, boolean isOnline)
	{
		if(progress != null)
		{
			progress.dismiss();
			progress =null;
		}
		if(!isOnline)
		{
			showError(getString(R.string.not_online_message)); 
		}
		else
		{
			if(patient != null)
			{
				mPatient = patient;
				mPatient.saveToFile();
				
				switch(refreshBtn)
				{				
					case 1:
						
						backButton.setText( getResources().getString(R.string.header_done_text).toString());
						editButton.setText( getResources().getString(R.string.header_edit_text).toString());
						if(getPatientInfo().getAllowMobileChange()){
							editButton.setVisibility(View.VISIBLE);
							
						}else  {
							editButton.setVisibility(View.GONE);
						}
						
						dragListView.setVisibility(View.GONE);
	 					listView.setVisibility(View.VISIBLE);
						llfooter.setVisibility(View.GONE);
						/**
						 * create adapter again
						 */
						doseAdapter = new PrescriptionAdapter(this, patient);
						listView.setAdapter(doseAdapter);
						refreshBtn=0;
						break;
					case 2:
						
						Intent intent = new Intent();
						intent.putExtra("where","create");
						// A visible llfooter means edit mode was active, and that is passed on to
						// the create screen as "from"="edit".
						if(llfooter.getVisibility()==View.VISIBLE){
							intent.putExtra("from","edit");
						}
						intent.setClass(this, DailyCreatePrescription.class);
						startActivity(intent);
						finish();
						refreshBtn=0;
				break;
				}
				
				// The edit button hid the scoreboard, and any successful sync shows it again.
				showPointsScoreboard();

			}
		}
	}
	
	/**
	 * Draws a trapezoid behind the sub header. Its top spans the middle third of the screen width
	 * and each side narrows by width/35 toward the bottom. For a width of 1050, thirdX is 350 and
	 * trapX is 30, so the inner top runs 350–700 and the inner bottom 380–670 at y=290. The outer
	 * shape is 2 px wider on each side and reaches y=300, so it shows as a border.
	 */
	private void setupPointsScoreboardBackground()
	{
		AbriizAccount account = getAccount();
		Display display = getWindowManager().getDefaultDisplay();
		int maxX = display.getWidth();
		int maxY = 300;
		int thirdX = maxX/3;
		int trapX = maxX/35;
		Path insidePath = new Path();
		Path outsidePath = new Path();
		
		insidePath.moveTo(thirdX, 0);
		insidePath.lineTo(thirdX*2, 0);
		insidePath.lineTo((thirdX*2) - trapX, 290);
		insidePath.lineTo(thirdX + trapX, 290);
		insidePath.lineTo(thirdX, 0);
		
		outsidePath.moveTo(thirdX-2, 0);
		outsidePath.lineTo((thirdX*2) + 2, 0);
		outsidePath.lineTo((thirdX*2) - trapX +2, maxY);
		outsidePath.lineTo(thirdX + trapX - 2, maxY);
		outsidePath.lineTo(thirdX-2, 0);
		
		ShapeDrawable insidePolygon = new ShapeDrawable(new PathShape(insidePath, maxX, maxY));
		// The fill colours depend on the account condition: "life", "fitquest", or any other
		// value.
		if(account.getCondition().equals("life"))
		{
			insidePolygon.getPaint().setColor(Color.rgb(115, 191, 67));
		}
		else if (account.getCondition().equals("fitquest"))
		{
			insidePolygon.getPaint().setColor(Color.rgb(81, 141, 170));
		}
		else 
		{
			insidePolygon.getPaint().setColor(Color.rgb(90, 181, 223));
		}
		insidePolygon.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		ShapeDrawable outsidePolygon = new ShapeDrawable(new PathShape(outsidePath, maxX, maxY));
		if(account.getCondition().equals("life"))
		{
			outsidePolygon.getPaint().setColor(Color.rgb(96, 158, 66));
		}
		else if (account.getCondition().equals("fitquest"))
		{
			outsidePolygon.getPaint().setColor(Color.rgb(62, 118, 146));
		}
		else 
		{
			outsidePolygon.getPaint().setColor(Color.rgb(81, 91, 93));
		}
		outsidePolygon.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		// LayerDrawable draws the first layer underneath, so the inner polygon covers all of the
		// outer one except its border.
		Drawable[] layers = new Drawable[] {outsidePolygon, insidePolygon };							
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.sub_header);
		layout.setBackgroundDrawable(layerDrawable);
	}
	
	private void setPointsScoreboard()
	{
		TextView pointsCounter = (TextView) findViewById(R.id.pointsCounter);	
		Integer finalTotal = pointsState.getTotalPoints();
		pointsCounter.setText( (pointsFormatter.format(finalTotal)) + " pts");
	}

	private void hidePointsScoreboard()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.sub_header);
		layout.setVisibility(View.INVISIBLE);
	}

	private void showPointsScoreboard()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.sub_header);
		// 0 is the value of View.VISIBLE.
		layout.setVisibility(0);
	}
	
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so its
	 * messages are handled there. This lets the animation thread change the counter text through
	 * it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			TextView pointsCounter = (TextView) findViewById(R.id.pointsCounter);
			try
			{
				int message_data = message.getData().getInt("message_data");
				pointsCounter.setText((pointsFormatter.format(message_data)) + " pts");
			}
			catch(Exception error)
			{
				Log.e(TAG, "Animation Handler Exeception: ", error);
			}
		}
	};
	
	/**
	 * Copies the pending points, direction and version before starting the thread, so later
	 * checkbox clicks don't change this run. The thread steps the shown number by one about every
	 * millisecond. For example, "1,200 pts" with 3 positive points sends 1201, 1202 and 1203.
	 */
	private void updatePointsScoreboard()
	{
		final int points = additionalAnimationPoints;
		final boolean positive = isFooterPositive;
		final int version = animationPointsVersion;
		Thread animate_points = new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					TextView pointsCounter = (TextView) findViewById(R.id.pointsCounter);
					// Reverses the display format: "1,200 pts" becomes "1,200", then 1200.
					Integer addTotal = Integer.parseInt(((String) pointsCounter.getText()).replace(" pts","").replace(",", ""));
					
					// If the direction and the sign of points disagree, neither loop runs and only
					// the final step below happens.
					if(positive)
					{
						for(int i=0 ; i < points ; i++)
						{
							Thread.sleep(1);
							Bundle data = new Bundle();
							
							data.putInt("message_data", ++addTotal);
							Message message = handler.obtainMessage();
							message.setData(data);
							handler.sendMessage(message);
						}
					}
					else
					{
						// points is negative here. Starting at -5 the loop runs
						// five times, lowering the total by one each time.
						for(int i=points ; i < 0 ; i++)
						{
							Thread.sleep(1);
							Bundle data = new Bundle();
							
							data.putInt("message_data", --addTotal);
							Message message = handler.obtainMessage();
							message.setData(data);
							handler.sendMessage(message);
						}
					}
					
					// Runs on the main thread after counting ends. Pending points are cleared only
					// if the version is unchanged, meaning no newer checkbox update arrived, and
					// points state is saved either way.
					handler.post(new Runnable()
					{
						public void run()
						{
							if(version == animationPointsVersion)
								clearAdditionalAnimationPoints();
							pointsState.saveToFile(Daily.this);
						}
					});
				}
				catch (Throwable error)
				{	
					Log.e(TAG, "Animation Thread Error: ", error);
				}
		    }
		});
		animate_points.start();
	}
	
	/**
	 * Slides the footer popup by a vertical offset running from the container height to that
	 * height minus the footer's measured height, over one second. For example, 800 and 120 give
	 * 800 to 680. When the slide ends, hideFooterPopup starts.
	 */
	private void showFooterPopup()
	{
		RelativeLayout dailyLinearLayout = (RelativeLayout) findViewById(R.id.dailyLinearLayout);
		pointsFooterRelativeLayout = (RelativeLayout) dailyLinearLayout.findViewById(R.id.pointsFooterRelativeLayout);
		ImageView pointsSlermFooterImageView = (ImageView) pointsFooterRelativeLayout.findViewById(R.id.pointsSlermFooterImageView);
		TextView pointsFooterTextView = (TextView) pointsFooterRelativeLayout.findViewById(R.id.pointsFooterTextView);
		TextView pointsContentFooterTextView = (TextView) pointsFooterRelativeLayout.findViewById(R.id.pointsContentFooterTextView);
		
		int maxY = dailyLinearLayout.getHeight();
		int pointsFooterRelativeLayoutHeight = pointsFooterRelativeLayout.getMeasuredHeight();
		float viewPosition = maxY-pointsFooterRelativeLayoutHeight;

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 45 dp to pixels with rounding, so a density of 2 gives 90.
        int top_padding = (int) (45 * scale + 0.5f);
        int side_padding = pointsSlermFooterImageView.getWidth();

        // When unbranded, the image is hidden and the footer is reset to full width at its
        // measured height. When branded, the message is padded by the image width on both sides
        // and by 45 dp on top.
        if(pointsState.getIsBranded().equals(false))
        {
        	pointsSlermFooterImageView.setVisibility(View.GONE);
        	pointsFooterRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, pointsFooterRelativeLayoutHeight));
        }
        else
        {
        	pointsContentFooterTextView.setPadding(side_padding, top_padding, side_padding, 0);
        }
    	
    	PointsMessage pointsMessage = new PointsMessage();
    	
        // For a positive change the points show with an explicit "+", as in "+10". Otherwise the
        // number is shown as stored, keeping its own sign.
        if(isFooterPositive == true)
        {
        	pointsContentFooterTextView.setText(pointsMessage.getRandomPositiveMessages());
        	pointsFooterTextView.setText("+" + additionalAnimationPoints.toString());
        	pointsFooterTextView.setTextColor(Color.parseColor("#5cde10"));
        }
        else
        {
        	pointsContentFooterTextView.setText(pointsMessage.getRandomNegativeMessages());
        	pointsFooterTextView.setText(additionalAnimationPoints.toString());
        	pointsFooterTextView.setTextColor(Color.parseColor("#FF0000"));
        }
        
        Animation slideIn = new TranslateAnimation(0, 0, maxY, viewPosition);
        slideIn.setDuration(1000);
        // Keeps the popup at its raised offset after the slide ends, until the slide-out moves it.
        slideIn.setFillAfter(true);
        pointsFooterRelativeLayout.setVisibility(View.VISIBLE);
        
        slideIn.setAnimationListener(new AnimationListener()
		{			
			@Override
			public void onAnimationStart(Animation arg0) {}			
			@Override
			public void onAnimationRepeat(Animation arg0) {}			
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				hideFooterPopup();
			}
		});
        pointsFooterRelativeLayout.startAnimation(slideIn);   		
	}
	
	/**
	 * Reverses the slide-in after a 2 second delay, over one second. Only when it ends does the
	 * scoreboard count start, so with a popup the count begins about three seconds after the popup
	 * is fully raised.
	 */
	private void hideFooterPopup()
	{
		RelativeLayout dailyLinearLayout = (RelativeLayout) findViewById(R.id.dailyLinearLayout);
		pointsFooterRelativeLayout = (RelativeLayout) dailyLinearLayout.findViewById(R.id.pointsFooterRelativeLayout);
		
		int maxY = dailyLinearLayout.getHeight();
		int pointsFooterRelativeLayoutHeight = pointsFooterRelativeLayout.getMeasuredHeight();
		float viewPosition = maxY-pointsFooterRelativeLayoutHeight;
		
		Animation slideOut = new TranslateAnimation(0, 0, viewPosition, maxY);
		slideOut.setStartOffset(2000);
		slideOut.setDuration(1000);
		slideOut.setFillAfter(true);
		slideOut.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				updatePointsScoreboard();
			}
		});
		pointsFooterRelativeLayout.startAnimation(slideOut);
	}
	
	/**
	 * Adds the capped per-medication points for the current dose count to the pending additional
	 * points in pointsState.
	 */
	public void increaseAdditionalPoints()
	{
		Integer additionalPoints = pointsState.getAdditionalPoints()	
			+ pointsState.getMedicationIndividualPointsWithCap(mPatient.getBasicInformation().getPrescriptionsDosesCount());
		pointsState.setAdditionalPoints(additionalPoints);
	}

	/**
	 * Adds pointsState.getMedicationIndividualPoints for the current dose count to the pending
	 * additional points, using the uncapped method rather than the capped one used by
	 * increaseAdditionalPoints.
	 */
	public void decreaseAdditionalPoints()
	{
		Integer additionalPoints = pointsState.getAdditionalPoints()	
			+ pointsState.getMedicationIndividualPoints(mPatient.getBasicInformation().getPrescriptionsDosesCount());
		pointsState.setAdditionalPoints(additionalPoints);
	}	
	
	/**
	 * The order matters. Totals are recomputed while the additional points are still set, then
	 * those points are copied into the animation fields, then cleared, then saved. Clearing before
	 * copying would leave nothing to animate.
	 */
	private void updatePointsState(PointsState pointsState)
	{		
		this.pointsState = pointsState;
		this.pointsState.updateTotalPoints();
		this.pointsState.updateAccumulatedGamePoints();
		
		// Get Points
		updateAdditionalAnimationPoints(this.pointsState.getAdditionalPoints());

		// Clear Additional Points
		this.pointsState.clearAdditionalPoints();
		
		// Save Points
		this.pointsState.saveToFile(this);
	}
	
	public void updateAdditionalAnimationPoints(Integer additionalPoints)
	{
		this.additionalAnimationPoints = additionalPoints;
		// Raising the version marks any running animation's later clear as stale.
		animationPointsVersion++;
	}
	
	public void clearAdditionalAnimationPoints()
	{
		this.additionalAnimationPoints = 0;
	}
	
	/**
	 * The popup shows at most once per direction, and only when messages are on and the animation
	 * points are nonzero. If that popup was already seen, or messages are off, the count starts at
	 * once. If the popup is unseen but the points are zero, neither popup nor count happens.
	 */
	public void checkBoxClick(Boolean checked) 
	{
		// Shows the total before updatePointsState changes it, so the animation counts from the
		// old total by the pending points.
		setPointsScoreboard();
		
		if(checked.equals(true))
		{
			isFooterPositive = true;
			// Increase Points - Add to scoreboard - Animate
			increaseAdditionalPoints();
			updatePointsState(this.pointsState);
			
			if(this.pointsState.getShowMessages().equals(true))
			{
				if(this.pointsState.getHasSeenPositiveFooterMedicationPopup().equals(false))
				{
					if(!additionalAnimationPoints.equals(0))
					{
						// The seen flag is set before the popup shows, and it reaches the file on
						// the next save, such as after the scoreboard count or on back.
						this.pointsState.setHasSeenPositiveFooterMedicationPopup(true);
						showFooterPopup();
					}
				}
				else
				{
					updatePointsScoreboard();
				}
			}
			else
			{
				updatePointsScoreboard();
			}
		}
		else
		{
			isFooterPositive = false;
			// Decrease Points - Subtract from scoreboard - Animate
			decreaseAdditionalPoints();
			updatePointsState(this.pointsState);
			if(this.pointsState.getShowMessages().equals(true))
			{
				if(this.pointsState.getHasSeenNegativeFooterMedicationPopup().equals(false))
				{
					if(!additionalAnimationPoints.equals(0))
					{
						this.pointsState.setHasSeenNegativeFooterMedicationPopup(true);
						showFooterPopup();
					}
				}
				else
				{
					updatePointsScoreboard();
				}
			}
			else
			{
				updatePointsScoreboard();
			}
		}
	}
}
