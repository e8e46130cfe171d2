/*
 * Backs the track list with one row per Track, each showing a checkbox and a label. Its own
 * Invitation, read from file at construction, is kept in step with the checkboxes by adding or
 * removing selected tracks and saving after each change. A tap on an enabled row toggles the
 * checkbox, and that goes through the checked-change listener. Unchecking a track whose id is
 * among the invitation's track ids asks for confirmation first, and uncheckable tracks get a
 * disabled checkbox.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.model.Track;

import java.util.Arrays;
import java.util.List;

public class InviteSingupTrackAdapter extends BaseAdapter{

    private View convertView;
    private LayoutInflater mInflater;
    private Context context;
    private List<Track> mItems;

    private Invitation invitation;

    public InviteSingupTrackAdapter(
            Context context, List<Track> track_conditions) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mItems = track_conditions;

        // This copy is read only once, here, so the list screen saves its preselection before it
        // creates the adapter.
        invitation = Invitation.readFromFile(context);
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e ("getView=============", "");
        final Track trackItem = mItems.get(position);

        // Each call inflates a fresh row, so the listeners below never act on a view left over
        // from another position.
        final View view = this.convertView =  mInflater.inflate(R.layout.activity_invite_singup_track_item_list, null);

        // A lone row gets the fully rounded input drawable; otherwise the first row gets bg1, the
        // last bg3 and the middle rows bg2.
        if (position == 0) {//第一个条目
            if (getCount() == 1) {//如果只有一行就使用全部圆角的背景
                view.setBackgroundResource(R.drawable.input);
            } else {
                view.setBackgroundResource(R.drawable.bg1);
            }
        } else if (position == mItems.size() -1) {//使用最后的圆角背景
            view.setBackgroundResource(R.drawable.bg3);
        } else {
            view.setBackgroundResource(R.drawable.bg2);
        }

        final CheckBox CheckBox1 = (CheckBox) view.findViewById(R.id.checkBox);
        TextView textCheckBox = (TextView) view.findViewById(R.id.textCheckBox);

        CheckBox1.setChecked(trackItem.isIs_checked());
        CheckBox1.setTag(position);
        textCheckBox.setText(trackItem.getDisplayName());

        // An uncheckable track keeps whatever checked state its model holds, which the list screen
        // sets to checked. Neither its checkbox nor the row's enabled check lets it toggle.
        if (trackItem.isTrack_uncheckable()) {
            CheckBox1.setEnabled(false);
            view.setClickable(false);
        }

        CheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // trackItem's flag still holds the state from before this toggle, so true here
                // means the user is unchecking. A track whose id came with the invitation needs
                // confirmation, and any other is removed and saved at once. Checking always adds
                // the track and saves.
                if (trackItem.isIs_checked()) {
                    if (Arrays.asList(invitation.getTrackIds()).contains(trackItem.getId())) {
                        showDeleteDialog(trackItem, buttonView);
                    } else {
                        trackItem.setIs_checked(false);
                        invitation.removeSelectedTrack(trackItem);
                        invitation.saveToFile(context);
                    }
                } else {
                    trackItem.setIs_checked(true);
                    invitation.addSelectedTrack(trackItem);
                    invitation.saveToFile(context);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

                if (checkBox.isEnabled()) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            }
        });
        return view;
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons always settles the state. The
     * negative button confirms the removal, and the positive button restores the check.
     */
    private void showDeleteDialog(final Track track, final CompoundButton buttonView)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(R.string.deleteMedTitle);

        dialog.setMessage(context.getResources().getString(R.string.invite_verifi_delete_trick, invitation.getCaseManagerName(), invitation.getOrganizationName()));

        dialog.setNegativeButton(R.string.error_dialog_cancel_button,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        track.setIs_checked(false);
                        invitation.removeSelectedTrack(track);
                        invitation.saveToFile(context);
                    }
                });

        dialog.setPositiveButton(R.string.header_cancel_text,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The flag is cleared before setChecked(true), so the listener that call
                        // fires takes its add branch instead of reopening this dialog. The lines
                        // after it then set the flag and add the track again.
                        track.setIs_checked(false);
                        buttonView.setChecked(true);
                        track.setIs_checked(true);
                        invitation.addSelectedTrack(track);
                        invitation.saveToFile(context);
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

}
