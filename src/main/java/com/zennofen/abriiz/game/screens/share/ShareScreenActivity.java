/*
 * Lets the user pick care partners, share one character with them, and then go back to that
 * character's collection item screen. onCreate reads the character id and story from the intent,
 * styles and wires the Send and Cancel buttons, shows a progress dialog and starts
 * ListCarePartnersService. onListCarePartnersResponse either reports a problem or fills the list
 * with a ShareListAdapter whose rows toggle a checked flag. Send collects the checked partners and
 * starts ShareAbriizlingService, whose answer arrives in onShareAbriizlingResponse. Both requests
 * share the progress field, and Cancel leaves by sending a Back key press.
 */
package com.zennofen.abriiz.game.screens.share;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.game.core.AndroidActivityBase;
import com.zennofen.abriiz.game.core.CheatBarHeader;
import com.zennofen.abriiz.game.data.CarePartnerInfo;
import com.zennofen.abriiz.game.data.ListCarePartnersService;
import com.zennofen.abriiz.game.data.ShareAbriizlingService;
import com.zennofen.abriiz.game.screens.collection.CollectionItemActivity;
import com.zennofen.abriiz.game.screens.collection.CollectionPopupMessageDialog;

import java.util.HashMap;
import java.util.List;

public class ShareScreenActivity extends AndroidActivityBase implements CheatBarHeader.OnCheatButtonClickListener, ListCarePartnersService.ListCarePartnersResponse, ShareAbriizlingService.ShareAbriizlingResponse {

    // character to share
    private String characterId;
    /**
     * Read from the character_story extra and passed unchanged to the share service.
     */
    private String characterStory;

    /**
     * Only one progress dialog is tracked at a time; null means none is showing, and each response
     * and onPause dismiss and clear it.
     */
    private ProgressDialog progress;
    private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up context
        Patient patient = Patient.readFromFile(this);
        // Its condition string sets the button text color below: white for life or fitquest, the
        // layout's own color otherwise.
        AbriizAccount condition = new AbriizAccount(patient.getContext());

        // set up info from caller
        Intent parentIntent = getIntent();
        // Sent back under the same character_name key by getActivityToReturnParameters, so the
        // returning screen opens this character again.
        characterId = parentIntent.getStringExtra("character_name");
        characterStory = parentIntent.getStringExtra("character_story");

        // set content view
        setContentView(R.layout.activity_game_share);

