/*
 * Runs the screen where a medication's daily dose times are created or edited, with up to four
 * dose tables whose visibility, titles and values the handlers keep in step. onCreate picks create
 * mode or update mode. In update mode, the shared ApplicationData doses are copied into the tables
 * and into one PrescriptionsAttri per loaded slot, and later edits write into those objects as
 * well as into the views. Saving turns the tables into a JSON body and sends it through the
 * request classes, which call back into the response handlers here. The body is either a nested
 * create body, or an update body that mixes loaded, retimed, deleted and newly added doses. A
 * successful create, update or delete starts a patient sync, and the sync callback saves the
 * patient and returns to the Daily screen.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennofen.abriiz.data.ApplicationData;
import com.zennofen.abriiz.data.CreatePrescriptionsRequest;
import com.zennofen.abriiz.data.DeletePrescriptionsResponse;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.Prescription;
import com.zennofen.abriiz.data.UpdatePrescriptionsRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyCreatePrescription extends AbriizActivity implements CreatePrescriptionsRequest.ResponseHandler, UpdatePrescriptionsRequest.ResponseHandler, DeletePrescriptionsResponse.ResponseHandler,
		Patient.SyncPatientResponse {
	/**
	 * Static fields outlive this activity instance and are shared with any later one.
	 * UpdatePrescriptions carries the edited prescription's id and name into
	 * convertUpdateToJsonString. initUpdateUI replaces it only when ApplicationData holds a
	 * prescription; otherwise the previous value stays in place.
	 */
	private static Prescriptions UpdatePrescriptions = null;
	/**
	 * Loaded doses, in the order ApplicationData.doses lists them, one entry per slot filled
	 * during load. Entries are never removed from this list: deleting or retiming a slot only
	 * changes flags on its entry. convertUpdateToJsonString walks the whole list, so those flags
	 * still reach the server after the slot itself is hidden.
	 */
	private static List<PrescriptionsAttri> UpdatePrescriptionsAttriList = null;
	/**
	 * New doses for an update request. initAddPrescriptionData rebuilds this list from scratch on
	 * every save in update mode, and convertUpdateToJsonString serializes it after the loaded
	 * entries, each with an empty id.
	 */
	private static List<PrescriptionsAttri> AddPrescriptionsAttriList = null;

	private Button editButton;
	private Button backButton;
	private EditText name_tv;
	private TextView username1;
	private LinearLayout prescriptonAddLL;// 添加药剂按钮
	private TableLayout prescriptionTL1, prescriptionTL2, prescriptionTL3, prescriptionTL4;// 每个独立药剂table
	private TextView prescriptonAddTimeET;// 添加药剂按钮的说明文字
	private Button prescriptonDeBtn;// 删除按钮
	private Button prescriptonDeBtn1, prescriptonDeBtn2, prescriptonDeBtn3, prescriptonDeBtn4;// 删除按钮,每个独立的

	private TextView dose1TimeWindowTV, dose2TimeWindowTV, dose3TimeWindowTV, dose4TimeWindowTV; // 设置服药服药时间的文本

	private TextView dose1WeekdayTV, dose2WeekdayTV, dose3WeekdayTV, dose4WeekdayTV; // 设置工作日服药时间的文本

	private TextView dose1WeekendTV, dose2WeekendTV, dose3WeekendTV, dose4WeekendTV; // 设置周末服药时间的文本

	private CheckBox dose1Rbn, dose2Rbn, dose3Rbn, dose4Rbn;// 是否启用提醒

	/**
	 * Number of dose tables currently shown. It starts at 1 in create mode, where only table 1 is
	 * visible, and is set to doses.size() in update mode. The add handler increments it before
	 * filling a table and each delete handler decrements it. initAddTimeETData,
	 * initAddPrescriptionData and initPrescriptionData all branch on it, so it must match the
	 * visible tables.
	 */
	private int prescriptonIndex = 1;

	private TextView prescriptionNameTV1, prescriptionNameTV2, prescriptionNameTV3, prescriptionNameTV4; // 每次服药的标题

	/**
	 * Each value is the position of that slot's time-window label in timeWindow. initWeekDayArray
	 * turns it into the list of clock times offered for weekday and weekend. The time-window
	 * dialog updates it on every pick, and initCreateUI and initUpdateUI seed it from the slot's
	 * current text.
	 */
	private int timeWindowIndex1 = 1, timeWindowIndex2 = 1, timeWindowIndex3 = 1, timeWindowIndex4 = 1; // 记录当前服药时间

	// 是否选中显示某一次的
	private boolean isTime1Enble = true, isTime2Enble = true, isTime3Enble = true, isTime4Enble = true;

	/**
	 * Spinner shown while a request is in flight. Every response handler dismisses it and nulls it
	 * before looking at the result, so a second request can safely assign a new one.
	 */
	private ProgressDialog progress;
	/**
	 * Time-window labels shown in the single-choice dialog. showTimeWindowDialog treats the last
	 * entry as the unscheduled choice and every other position as a scheduled window whose preset
	 * time comes from initTime.
	 */
	private String[] timeWindow = null;

	private TableRow dose1TR, dose1WeekdayTR, dose1WeekendTR;
	private TableRow dose2TR, dose2WeekdayTR, dose2WeekendTR;
	private TableRow dose3TR, dose3WeekdayTR, dose3WeekendTR;
	private TableRow dose4TR, dose4WeekdayTR, dose4WeekendTR;

	private View dose1View, dose1TimeWindowView, dose1WeekdayView;
	private View dose2View, dose2TimeWindowView, dose2WeekdayView;
	private View dose3View, dose3TimeWindowView, dose3WeekdayView;
	private View dose4View, dose4TimeWindowView, dose4WeekdayView;

	// 修改是否是修改UI界面
	private boolean isUpdateUIBoolean = false;
	// 修改UI界面各个服药数据
	private boolean isUpdateUIValue1 = false, isUpdateUIValue2 = false, isUpdateUIValue3 = false, isUpdateUIValue4 = false;
	// 每个药剂服药中修改时的对象
	private PrescriptionsAttri UpdatePrescriptionsAttri1 = null, UpdatePrescriptionsAttri2 = null, UpdatePrescriptionsAttri3 = null,
			UpdatePrescriptionsAttri4 = null;

	/**
	 * Listeners are installed before initUpdateUI runs, and isUpdateUIBoolean is set only after it
	 * returns. As a result, setChecked calls made while loading fire the checkbox listeners, which
	 * set colors and isTimeNEnble, but those listeners skip their update branch. Update mode is
	 * chosen whenever the intent has no extras or its "where" extra is not "create".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_detail);
		setCurrentActivity(this);
		// Loaded before init and the two UI setups because initTimeItemIndex loops over this array
		// when they seed the time-window indexes.
		timeWindow = getResources().getStringArray(R.array.dose_timeWindow);
		init();
		initListener();
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("where").equals("create")) {
			initCreateUI();
			isUpdateUIBoolean = false;
		} else {
			initUpdateUI();
			isUpdateUIBoolean = true;
		}
	}

	/**
	 * Binds every view this class touches and relabels the two header buttons. Back now reads as
	 * save and edit reads as cancel; the listeners in initListener act on these labels, not on the
	 * ids.
	 */
	private void init() {
		View header = findViewById(R.id.header);
		backButton = (Button) header.findViewById(R.id.back);
		backButton.setText(getResources().getString(R.string.header_save_text).toString());
		editButton = (Button) header.findViewById(R.id.edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(getResources().getString(R.string.header_cancel_text).toString());
		prescriptionTL1 = (TableLayout) findViewById(R.id.prescriptionTL1);
		prescriptionTL2 = (TableLayout) findViewById(R.id.prescriptionTL2);
		prescriptionTL3 = (TableLayout) findViewById(R.id.prescriptionTL3);
		prescriptionTL4 = (TableLayout) findViewById(R.id.prescriptionTL4);
		prescriptonAddLL = (LinearLayout) findViewById(R.id.prescriptonAddLL);
		prescriptonAddTimeET = (TextView) findViewById(R.id.prescriptonAddTimeET);
		name_tv = (EditText) findViewById(R.id.name_tv);
		username1 = (TextView) findViewById(R.id.username1);
		prescriptonDeBtn = (Button) findViewById(R.id.prescriptonDeBtn);
		prescriptonDeBtn1 = (Button) findViewById(R.id.prescriptonDeBtn1);
		prescriptonDeBtn2 = (Button) findViewById(R.id.prescriptonDeBtn2);
		prescriptonDeBtn3 = (Button) findViewById(R.id.prescriptonDeBtn3);
		prescriptonDeBtn4 = (Button) findViewById(R.id.prescriptonDeBtn4);
		prescriptionNameTV1 = (TextView) findViewById(R.id.prescriptionNameTV1);
		prescriptionNameTV2 = (TextView) findViewById(R.id.prescriptionNameTV2);
		prescriptionNameTV3 = (TextView) findViewById(R.id.prescriptionNameTV3);
		prescriptionNameTV4 = (TextView) findViewById(R.id.prescriptionNameTV4);
		dose1TimeWindowTV = (TextView) findViewById(R.id.dose1TimeWindowTV);
		dose2TimeWindowTV = (TextView) findViewById(R.id.dose2TimeWindowTV);
		dose3TimeWindowTV = (TextView) findViewById(R.id.dose3TimeWindowTV);
		dose4TimeWindowTV = (TextView) findViewById(R.id.dose4TimeWindowTV);
		dose1Rbn = (CheckBox) findViewById(R.id.dose1Rbn);
		dose2Rbn = (CheckBox) findViewById(R.id.dose2Rbn);
		dose3Rbn = (CheckBox) findViewById(R.id.dose3Rbn);
		dose4Rbn = (CheckBox) findViewById(R.id.dose4Rbn);
		dose1WeekdayTV = (TextView) findViewById(R.id.dose1WeekdayTV);
		dose2WeekdayTV = (TextView) findViewById(R.id.dose2WeekdayTV);
		dose3WeekdayTV = (TextView) findViewById(R.id.dose3WeekdayTV);
		dose4WeekdayTV = (TextView) findViewById(R.id.dose4WeekdayTV);
		dose1WeekendTV = (TextView) findViewById(R.id.dose1WeekendTV);
		dose2WeekendTV = (TextView) findViewById(R.id.dose2WeekendTV);
		dose3WeekendTV = (TextView) findViewById(R.id.dose3WeekendTV);
		dose4WeekendTV = (TextView) findViewById(R.id.dose4WeekendTV);
		dose1TimeWindowView = findViewById(R.id.dose1TimeWindowView);
		dose1View = findViewById(R.id.dose1View);
		dose1WeekdayView = findViewById(R.id.dose1WeekdayView);
		dose2TimeWindowView = findViewById(R.id.dose2TimeWindowView);
		dose2View = findViewById(R.id.dose2View);
		dose2WeekdayView = findViewById(R.id.dose2WeekdayView);
		dose3TimeWindowView = findViewById(R.id.dose3TimeWindowView);
		dose3View = findViewById(R.id.dose3View);
		dose3WeekdayView = findViewById(R.id.dose3WeekdayView);
		dose4TimeWindowView = findViewById(R.id.dose4TimeWindowView);
		dose4View = findViewById(R.id.dose4View);
		dose4WeekdayView = findViewById(R.id.dose4WeekdayView);
		dose1TR = (TableRow) findViewById(R.id.dose1TR);
		dose1WeekdayTR = (TableRow) findViewById(R.id.dose1WeekdayTR);
		dose1WeekendTR = (TableRow) findViewById(R.id.dose1WeekendTR);
		dose2TR = (TableRow) findViewById(R.id.dose2TR);
		dose2WeekdayTR = (TableRow) findViewById(R.id.dose2WeekdayTR);
		dose2WeekendTR = (TableRow) findViewById(R.id.dose2WeekendTR);

		dose3TR = (TableRow) findViewById(R.id.dose3TR);
		dose3WeekdayTR = (TableRow) findViewById(R.id.dose3WeekdayTR);
		dose3WeekendTR = (TableRow) findViewById(R.id.dose3WeekendTR);

		dose4TR = (TableRow) findViewById(R.id.dose4TR);
		dose4WeekdayTR = (TableRow) findViewById(R.id.dose4WeekdayTR);
		dose4WeekendTR = (TableRow) findViewById(R.id.dose4WeekendTR);
	}

	/**
	 * Renders a stored alarm time as a 12-hour string with no space before AM or PM. This is the
	 * same form as the presets written by initTime, so a loaded time can match an entry in the
	 * weekday and weekend choice lists. Worked cases: 13:05 gives "1:05PM", 12:30 gives "12:30PM",
	 * 0:00 gives "12:00AM", 9:07 gives "9:07AM". A null date yields "8:00AM". The deprecated Date
	 * getters read the hour and minute in the device's default time zone.
	 */
	private String FormatDate(Date date) {
		String timeString = "8:00" + "AM";
		if (date != null) {
			int hours = date.getHours();
			int minutes = date.getMinutes();
			String minuteString;
			// Minutes are padded to two digits: 0 gives ":00", 5 gives ":05", 45 gives ":45".
			if (minutes == 0) {
				minuteString = ":00";
			}
			else{
				minuteString = (minutes < 10 ? ":0" : ":") + minutes;
			}
			// Hour 12 keeps its number with PM; hours 13 to 23 subtract 12, so 18 becomes "6"
			// followed by PM.
			if (hours >= 12) {
				if(hours == 12){
					timeString = "" + hours+minuteString + "PM";
				}else{
					timeString = "" + (hours - 12)+minuteString + "PM";
				}
			} else {
				// Hour 0 is written as 12 with AM, so 0:15 gives "12:15AM".
				if (hours == 0) {
					timeString = "" + 12+minuteString + "AM";
					if(minuteString.equals(":00")){
						timeString = "12:00AM";
					}
				} else {
					timeString = "" + hours+minuteString + "AM";
				}
			}
		}
		return timeString;
	}

	/**
	 * Fills the tables from ApplicationData in update mode. The first four entries of
	 * ApplicationData.doses go into slots 1 to 4 in order. A "Dose::Scheduled" dose shows its
	 * alarm rows, times, checkbox and matching text color, and sets isTimeNEnble; any other type
	 * hides those rows. Each loaded slot also gets a PrescriptionsAttri with flag "0", its dose
	 * id, window and type (plus alarm id, enabled and formatted times when scheduled). That object
	 * is added to UpdatePrescriptionsAttriList and the slot's isUpdateUIValueN is set. Titles and
	 * time-window indexes are reset at the end even when nothing was loaded.
	 */
	private void initUpdateUI() {
		if (ApplicationData.itemPrescription != null) {
			prescriptonDeBtn.setVisibility(View.VISIBLE);
			username1.setText(ApplicationData.itemPrescription.Prescription.getPrescriptionName());
			name_tv.setVisibility(View.GONE);
			UpdatePrescriptions = new Prescriptions();
			// In update mode the destory field holds the prescription id rather than a flag;
			// convertUpdateToJsonString sends it as "id".
			UpdatePrescriptions.setDestory("" + ApplicationData.itemPrescription.Prescription.getPrescriptionId());
			UpdatePrescriptions.setName(ApplicationData.itemPrescription.Prescription.getPrescriptionName());
			// An empty dose list leaves all four tables hidden and sets prescriptonIndex to 0, so
			// initAddTimeETData shows the label for the first time and only the add row is
			// visible.
			if (ApplicationData.doses != null && ApplicationData.doses.size() == 0) {
				UpdatePrescriptionsAttriList = new ArrayList<DailyCreatePrescription.PrescriptionsAttri>();
				prescriptonIndex = ApplicationData.doses.size();
				initAddTimeETData(ApplicationData.doses.size());
				prescriptonAddLL.setVisibility(View.VISIBLE);
				prescriptionTL1.setVisibility(View.GONE);
				prescriptionTL2.setVisibility(View.GONE);
				prescriptionTL3.setVisibility(View.GONE);
				prescriptionTL4.setVisibility(View.GONE);
			}
			if (ApplicationData.doses != null && ApplicationData.doses.size() > 0) {
				UpdatePrescriptionsAttriList = new ArrayList<DailyCreatePrescription.PrescriptionsAttri>();
				prescriptonIndex = ApplicationData.doses.size();
				initAddTimeETData(ApplicationData.doses.size());
				// With four or more doses the add row is hidden. Doses beyond the fourth are not
				// placed in any slot, while prescriptonIndex still equals the full count, for
				// example 5.
				if(ApplicationData.doses.size()>3){
					prescriptonAddLL.setVisibility(View.GONE);
				}else{
					prescriptonAddLL.setVisibility(View.VISIBLE);
				}
				// Always true inside this branch. Each nested level makes one more table visible,
				// and its visibility calls override those of the level above, so the deepest level
				// reached decides which tables show.
				if (ApplicationData.doses.size() >= 1) {
					prescriptionTL1.setVisibility(View.VISIBLE);
					prescriptionTL2.setVisibility(View.GONE);
					prescriptionTL3.setVisibility(View.GONE);
					prescriptionTL4.setVisibility(View.GONE);
					if (ApplicationData.doses.get(0).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
						// 显示正常数据
						initTableUI(true, 1);
						
						dose1WeekdayTV.setText(FormatDate(ApplicationData.doses.get(0).getAlarm().getWeekdayTime()));
						dose1WeekendTV.setText(FormatDate(ApplicationData.doses.get(0).getAlarm().getWeekendTime()));
						// The dose1Rbn listener is already installed, so a state change here runs
						// it; it colors the text and sets isTime1Enble. It does not touch
						// UpdatePrescriptionsAttri1, because isUpdateUIBoolean is still false and
						// the object has not been created yet.
						dose1Rbn.setChecked(ApplicationData.doses.get(0).getAlarm().getAlarmEnabled());
						if (ApplicationData.doses.get(0).getAlarm().getAlarmEnabled()) {
							dose1WeekendTV.setTextColor(getResources().getColor(R.color.black));
							dose1WeekdayTV.setTextColor(getResources().getColor(R.color.black));
						} else {
							dose1WeekendTV.setTextColor(getResources().getColor(R.color.gray));
							dose1WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
						}
						isTime1Enble = ApplicationData.doses.get(0).getAlarm().getAlarmEnabled();
					} else {
						initTableUI(false, 1);
					}
					// Mirrors the loaded dose with flag "0" until the user changes its time window
					// or deletes it. The alarm fields are filled only for scheduled doses, so a
					// loaded as-needed dose keeps a null alarm id and null times.
					UpdatePrescriptionsAttri1 = new PrescriptionsAttri();
					UpdatePrescriptionsAttri1.setAttriDestory("0");
					UpdatePrescriptionsAttri1.setDoseid(ApplicationData.doses.get(0).getDoseId());
					UpdatePrescriptionsAttri1.setTimeWindow(ApplicationData.doses.get(0).getTimeWindow());
					UpdatePrescriptionsAttri1.setType(ApplicationData.doses.get(0).getDoseType());
					if (ApplicationData.doses.get(0).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
						UpdatePrescriptionsAttri1.setDosealarmsid(ApplicationData.doses.get(0).getAlarm().getAlarmId());
						UpdatePrescriptionsAttri1.setEnabled(ApplicationData.doses.get(0).getAlarm().getAlarmEnabled());
						UpdatePrescriptionsAttri1.setWeekdaytime(FormatDate(ApplicationData.doses.get(0).getAlarm().getWeekdayTime()));
						UpdatePrescriptionsAttri1.setWeekendtime(FormatDate(ApplicationData.doses.get(0).getAlarm().getWeekendTime()));
					}
					// List order follows slot order at load time. Later shifts in the add handler
					// move the attri references between slots without reordering this list.
					UpdatePrescriptionsAttriList.add(UpdatePrescriptionsAttri1);
					isUpdateUIValue1 = true;
					dose1TimeWindowTV.setText(ApplicationData.doses.get(0).getTimeWindow());
					if (ApplicationData.doses.size() >= 2) {
						if (ApplicationData.doses.get(1).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
							// 显示正常数据
							initTableUI(true, 2);
							
							dose2WeekdayTV.setText(FormatDate(ApplicationData.doses.get(1).getAlarm().getWeekdayTime()));
							dose2WeekendTV.setText(FormatDate(ApplicationData.doses.get(1).getAlarm().getWeekendTime()));
							dose2Rbn.setChecked(ApplicationData.doses.get(1).getAlarm().getAlarmEnabled());
							if (ApplicationData.doses.get(1).getAlarm().getAlarmEnabled()) {
								dose2WeekendTV.setTextColor(getResources().getColor(R.color.black));
								dose2WeekdayTV.setTextColor(getResources().getColor(R.color.black));
							} else {
								dose2WeekendTV.setTextColor(getResources().getColor(R.color.gray));
								dose2WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
							}
							isTime2Enble = ApplicationData.doses.get(1).getAlarm().getAlarmEnabled();
						} else {
							initTableUI(false, 2);
						}

						UpdatePrescriptionsAttri2 = new PrescriptionsAttri();
						UpdatePrescriptionsAttri2.setAttriDestory("0");
						UpdatePrescriptionsAttri2.setDoseid(ApplicationData.doses.get(1).getDoseId());
						if (ApplicationData.doses.get(1).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
							UpdatePrescriptionsAttri2.setDosealarmsid(ApplicationData.doses.get(1).getAlarm().getAlarmId());
							UpdatePrescriptionsAttri2.setEnabled(ApplicationData.doses.get(1).getAlarm().getAlarmEnabled());
							UpdatePrescriptionsAttri2.setWeekdaytime(FormatDate(ApplicationData.doses.get(1).getAlarm().getWeekdayTime()));
							UpdatePrescriptionsAttri2.setWeekendtime(FormatDate(ApplicationData.doses.get(1).getAlarm().getWeekendTime()));
						}
						UpdatePrescriptionsAttri2.setTimeWindow(ApplicationData.doses.get(1).getTimeWindow());
						UpdatePrescriptionsAttri2.setType(ApplicationData.doses.get(1).getDoseType());
						UpdatePrescriptionsAttriList.add(UpdatePrescriptionsAttri2);
						isUpdateUIValue2 = true;
						dose2TimeWindowTV.setText(ApplicationData.doses.get(1).getTimeWindow());
						prescriptionTL1.setVisibility(View.VISIBLE);
						prescriptionTL2.setVisibility(View.VISIBLE);
						prescriptionTL3.setVisibility(View.GONE);
						prescriptionTL4.setVisibility(View.GONE);
						if (ApplicationData.doses.size() >= 3) {
							if (ApplicationData.doses.get(2).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
								// 显示正常数据
								initTableUI(true, 3);
								
								dose3WeekdayTV.setText(FormatDate(ApplicationData.doses.get(2).getAlarm().getWeekdayTime()));
								dose3WeekendTV.setText(FormatDate(ApplicationData.doses.get(2).getAlarm().getWeekendTime()));

								dose3Rbn.setChecked(ApplicationData.doses.get(2).getAlarm().getAlarmEnabled());
								if (ApplicationData.doses.get(2).getAlarm().getAlarmEnabled()) {
									dose3WeekendTV.setTextColor(getResources().getColor(R.color.black));
									dose3WeekdayTV.setTextColor(getResources().getColor(R.color.black));
								} else {
									dose3WeekendTV.setTextColor(getResources().getColor(R.color.gray));
									dose3WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
								}
								isTime3Enble = ApplicationData.doses.get(2).getAlarm().getAlarmEnabled();
							} else {
								initTableUI(false, 3);
							}
							UpdatePrescriptionsAttri3 = new PrescriptionsAttri();
							UpdatePrescriptionsAttri3.setAttriDestory("0");
							UpdatePrescriptionsAttri3.setDoseid(ApplicationData.doses.get(2).getDoseId());
							if (ApplicationData.doses.get(2).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
								UpdatePrescriptionsAttri3.setDosealarmsid(ApplicationData.doses.get(2).getAlarm().getAlarmId());
								UpdatePrescriptionsAttri3.setEnabled(ApplicationData.doses.get(2).getAlarm().getAlarmEnabled());
								UpdatePrescriptionsAttri3.setWeekdaytime(FormatDate(ApplicationData.doses.get(2).getAlarm()
										.getWeekdayTime()));
								UpdatePrescriptionsAttri3.setWeekendtime(FormatDate(ApplicationData.doses.get(2).getAlarm()
										.getWeekendTime()));
							}
							UpdatePrescriptionsAttri3.setTimeWindow(ApplicationData.doses.get(2).getTimeWindow());
							UpdatePrescriptionsAttri3.setType(ApplicationData.doses.get(2).getDoseType());
							UpdatePrescriptionsAttriList.add(UpdatePrescriptionsAttri3);
							isUpdateUIValue3 = true;
							dose3TimeWindowTV.setText(ApplicationData.doses.get(2).getTimeWindow());
							prescriptionTL1.setVisibility(View.VISIBLE);
							prescriptionTL2.setVisibility(View.VISIBLE);
							prescriptionTL3.setVisibility(View.VISIBLE);
							prescriptionTL4.setVisibility(View.GONE);
							if (ApplicationData.doses.size() >= 4) {
								if (ApplicationData.doses.get(3).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
									// 显示正常数据
									
									initTableUI(true, 4);

									dose4WeekdayTV.setText(FormatDate(ApplicationData.doses.get(3).getAlarm().getWeekdayTime()));
									dose4WeekendTV.setText(FormatDate(ApplicationData.doses.get(3).getAlarm().getWeekendTime()));
									dose4Rbn.setChecked(ApplicationData.doses.get(3).getAlarm().getAlarmEnabled());
									if (ApplicationData.doses.get(3).getAlarm().getAlarmEnabled()) {
										dose4WeekendTV.setTextColor(getResources().getColor(R.color.black));
										dose4WeekdayTV.setTextColor(getResources().getColor(R.color.black));
									} else {
										dose4WeekendTV.setTextColor(getResources().getColor(R.color.gray));
										dose4WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
									}
									isTime4Enble = ApplicationData.doses.get(3).getAlarm().getAlarmEnabled();
								} else {
									initTableUI(false, 4);
								}
								UpdatePrescriptionsAttri4 = new PrescriptionsAttri();
								UpdatePrescriptionsAttri4.setAttriDestory("0");
								UpdatePrescriptionsAttri4.setDoseid(ApplicationData.doses.get(3).getDoseId());
								if (ApplicationData.doses.get(3).getDoseType().equalsIgnoreCase("Dose::Scheduled")) {
									UpdatePrescriptionsAttri4.setDosealarmsid(ApplicationData.doses.get(3).getAlarm().getAlarmId());
									UpdatePrescriptionsAttri4.setEnabled(ApplicationData.doses.get(3).getAlarm().getAlarmEnabled());
									UpdatePrescriptionsAttri4.setWeekdaytime(FormatDate(ApplicationData.doses.get(3).getAlarm()
											.getWeekdayTime()));
									UpdatePrescriptionsAttri4.setWeekendtime(FormatDate(ApplicationData.doses.get(3).getAlarm()
											.getWeekendTime()));
								}
								UpdatePrescriptionsAttri4.setTimeWindow(ApplicationData.doses.get(3).getTimeWindow());
								UpdatePrescriptionsAttri4.setType(ApplicationData.doses.get(3).getDoseType());
								UpdatePrescriptionsAttriList.add(UpdatePrescriptionsAttri4);
								isUpdateUIValue4 = true;
								dose4TimeWindowTV.setText(ApplicationData.doses.get(3).getTimeWindow());
								prescriptionTL1.setVisibility(View.VISIBLE);
								prescriptionTL2.setVisibility(View.VISIBLE);
								prescriptionTL3.setVisibility(View.VISIBLE);
								prescriptionTL4.setVisibility(View.VISIBLE);
							}
						}

					}

				}

			}

		}
		// Seeds each slot's index from its label. The two-argument overload falls back to 1 when
		// the text matches no entry, which covers hidden slots still holding layout text.
		timeWindowIndex1 = initTimeItemIndex(dose1TimeWindowTV.getText().toString(), 1);
		timeWindowIndex2 = initTimeItemIndex(dose2TimeWindowTV.getText().toString(), 1);
		timeWindowIndex3 = initTimeItemIndex(dose3TimeWindowTV.getText().toString(), 1);
		timeWindowIndex4 = initTimeItemIndex(dose4TimeWindowTV.getText().toString(), 1);
		// Titles are reset to the first to fourth time, because every loaded table sits in its own
		// slot with no gaps.
		prescriptionNameTV1.setText(getString(R.string.daily_time_1));
		prescriptionNameTV2.setText(getString(R.string.daily_time_2));
		prescriptionNameTV3.setText(getString(R.string.daily_time_3));
		prescriptionNameTV4.setText(getString(R.string.daily_time_4));
	}

	/**
	 * Shows or hides the three rows and three divider views that belong to one slot's alarm
	 * settings. The table itself is left alone, so a slot with an unscheduled window stays visible
	 * with only its remaining rows. An index outside 1 to 4 changes nothing.
	 */
	private void initTableUI(boolean isValue, int index) {
		if (isValue) {
			if (index == 1) {
				dose1TimeWindowView.setVisibility(View.VISIBLE);
				dose1View.setVisibility(View.VISIBLE);
				dose1WeekdayView.setVisibility(View.VISIBLE);
				dose1TR.setVisibility(View.VISIBLE);
				dose1WeekdayTR.setVisibility(View.VISIBLE);
				dose1WeekendTR.setVisibility(View.VISIBLE);
			} else if (index == 2) {
				dose2TimeWindowView.setVisibility(View.VISIBLE);
				dose2View.setVisibility(View.VISIBLE);
				dose2WeekdayView.setVisibility(View.VISIBLE);
				dose2TR.setVisibility(View.VISIBLE);
				dose2WeekdayTR.setVisibility(View.VISIBLE);
				dose2WeekendTR.setVisibility(View.VISIBLE);
			} else if (index == 3) {
				dose3TimeWindowView.setVisibility(View.VISIBLE);
				dose3View.setVisibility(View.VISIBLE);
				dose3WeekdayView.setVisibility(View.VISIBLE);
				dose3TR.setVisibility(View.VISIBLE);
				dose3WeekdayTR.setVisibility(View.VISIBLE);
				dose3WeekendTR.setVisibility(View.VISIBLE);
			} else if (index == 4) {
				dose4TimeWindowView.setVisibility(View.VISIBLE);
				dose4View.setVisibility(View.VISIBLE);
				dose4WeekdayView.setVisibility(View.VISIBLE);
				dose4TR.setVisibility(View.VISIBLE);
				dose4WeekdayTR.setVisibility(View.VISIBLE);
				dose4WeekendTR.setVisibility(View.VISIBLE);
			}
		} else {
			if (index == 1) {
				dose1TimeWindowView.setVisibility(View.GONE);
				dose1View.setVisibility(View.GONE);
				dose1WeekdayView.setVisibility(View.GONE);
				dose1TR.setVisibility(View.GONE);
				dose1WeekdayTR.setVisibility(View.GONE);
				dose1WeekendTR.setVisibility(View.GONE);
			} else if (index == 2) {
				dose2TimeWindowView.setVisibility(View.GONE);
				dose2View.setVisibility(View.GONE);
				dose2WeekdayView.setVisibility(View.GONE);
				dose2TR.setVisibility(View.GONE);
				dose2WeekdayTR.setVisibility(View.GONE);
				dose2WeekendTR.setVisibility(View.GONE);
			} else if (index == 3) {
				dose3TimeWindowView.setVisibility(View.GONE);
				dose3View.setVisibility(View.GONE);
				dose3WeekdayView.setVisibility(View.GONE);
				dose3TR.setVisibility(View.GONE);
				dose3WeekdayTR.setVisibility(View.GONE);
				dose3WeekendTR.setVisibility(View.GONE);
			} else if (index == 4) {
				dose4TimeWindowView.setVisibility(View.GONE);
				dose4View.setVisibility(View.GONE);
				dose4WeekdayView.setVisibility(View.GONE);
				dose4TR.setVisibility(View.GONE);
				dose4WeekdayTR.setVisibility(View.GONE);
				dose4WeekendTR.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Create mode starts with only table 1 shown and prescriptonIndex left at its initial 1. The
	 * medication delete button is hidden because nothing exists on the server yet. Weekday and
	 * weekend texts start black, the color the checkbox listeners use for an enabled alarm.
	 */
	private void initCreateUI() {
		prescriptionTL2.setVisibility(View.GONE);
		prescriptionTL3.setVisibility(View.GONE);
		prescriptionTL4.setVisibility(View.GONE);
		prescriptonDeBtn.setVisibility(View.GONE);
		timeWindowIndex1 = initTimeItemIndex(dose1TimeWindowTV.getText().toString(), 1);
		timeWindowIndex2 = initTimeItemIndex(dose2TimeWindowTV.getText().toString(), 1);
		timeWindowIndex3 = initTimeItemIndex(dose3TimeWindowTV.getText().toString(), 1);
		timeWindowIndex4 = initTimeItemIndex(dose4TimeWindowTV.getText().toString(), 1);
		prescriptionNameTV1.setText(getString(R.string.daily_time_1));
		prescriptionNameTV2.setText(getString(R.string.daily_time_2));
		prescriptionNameTV3.setText(getString(R.string.daily_time_3));
		prescriptionNameTV4.setText(getString(R.string.daily_time_4));
		dose1WeekendTV.setTextColor(getResources().getColor(R.color.black));
		dose1WeekdayTV.setTextColor(getResources().getColor(R.color.black));
		dose2WeekendTV.setTextColor(getResources().getColor(R.color.black));
		dose2WeekdayTV.setTextColor(getResources().getColor(R.color.black));
		dose3WeekendTV.setTextColor(getResources().getColor(R.color.black));
		dose3WeekdayTV.setTextColor(getResources().getColor(R.color.black));
		dose4WeekendTV.setTextColor(getResources().getColor(R.color.black));
		dose4WeekdayTV.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Chooses the add-row label from the field prescriptonIndex; the argument is not read.
	 * Mapping: 0 asks for the first time, 1 the second, 2 the third, 3 the fourth; any other value
	 * keeps the current text. It only ever shows the add row, when fewer than four tables are
	 * used. Hiding it at four is left to the add handler and initUpdateUI.
	 */
	private void initAddTimeETData(int index) {
		if (prescriptonIndex == 1) {
			prescriptonAddTimeET.setText(getString(R.string.daily_add_time_2));
		} else if (prescriptonIndex == 2) {
			prescriptonAddTimeET.setText(getString(R.string.daily_add_time_3));
		} else if (prescriptonIndex == 3) {
			prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
		}else if (prescriptonIndex == 0) {
			prescriptonAddTimeET.setText(getString(R.string.daily_add_time_1));
		}
		
		if (prescriptonIndex < 4) {
			prescriptonAddLL.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Resets a slot's weekday and weekend text to the preset for the chosen window position: 0
	 * gives 8:00AM, 1 gives 10:00AM, 2 gives 2:00PM, 3 gives 6:00PM. Other positions leave the
	 * text unchanged. When the slot still holds a loaded dose, the same preset is written into its
	 * PrescriptionsAttri so the update body carries it.
	 */
	private void initTime(int index, int which) {
		if (index == 1) {
			// 1
			if (which == 0) {
				dose1WeekdayTV.setText("8:00AM");
				dose1WeekendTV.setText("8:00AM");

				if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null) {
					UpdatePrescriptionsAttri1.setWeekdaytime("8:00AM");

					UpdatePrescriptionsAttri1.setWeekendtime("8:00AM");
				}
			} else if (which == 1) {
				dose1WeekdayTV.setText("10:00AM");
				dose1WeekendTV.setText("10:00AM");
				if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null) {
					UpdatePrescriptionsAttri1.setWeekdaytime("10:00AM");
					UpdatePrescriptionsAttri1.setWeekendtime("10:00AM");
				}
			} else if (which == 2) {
				dose1WeekdayTV.setText("2:00PM");
				dose1WeekendTV.setText("2:00PM");
				if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null) {
					UpdatePrescriptionsAttri1.setWeekdaytime("2:00PM");
					UpdatePrescriptionsAttri1.setWeekendtime("2:00PM");
				}
			} else if (which == 3) {
				dose1WeekdayTV.setText("6:00PM");
				dose1WeekendTV.setText("6:00PM");
				if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null) {
					UpdatePrescriptionsAttri1.setWeekdaytime("6:00PM");
					UpdatePrescriptionsAttri1.setWeekendtime("6:00PM");
				}
			}
		} else if (index == 2) {
			// 2
			if (which == 0) {
				dose2WeekdayTV.setText("8:00AM");
				dose2WeekendTV.setText("8:00AM");
				if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null) {
					UpdatePrescriptionsAttri2.setWeekdaytime("8:00AM");
					UpdatePrescriptionsAttri2.setWeekendtime("8:00AM");
				}
			} else if (which == 1) {
				dose2WeekdayTV.setText("10:00AM");
				dose2WeekendTV.setText("10:00AM");
				if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null) {
					UpdatePrescriptionsAttri2.setWeekdaytime("10:00AM");
					UpdatePrescriptionsAttri2.setWeekendtime("10:00AM");
				}
			} else if (which == 2) {
				dose2WeekdayTV.setText("2:00PM");
				dose2WeekendTV.setText("2:00PM");
				if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null) {
					UpdatePrescriptionsAttri2.setWeekdaytime("2:00PM");
					UpdatePrescriptionsAttri2.setWeekendtime("2:00PM");
				}
			} else if (which == 3) {
				dose2WeekdayTV.setText("6:00PM");
				dose2WeekendTV.setText("6:00PM");
				if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null) {
					UpdatePrescriptionsAttri2.setWeekdaytime("6:00PM");
					UpdatePrescriptionsAttri2.setWeekendtime("6:00PM");
				}
			}
		} else if (index == 3) {
			// 3
			if (which == 0) {
				dose3WeekdayTV.setText("8:00AM");
				dose3WeekendTV.setText("8:00AM");
				if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null) {
					UpdatePrescriptionsAttri3.setWeekdaytime("8:00AM");
					UpdatePrescriptionsAttri3.setWeekendtime("8:00AM");
				}
			} else if (which == 1) {
				dose3WeekdayTV.setText("10:00AM");
				dose3WeekendTV.setText("10:00AM");
				if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null) {
					UpdatePrescriptionsAttri3.setWeekdaytime("10:00AM");
					UpdatePrescriptionsAttri3.setWeekendtime("10:00AM");
				}
			} else if (which == 2) {
				dose3WeekdayTV.setText("2:00PM");
				dose3WeekendTV.setText("2:00PM");
				if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null) {
					UpdatePrescriptionsAttri3.setWeekdaytime("2:00PM");
					UpdatePrescriptionsAttri3.setWeekendtime("2:00PM");
				}
			} else if (which == 3) {
				dose3WeekdayTV.setText("6:00PM");
				dose3WeekendTV.setText("6:00PM");
				if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null) {
					UpdatePrescriptionsAttri3.setWeekdaytime("6:00PM");
					UpdatePrescriptionsAttri3.setWeekendtime("6:00PM");
				}
			}
		} else if (index == 4) {
			// 4
			if (which == 0) {
				dose4WeekdayTV.setText("8:00AM");
				dose4WeekendTV.setText("8:00AM");
				if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null) {
					UpdatePrescriptionsAttri4.setWeekdaytime("8:00AM");
					UpdatePrescriptionsAttri4.setWeekendtime("8:00AM");
				}
			} else if (which == 1) {
				dose4WeekdayTV.setText("10:00AM");
				dose4WeekendTV.setText("10:00AM");
				if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null) {
					UpdatePrescriptionsAttri4.setWeekdaytime("10:00AM");
					UpdatePrescriptionsAttri4.setWeekendtime("10:00AM");
				}
			} else if (which == 2) {
				dose4WeekdayTV.setText("2:00PM");
				dose4WeekendTV.setText("2:00PM");
				if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null) {
					UpdatePrescriptionsAttri4.setWeekdaytime("2:00PM");
					UpdatePrescriptionsAttri4.setWeekendtime("2:00PM");
				}
			} else if (which == 3) {
				dose4WeekdayTV.setText("6:00PM");
				dose4WeekendTV.setText("6:00PM");
				if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null) {
					UpdatePrescriptionsAttri4.setWeekdaytime("6:00PM");
					UpdatePrescriptionsAttri4.setWeekendtime("6:00PM");
				}
			}
		}
	}

	/**
	 * Writes the same presets as initTime, but only into the slot's PrescriptionsAttri, and forces
	 * enabled to true. It dereferences that object without a null check, so it must only run for a
	 * slot whose attri was created during load. showTimeWindowDialog calls it when a loaded dose
	 * moves from the last window choice back to a scheduled one.
	 */
	private void initUpdateTime(int index, int which) {
		if (index == 1) {
			// 1
			if (which == 0) {
				UpdatePrescriptionsAttri1.setWeekdaytime("8:00AM");
				UpdatePrescriptionsAttri1.setWeekendtime("8:00AM");
			} else if (which == 1) {
				UpdatePrescriptionsAttri1.setWeekdaytime("10:00AM");
				UpdatePrescriptionsAttri1.setWeekendtime("10:00AM");
			} else if (which == 2) {
				UpdatePrescriptionsAttri1.setWeekdaytime("2:00PM");
				UpdatePrescriptionsAttri1.setWeekendtime("2:00PM");
			} else if (which == 3) {
				UpdatePrescriptionsAttri1.setWeekdaytime("6:00PM");
				UpdatePrescriptionsAttri1.setWeekendtime("6:00PM");
			}
			UpdatePrescriptionsAttri1.setEnabled(true);
		} else if (index == 2) {
			// 2
			if (which == 0) {
				UpdatePrescriptionsAttri2.setWeekdaytime("8:00AM");
				UpdatePrescriptionsAttri2.setWeekendtime("8:00AM");
			} else if (which == 1) {
				UpdatePrescriptionsAttri2.setWeekdaytime("10:00AM");
				UpdatePrescriptionsAttri2.setWeekendtime("10:00AM");
			} else if (which == 2) {
				UpdatePrescriptionsAttri2.setWeekdaytime("2:00PM");
				UpdatePrescriptionsAttri2.setWeekendtime("2:00PM");
			} else if (which == 3) {
				UpdatePrescriptionsAttri2.setWeekdaytime("6:00PM");
				UpdatePrescriptionsAttri2.setWeekendtime("6:00PM");
			}
			UpdatePrescriptionsAttri2.setEnabled(true);
		} else if (index == 3) {
			// 3
			if (which == 0) {
				UpdatePrescriptionsAttri3.setWeekdaytime("8:00AM");
				UpdatePrescriptionsAttri3.setWeekendtime("8:00AM");
			} else if (which == 1) {
				UpdatePrescriptionsAttri3.setWeekdaytime("10:00AM");
				UpdatePrescriptionsAttri3.setWeekendtime("10:00AM");
			} else if (which == 2) {
				UpdatePrescriptionsAttri3.setWeekdaytime("2:00PM");
				UpdatePrescriptionsAttri3.setWeekendtime("2:00PM");
			} else if (which == 3) {
				UpdatePrescriptionsAttri3.setWeekdaytime("6:00PM");
				UpdatePrescriptionsAttri3.setWeekendtime("6:00PM");
			}
			UpdatePrescriptionsAttri3.setEnabled(true);
		} else if (index == 4) {
			// 4
			if (which == 0) {
				UpdatePrescriptionsAttri4.setWeekdaytime("8:00AM");
				UpdatePrescriptionsAttri4.setWeekendtime("8:00AM");
			} else if (which == 1) {
				UpdatePrescriptionsAttri4.setWeekdaytime("10:00AM");
				UpdatePrescriptionsAttri4.setWeekendtime("10:00AM");
			} else if (which == 2) {
				UpdatePrescriptionsAttri4.setWeekdaytime("2:00PM");
				UpdatePrescriptionsAttri4.setWeekendtime("2:00PM");
			} else if (which == 3) {
				UpdatePrescriptionsAttri4.setWeekdaytime("6:00PM");
				UpdatePrescriptionsAttri4.setWeekendtime("6:00PM");
			}
			UpdatePrescriptionsAttri4.setEnabled(true);
		}

	}

	/**
	 * Single-choice picker for one slot's time window, with checkitem preselected. A pick stores
	 * the new position and label for the slot and applies presets through initTime. The last item
	 * hides the alarm rows; any other item shows them. In update mode a loaded slot also gets both
	 * destroy flags set to "1", the new label and the matching type, which makes
	 * convertUpdateToJsonString send the old dose for deletion together with a fresh copy.
	 * Example: loaded slot 2 on the first window, user picks position 2. The label becomes
	 * timeWindow[2], the times become 2:00PM, and attri 2 is flagged "1" as "Dose::Scheduled".
	 */
	private void showTimeWindowDialog(String[] items, int checkitem, int index) {
		new AlertDialog.Builder(this).setTitle("Option").setSingleChoiceItems(items, checkitem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (index == 1) {
					timeWindowIndex1 = which;
					dose1TimeWindowTV.setText(timeWindow[which]);
				} else if (index == 2) {
					timeWindowIndex2 = which;
					dose2TimeWindowTV.setText(timeWindow[which]);
				} else if (index == 3) {
					timeWindowIndex3 = which;
					dose3TimeWindowTV.setText(timeWindow[which]);
				} else if (index == 4) {
					timeWindowIndex4 = which;
					dose4TimeWindowTV.setText(timeWindow[which]);
				}
				// Runs before the branch below, so the view texts and a loaded attri already hold
				// the preset times when the type and flags are changed.
				initTime(index, which);
				// The last entry is the only choice that maps to "Dose::AsNeeded"; initTB1 to
				// initTB4 recognise the same state by the literal label "As Needed".
				if (which == (items.length - 1)) {
					initTableUI(false, index);
					if (isUpdateUIBoolean) {
						if (index == 1) {
							if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null) {
								UpdatePrescriptionsAttri1.setAttriDestory("1");
								UpdatePrescriptionsAttri1.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri1.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri1.setType("Dose::AsNeeded");
							}
						} else if (index == 2) {
							if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null) {
								UpdatePrescriptionsAttri2.setAttriDestory("1");
								UpdatePrescriptionsAttri2.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri2.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri2.setType("Dose::AsNeeded");
							}
						} else if (index == 3) {
							if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null) {
								UpdatePrescriptionsAttri3.setAttriDestory("1");
								UpdatePrescriptionsAttri3.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri3.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri3.setType("Dose::AsNeeded");
							}
						} else if (index == 4) {
							if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null) {
								UpdatePrescriptionsAttri4.setAttriDestory("1");
								UpdatePrescriptionsAttri4.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri4.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri4.setType("Dose::AsNeeded");
							}
						}
					}
				} else {
					initTableUI(true, index);
					if (isUpdateUIBoolean) {
						if (index == 1) {
							if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null) {
								UpdatePrescriptionsAttri1.setAttriDestory("1");
								UpdatePrescriptionsAttri1.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri1.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri1.setType("Dose::Scheduled");
							}
						} else if (index == 2) {
							if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null) {
								UpdatePrescriptionsAttri2.setAttriDestory("1");
								UpdatePrescriptionsAttri2.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri2.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri2.setType("Dose::Scheduled");
							}
						} else if (index == 3) {
							if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null) {
								UpdatePrescriptionsAttri3.setAttriDestory("1");
								UpdatePrescriptionsAttri3.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri3.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri3.setType("Dose::Scheduled");
							}
						} else if (index == 4) {
							if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null) {
								UpdatePrescriptionsAttri4.setAttriDestory("1");
								UpdatePrescriptionsAttri4.setAttriAlarmsDestory("1");
								UpdatePrescriptionsAttri4.setTimeWindow(timeWindow[which].toString());
								UpdatePrescriptionsAttri4.setType("Dose::Scheduled");
							}
						}
						// A dose that was on the last choice had no alarm times or enabled state
						// to reuse. initUpdateTime fills the preset for the new window and enables
						// the alarm before the request is built.
						if (checkitem == (items.length - 1)) {
							initUpdateTime(index, which);
						}
					}
				}
			}
		}).setNegativeButton("", null).setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Picker for a slot's weekday time (type 1) or weekend time (any other type); whichText
	 * selects the slot. The chosen string goes to the text view and, in update mode, to a loaded
	 * slot's attri. It leaves attriDestory alone, so a time-only change is sent with the loaded
	 * dose's id and flag "0", and the server alarm is updated in place rather than recreated.
	 */
	private void showWeekDayDialog(String[] items, int checkitem, final int type, final int whichText) {
		new AlertDialog.Builder(this).setTitle("Option").setSingleChoiceItems(items, checkitem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String valueString = items[which].toString();
				dialog.dismiss();
				if (type == 1) {
					if (whichText == 1) {
						dose1WeekdayTV.setText(valueString);
					} else if (whichText == 2) {
						dose2WeekdayTV.setText(valueString);
					} else if (whichText == 3) {
						dose3WeekdayTV.setText(valueString);
					} else if (whichText == 4) {
						dose4WeekdayTV.setText(valueString);
					}
					if (isUpdateUIBoolean) {
						if (whichText == 1) {
							if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null)
								UpdatePrescriptionsAttri1.setWeekdaytime(valueString);
						} else if (whichText == 2) {
							if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null)
								UpdatePrescriptionsAttri2.setWeekdaytime(valueString);
						} else if (whichText == 3) {
							if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null)
								UpdatePrescriptionsAttri3.setWeekdaytime(valueString);
						} else if (whichText == 4) {
							if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null)
								UpdatePrescriptionsAttri4.setWeekdaytime(valueString);
						}
					}
				} else {
					if (whichText == 1) {
						dose1WeekendTV.setText(valueString);
					} else if (whichText == 2) {
						dose2WeekendTV.setText(valueString);
					} else if (whichText == 3) {
						dose3WeekendTV.setText(valueString);
					} else if (whichText == 4) {
						dose4WeekendTV.setText(valueString);
					}
					if (isUpdateUIBoolean) {
						if (whichText == 1) {
							if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null)
								UpdatePrescriptionsAttri1.setWeekendtime(valueString);
						} else if (whichText == 2) {
							if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null)
								UpdatePrescriptionsAttri2.setWeekendtime(valueString);
						} else if (whichText == 3) {
							if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null)
								UpdatePrescriptionsAttri3.setWeekendtime(valueString);
						} else if (whichText == 4) {
							if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null)
								UpdatePrescriptionsAttri4.setWeekendtime(valueString);
						}
					}
				}
			}
		}).setNegativeButton("", null).setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Returns the position of textValue in timeWindow, or 0 when nothing matches. The listeners
	 * use it to preselect the current window when the time-window dialog opens.
	 */
	private int initTimeItemIndex(String textValue) {
		int index = 0;
		if (textValue != null || !textValue.equals("")) {
			for (int i = 0; i < timeWindow.length; i++) {
				if (textValue.equals(timeWindow[i].toString())) {
					index = i;
					break;
				}
			}
			return index;
		}
		return 0;
	}

	/**
	 * Same lookup as the one-argument form, differing only in its fallback of 1 when nothing
	 * matches. initCreateUI and initUpdateUI use it to seed timeWindowIndex1 to timeWindowIndex4.
	 */
	private int initTimeItemIndex(String textValue, int type) {
		int index = 1;
		if (textValue != null || !textValue.equals("")) {
			for (int i = 0; i < timeWindow.length; i++) {
				if (textValue.equals(timeWindow[i].toString())) {
					index = i;
					break;
				}
			}
			return index;
		}
		return 1;
	}

	/**
	 * Position of textValue in the given choice list, or 0 when absent. For example, "10:00AM" is
	 * preselected only if the list for that window contains exactly that string, which is why
	 * FormatDate and the presets share one format.
	 */
	private int initWeekdayIndex(String[] weekdayStrings, String textValue) {
		int index = 0;
		if (textValue != null || !textValue.equals("")) {
			for (int i = 0; i < weekdayStrings.length; i++) {
				if (textValue.equals(weekdayStrings[i].toString())) {
					index = i;
					break;
				}
			}
			return index;
		}
		return 0;
	}

	/**
	 * Maps a window position to its list of clock choices: 0 morning, 1 midday, 2 afternoon, 3
	 * evening. Any other position, including the last window entry, falls back to the morning
	 * list.
	 */
	private String[] initWeekDayArray(int timeWindowIndex) {
		String[] weekDayStrings = getResources().getStringArray(R.array.dose_timeWindow_morning);
		if (timeWindowIndex == 0) {
			weekDayStrings = getResources().getStringArray(R.array.dose_timeWindow_morning);
		} else if (timeWindowIndex == 1) {
			weekDayStrings = getResources().getStringArray(R.array.dose_timeWindow_midday);
		} else if (timeWindowIndex == 2) {
			weekDayStrings = getResources().getStringArray(R.array.dose_timeWindow_afternoon);
		} else if (timeWindowIndex == 3) {
			weekDayStrings = getResources().getStringArray(R.array.dose_timeWindow_evening);
		}
		return weekDayStrings;
	}

	/**
	 * Snapshot of slot 1 as a new dose for a request. It carries flag "0", the enabled state from
	 * isTime1Enble and the window label. The literal label "As Needed" yields "Dose::AsNeeded"
	 * with no times; anything else yields "Dose::Scheduled" with the displayed weekday and weekend
	 * strings. No dose id or alarm id is set, so the JSON builders send it as a new dose.
	 */
	private PrescriptionsAttri initTB1() {
		PrescriptionsAttri sPrescriptionsAttri = new PrescriptionsAttri();
		sPrescriptionsAttri.setAttriDestory("0");
		sPrescriptionsAttri.setEnabled(isTime1Enble);
		sPrescriptionsAttri.setTimeWindow(dose1TimeWindowTV.getText().toString());
		if (dose1TimeWindowTV.getText().toString().equals("As Needed")) {
			sPrescriptionsAttri.setType("Dose::AsNeeded");
		} else {
			sPrescriptionsAttri.setType("Dose::Scheduled");
			sPrescriptionsAttri.setWeekdaytime(dose1WeekdayTV.getText().toString());
			sPrescriptionsAttri.setWeekendtime(dose1WeekendTV.getText().toString());
		}
		return sPrescriptionsAttri;
	}

	/**
	 * Same snapshot as initTB1, for slot 2 and isTime2Enble.
	 */
	private PrescriptionsAttri initTB2() {
		PrescriptionsAttri sPrescriptionsAttri = new PrescriptionsAttri();
		sPrescriptionsAttri.setAttriDestory("0");
		sPrescriptionsAttri.setEnabled(isTime2Enble);
		sPrescriptionsAttri.setTimeWindow(dose2TimeWindowTV.getText().toString());
		if (dose2TimeWindowTV.getText().toString().equals("As Needed")) {
			sPrescriptionsAttri.setType("Dose::AsNeeded");
		} else {
			sPrescriptionsAttri.setType("Dose::Scheduled");
			sPrescriptionsAttri.setWeekdaytime(dose2WeekdayTV.getText().toString());
			sPrescriptionsAttri.setWeekendtime(dose2WeekendTV.getText().toString());
		}
		return sPrescriptionsAttri;
	}

	/**
	 * Same snapshot as initTB1, for slot 3 and isTime3Enble.
	 */
	private PrescriptionsAttri initTB3() {
		PrescriptionsAttri sPrescriptionsAttri = new PrescriptionsAttri();
		sPrescriptionsAttri.setAttriDestory("0");
		sPrescriptionsAttri.setEnabled(isTime3Enble);
		sPrescriptionsAttri.setTimeWindow(dose3TimeWindowTV.getText().toString());
		if (dose3TimeWindowTV.getText().toString().equals("As Needed")) {
			sPrescriptionsAttri.setType("Dose::AsNeeded");
		} else {
			sPrescriptionsAttri.setType("Dose::Scheduled");
			sPrescriptionsAttri.setWeekdaytime(dose3WeekdayTV.getText().toString());
			sPrescriptionsAttri.setWeekendtime(dose3WeekendTV.getText().toString());
		}
		return sPrescriptionsAttri;
	}

	/**
	 * Same snapshot as initTB1, for slot 4 and isTime4Enble.
	 */
	private PrescriptionsAttri initTB4() {
		PrescriptionsAttri sPrescriptionsAttri = new PrescriptionsAttri();
		sPrescriptionsAttri.setAttriDestory("0");
		sPrescriptionsAttri.setEnabled(isTime4Enble);
		sPrescriptionsAttri.setTimeWindow(dose4TimeWindowTV.getText().toString());
		if (dose4TimeWindowTV.getText().toString().equals("As Needed")) {
			sPrescriptionsAttri.setType("Dose::AsNeeded");
		} else {
			sPrescriptionsAttri.setType("Dose::Scheduled");
			sPrescriptionsAttri.setWeekdaytime(dose4WeekdayTV.getText().toString());
			sPrescriptionsAttri.setWeekendtime(dose4WeekendTV.getText().toString());
		}
		return sPrescriptionsAttri;
	}

	// 添加的数据
	private void initAddPrescriptionData() {
		// Collects the visible slots that are not loaded doses into a fresh list, branching on how
		// many tables prescriptonIndex says are shown. Loaded slots are skipped because
		// convertUpdateToJsonString sends them from UpdatePrescriptionsAttriList. Slots freed by a
		// delete are skipped because they are hidden or no longer flagged as loaded. With
		// prescriptonIndex at 0 or above 4 the list stays empty.
		AddPrescriptionsAttriList = new ArrayList<DailyCreatePrescription.PrescriptionsAttri>();
		// With one table shown, each slot is tested on its own, so the single visible unloaded
		// slot is added.
		if (prescriptonIndex == 1) {
			if (!isUpdateUIValue1 && prescriptionTL1.getVisibility() == View.VISIBLE) {
				AddPrescriptionsAttriList.add(initTB1());
			}
			if (!isUpdateUIValue2 && prescriptionTL2.getVisibility() == View.VISIBLE) {
				AddPrescriptionsAttriList.add(initTB2());
			}
			if (!isUpdateUIValue3 && prescriptionTL3.getVisibility() == View.VISIBLE) {
				AddPrescriptionsAttriList.add(initTB3());
			}
			if (!isUpdateUIValue4 && prescriptionTL4.getVisibility() == View.VISIBLE) {
				AddPrescriptionsAttriList.add(initTB4());
			}
		}
		// When exactly two tables are visible, one pair test passes and adds whichever of the two
		// are new. In the last pair slot 4 is added before slot 3, so their order in the body is
		// reversed there.
		if (prescriptonIndex == 2) {
			if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL2.getVisibility() == View.VISIBLE) {
				if (!isUpdateUIValue1)
					AddPrescriptionsAttriList.add(initTB1());
				if (!isUpdateUIValue2)
					AddPrescriptionsAttriList.add(initTB2());
			}
			if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
				if (!isUpdateUIValue1)
					AddPrescriptionsAttriList.add(initTB1());
				if (!isUpdateUIValue3)
					AddPrescriptionsAttriList.add(initTB3());
			}
			if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
				if (!isUpdateUIValue1)
					AddPrescriptionsAttriList.add(initTB1());
				if (!isUpdateUIValue4)
					AddPrescriptionsAttriList.add(initTB4());
			}
			if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
				if (!isUpdateUIValue2)
					AddPrescriptionsAttriList.add(initTB2());
				if (!isUpdateUIValue3)
					AddPrescriptionsAttriList.add(initTB3());
			}
			if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
				if (!isUpdateUIValue2)
					AddPrescriptionsAttriList.add(initTB2());
				if (!isUpdateUIValue4)
					AddPrescriptionsAttriList.add(initTB4());
			}
			if (prescriptionTL3.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
				if (!isUpdateUIValue4)
					AddPrescriptionsAttriList.add(initTB4());
				if (!isUpdateUIValue3)
					AddPrescriptionsAttriList.add(initTB3());
			}
		}
		// With three tables shown, the first hidden slot is found and the other three are added if
		// new, in slot order.
		if (prescriptonIndex == 3) {
			if (prescriptionTL1.getVisibility() == View.GONE) {
				if (!isUpdateUIValue2)
					AddPrescriptionsAttriList.add(initTB2());
				if (!isUpdateUIValue3)
					AddPrescriptionsAttriList.add(initTB3());
				if (!isUpdateUIValue4)
					AddPrescriptionsAttriList.add(initTB4());
			} else if (prescriptionTL2.getVisibility() == View.GONE) {
				if (!isUpdateUIValue1)
					AddPrescriptionsAttriList.add(initTB1());
				if (!isUpdateUIValue3)
					AddPrescriptionsAttriList.add(initTB3());
				if (!isUpdateUIValue4)
					AddPrescriptionsAttriList.add(initTB4());
			} else if (prescriptionTL3.getVisibility() == View.GONE) {
				if (!isUpdateUIValue1)
					AddPrescriptionsAttriList.add(initTB1());
				if (!isUpdateUIValue2)
					AddPrescriptionsAttriList.add(initTB2());
				if (!isUpdateUIValue4)
					AddPrescriptionsAttriList.add(initTB4());
			} else if (prescriptionTL4.getVisibility() == View.GONE) {
				if (!isUpdateUIValue1)
					AddPrescriptionsAttriList.add(initTB1());
				if (!isUpdateUIValue2)
					AddPrescriptionsAttriList.add(initTB2());
				if (!isUpdateUIValue3)
					AddPrescriptionsAttriList.add(initTB3());
			}
		}
		// With four tables shown every slot is visible, so each unloaded slot is added in slot
		// order.
		if (prescriptonIndex == 4) {
			if (!isUpdateUIValue1)
				AddPrescriptionsAttriList.add(initTB1());
			if (!isUpdateUIValue2)
				AddPrescriptionsAttriList.add(initTB2());
			if (!isUpdateUIValue3)
				AddPrescriptionsAttriList.add(initTB3());
			if (!isUpdateUIValue4)
				AddPrescriptionsAttriList.add(initTB4());
		}
	}

	/**
	 * Builds the whole create body from the screen. The name comes from the editor, the flag is
	 * "0", and there is one initTB entry per visible slot. The prescriptonIndex branches match the
	 * ones in initAddPrescriptionData but ignore loaded flags, because create mode has no loaded
	 * doses.
	 */
	private Prescriptions initPrescriptionData() {
		Prescriptions sPrescriptions = new Prescriptions();
		sPrescriptions.setDestory("0");
		sPrescriptions.setName(name_tv.getText().toString());
		List<PrescriptionsAttri> list = new ArrayList<DailyCreatePrescription.PrescriptionsAttri>();
		if (prescriptonIndex == 1) {
			if (prescriptionTL1.getVisibility() == View.VISIBLE) {
				list.add(initTB1());
			}
			if (prescriptionTL2.getVisibility() == View.VISIBLE) {
				list.add(initTB2());
			}
			if (prescriptionTL3.getVisibility() == View.VISIBLE) {
				list.add(initTB3());
			}
			if (prescriptionTL4.getVisibility() == View.VISIBLE) {
				list.add(initTB4());
			}
		}
		if (prescriptonIndex == 2) {
			if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL2.getVisibility() == View.VISIBLE) {
				list.add(initTB1());
				list.add(initTB2());
			}
			if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
				list.add(initTB1());
				list.add(initTB3());
			}
			if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
				list.add(initTB1());
				list.add(initTB4());
			}
			if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
				list.add(initTB2());
				list.add(initTB3());
			}
			if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
				list.add(initTB2());
				list.add(initTB4());
			}
			if (prescriptionTL3.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
				list.add(initTB3());
				list.add(initTB4());
			}
		}
		if (prescriptonIndex == 3) {
			if (prescriptionTL1.getVisibility() == View.GONE) {
				list.add(initTB2());
				list.add(initTB3());
				list.add(initTB4());
			} else if (prescriptionTL2.getVisibility() == View.GONE) {
				list.add(initTB1());
				list.add(initTB3());
				list.add(initTB4());
			} else if (prescriptionTL3.getVisibility() == View.GONE) {
				list.add(initTB1());
				list.add(initTB2());
				list.add(initTB4());
			} else if (prescriptionTL4.getVisibility() == View.GONE) {
				list.add(initTB1());
				list.add(initTB2());
				list.add(initTB3());
			}
		}
		if (prescriptonIndex == 4) {
			list.add(initTB1());
			list.add(initTB2());
			list.add(initTB3());
			list.add(initTB4());
		}
		sPrescriptions.setPrescriptionsAttri(list);
		return sPrescriptions;
	}

	/**
	 * Wires every click, check and dialog handler on the screen. All of them read or write the
	 * slot fields declared above, so a slot's text, flags and attri must be changed together.
	 */
	private void initListener() {
		editButton.setOnClickListener(new View.OnClickListener() {
			// Cancel: clears ApplicationData without saving and opens Daily with the same extras
			// onPatientResponse uses after a successful save.
			@Override
			public void onClick(View v) {
				ApplicationData.clearData();
				Intent intent = new Intent();
				// A "from" extra on this intent is passed on as "from" = "edit"; "where" =
				// "dailydetail" is sent in both cases, and neither is sent when the intent has no
				// extras.
				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().getString("from") != null) {
						intent.putExtra("from", "edit");
						intent.putExtra("where", "dailydetail");
					} else {
						intent.putExtra("where", "dailydetail");
					}
				}
				intent.setClass(DailyCreatePrescription.this, Daily.class);
				startActivity(intent);
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			// Save: in update mode, the added list is rebuilt and then the update is sent for the
			// prescription being edited; in create mode, a non-empty name is required before the
			// create request goes out.
			@Override
			public void onClick(View v) {
				// Cleared on every save attempt, including one that stops at the empty-name check.
				ApplicationData.newPatient = null;
				if (isUpdateUIBoolean) {
					// Must run before UpdatePrescriptions, because the update body reads
					// AddPrescriptionsAttriList.
					initAddPrescriptionData();
					UpdatePrescriptions("" + ApplicationData.itemPrescription.Prescription.getPrescriptionId());
				} else {
					// An empty name shows the addMedInfo message and sends nothing.
					if (!name_tv.getText().toString().equals("") && name_tv.getText().toString().length() != 0) {
						CreatePrescriptions("6004", initPrescriptionData());
					} else {
						showError(getString(R.string.addMedInfo));
					}
				}
			}
		});
		dose1TimeWindowTV.setOnClickListener(new View.OnClickListener() {
			// Opens the window picker for slot 1 with its current label preselected; the
			// one-argument lookup preselects position 0 when the label is not in the list.
			@Override
			public void onClick(View v) {
				showTimeWindowDialog(timeWindow, initTimeItemIndex(dose1TimeWindowTV.getText().toString()), 1);
			}
		});
		dose2TimeWindowTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindowDialog(timeWindow, initTimeItemIndex(dose2TimeWindowTV.getText().toString()), 2);
			}
		});
		dose3TimeWindowTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindowDialog(timeWindow, initTimeItemIndex(dose3TimeWindowTV.getText().toString()), 3);
			}
		});
		dose4TimeWindowTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindowDialog(timeWindow, initTimeItemIndex(dose4TimeWindowTV.getText().toString()), 4);
			}
		});
		dose1WeekdayTV.setOnClickListener(new View.OnClickListener() {
			// Weekday picker for slot 1. It opens only while the slot's alarm checkbox is on, and
			// offers the clock list for the slot's current window index.
			@Override
			public void onClick(View v) {
				if (isTime1Enble) {
					String[] weekdayStrings = initWeekDayArray(timeWindowIndex1);
					showWeekDayDialog(weekdayStrings, initWeekdayIndex(weekdayStrings, dose1WeekdayTV.getText().toString()), 1, 1);
				}
			}
		});
		dose2WeekdayTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTime2Enble) {
					String[] weekdayStrings = initWeekDayArray(timeWindowIndex2);
					showWeekDayDialog(weekdayStrings, initWeekdayIndex(weekdayStrings, dose2WeekdayTV.getText().toString()), 1, 2);
				}
			}
		});
		dose3WeekdayTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTime3Enble) {
					String[] weekdayStrings = initWeekDayArray(timeWindowIndex3);
					showWeekDayDialog(weekdayStrings, initWeekdayIndex(weekdayStrings, dose3WeekdayTV.getText().toString()), 1, 3);
				}
			}
		});
		dose4WeekdayTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTime4Enble) {
					String[] weekdayStrings = initWeekDayArray(timeWindowIndex4);
					showWeekDayDialog(weekdayStrings, initWeekdayIndex(weekdayStrings, dose4WeekdayTV.getText().toString()), 1, 4);
				}
			}
		});
		dose1WeekendTV.setOnClickListener(new View.OnClickListener() {
			// Weekend picker for slot 1, gated by isTime1Enble like the weekday picker; type 2
			// makes showWeekDayDialog write the weekend side.
			@Override
			public void onClick(View v) {
				if (isTime1Enble) {
					String[] weekendStrings = initWeekDayArray(timeWindowIndex1);
					showWeekDayDialog(weekendStrings, initWeekdayIndex(weekendStrings, dose1WeekendTV.getText().toString()), 2, 1);
				}
			}
		});
		dose2WeekendTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTime2Enble) {
					String[] weekendStrings = initWeekDayArray(timeWindowIndex2);
					showWeekDayDialog(weekendStrings, initWeekdayIndex(weekendStrings, dose2WeekendTV.getText().toString()), 2, 2);
				}
			}
		});
		dose3WeekendTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTime3Enble) {
					String[] weekendStrings = initWeekDayArray(timeWindowIndex3);
					showWeekDayDialog(weekendStrings, initWeekdayIndex(weekendStrings, dose3WeekendTV.getText().toString()), 2, 3);
				}
			}
		});
		dose4WeekendTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTime4Enble) {
					String[] weekendStrings = initWeekDayArray(timeWindowIndex4);
					showWeekDayDialog(weekendStrings, initWeekdayIndex(weekendStrings, dose4WeekendTV.getText().toString()), 2, 4);
				}
			}
		});

		dose1Rbn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			// Keeps isTime1Enble and the text color in step with the checkbox and, in update mode,
			// copies the state into a loaded attri. The listener also fires on a programmatic
			// setChecked that changes the state, as in the add handler's shifts. Those shifts
			// therefore move the loaded flags and attri references before copying checkbox states.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isTime1Enble = isChecked;
				if (isChecked) {
					dose1WeekendTV.setTextColor(getResources().getColor(R.color.black));
					dose1WeekdayTV.setTextColor(getResources().getColor(R.color.black));
				} else {
					dose1WeekendTV.setTextColor(getResources().getColor(R.color.gray));
					dose1WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
				}
				if (isUpdateUIBoolean) {
					if (isUpdateUIValue1 && UpdatePrescriptionsAttri1 != null)
						UpdatePrescriptionsAttri1.setEnabled(isChecked);
				}
			}
		});
		dose2Rbn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			// Same checkbox handling as slot 1, for slot 2.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isTime2Enble = isChecked;
				if (isChecked) {
					dose2WeekendTV.setTextColor(getResources().getColor(R.color.black));
					dose2WeekdayTV.setTextColor(getResources().getColor(R.color.black));
				} else {
					dose2WeekendTV.setTextColor(getResources().getColor(R.color.gray));
					dose2WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
				}
				if (isUpdateUIBoolean) {
					if (isUpdateUIValue2 && UpdatePrescriptionsAttri2 != null)
						UpdatePrescriptionsAttri2.setEnabled(isChecked);
				}
			}
		});
		dose3Rbn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			// Same checkbox handling as slot 1, for slot 3.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isTime3Enble = isChecked;
				if (isChecked) {
					dose3WeekendTV.setTextColor(getResources().getColor(R.color.black));
					dose3WeekdayTV.setTextColor(getResources().getColor(R.color.black));
				} else {
					dose3WeekendTV.setTextColor(getResources().getColor(R.color.gray));
					dose3WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
				}
				if (isUpdateUIBoolean) {
					if (isUpdateUIValue3 && UpdatePrescriptionsAttri3 != null)
						UpdatePrescriptionsAttri3.setEnabled(isChecked);
				}
			}
		});
		dose4Rbn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			// Same checkbox handling as slot 1, for slot 4.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isTime4Enble = isChecked;
				if (isChecked) {
					dose4WeekendTV.setTextColor(getResources().getColor(R.color.black));
					dose4WeekdayTV.setTextColor(getResources().getColor(R.color.black));
				} else {
					dose4WeekendTV.setTextColor(getResources().getColor(R.color.gray));
					dose4WeekdayTV.setTextColor(getResources().getColor(R.color.gray));
				}
				if (isUpdateUIBoolean) {
					if (isUpdateUIValue4 && UpdatePrescriptionsAttri4 != null)
						UpdatePrescriptionsAttri4.setEnabled(isChecked);
				}
			}
		});

		prescriptonDeBtn1.setOnClickListener(new View.OnClickListener() {
			// Confirms removal of slot 1's dose time. The positive button is labelled cancel and
			// only dismisses; the negative button is labelled delete and performs the removal.
			@Override
			public void onClick(View v) {
				String messageString = themeString(R.styleable.abriiz_theme_at43_delete_dose_time_message);
				new AlertDialog.Builder(DailyCreatePrescription.this).setMessage(messageString)
						.setPositiveButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hides the table and renumbers the remaining visible tables'
								// titles in slot order. Example: slots 1, 2 and 3 shown, slot 1
								// deleted, giving count 2 and titles first and second on slots 2
								// and 3. For a loaded slot, the flag "1" and the cleared
								// isUpdateUIValue1 mean the update body holds only the deletion
								// entry with the dose id, and no new copy.
								dialog.dismiss();
								prescriptonIndex = prescriptonIndex - 1;
								prescriptionTL1.setVisibility(View.GONE);
								if (prescriptonIndex == 1) {
									if (prescriptionTL2.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV3.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV4.setText(getString(R.string.daily_time_1));
									}
								} else if (prescriptonIndex == 2) {
									if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
										prescriptionNameTV3.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
										prescriptionNameTV4.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL3.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV3.setText(getString(R.string.daily_time_1));
										prescriptionNameTV4.setText(getString(R.string.daily_time_2));
									}
								} else if (prescriptonIndex == 3) {
									prescriptionNameTV2.setText(getString(R.string.daily_time_1));
									prescriptionNameTV3.setText(getString(R.string.daily_time_2));
									prescriptionNameTV4.setText(getString(R.string.daily_time_3));
								}
								initAddTimeETData(prescriptonIndex);
								if (isUpdateUIBoolean && isUpdateUIValue1) {
									isUpdateUIValue1 = false;
									if (UpdatePrescriptionsAttri1 != null)
										UpdatePrescriptionsAttri1.setAttriDestory("1");
								}
							}
						}).show();
			}
		});
		prescriptonDeBtn2.setOnClickListener(new View.OnClickListener() {
			// Same confirmation and removal as slot 1's delete, for slot 2.
			@Override
			public void onClick(View v) {
				String messageString = themeString(R.styleable.abriiz_theme_at43_delete_dose_time_message);
				new AlertDialog.Builder(DailyCreatePrescription.this).setMessage(messageString)
						.setPositiveButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								prescriptonIndex = prescriptonIndex - 1;
								prescriptionTL2.setVisibility(View.GONE);
								if (prescriptonIndex == 1) {
									if (prescriptionTL1.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV3.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV4.setText(getString(R.string.daily_time_1));
									}
								} else if (prescriptonIndex == 2) {
									if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
										prescriptionNameTV3.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
										prescriptionNameTV4.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL3.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV3.setText(getString(R.string.daily_time_1));
										prescriptionNameTV4.setText(getString(R.string.daily_time_2));
									}
								} else if (prescriptonIndex == 3) {
									prescriptionNameTV1.setText(getString(R.string.daily_time_1));
									prescriptionNameTV3.setText(getString(R.string.daily_time_2));
									prescriptionNameTV4.setText(getString(R.string.daily_time_3));
								}
								initAddTimeETData(prescriptonIndex);
								if (isUpdateUIBoolean && isUpdateUIValue2) {
									isUpdateUIValue2 = false;
									if (UpdatePrescriptionsAttri2 != null)
										UpdatePrescriptionsAttri2.setAttriDestory("1");
								}
							}
						}).show();
			}
		});
		prescriptonDeBtn3.setOnClickListener(new View.OnClickListener() {
			// Same confirmation and removal as slot 1's delete, for slot 3.
			@Override
			public void onClick(View v) {
				String messageString = themeString(R.styleable.abriiz_theme_at43_delete_dose_time_message);
				new AlertDialog.Builder(DailyCreatePrescription.this).setMessage(messageString)
						.setPositiveButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								prescriptonIndex = prescriptonIndex - 1;
								prescriptionTL3.setVisibility(View.GONE);
								if (prescriptonIndex == 1) {
									if (prescriptionTL1.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL2.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV4.setText(getString(R.string.daily_time_1));
									}
								} else if (prescriptonIndex == 2) {
									if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL2.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
										prescriptionNameTV2.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
										prescriptionNameTV4.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
										prescriptionNameTV4.setText(getString(R.string.daily_time_2));
									}
								} else if (prescriptonIndex == 3) {
									prescriptionNameTV1.setText(getString(R.string.daily_time_1));
									prescriptionNameTV2.setText(getString(R.string.daily_time_2));
									prescriptionNameTV4.setText(getString(R.string.daily_time_3));
								}
								initAddTimeETData(prescriptonIndex);
								if (isUpdateUIBoolean && isUpdateUIValue3) {
									isUpdateUIValue3 = false;
									if (UpdatePrescriptionsAttri3 != null)
										UpdatePrescriptionsAttri3.setAttriDestory("1");
								}
							}
						}).show();
			}
		});
		prescriptonDeBtn4.setOnClickListener(new View.OnClickListener() {
			// Same confirmation and removal as slot 1's delete, for slot 4.
			@Override
			public void onClick(View v) {
				String messageString = themeString(R.styleable.abriiz_theme_at43_delete_dose_time_message);
				new AlertDialog.Builder(DailyCreatePrescription.this).setMessage(messageString)
						.setPositiveButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								prescriptonIndex = prescriptonIndex - 1;
								prescriptionTL4.setVisibility(View.GONE);
								if (prescriptonIndex == 1) {
									if (prescriptionTL1.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL2.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
									} else if (prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV3.setText(getString(R.string.daily_time_1));
									}
								} else if (prescriptonIndex == 2) {
									if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL2.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
										prescriptionNameTV2.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV1.setText(getString(R.string.daily_time_1));
										prescriptionNameTV3.setText(getString(R.string.daily_time_2));
									} else if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
										prescriptionNameTV2.setText(getString(R.string.daily_time_1));
										prescriptionNameTV3.setText(getString(R.string.daily_time_2));
									}
								} else if (prescriptonIndex == 3) {
									prescriptionNameTV1.setText(getString(R.string.daily_time_1));
									prescriptionNameTV2.setText(getString(R.string.daily_time_2));
									prescriptionNameTV3.setText(getString(R.string.daily_time_3));
								}
								initAddTimeETData(prescriptonIndex);
								if (isUpdateUIBoolean && isUpdateUIValue4) {
									isUpdateUIValue4 = false;
									if (UpdatePrescriptionsAttri4 != null)
										UpdatePrescriptionsAttri4.setAttriDestory("1");
								}
							}
						}).show();
			}
		});

		prescriptonAddLL.setOnClickListener(new View.OnClickListener() {
			// Adds a dose time after the tables already shown. When the last slot is already in
			// use, contents move toward lower slots so that slot 4 is free. Moved slots carry
			// their label, checkbox, times, loaded flag and attri reference. The new table always
			// starts on "Morning", checked, at 8:00AM on both days. Example: slots 2 and 4 shown,
			// add pressed. The count becomes 3, slot 4's dose moves into slot 3, and slot 4 is
			// reset as a new dose.
			@Override
			public void onClick(View v) {
				prescriptonIndex = prescriptonIndex + 1;
				// From an empty screen the new table always goes into slot 1.
				if (prescriptonIndex == 1) {
					// 新增加一个药剂
					initTableUI(true, 1);
					prescriptionTL1.setVisibility(View.VISIBLE);
					prescriptionNameTV1.setText(getString(R.string.daily_time_1));
					dose1TimeWindowTV.setText("Morning");
					dose1Rbn.setChecked(true);
					dose1WeekdayTV.setText("8:00AM");
					dose1WeekendTV.setText("8:00AM");
					prescriptonAddTimeET.setText(getString(R.string.daily_add_time_2));
				}
				if (prescriptonIndex == 2) {
					// 新增加二个药剂
					if (prescriptionTL1.getVisibility() == View.VISIBLE) {
						initTableUI(true, 2);
						prescriptionTL2.setVisibility(View.VISIBLE);
						prescriptionNameTV2.setText(getString(R.string.daily_time_2));
						dose2TimeWindowTV.setText("Morning");
						dose2Rbn.setChecked(true);
						dose2WeekdayTV.setText("8:00AM");
						dose2WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_3));
					} else if (prescriptionTL2.getVisibility() == View.VISIBLE) {
						initTableUI(true, 3);
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_2));
						dose3TimeWindowTV.setText("Morning");
						dose3Rbn.setChecked(true);
						dose3WeekdayTV.setText("8:00AM");
						dose3WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_3));
					} else if (prescriptionTL3.getVisibility() == View.VISIBLE) {
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_2));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_3));
					} else if (prescriptionTL4.getVisibility() == View.VISIBLE) {
						// Moving the flag and attri with the contents keeps the checkbox listener
						// and convertUpdateToJsonString's identity check on the moved dose.
						// Clearing isUpdateUIValue4 makes the reset slot 4 count as new for
						// initAddPrescriptionData.
						isUpdateUIValue3 = isUpdateUIValue4;
						UpdatePrescriptionsAttri3 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_1));
						dose3TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose3Rbn.setChecked(dose4Rbn.isChecked());
						dose3WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose3WeekendTV.setText(dose4WeekendTV.getText().toString());
						// The copied label decides whether the destination slot shows its alarm
						// rows.
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 3);
						}else{
							initTableUI(true, 3);
						}
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_2));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_3));
					}
				}
				// With two tables shown, the new one goes after the higher occupied slot, or a
				// shift closes the gap below slot 4 first. Titles are rewritten so the three
				// tables read first, second and third in slot order.
				if (prescriptonIndex == 3) {
					// 新增加三个药剂
					if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL2.getVisibility() == View.VISIBLE) {
						initTableUI(true, 3);
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_3));
						dose3TimeWindowTV.setText("Morning");
						dose3Rbn.setChecked(true);
						dose3WeekdayTV.setText("8:00AM");
						dose3WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
					} else if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_3));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
					} else if (prescriptionTL1.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
						isUpdateUIValue2 = isUpdateUIValue4;
						UpdatePrescriptionsAttri2 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL2.setVisibility(View.VISIBLE);
						prescriptionNameTV2.setText(getString(R.string.daily_time_2));
						dose2TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose2Rbn.setChecked(dose4Rbn.isChecked());
						dose2WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose2WeekendTV.setText(dose4WeekendTV.getText().toString());
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 2);
						}else{
							initTableUI(true, 2);
						}
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_3));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
					} else if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL3.getVisibility() == View.VISIBLE) {
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_3));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
					} else if (prescriptionTL2.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
						isUpdateUIValue3 = isUpdateUIValue4;
						UpdatePrescriptionsAttri3 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_2));
						dose3TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose3Rbn.setChecked(dose4Rbn.isChecked());
						dose3WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose3WeekendTV.setText(dose4WeekendTV.getText().toString());
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 3);
						}else{
							initTableUI(true, 3);
						}
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_3));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
					} else if (prescriptionTL3.getVisibility() == View.VISIBLE && prescriptionTL4.getVisibility() == View.VISIBLE) {
						// Slots 3 and 4 both move down one place, so slot 3's flag and attri are
						// shifted before slot 4's overwrite them.
						isUpdateUIValue2 = isUpdateUIValue3;
						UpdatePrescriptionsAttri2 = UpdatePrescriptionsAttri3;
						isUpdateUIValue3 = isUpdateUIValue4;
						UpdatePrescriptionsAttri3 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL2.setVisibility(View.VISIBLE);
						prescriptionNameTV2.setText(getString(R.string.daily_time_1));
						dose2TimeWindowTV.setText(dose3TimeWindowTV.getText().toString());
						dose2Rbn.setChecked(dose3Rbn.isChecked());
						dose2WeekdayTV.setText(dose3WeekdayTV.getText().toString());
						dose2WeekendTV.setText(dose3WeekendTV.getText().toString());
						if(dose3TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 2);
						}else{
							initTableUI(true, 2);
						}
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_2));
						dose3TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose3Rbn.setChecked(dose4Rbn.isChecked());
						dose3WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose3WeekendTV.setText(dose4WeekendTV.getText().toString());
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 3);
						}else{
							initTableUI(true, 3);
						}
						initTableUI(true, 4);
						prescriptionTL4.setVisibility(View.VISIBLE);
						prescriptionNameTV4.setText(getString(R.string.daily_time_3));
						dose4TimeWindowTV.setText("Morning");
						dose4Rbn.setChecked(true);
						dose4WeekdayTV.setText("8:00AM");
						dose4WeekendTV.setText("8:00AM");
						prescriptonAddTimeET.setText(getString(R.string.daily_add_time_4));
					}
				}
				// With three tables shown, the gap is the first hidden slot. Every later slot
				// moves down one place, and slot 4 takes the new dose. The add row is then hidden,
				// because four is the most the screen holds.
				if (prescriptonIndex == 4) {
					// 新增加四个药剂
					if (prescriptionTL1.getVisibility() == View.GONE) {
						isUpdateUIValue1 = isUpdateUIValue2;
						UpdatePrescriptionsAttri1 = UpdatePrescriptionsAttri2;
						isUpdateUIValue2 = isUpdateUIValue3;
						UpdatePrescriptionsAttri2 = UpdatePrescriptionsAttri3;
						isUpdateUIValue3 = isUpdateUIValue4;
						UpdatePrescriptionsAttri3 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL1.setVisibility(View.VISIBLE);
						prescriptionNameTV1.setText(getString(R.string.daily_time_1));
						// Copied text does not change the timeWindowIndex fields, which the
						// weekday and weekend pickers read.
						dose1TimeWindowTV.setText(dose2TimeWindowTV.getText().toString());
						// Tables shifted into slots 1 and 2 here copy the checkbox from their
						// source. A table moved into slot 3 copies the source checkbox as well.
						dose1Rbn.setChecked(dose2Rbn.isChecked());
						dose1WeekdayTV.setText(dose2WeekdayTV.getText().toString());
						dose1WeekendTV.setText(dose2WeekendTV.getText().toString());
						if(dose2TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 1);
						}else{
							initTableUI(true, 1);
						}
						
						prescriptionTL2.setVisibility(View.VISIBLE);
						prescriptionNameTV2.setText(getString(R.string.daily_time_2));
						dose2TimeWindowTV.setText(dose3TimeWindowTV.getText().toString());
						dose2Rbn.setChecked(dose3Rbn.isChecked());
						dose2WeekdayTV.setText(dose3WeekdayTV.getText().toString());
						dose2WeekendTV.setText(dose3WeekendTV.getText().toString());
						if(dose3TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 2);
						}else{
							initTableUI(true, 2);
						}
						
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_3));
						dose3TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose3Rbn.setChecked(dose4Rbn.isChecked());
						dose3WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose3WeekendTV.setText(dose4WeekendTV.getText().toString());
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 3);
						}else{
							initTableUI(true, 3);
						}
					} else if (prescriptionTL2.getVisibility() == View.GONE) {
						isUpdateUIValue2 = isUpdateUIValue3;
						UpdatePrescriptionsAttri2 = UpdatePrescriptionsAttri3;
						isUpdateUIValue3 = isUpdateUIValue4;
						UpdatePrescriptionsAttri3 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL2.setVisibility(View.VISIBLE);
						prescriptionNameTV2.setText(getString(R.string.daily_time_2));
						dose2TimeWindowTV.setText(dose3TimeWindowTV.getText().toString());
						dose2Rbn.setChecked(dose3Rbn.isChecked());
						dose2WeekdayTV.setText(dose3WeekdayTV.getText().toString());
						dose2WeekendTV.setText(dose3WeekendTV.getText().toString());
						if(dose3TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 2);
						}else{
							initTableUI(true, 2);
						}
						
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_3));
						dose3TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose3Rbn.setChecked(dose4Rbn.isChecked());
						dose3WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose3WeekendTV.setText(dose4WeekendTV.getText().toString());
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 3);
						}else{
							initTableUI(true, 3);
						}
					} else if (prescriptionTL3.getVisibility() == View.GONE) {
						isUpdateUIValue3 = isUpdateUIValue4;
						UpdatePrescriptionsAttri3 = UpdatePrescriptionsAttri4;
						isUpdateUIValue4 = false;
						prescriptionTL3.setVisibility(View.VISIBLE);
						prescriptionNameTV3.setText(getString(R.string.daily_time_3));
						dose3TimeWindowTV.setText(dose4TimeWindowTV.getText().toString());
						dose3Rbn.setChecked(dose4Rbn.isChecked());
						dose3WeekdayTV.setText(dose4WeekdayTV.getText().toString());
						dose3WeekendTV.setText(dose4WeekendTV.getText().toString());
						if(dose4TimeWindowTV.getText().toString().equals("As Needed")){
							initTableUI(false, 3);
						}else{
							initTableUI(true, 3);
						}
					}
					initTableUI(true, 4);
					prescriptionTL4.setVisibility(View.VISIBLE);
					prescriptionNameTV4.setText(getString(R.string.daily_time_4));
					dose4TimeWindowTV.setText("Morning");
					dose4Rbn.setChecked(true);
					dose4WeekdayTV.setText("8:00AM");
					dose4WeekendTV.setText("8:00AM");
					prescriptonAddLL.setVisibility(View.GONE);
				}
			}
		});
		// Opens the confirmation for deleting the whole medication; the button is visible only in
		// update mode.
		prescriptonDeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteMed();
			}
		});
	}

	boolean isOkBoolean = false;

	private boolean showDeleteDialog() {
		isOkBoolean = false;
		String messageString = themeString(R.styleable.abriiz_theme_at43_delete_dose_time_message);
		new AlertDialog.Builder(this).setMessage(messageString)
				.setNegativeButton(R.string.error_dialog_cancel_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isOkBoolean = true;
					}
				}).setPositiveButton(R.string.header_cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isOkBoolean = false;
					}
				}).show();
		return isOkBoolean;
	}

	/**
	 * Sends the update body for the given prescription id. The reply arrives in
	 * onUpdatePrescriptionsResponse, which dismisses progress.
	 */
	private void UpdatePrescriptions(String id) {
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		UpdatePrescriptionsRequest.request(this, id, convertUpdateToJsonString(), this);
	}

	/**
	 * Asks the server to delete the whole prescription; deletePrescriptionsResponse handles the
	 * reply.
	 */
	private void DeletePrescriptions(String id) {
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		DeletePrescriptionsResponse.request(this, id, this);
	}

	/**
	 * Sends the create body; onCreatePrescriptionsResponse handles the reply.
	 */
	private void CreatePrescriptions(String id, Prescriptions prescriptions) {
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		CreatePrescriptionsRequest.request(this, id, convertCreateToJsonString(prescriptions), this);
	}

	/**
	 * Builds an object with "id", "name" and "doses_attributes". Loaded entries come first, in
	 * load order, followed by the added ones. A loaded entry flagged "1" and still held by a
	 * loaded slot first gets a fresh dose with an empty id and its current type, window and alarm.
	 * Every loaded entry is then sent with its own id and flag, so a retimed dose becomes a delete
	 * plus a create, while an untouched one is resent with flag "0". On a JSONException the stack
	 * trace is printed and whatever was built so far is returned.
	 */
	private String convertUpdateToJsonString() {
		JSONObject answerObject = null;
		try {
			answerObject = new JSONObject();
			answerObject.put("id", UpdatePrescriptions.getDestory());
			answerObject.put("name", UpdatePrescriptions.getName());
			// 更新
			JSONArray doses_attributesArray = new JSONArray();
			if (UpdatePrescriptionsAttriList != null) {
				if (UpdatePrescriptionsAttriList.size() > 0) {
					for (int i = 0; i < UpdatePrescriptionsAttriList.size(); i++) {
						JSONObject doses_attributesObject;
						// The comparison is by reference. It matches because every call to
						// setAttriDestory in this class passes the literal "1" or "0", and equal
						// string literals are the same object in Java.
						if (DailyCreatePrescription.UpdatePrescriptionsAttriList.get(i).getAttriDestory() == "1") {
							// Each entry is matched to the slot that now holds it, because a shift
							// on add can move a loaded dose to another slot.
							PrescriptionsAttri loadedAttri = UpdatePrescriptionsAttriList.get(i);
							if ((isUpdateUIValue1 && loadedAttri == UpdatePrescriptionsAttri1) || (isUpdateUIValue2 && loadedAttri == UpdatePrescriptionsAttri2)
									|| (isUpdateUIValue3 && loadedAttri == UpdatePrescriptionsAttri3) || (isUpdateUIValue4 && loadedAttri == UpdatePrescriptionsAttri4)) {
								doses_attributesObject = new JSONObject();
								doses_attributesObject.put("type", UpdatePrescriptionsAttriList.get(i).getType());
								doses_attributesObject.put("_destroy", "0");
								doses_attributesObject.put("id", "");
								doses_attributesObject.put("time_window", UpdatePrescriptionsAttriList.get(i).getTimeWindow());
								if (UpdatePrescriptionsAttriList.get(i).getType().equals("Dose::Scheduled")) {
									JSONArray dose_alarms_attributesArray = new JSONArray();
									JSONObject dose_alarms_attributesObject = new JSONObject();
									dose_alarms_attributesObject.put("_destroy", "0");
									dose_alarms_attributesObject.put("id", "");
									dose_alarms_attributesObject.put("weekend_time", UpdatePrescriptionsAttriList.get(i).getWeekendtime());
									if (UpdatePrescriptionsAttriList.get(i).isEnabled()) {
										dose_alarms_attributesObject.put("enabled", "true");
									} else {
										dose_alarms_attributesObject.put("enabled", "false");
									}
									dose_alarms_attributesObject.put("weekday_time", UpdatePrescriptionsAttriList.get(i).getWeekdaytime());
									dose_alarms_attributesArray.put(dose_alarms_attributesObject);
									doses_attributesObject.put("dose_alarms_attributes", dose_alarms_attributesArray);
								}
								doses_attributesArray.put(doses_attributesObject);
							}
						}
						// Sent for every loaded entry whatever the branch above did, carrying the
						// server dose id and the current flag.
						doses_attributesObject = new JSONObject();
						doses_attributesObject.put("type", UpdatePrescriptionsAttriList.get(i).getType());
						doses_attributesObject.put("_destroy", UpdatePrescriptionsAttriList.get(i).getAttriDestory());
						doses_attributesObject.put("id", UpdatePrescriptionsAttriList.get(i).getDoseid());
						doses_attributesObject.put("time_window", UpdatePrescriptionsAttriList.get(i).getTimeWindow());
						// alarms
						JSONArray dose_alarms_attributesArray = new JSONArray();
						JSONObject dose_alarms_attributesObject = new JSONObject();
						// An entry whose type is now as-needed always asks for its alarm to be
						// removed. Otherwise the alarm flag set by the window picker is used, and
						// 0 is used when it was never set, so plain time or enabled changes update
						// the existing alarm.
						if (UpdatePrescriptionsAttriList.get(i).getType().equals("Dose::AsNeeded")) {
							dose_alarms_attributesObject.put("_destroy", 1);
						} else {
							if (UpdatePrescriptionsAttriList.get(i).getAttriAlarmsDestory() == null) {
								dose_alarms_attributesObject.put("_destroy", 0);
							} else {
								dose_alarms_attributesObject.put("_destroy", UpdatePrescriptionsAttriList.get(i).getAttriAlarmsDestory());
							}
						}
						// org.json drops a key whose value is null, so a loaded as-needed dose
						// with no alarm id or times sends an alarm object without those keys.
						dose_alarms_attributesObject.put("id", UpdatePrescriptionsAttriList.get(i).getDosealarmsid());
						dose_alarms_attributesObject.put("weekend_time", UpdatePrescriptionsAttriList.get(i).getWeekendtime());
						if (UpdatePrescriptionsAttriList.get(i).isEnabled()) {
							dose_alarms_attributesObject.put("enabled", "true");
						} else {
							dose_alarms_attributesObject.put("enabled", "false");
						}
						dose_alarms_attributesObject.put("weekday_time", UpdatePrescriptionsAttriList.get(i).getWeekdaytime());
						dose_alarms_attributesArray.put(dose_alarms_attributesObject);
						doses_attributesObject.put("dose_alarms_attributes", dose_alarms_attributesArray);
						doses_attributesArray.put(doses_attributesObject);
					}
				}
			}
			// Added doses never carry ids. Their alarm object is attached only for scheduled
			// doses, which matches convertCreateToJsonString.
			if (AddPrescriptionsAttriList != null) {
				if (AddPrescriptionsAttriList.size() > 0) {
					for (int i = 0; i < AddPrescriptionsAttriList.size(); i++) {
						JSONObject doses_attributesObject = new JSONObject();
						doses_attributesObject.put("type", AddPrescriptionsAttriList.get(i).getType());
						doses_attributesObject.put("_destroy", "0");
						doses_attributesObject.put("id", "");
						doses_attributesObject.put("time_window", AddPrescriptionsAttriList.get(i).getTimeWindow());
						if (AddPrescriptionsAttriList.get(i).getType().equals("Dose::Scheduled")) {
							JSONArray dose_alarms_attributesArray = new JSONArray();
							JSONObject dose_alarms_attributesObject = new JSONObject();
							dose_alarms_attributesObject.put("_destroy", "0");
							dose_alarms_attributesObject.put("id", "");
							dose_alarms_attributesObject.put("weekend_time", AddPrescriptionsAttriList.get(i).getWeekendtime());
							if (AddPrescriptionsAttriList.get(i).isEnabled()) {
								dose_alarms_attributesObject.put("enabled", "true");
							} else {
								dose_alarms_attributesObject.put("enabled", "false");
							}
							dose_alarms_attributesObject.put("weekday_time", AddPrescriptionsAttriList.get(i).getWeekdaytime());
							dose_alarms_attributesArray.put(dose_alarms_attributesObject);
							doses_attributesObject.put("dose_alarms_attributes", dose_alarms_attributesArray);
						}
						doses_attributesArray.put(doses_attributesObject);
					}
				}
			}
			answerObject.put("doses_attributes", doses_attributesArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// answerObject is created as the first statement in the try block, so it is non-null here
		// even when a later put failed.
		return answerObject.toString();
	}

	/**
	 * Wraps one prescription as a one-element "prescriptions" array holding "_destroy", "name" and
	 * "doses_attributes". Each dose has type, flag and window, and scheduled ones add a single
	 * alarm with weekday time, weekend time and enabled as the strings "true" or "false". No ids
	 * are sent. "doses_attributes" is left out entirely when the list is empty.
	 */
	private static String convertCreateToJsonString(Prescriptions prescriptions) {
		JSONObject object = new JSONObject();
		JSONArray answersArray = new JSONArray();
		try {
			JSONObject answerObject = new JSONObject();
			answerObject.put("_destroy", prescriptions.getDestory());
			answerObject.put("name", prescriptions.getName());
			JSONArray doses_attributesArray = new JSONArray();
			for (int i = 0; i < prescriptions.getPrescriptionsAttri().size(); i++) {
				JSONObject doses_attributesObject = new JSONObject();
				doses_attributesObject.put("type", prescriptions.getPrescriptionsAttri().get(i).getType());
				doses_attributesObject.put("_destroy", prescriptions.getPrescriptionsAttri().get(i).getAttriDestory());
				doses_attributesObject.put("time_window", prescriptions.getPrescriptionsAttri().get(i).getTimeWindow());
				if (prescriptions.getPrescriptionsAttri().get(i).getType().equals("Dose::Scheduled")) {
					JSONArray dose_alarms_attributesArray = new JSONArray();
					JSONObject dose_alarms_attributesObject = new JSONObject();
					dose_alarms_attributesObject.put("weekend_time", prescriptions.getPrescriptionsAttri().get(i).getWeekendtime());
					if (prescriptions.getPrescriptionsAttri().get(i).isEnabled()) {
						dose_alarms_attributesObject.put("enabled", "true");
					} else {
						dose_alarms_attributesObject.put("enabled", "false");
					}
					dose_alarms_attributesObject.put("weekday_time", prescriptions.getPrescriptionsAttri().get(i).getWeekdaytime());
					dose_alarms_attributesArray.put(dose_alarms_attributesObject);
					doses_attributesObject.put("dose_alarms_attributes", dose_alarms_attributesArray);
				}
				doses_attributesArray.put(doses_attributesObject);
			}
			if (prescriptions.getPrescriptionsAttri().size() > 0) {
				answerObject.put("doses_attributes", doses_attributesArray);
			}
			answersArray.put(answerObject);
			object.put("prescriptions", answersArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * The theme's text at this index of R.styleable.abriiz_theme; the array is recycled once read.
	 */
	private String themeString(int index) {
		TypedArray styledAttrs = obtainStyledAttributes(R.styleable.abriiz_theme);
		String text = styledAttrs.getString(index);
		styledAttrs.recycle();
		return text;
	}

	/**
	 * Shows a message with a single OK button that only closes the dialog; callers use it for
	 * validation and request errors.
	 */
	private AlertDialog showError(String message) {
		return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(android.R.string.ok), null).show();
	}

	/**
	 * Confirms deletion of the whole medication. The negative button, labelled continue, sends the
	 * delete for the prescription held in ApplicationData; the positive button, labelled cancel,
	 * only dismisses.
	 */
	private AlertDialog showDeleteMed() {
		String messageString = themeString(R.styleable.abriiz_theme_at42_delete_medication_message);
		return new AlertDialog.Builder(this).setMessage(messageString).setTitle(getString(R.string.deleteMedTitle))
				.setNegativeButton(getString(R.string.btnContinue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DeletePrescriptions("" + ApplicationData.itemPrescription.Prescription.getPrescriptionId());
					}
				}).setPositiveButton(getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Re-fetches the patient after a successful change; onPatientResponse receives the result and
	 * leaves the screen.
	 */
	private void getNewPaintData() {
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		Patient.syncToServer(this, true, this);
	}

	/**
	 * Dismisses progress first, then handles the reply. Offline shows not_online_message. A null
	 * response leaves the screen as it is. A "status" of "failure" shows the server's "error"
	 * text, and any other status starts the patient sync. A reply without "status" throws
	 * JSONException, which shows error_parse_data.
	 */
	@Override
	public void onCreatePrescriptionsResponse(String response, boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		if (!isOnline) {
			showError(getString(R.string.not_online_message));
		} else {
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("status").equals("failure")) {
						showError(object.getString("error").toString());
					} else {
						getNewPaintData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showError(getString(R.string.error_parse_data));
				}
			}
		}
	}

	/**
	 * Same reply handling as the create response, for deleting the whole prescription.
	 */
	@Override
	public void deletePrescriptionsResponse(String response, boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		if (!isOnline) {
			showError(getString(R.string.not_online_message));
		} else {
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("status").equals("failure")) {
						showError(object.getString("error").toString());
					} else {
						getNewPaintData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showError(getString(R.string.error_parse_data));
				}
			}
		}
	}

	/**
	 * Same reply handling as the create response, except that a success first saves the patient
	 * from getPatientInfo to file and then starts the sync.
	 */
	@Override
	public void onUpdatePrescriptionsResponse(String response, boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		if (!isOnline) {
			showError(getString(R.string.not_online_message));
		} else {
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("status").equals("failure")) {
						showError(object.getString("error").toString());
					} else {
						getPatientInfo().saveToFile();
						getNewPaintData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showError(getString(R.string.error_parse_data));
				}
			}
		}
	}

	/**
	 * After a successful sync, the patient is stored in mPatient and saved to file. The handler
	 * then opens Daily with the same extras the cancel button builds, finishes, and clears
	 * ApplicationData. When offline or when the patient is null, nothing is cleared and
	 * ApplicationData still holds the prescription, so a later save can use it again.
	 */
	@Override
	public void onPatientResponse(Patient patient, boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		if (!isOnline) {
			showError(getString(R.string.not_online_message));
		} else {
			if (patient != null) {
				List<Prescription> basicRXs = new ArrayList<Prescription>(patient.getBasicInformation().getPrescriptions().values());
				Log.e("onPatientResponse=========", "" + basicRXs.size());
				for (Prescription rx : basicRXs) {
					new ArrayList<>(rx.getDoses().values());
				}
				mPatient = patient;
				mPatient.saveToFile();
				Intent intent = new Intent();
				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().getString("from") != null) {
						intent.putExtra("from", "edit");
						intent.putExtra("where", "dailydetail");
					} else {
						intent.putExtra("where", "dailydetail");
					}
				}
				intent.setClass(DailyCreatePrescription.this, Daily.class);
				startActivity(intent);
				finish();
				// Runs after finish(), which only schedules the activity's end, so ApplicationData
				// is still cleared on this path.
				ApplicationData.clearData();
			}
		}
	}

	/**
	 * Client-side state of one dose slot, read by convertUpdateToJsonString and
	 * convertCreateToJsonString. Loaded doses get their server ids from initUpdateUI; new doses
	 * from initTB1 to initTB4 leave the ids null.
	 */
	static class PrescriptionsAttri {
		/**
		 * "0" or "1", sent as the dose's "_destroy". It is set only from string literals, which
		 * the reference comparison in convertUpdateToJsonString relies on.
		 */
		public String attriDestory;
		// 时间表
		public boolean enabled;
		/**
		 * "Dose::Scheduled" or "Dose::AsNeeded"; only scheduled entries carry alarm times.
		 */
		public String type;
		/**
		 * Null until the window picker sets "1" on a loaded dose; convertUpdateToJsonString sends
		 * 0 in place of null.
		 */
		public String attriAlarmsDestory;

		public String getAttriAlarmsDestory() {
			return attriAlarmsDestory;
		}

		public void setAttriAlarmsDestory(String attriAlarmsDestory) {
			this.attriAlarmsDestory = attriAlarmsDestory;
		}

		public Integer getDoseid() {
			return doseid;
		}

		public void setDoseid(Integer doseid) {
			this.doseid = doseid;
		}

		public String getDosealarmsid() {
			return dosealarmsid;
		}

		public void setDosealarmsid(String dosealarmsid) {
			this.dosealarmsid = dosealarmsid;
		}

		/**
		 * Server ids of a loaded dose and of its alarm; both stay null for new doses, and the
		 * alarm id also stays null for a loaded as-needed dose.
		 */
		public Integer doseid;
		public String dosealarmsid;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getAttriDestory() {
			return attriDestory;
		}

		public void setAttriDestory(String attriDestory) {
			this.attriDestory = attriDestory;
		}

		/**
		 * Window label from timeWindow; the two times are h:mm strings ending in AM or PM, as
		 * FormatDate and initTime produce.
		 */
		public String timeWindow;
		public String weekendtime;
		public String weekdaytime;

		public String getTimeWindow() {
			return timeWindow;
		}

		public void setTimeWindow(String timeWindow) {
			this.timeWindow = timeWindow;
		}

		public String getWeekendtime() {
			return weekendtime;
		}

		public void setWeekendtime(String weekendtime) {
			this.weekendtime = weekendtime;
		}

		public String getWeekdaytime() {
			return weekdaytime;
		}

		public void setWeekdaytime(String weekdaytime) {
			this.weekdaytime = weekdaytime;
		}

	}

	/**
	 * Prescription-level data for a request. In create mode destory is the "_destroy" flag "0"; in
	 * update mode initUpdateUI stores the prescription id there and convertUpdateToJsonString
	 * sends it as "id".
	 */
	static class Prescriptions {
		/**
		 * Filled only on the create path, by initPrescriptionData; the update path uses the static
		 * lists instead.
		 */
		public List<PrescriptionsAttri> prescriptionsAttri;
		public String destory;
		public String name;

		public List<PrescriptionsAttri> getPrescriptionsAttri() {
			return prescriptionsAttri;
		}

		public void setPrescriptionsAttri(List<PrescriptionsAttri> prescriptionsAttri) {
			this.prescriptionsAttri = prescriptionsAttri;
		}

		public String getDestory() {
			return destory;
		}

		public void setDestory(String destory) {
			this.destory = destory;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
