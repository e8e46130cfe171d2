/*
 * Shows today's triggers for the patient as a checkable list and lets the user add, check, reorder
 * by drag and delete entries, then sends the changes to the server. Every edit goes through
 * adapter.listData, the list returned by getTriggers() for today's data. New entries sit at the
 * top with no id, and deleted server entries are remembered in deleteTriggerItem. triggerSave()
 * turns both into one JSON body, and onSaveTriggerResponse() stores the returned ids and closes
 * the screen. Cancel throws away local changes by syncing the patient from the server and
 * rebuilding the adapter in onPatientResponse(). Header labels follow the soft keyboard through
 * the which field, a delayed task and the handler.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.SaveTriggerRequest;
import com.zennofen.abriiz.data.Trigger;
import com.zennofen.abriiz.dslv.DragSortListView;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Triggers extends AbriizActivity implements
		SaveTriggerRequest.ResponseHandler, Patient.SyncPatientResponse {

	/**
	 * Its label text also picks what a click does: with the save label it adds the typed trigger,
	 * otherwise it saves and closes or leaves drag mode.
	 */
	Button backButton;
	/**
	 * Its selected state marks drag mode, and getView reads it to show drag handles and delete
	 * buttons instead of checkboxes.
	 */
	Button editButton;

	private DragSortListView listView;
	MyCheckBoxAdapter adapter;
	View footerView;
	EditText addActionTV;
	/**
	 * Static, so the list is shared by every instance of this activity and outlives them until a
	 * successful save or a cancel clears it. It holds, as strings, the server ids of removed
	 * triggers, and convertToJsonString sends them with enabled false.
	 */
	private static List<String> deleteTriggerItem = new ArrayList<String>();
	/**
	 * 1 after the soft keyboard shows and 2 after it hides; the handler reads it to choose the
	 * header labels.
	 */
	private int which = 1;
	/**
	 * Shared by the save and refetch requests; each response callback dismisses it and sets it to
	 * null.
	 */
	private ProgressDialog progress;
	private SignUpRelativeLayout rLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_triggers);
		setCurrentActivity(this);
		initView();
		initListener();
		// All later edits, from clicks, drags, adds and deletes, change this list through
		// adapter.listData.
		adapter = new MyCheckBoxAdapter(this, getPatientInfo().getToday()
				.getTriggers());
		listView.setAdapter(adapter);
		for (int i = 0; i < adapter.listData.size(); i++) {
			Log.e("trigger == ","" + adapter.listData.get(i).getId() + "  "
					+ adapter.listData.get(i).getName() + "  "
					+ adapter.listData.get(i).getSortNumber());
		}
		Boolean allowChange = getPatientInfo().getAllowMobileChange();
		// The edit button appears only when mobile changes are allowed and there is at least one
		// trigger; onResume and the handler repeat this rule.
		if (allowChange && adapter.listData.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
	}

	private void initView() {
		listView = (DragSortListView) findViewById(R.id.list);
		View header = findViewById(R.id.header);
		backButton = (Button) header.findViewById(R.id.back);
		backButton
				.setText(getResources().getString(R.string.header_done_text)
						.toString());

		editButton = (Button) header.findViewById(R.id.edit);

		// The footer is always inflated so addActionTV exists for initListener, even when the
		// footer is not attached to the list.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_i_may_footer, null,
				false);
		
		Boolean allowChange = getPatientInfo().getAllowMobileChange();
		if (allowChange) {
			listView.addFooterView(footerView);
		}
		addActionTV = (EditText) footerView.findViewById(R.id.title_tv);
		rLayout = (SignUpRelativeLayout) findViewById(R.id.rlView);
	}

	private void initListener() {
		// Pressing the keyboard action adds the typed text as a trigger, or shows an error when
		// the field is empty. Returning false leaves the default handling of the action in place.
		addActionTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (addActionTV != null) {
					if (addActionTV.getText().toString().length() == 0) {
						showError(getString(R.string.addMedInfo));
					} else {
						createTrigger();
					}
				}
				return false;
			}
		});

		addActionTV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Offline, the first touch is consumed by returning true, so the field never
				// receives it and only the error dialog appears.
				if (event.getAction() == MotionEvent.ACTION_DOWN && !AbriizUrl.isOnline(Triggers.this)) {
					showError(getString(R.string.not_online_message));
					return true;
				}
				return false;
			}
		});
		listView.setDropListener(onDrop);
		listView.setRemoveListener(onRemove);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The model and the row's checkbox are both flipped here without
				// notifyDataSetChanged, and marking today dirty flags the patient data as changed.
				Boolean isSelected = adapter.listData.get(position)
						.getSelected();
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_cb);
				checkBox.setChecked(!isSelected);
				adapter.listData.get(position).setSelected(!isSelected);
				getPatientInfo().getToday().setDirty(true);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
		
		rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {
			@Override
			public void onShowSoftInput() {
				// When the keyboard opens, drag mode is switched off and rows are rebuilt with
				// checkboxes before the header turns into save and cancel.
				which = 1;
				editButton.setSelected(false);
				listView.setDragEnabled(false);
				adapter.notifyDataSetChanged();
				// The header update runs 500 ms later and goes through the handler to touch views
				// on the main thread.
				NewTimerTask newTask = new NewTimerTask();
				handler.postDelayed(newTask, 500);
			}
		}).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
			@Override
			public void onHideSoftInput() {
				which = 2;
				// Clearing focus and making the layout focusable moves focus off the add field
				// once the keyboard closes.
				addActionTV.clearFocus();
				rLayout.setFocusable(true);
				rLayout.setFocusableInTouchMode(true);
				NewTimerTask newTask = new NewTimerTask();
				handler.postDelayed(newTask, 500);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before any branch runs, whichever branch the label
				// selects.
				InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// The save label is set by the handler while the keyboard is open, so in that
				// state this button adds the typed trigger instead of saving.
				if (backButton
						.getText()
						.toString()
						.equals(getResources().getString(R.string.header_save_text).toString())) {
					if (addActionTV != null) {

						if (addActionTV.getText().toString().length() == 0) {
							showError(getString(R.string.addMedInfo));
						} else {
							createTrigger();
						}
					}
				} else {
					// An unselected edit button means the list is not in drag mode. Offline, the
					// screen closes without saving. Online, it saves and closes once the response
					// arrives.
					if (!editButton.isSelected()) {
						if (AbriizUrl.isOnline(Triggers.this) == false) {
							dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
						} else {
							triggerSave();
						}
					} else {
						// In drag mode this button only leaves drag mode and brings the edit label
						// back; nothing is sent.
						editButton.setSelected(false);
						editButton.setVisibility(View.VISIBLE);
						editButton
								.setText(getResources().getString(R.string.header_edit_text).toString());
						listView.setDragEnabled(false);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AbriizUrl.isOnline(Triggers.this)) {
					showError(getString(R.string.not_online_message));
					return;
				}
				// The cancel label means the user is in an editing state. Local changes are
				// discarded by clearing pending deletions and refetching the patient, which
				// replaces the list in onPatientResponse.
				if (editButton
						.getText()
						.toString()
						.equalsIgnoreCase(
								getResources().getString(
										R.string.header_cancel_text).toString())
						|| editButton
								.getText()
								.toString()
								.equals(getResources().getString(
										R.string.header_cancel_text).toString())) {
					backButton.setText(R.string.header_back_text);
					editButton.setText(R.string.header_edit_text);
					editButton.setVisibility(View.VISIBLE);
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (listView.isDragEnabled()) {
						editButton.setSelected(false);
						listView.setDragEnabled(false);
						adapter.notifyDataSetChanged();
					}
					deleteTriggerItem.clear();
					getNewPaintData();
				} else {
					// Entering drag mode hides the edit button and relabels both header buttons
					// before rows are rebuilt with handles.
					editButton.setVisibility(View.GONE);
					editButton.setText(getResources().getString(
							R.string.header_cancel_text).toString());
					backButton.setText(getResources().getString(
							R.string.header_done_text).toString());
					// Triggers whose sort number is 0 get numbers counting down from the list
					// size, in list order. With three items where the first and third are 0, the
					// first gets 3 and the third gets 2, and the middle one keeps its own value.
					int size = adapter.listData.size();
					for (Trigger mData : adapter.listData) {
						if (mData.getSortNumber() == 0) {
							mData.setSortNumber(size);
							size--;
						}
					}
					editButton.setSelected(true);
					listView.setDragEnabled(true);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same visibility rule as onCreate, checked again each time the screen comes back.
		Boolean allowChange = getPatientInfo().getAllowMobileChange();
		if (allowChange && adapter.listData.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
	}

	private void showDeleteDialog(final int position) {
	    // The message comes from a theme attribute, and the TypedArray is recycled right after
	    // reading it.
	    TypedArray styledAttrs = obtainStyledAttributes(R.styleable.abriiz_theme);
		String messageString = styledAttrs.getString(R.styleable.abriiz_theme_at44_delete_trigger_message);
		styledAttrs.recycle();
		// The positive button carries the cancel label and only dismisses. The negative button
		// carries the delete label and removes the row at the position captured when that row was
		// built.
		new AlertDialog.Builder(Triggers.this)
				.setMessage(messageString)
				.setPositiveButton(R.string.dialog_cancel_button,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_delete_button,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								deleteTrigger(position);
							}
						}).show();
	}

	private void createTrigger() {
		// A new trigger takes one more than the first item's sort number. With first item 7 it
		// gets 8, and with an empty list it gets 2 (1 + 1). It is inserted at index 0 with no id,
		// so the save sends it under create_triggers.
		int sortNum = 1;
		if (adapter.listData.size() > 0) {
			sortNum = adapter.listData.get(0).getSortNumber();
		}
		Trigger paintTrigger = new Trigger();
		paintTrigger.setName(addActionTV.getText().toString());
		paintTrigger.setSortNumber(sortNum + 1);
		adapter.listData.add(0, paintTrigger);
		adapter.notifyDataSetChanged();
		addActionTV.setText("");
	}

	/**
	 * Only triggers with a server id above 0 are queued for the server. An unsaved new trigger
	 * simply leaves the list.
	 */
	private void deleteTrigger(Integer position) {
		Trigger paint = adapter.listData.get(position);
		paint.setSelected(false);
		adapter.remove(paint);
		adapter.notifyDataSetChanged();
		if (paint.getId() != null && paint.getId() > 0)
			deleteTriggerItem.add("" + paint.getId());
	}

	private void triggerSave() {		
		// The dialog stays up until onSaveTriggerResponse dismisses it.
		progress = ProgressDialog.show(this, null,
				getString(R.string.dialog_wating));
		SaveTriggerRequest.request(this,
				convertToJsonString(adapter.listData), this);
	}

	/**
	 * Items with an id above 0 go to "triggers" with id and sort_number only; the others go to
	 * "create_triggers" with name, sort_number and checked as the text "true" or "false". Queued
	 * deletions follow in "triggers" as a string id plus enabled false. Example: id 5 at sort 2, a
	 * checked new "Dust" at sort 3 and deleted "9" give triggers
	 * [{id:5,sort_number:2},{id:"9",enabled:false}] and create_triggers
	 * [{name:"Dust",sort_number:3,checked:"true"}]. On a JSONException the stack trace is printed
	 * and the object built so far is still returned.
	 */
	private static String convertToJsonString(List<Trigger> mylist) {
		JSONObject object = new JSONObject();
		JSONArray triggerArray = new JSONArray();
		JSONArray createArray = new JSONArray();
		try {
			if (mylist != null && mylist.size() > 0) {
				for (int i = 0; i < mylist.size(); i++) {
					if (mylist.get(i).getId() != null
							&& mylist.get(i).getId() > 0) {
						JSONObject triggerObject = new JSONObject();
						triggerObject.put("id", mylist.get(i).getId());
						triggerObject.put("sort_number", mylist.get(i)
								.getSortNumber());
						triggerArray.put(triggerObject);
					} else {
						JSONObject triggerObject = new JSONObject();
						triggerObject.put("name", mylist.get(i).getName());
						triggerObject.put("sort_number", mylist.get(i)
								.getSortNumber());
						triggerObject.put("checked", mylist.get(i)
								.getSelected().toString());
						createArray.put(triggerObject);
					}
				}
			}
			if (deleteTriggerItem != null && deleteTriggerItem.size() > 0) {
				for (int i = 0; i < deleteTriggerItem.size(); i++) {
					JSONObject triggerObject = new JSONObject();
					triggerObject.put("id", deleteTriggerItem.get(i));
					triggerObject.put("enabled", false);
					triggerArray.put(triggerObject);
				}
			}
			object.put("triggers", triggerArray);
			object.put("create_triggers", createArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("object.toString()==========", "" + object.toString());
		return object.toString();
	}

	private void getNewPaintData() {
		progress = ProgressDialog.show(this, null,
				getString(R.string.dialog_wating));
		// A full patient sync; onPatientResponse receives the result.
		Patient.syncToServer(this, true, this);
	}

	@Override
	public void onPatientResponse(Patient patient, boolean online) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		// Offline, only an error shows and the current list, with any local changes, stays on
		// screen.
		if (online == false) {
			showError(getString(R.string.not_online_message));
			return;
		}
		if (patient != null) {
			// mPatient is replaced and written to file, and a new adapter is built from the fresh
			// trigger list, so unsaved local edits are gone. setSelection(1) scrolls to the second
			// row.
			mPatient = patient;
			mPatient.saveToFile();
			backButton
					.setText(getResources().getString(R.string.header_done_text)
							.toString());
			adapter = new MyCheckBoxAdapter(this, patient.getToday()
					.getTriggers());
			listView.setAdapter(adapter);
			listView.setSelection(1);
		}
	}

	/**
	 * Shows a dialog with a single OK button that only closes it; callers ignore the returned
	 * dialog.
	 */
	private AlertDialog showError(String message) {
		return new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void onSaveTriggerResponse(String response, boolean online) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		if (online == false) {
			showError(getString(R.string.not_online_message));
			return;
		}
		if (response != null) {
			Log.e("response==========", "" + response);
			try {
				JSONObject json = new JSONObject(response);
				// A "failure" status shows the server's error text and keeps the screen open with
				// its local state. Any other status counts as success.
				if (json.getString("status").equals("failure")) {
					showError(json.getString("error").toString());
				} else {
					deleteTriggerItem.clear();
					// Server ids are matched to unsaved items by name. Each unsaved item takes the
					// first entry with an equal name, so two new triggers with the same name get
					// the same id. A missing "new_triggers" key throws into the catch, which
					// shows an error, and the screen stays open.
					JSONArray triggerArray = json.getJSONArray("new_triggers");
					if (triggerArray != null && triggerArray.length() > 0) {
						for (int i = 0; i < adapter.listData.size(); i++) {
							Trigger paint = adapter.listData.get(i);
							if (paint.getId() == null || !(paint.getId() > 0)) {
								for (int j = 0; j < triggerArray.length(); j++) {
									JSONObject triggerObject = triggerArray
											.getJSONObject(j);
									if (paint
											.getName()
											.equals(triggerObject
													.getString("name"))) {
										paint.setId(triggerObject.getInt("id"));
										break;
									}
								}
							}
						}
					}
					// A synthetic BACK press, down then up, closes the screen the same way the
					// offline path in the back button does.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK));
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK));
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				showError(getString(R.string.error_parse_data));
			}

		}
	}

	/**
	 * Row ids are just positions; items have no stable ids here.
	 */
	private class MyCheckBoxAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Trigger> listData;

		public MyCheckBoxAdapter(Context context, List<Trigger> listData) {
			mInflater = LayoutInflater.from(context);
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Trigger getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void remove(Trigger item) {
			listData.remove(item);
		}

		public void insert(Trigger item, int position) {
			listData.add(position, item);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so every listener
			// captures the row's current position. Backgrounds: a single row gets bg, otherwise
			// the first gets bg1, the last bg3 and the rest bg2; for three rows that is bg1, bg2,
			// bg3.
			View view = mInflater.inflate(R.layout.list_item_trigger, parent, false);

			if (position == 0) {
				if (listData.size() == 1) {
					view.setBackgroundResource(R.drawable.bg);
				} else {
					view.setBackgroundResource(R.drawable.bg1);
				}
			} else if (position == listData.size() - 1) {
				view.setBackgroundResource(R.drawable.bg3);
			} else {
				view.setBackgroundResource(R.drawable.bg2);
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_cb);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the model directly; the checkbox view already shows the new state
					// from its own click.
					Boolean isSelect = listData.get(position).getSelected();
					listData.get(position).setSelected(!isSelect);
					getPatientInfo().getToday().setDirty(true);
				}
			});

			TextView title = (TextView) view.findViewById(R.id.item_tv);
			title.setText(listData.get(position).getName());

			checkBox.setChecked(listData.get(position).getSelected());

			ImageView imageView = (ImageView) view
					.findViewById(R.id.drag_handle);

			Button deleteBtn = (Button) view
					.findViewById(R.id.prescriptonDeBtn1);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDeleteDialog(position);
				}
			});
			// In drag mode the handle and delete button show and the checkbox hides; outside it
			// the reverse.
			if (editButton.isSelected()) {
				imageView.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);

			} else {
				imageView.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	/**
	 * Created with no looper argument while the activity is constructed, so messages run on the
	 * main thread where the views can be changed. The message content is not read; only which
	 * decides the labels: 1 gives save and cancel, any other value gives done and edit.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (which == 1) {
				backButton.setText(getResources().getString(R.string.header_save_text)
						.toString());
				Boolean allowChange = getPatientInfo().getAllowMobileChange();
				if (allowChange && adapter.listData.size() > 0) {
					editButton.setVisibility(View.VISIBLE);
				} else {
					editButton.setVisibility(View.GONE);
				}
				editButton.setText(getResources().getString(R.string.header_cancel_text)
						.toString());
			} else {
				backButton
						.setText(getResources().getString(R.string.header_done_text)
								.toString());
				Boolean allowChange = getPatientInfo().getAllowMobileChange();
				if (allowChange && adapter.listData.size() > 0) {
					editButton.setVisibility(View.VISIBLE);
				} else {
					editButton.setVisibility(View.GONE);
				}
				editButton
						.setText(getResources().getString(R.string.header_edit_text)
								.toString());
			}
		}
	};
	
	/**
	 * Posted to the handler as a plain Runnable. When it runs it sends a message back to the same
	 * handler, whose handleMessage updates the header.
	 */
	class NewTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("msg", 4);
				msg.setData(b);
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The moved item takes the target's sort number, and each item in between takes its
	 * neighbour's, so numbers stay with positions while items move. Moving A from 0 to 2 in A(9),
	 * B(8), C(7) gives B(9), C(8), A(7).
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				Trigger item = adapter.getItem(from);
				Trigger to_item = adapter.getItem(to);
				int sortnum = to_item.getSortNumber();
				if (from < to) {
					for (int i = to; i > from; i--) {
						Trigger todo = adapter.getItem(i);
						Trigger todo_next = adapter.getItem(i - 1);
						todo.setSortNumber(todo_next.getSortNumber());
					}
				} else {
					for (int i = to; i < from; i++) {
						Trigger todo = adapter.getItem(i);
						Trigger todo_next = adapter.getItem(i + 1);
						todo.setSortNumber(todo_next.getSortNumber());
					}
				}
				item.setSortNumber(sortnum);
				adapter.remove(item);
				adapter.insert(item, to);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Removes the row locally only. Unlike deleteTrigger, it queues no id in deleteTriggerItem.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			Trigger item = adapter.getItem(which);
			adapter.remove(item);
			adapter.notifyDataSetChanged();
		}
	};
}