        // buttons container
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.shareButtonsLayout);
        // The buttons row fills the width, wraps its height and sits on the parent's bottom edge,
        // with 50 pixel side margins and a 10 pixel bottom margin.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.leftMargin = 50;
        rllp.rightMargin = 50;
        rllp.bottomMargin = 10;
        rl.setLayoutParams(rllp);

        // buttons params
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Equal weights of 3 give each button half the row; the 5 pixel right and left margins
        // leave a 10 pixel gap between them.
        btnLayoutParams.weight = 3;
        btnLayoutParams.rightMargin = 5;

        LinearLayout.LayoutParams btnLayoutParams2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btnLayoutParams2.weight = 3;
        btnLayoutParams2.leftMargin = 5;

        // Send btn
        Button sendBtn = (Button) findViewById(R.id.sendButton);
        sendBtn.setGravity(Gravity.CENTER);
        sendBtn.setPadding(0,0,0,0);
        sendBtn.setSingleLine();
        if (condition.getCondition().equals("life") || condition.getCondition().equals("fitquest")) sendBtn.setTextColor(Color.parseColor("#ffffff"));
        sendBtn.setEllipsize(TextUtils.TruncateAt.END);
        sendBtn.setLayoutParams(btnLayoutParams);
        sendBtn.setOnClickListener(new SendButtonListener(this));

        // Cancel button
        Button cancelBtn = (Button) findViewById(R.id.cancelButton);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setPadding(0,0,0,0);
        cancelBtn.setSingleLine();
        if (condition.getCondition().equals("life") || condition.getCondition().equals("fitquest")) cancelBtn.setTextColor(Color.parseColor("#ffffff"));
        cancelBtn.setEllipsize(TextUtils.TruncateAt.END);
        cancelBtn.setLayoutParams(btnLayoutParams2);
        cancelBtn.setOnClickListener(new CancelButtonListener(this));

        // set up view
        lv = (ListView) findViewById(R.id.shareList);

        // start progress dialog for list care partners
        progress = ProgressDialog.show(this, null, getString(R.string.sharing_please_wait_refresh));

        // This activity implements ListCarePartnersResponse, so the result comes back through
        // onListCarePartnersResponse.
        new ListCarePartnersService(this, this).execute();
    }

    private class SendButtonListener implements View.OnClickListener
    {
        private ShareScreenActivity context;

        private SendButtonListener(ShareScreenActivity context)
        {
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            ShareListAdapter adapter = (ShareListAdapter) lv.getAdapter();
            // Nothing to send when the partner list never loaded.
            if (null == adapter) return;
            List<CarePartnerInfo> selectedItems = adapter.getSelectedItems();
            // With no partner checked, only a prompt is shown and nothing is sent.
            if (selectedItems.size() <= 0)
            {
                CollectionPopupMessageDialog msgDialog = new CollectionPopupMessageDialog(context);
                msgDialog.showDialogWithMessage(getString(R.string.sharing_oops), getString(R.string.sharing_select));
            }
            else
            {
                // A new progress dialog for the send, closed by onShareAbriizlingResponse.
                progress = ProgressDialog.show(context, null, getString(R.string.sharing_please_wait));
                new ShareAbriizlingService(context, context, characterId, characterStory, selectedItems).execute();
            }
        }
    }

    /**
     * Offline shows a did-not-send message. Online, any non-empty response counts as success; an
     * empty one shows the error dialog with the response appended after a space.
     */
    @Override
    public void onShareAbriizlingResponse(String response, boolean isOnline)
    {
        if (null != progress)
        {
            progress.dismiss();
            progress = null;
        }

        if(!isOnline)
        {
            CollectionPopupMessageDialog dialog = new CollectionPopupMessageDialog(context);
            dialog.showDialogWithMessage(getString(R.string.sharing_oops), getString(R.string.sharing_didnt_send));
        }
        else
        {
            if (!response.equalsIgnoreCase(""))
            {
                DialogInterface.OnClickListener listener =
                  new DialogInterface.OnClickListener()
                  {

                      @Override
                      public void onClick(DialogInterface dialog, int which)
                      {
                          // return to abriizling viewer
                          dialog.dismiss();
                          // Closing the success dialog presses Cancel, which sends Back and leaves
                          // the screen.
                          Button cancelButton = (Button) findViewById(R.id.cancelButton);
                          cancelButton.performClick();
                      }
                  };
                CollectionPopupMessageDialog dialog = new CollectionPopupMessageDialog(context, listener);
                dialog.showDialogWithMessage(getString(R.string.sharing_success), getString(R.string.sharing_success_shared));
            }
            else
            {
                // show error message
                CollectionPopupMessageDialog dialog = new CollectionPopupMessageDialog(context);
                dialog.showDialogWithMessage(getString(R.string.sharing_error), getString(R.string.sharing_error_shared) + " " + response);
            }
        }
    }

    /**
     * Offline keeps the user on this screen with a message. A null or empty partner list shows a
     * dialog that leaves through Cancel when closed. Otherwise the list gets its adapter, and only
     * from then on does Send have partners to read.
     */
    @Override
    public void onListCarePartnersResponse(List<CarePartnerInfo> partnersList, boolean isOnline)
    {
        if (null != progress)
        {
            progress.dismiss();
            progress = null;
        }

        if (!isOnline)
        {
            CollectionPopupMessageDialog dialog = new CollectionPopupMessageDialog(context);
            dialog.showDialogWithMessage(getString(R.string.sharing_oops), getString(R.string.sharing_didnt_send));
        }
        else
        {
            if (null == partnersList || partnersList.size() <= 0)
            {
                DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // return to abriizling viewer
                                dialog.dismiss();
                                Button cancelButton = (Button) findViewById(R.id.cancelButton);
                                cancelButton.performClick();
                            }
                        };
                CollectionPopupMessageDialog dialog = new CollectionPopupMessageDialog(context, listener);
                dialog.showDialogWithMessage(getString(R.string.sharing_oops), getString(R.string.sharing_unable_to_share));
            }
            else
            {
                ShareListAdapter adapter = new ShareListAdapter(this, partnersList);
                lv.setAdapter(adapter);
                // A tap flips the item's flag and updates only that row's icon, so no adapter
                // refresh is needed; getSelectedItems reads the flags when Send is pressed.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                    {
                        CarePartnerInfo item = (CarePartnerInfo) lv.getItemAtPosition(position);
                        ImageView icon = (ImageView) view.findViewById(R.id.checkBoxIcon);
                        item.invertChecked();
                        icon.setImageResource(item.isChecked() ? R.drawable.checked : R.drawable.unchecked);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from outliving the visible screen; clearing the field
        // makes a late response skip its own dismiss.
        if (null != progress) {
            progress.dismiss();
            progress = null;
        }
    }


    @Override
    protected Class<?> getActivityToReturnClass() {
        return CollectionItemActivity.class;
    }

    @Override
    protected HashMap<String, String> getActivityToReturnParameters() {
        // Only the character id is passed back, not the story.
        HashMap<String, String> returnParameters = new HashMap<String, String>();
        returnParameters.put("character_name", characterId);

        return returnParameters;
    }

    /**
     * The cheat bar buttons have no effect on this screen.
     */
    @Override
    public void onCheatButtonClick() {
    }

    @Override
    public void onRemoveButtonClick() {
    }

    private class CancelButtonListener implements View.OnClickListener
    {
        private ShareScreenActivity context;

        private CancelButtonListener(ShareScreenActivity context)
        {
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // Back is sent as a key down followed by a key up, the pair a full press consists of,
            // so the activity handles it as if the user had pressed Back.
            KeyEvent ev2 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            context.dispatchKeyEvent(ev2);
            KeyEvent ev = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            context.dispatchKeyEvent(ev);
        }
    }

}
