/*
 * Builds the Daily screen's list of the patient's prescriptions, each followed by its doses. The
 * constructor flattens the basic prescriptions into Items: one header per prescription, then one
 * scheduled or as-needed row per dose, with each basic dose paired with today's dose of the same
 * ids. getView inflates a layout for the item type, picks a background by the row's place in its
 * group, and binds the row through a ViewHolder. Edits to checkboxes and count fields write into
 * today's doses and mark today dirty. Checkbox taps are also reported to the Daily activity.
 */
package com.zennofen.abriiz;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.Dose;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.Prescription;
import com.zennofen.abriiz.data.PrescriptionMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 
 *
 *Show medications that belong to the user in a list
 */
public class PrescriptionAdapter extends BaseAdapter {
	
	private static final String TAG = "PrescriptionAdapter";
	
	/**
	 * The adapter's context cast to Daily; checkbox taps are forwarded to its checkBoxClick.
	 */
	private final Daily daily;
	private LayoutInflater mInflater;
    //store medication items
	private List<Item> mItems;
	/**
	 * Today's record. Its prescriptions supply the daily doses, and its dirty flag is set on each
	 * edit.
	 */
	private Day mToday;
	private Context context;
	/**
	 * Taken from the patient's allow-mobile-change flag; it shows or hides the settings link on
	 * header rows.
	 */
	private boolean isEdit=false;

	/**
	 * Row types double as ListView view types, so each must stay below TYPE_MAX_COUNT (3), the
	 * value getViewTypeCount returns.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_SCHEDULED = 1;
	public static final int TYPE_AS_NEEDED = 2;
	public static final int TYPE_MAX_COUNT = TYPE_AS_NEEDED + 1;

	/**
	 * One list row. A header carries only Prescription, while dose rows also carry the basic dose
	 * and today's matching dose. itemBgType is 1 for a header, 2 for a dose that is not last in
	 * its group and 3 for the last dose.
	 */
	public static class Item {
		int ItemType;
		int itemBgType;
		Prescription Prescription;
		// basic info
		Dose BasicDose;
		// daily
		Dose DailyDose;
	}
 
