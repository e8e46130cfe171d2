/*
 * Lists the basic prescriptions by name, one row each, and each row has a settings link that opens
 * its prescription for editing. The constructor loads the time window order and builds the rows,
 * sorted by sort number. When the device is online, tapping settings stores the chosen row and its
 * doses, sorted by time window, in ApplicationData. It then starts DailyCreatePrescription and
 * finishes the current activity. When offline, it only shows a message.
 */
package com.zennofen.abriiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennofen.abriiz.data.ApplicationData;
import com.zennofen.abriiz.data.BasicInformation;
import com.zennofen.abriiz.data.Dose;
import com.zennofen.abriiz.data.Prescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrescriptionNameAdapter extends BaseAdapter  {

	private static final String TAG = "PrescriptionAdapter";

	private LayoutInflater mInflater;
	/**
	 * Public and changed by remove and insert; a ListView shows such changes only after
	 * notifyDataSetChanged.
	 */
	public List<Item> mItems;

	private Context context;
	private List<Prescription> basicRXs;

	/**
	 * Only Prescription is filled here; the other fields stay unset.
	 */
	public static class Item {
		Prescription Prescription;
		// basic info
		Dose BasicDose;
		// daily
		Dose DailyDose;
		int ItemType;
		int itemBgType;
	}

	public PrescriptionNameAdapter(Context context,BasicInformation baseContent) {
		this.context=context;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems=new ArrayList<PrescriptionNameAdapter.Item>();
		// Sets the static list that doseByTime reads, so an adapter must be built before that
		// comparator is used. Each new adapter replaces the list.
		timeWindows=Arrays.asList(context.getResources().getStringArray(R.array.dose_timeWindow));
		flattenItems(baseContent);
	}

	private void flattenItems(BasicInformation baseContent) {
		basicRXs=new ArrayList<Prescription>(baseContent.getPrescriptions().values());
		Collections.sort(basicRXs, rxCompareByName);
		for (Prescription rx : basicRXs) {
			Item item=new Item();
			item.Prescription=rx;
			mItems.add(item);
			Log.e("PrescriptionNameAdapter=======",""+rx.getPrescriptionName());

		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(Item object) {
		mItems.remove(object);
	}

	public void insert(Item object, int index) {
		mItems.add(index, object);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item=mItems.get(position);
		View item_View = mInflater.inflate(R.layout.prescripton_name_item,parent, false);
		//set background pic
		if (position == 0)
		{
			// A single row gets input. Otherwise the first row gets bg1, the last bg3 and the rest
			// bg2, so three rows give bg1, bg2, bg3.
			if(getCount()==1)
				item_View.setBackgroundResource(R.drawable.input);
			else
				item_View.setBackgroundResource(R.drawable.bg1);
		}
		else if(position==mItems.size()-1)
		{
			item_View.setBackgroundResource(R.drawable.bg3);
		}
		else{
			item_View.setBackgroundResource(R.drawable.bg2);
		}
		
		//TextView text
		TextView tv=(TextView) item_View.findViewById(R.id.item_tv);
		tv.setText(item.Prescription.getPrescriptionName());
		TextView tvSetting=(TextView) item_View.findViewById(R.id.setting);
		tvSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears earlier shared data before storing this prescription and its sorted doses
				// for the next screen.
				if (AbriizUrl.isOnline(context)) {
					ApplicationData.clearData();
					ApplicationData.itemPrescription=item;
					ApplicationData.doses=new ArrayList<Dose>(item.Prescription.getDoses().values());
					Collections.sort(ApplicationData.doses, doseByTime);
					Intent intent=new Intent();
					intent.setClass(context, DailyCreatePrescription.class);
					context.startActivity(intent);
					// The context must be an Activity; it is finished so the edit screen replaces
					// it.
					Activity activity=(Activity) context;
					activity.finish();
				} else {
					
					new AlertDialog.Builder(context)
					.setMessage(R.string.not_online_message)
			        .setPositiveButton(context.getString(android.R.string.ok), null).show();
				}
			}
		});
		return item_View;
	}
 
	/**
	 * Orders by sort number, largest first; a null sort number sorts first.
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

	private static List<String> timeWindows;

	/**
	 * Follows the order of the dose_timeWindow array. Null doses, null windows and windows missing
	 * from the array (index -1) sort first.
	 */
	private static final Comparator<Dose> doseByTime = new Comparator<Dose>(){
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
}
