/*
 * Builds the track selection step: each track in the stored invitation is listed once, in stored
 * order, through InviteSingupTrackAdapter, and the next button opens InviteSignupTerms. A track
 * starts checked and is added to the selected tracks if its id is in the invitation's track ids or
 * it is marked uncheckable; every other track starts unchecked.
 */
package com.zennofen.abriiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteSingupTrackList extends SignUpBaseActivity {


    private ListView listView;
    private List<Track> track_conditions;
    private Invitation invitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_singup_track_list);

        invitation = Invitation.readFromFile(this);
        track_conditions = new ArrayList<Track>();
        for (Track track : invitation.getTracks()) {
            if (Arrays.asList(invitation.getTrackIds()).contains(track.getId())) {
                track.setIs_checked(true);
                track_conditions.add(track);
                invitation.addSelectedTrack(track);
            } else if (track.isTrack_uncheckable()) {
                track.setIs_checked(true);
                track_conditions.add(track);
                invitation.addSelectedTrack(track);
            } else {
                track.setIs_checked(false);
                track_conditions.add(track);
            }
        }
        // Saved before the adapter is created, because the adapter reads its own Invitation from
        // file and must see these selections.
        invitation.saveToFile(this);

        listView = (ListView) this.findViewById(R.id.listView);
        InviteSingupTrackAdapter trackAdapter = new InviteSingupTrackAdapter(this, track_conditions);
        listView.setAdapter(trackAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.initListener();
    }

    private void initListener () {
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No validation happens here, since the adapter saves selections as they change.
                Intent intent = new Intent(InviteSingupTrackList.this, InviteSignupTerms.class);

                startActivity(intent);

            }
        });
    }

}