	public PrescriptionAdapter(Context context, Patient baseContent) {
		this.context = context;
		// The context must be a Daily activity, or this cast throws ClassCastException.
		daily=(Daily) context;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems=new ArrayList<PrescriptionAdapter.Item>();
		mToday=baseContent.getToday();
		isEdit=baseContent.getAllowMobileChange();
		// Runs after mToday is set, because flattenItems reads today's prescriptions.
		flattenItems(baseContent);
	}
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	};
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Item item=mItems.get(position);
		return item.ItemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rid;
		Item item=mItems.get(position);
		int type=getItemViewType(position);
		switch (type) {
		case TYPE_HEADER:
			rid=R.layout.prescription_item;
			break;
		case TYPE_SCHEDULED:
			rid=R.layout.dose_scheduled_item;
			break;
		case TYPE_AS_NEEDED:
			rid=R.layout.dose_as_needed_item;
			break;
		default:
			rid = android.R.id.empty;
			break;
		}
		// Each call inflates a new view and binds a new ViewHolder to it, so every row is bound
		// from its Item each time it is shown.
		View item_View = mInflater.inflate(rid, null);
		// The backgrounds draw each prescription as one block: bg1 on top, bg2 in the middle and
		// bg3 at the bottom. For example, a prescription with two doses gets bg1, bg2, bg3.
		if (item.itemBgType == 1)
		{
			//a header without doses stands alone
			if (item.Prescription.getDoses() == null || item.Prescription.getDoses().size()==0 ) {
				item_View.setBackgroundResource(R.drawable.input);
			}
			else{
				item_View.setBackgroundResource(R.drawable.bg1);
			}
		}else if(item.itemBgType == 2)
		{
			item_View.setBackgroundResource(R.drawable.bg2);
		}
		else{
			item_View.setBackgroundResource(R.drawable.bg3);
		}
		ViewHolder holder = new ViewHolder(item_View,type,item);
		item_View.setTag(holder);
		return item_View;
	}
  
    /**
	 * Flattens each prescription and its doses, sorted by time window, into list items.
	 * 
	 * @param baseContent
	 */ 


	private void flattenItems(Patient baseContent) {
		// Doses are ordered by their position in the dose_timeWindow string array.
		final List<String> timeWindows=Arrays.asList(baseContent.getContext().getResources().getStringArray(R.array.dose_timeWindow));
		// Null doses and null time windows sort first. A window missing from the array gets index
		// -1, so it sorts before every listed window. For example, windows at indexes 0 and 2
		// compare to 0-2 = -2, so the first comes first.
		Comparator<Dose> doseByTime = new Comparator<Dose>(){
			@Override
			public int compare(Dose d1,Dose d2){
				if (d1==null&&d2==null) {
					return 0;
				}
				if (d1==null) {
					return -1;
				}
				if (d2==null) {
					return 1;
				}
				String t1=d1.getTimeWindow();
				String t2=d2.getTimeWindow();
				if (t1==null&&t2==null) {
					return 0;
				}
				if (t1==null) {
					return -1;
				}
				if (t2==null) {
					return 1;
				}
				int index1=timeWindows.indexOf(t1);
				int index2=timeWindows.indexOf(t2);
				return index1-index2;
			}
		};

		PrescriptionMap dailyRXs=mToday.getPrescriptions();
		
		// Copied out of the map's values so they can be sorted.
		List<Prescription> basicRXs=new ArrayList<Prescription>(baseContent.getBasicInformation().getPrescriptions().values());
		Collections.sort(basicRXs, rxCompareByName);
		for (Prescription rx : basicRXs) {
			Item item=new Item();
			item.ItemType=TYPE_HEADER;
			item.Prescription=rx;
			item.itemBgType=1;
			mItems.add(item);

			Log.e("getPrescriptionName====123========",""+rx.getPrescriptionName());
			List<Dose> doses=new ArrayList<Dose>(rx.getDoses().values());
			Log.e("doses============",""+doses.size());
			Collections.sort(doses, doseByTime);
			for (int i = 0; i < doses.size(); i++) {
				Dose dose = doses.get(i);
				item = new Item();
				item.Prescription = rx;
				// Only the type string Dose::Scheduled, in any case, makes a checkbox row; every
				// other type becomes an as-needed count row.
				item.ItemType = dose.getDoseType().equalsIgnoreCase("Dose::Scheduled") ? TYPE_SCHEDULED : TYPE_AS_NEEDED;
				item.BasicDose = dose;
				// Today's dose is found by prescription id, then by dose id, so today's
				// prescriptions must hold an entry for each basic prescription and dose.
				item.DailyDose = dailyRXs.get(rx.getPrescriptionId()).getDoses().get(dose.getDoseId());
				//Display the medication background in different styles
				if (i == doses.size() - 1) {
					// With three doses, indexes 0 and 1 get 2 and index 2 gets 3.
					item.itemBgType = 3;
				} else {
					item.itemBgType = 2;
				}
				mItems.add(item);
			}
		}
	}
	
	/**
	 * Orders by sort number, largest first. With 5 and 2, right-left is -3, so the prescription
	 * numbered 5 comes first. A null sort number sorts first.
	 */
	private static final Comparator<Prescription> rxCompareByName = new Comparator<Prescription>() {
		@Override
		public int compare(Prescription lhs, Prescription rhs)
		{
			Integer left=lhs.getmSortNumber();
			Integer right=rhs.getmSortNumber();
			if (left==null&&right==null) {
				return 0;
			}
			if (left==null) {
				return -1;
			}
			if (right==null) {
				return 1;
			}
			return right-left;
		}
	};
	/**
	 * Binds one row's views to its Item. Views missing from the row's layout stay null, so only
	 * the fields of that row's type are used.
	 */
	private class ViewHolder implements CompoundButton.OnCheckedChangeListener {
		private Item mItem;
		int ViewType;
		TextView Text;
		TextView settingTextView;
		CheckBox CheckBox;
		TextView textCheckBox;
		EditText Edit;
		TextView TextView;

		public ViewHolder(View itemView,int viewType,Item item){
			ViewType=viewType;
			mItem=item;
			Text=(TextView) itemView.findViewById(R.id.text);
			settingTextView=(TextView) itemView.findViewById(R.id.setting);
			CheckBox=(CheckBox) itemView.findViewById(R.id.checkBox);
			textCheckBox=(TextView) itemView.findViewById(R.id.textCheckBox);
			Edit=(EditText) itemView.findViewById(R.id.editText);
			TextView=(TextView) itemView.findViewById(R.id.textView);
            //only some layouts have a checkbox
			if (CheckBox!=null) {
				// Both listeners are needed: onCheckedChanged updates the model and marks today
				// dirty on any change, while the click listener only reports user taps to the
				// Daily activity. refreshUI() detaches the change listener while showing the
				// stored state, so displaying a dose already taken does not mark today dirty.
				CheckBox.setOnCheckedChangeListener(this);
				CheckBox.setOnClickListener(checkBoxOnclicklistener);
			}
			refreshUI();
		}

		public void setItem(Item item){
			mItem=item;
			refreshUI();
		}
		/**
		 * Fills the views of the row's type from the Item.
		 */
		private void refreshUI(){
			String text;
			switch (ViewType) {
			case TYPE_HEADER:
				text=mItem.Prescription.getPrescriptionName();
				Text.setText(text);
				
				if (!isEdit) {
					Text.setCompoundDrawables(null, null, null, null);
				}
				settingTextView.setOnClickListener(onclicklistener);
				if (isEdit) {
					settingTextView.setVisibility(View.VISIBLE);
				}else {
					settingTextView.setVisibility(View.GONE);
				}
				break;
			case TYPE_SCHEDULED:
					// Shows the alarm time when the dose's alarm is enabled, otherwise the time
					// window name.
					text=mItem.BasicDose.getAlarm().getAlarmEnabled()?getTimeStr(mItem.BasicDose):mItem.BasicDose.getTimeWindow();
					textCheckBox.setText(text);
					// A null taken flag counts as not taken.
					boolean isTaken=mItem.DailyDose.isTaken()==null?false:mItem.DailyDose.isTaken();
					CheckBox.setOnCheckedChangeListener(null);
					CheckBox.setChecked(isTaken);
					CheckBox.setOnCheckedChangeListener(this);
					textCheckBox.setOnClickListener(onclicklistener);
				break;
			case TYPE_AS_NEEDED:
					text=mItem.BasicDose.getTimeWindow();
					TextView.setText(text);
					Edit.setGravity(Gravity.CENTER);
					// The text is set before the TextWatcher is added, so showing the stored count
					// does not mark today dirty.
					int count=mItem.DailyDose.getTakenCount()==null?0:mItem.DailyDose.getTakenCount();
					Edit.setText(String.valueOf(count));
					Edit.setSelection(Edit.getText().length());
					Edit.setInputType(InputType.TYPE_CLASS_NUMBER);
					TextView.setOnClickListener(onclicklistener);
					//add TextWatcher
					Edit.addTextChangedListener(textWatcher);
				break;
			default:
				break;
			}
		}
        //alarm time of the dose for today, weekend or weekday
		String getTimeStr(Dose dose){
			// Picks the weekend alarm time when Utils.isWeekEnd reports the current date as a
			// weekend, otherwise the weekday time.
			boolean weekEnd=Utils.isWeekEnd(new Date());
			return Utils.getTimeStr(weekEnd?dose.getAlarm().getWeekendTime():dose.getAlarm().getWeekdayTime());
		}
        //click listener
		View.OnClickListener onclicklistener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the settings link do nothing here.
				if (v.getId()==R.id.setting) {
					return;
				}
				// Tapping the label toggles the box from the model's state. setChecked fires
				// onCheckedChanged, which stores the new state and marks today dirty, and the new
				// state is then reported to Daily.
				if (v.getId()==R.id.textCheckBox) {
					boolean isTaken=mItem.DailyDose.isTaken()==null?false:mItem.DailyDose.isTaken();
					ViewHolder.this.CheckBox.setChecked(!isTaken);
					if (!isTaken) {
						daily.checkBoxClick(true);
					} else {
						daily.checkBoxClick(false);
					}
					return;
				}
				// Tapping an as-needed label adds one to the count. If the field still shows the
				// stored count, that count rises by one; otherwise the typed number plus one is
				// used. For example, stored 2 with field 2 gives 3, and stored 2 with field 5
				// gives 6. An empty field or a lone minus gives 1.
				int Count=mItem.DailyDose.getTakenCount()==null?0:mItem.DailyDose.getTakenCount();
				String count=Edit.getText().toString();
				int temCount;
				if (count.equals("")||count.equals("-")) {
					Count=1;
					Edit.setText(String.valueOf(Count));
					mItem.DailyDose.setTakenCount(Count);
					return;
				}
				try {
					// Text that does not parse, such as a number too large for an int, leaves
					// everything unchanged.
					temCount=Integer.parseInt(count);
				} catch (NumberFormatException e) {
					return;
				}
				if (temCount==Count) {
					Count++;
					// setText also fires the TextWatcher, which stores the count and marks today
					// dirty before the lines below run.
					Edit.setText(String.valueOf(Count));
				}else {
					Count=++temCount;
					Edit.setText(String.valueOf(Count));
				}
				mItem.DailyDose.setTaken(true);
				// A count of zero or below is stored as 0.
				if (Count>0) {
					mItem.DailyDose.setTakenCount(Count);
				} else {
					mItem.DailyDose.setTakenCount(0);
				}
			}
		};
		View.OnClickListener checkBoxOnclicklistener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click listener runs after the box has toggled, so isChecked already holds the
				// new state.
				boolean ischecked=((CheckBox)v).isChecked();
				if (ischecked) {
					daily.checkBoxClick(true);
				}else {
					daily.checkBoxClick(false);
				}
			}
		};
		//Component status listener
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only scheduled rows store the flag, but every change marks today dirty.
			if (mItem.ItemType==TYPE_SCHEDULED) {
				mItem.DailyDose.setTaken(isChecked);
			}
			mToday.setDirty(true);
		}

		//stores the typed taken count
		TextWatcher textWatcher=new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text, a lone minus or a number of zero or below stores 0. Text that does
				// not parse leaves the stored count as it was.
				String count=s.toString();
				if (count.equals("")||count.equals("-")) {
					mItem.DailyDose.setTakenCount(0);
					mToday.setDirty(true);
					return;
				}else {
					int parsedCount;
					try {
						parsedCount=Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						return;
					}
					if (parsedCount>0) {
						mItem.DailyDose.setTakenCount(parsedCount);
						mToday.setDirty(true);
					} else {
						mItem.DailyDose.setTakenCount(0);
						mToday.setDirty(true);
					}
				}
			}
		};
	}
}
