/*
 * Holds one player's game progress (collected characters, the current character type, display
 * flags and two activity counters) and moves it between memory, a private XML file and the server.
 * Every mutating method marks the object dirty. The dirty flag is stored in the XML file, but it
 * has no @Expose, so it is left out of the Gson JSON exchanged with the server. The game choice
 * text from AbriizApplication picks both the default character list and which of two files is
 * used, and it is read again on each call rather than stored. GameStateSyncService reads the state
 * back from the file, so a change counts for a sync only after saveToFile has written it.
 */
package com.zennofen.abriiz.game.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.data.AbriizXStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@XStreamAlias("GameState")
public class GameState implements DirtyMarker{
    @XStreamAlias("characterScale") @Expose private Float characterScale;
    @XStreamAlias("collectedCharacters") @Expose private ArrayList<String> collectedCharacters;
    @XStreamAlias("charactersList") @Expose private String charactersList;
    @XStreamAlias("characterHasCrate") @Expose private Boolean characterHasCrate;
    @XStreamAlias("lastSync") @Expose private String lastSync;
    @XStreamAlias("userHasSeenStory") @Expose private Boolean userHasSeenStory;
    @XStreamAlias("characterHasGift") @Expose private Boolean characterHasGift;
    @XStreamAlias("currentCharacterType") @Expose private String currentCharacterType;
    @XStreamAlias("hasBeenSaved") @Expose private String hasBeenSaved;
    @XStreamAlias("earnedActivityIndex") @Expose private Integer earnedActivityIndex;
    @XStreamAlias("activityIndex") @Expose private Integer activityIndex;

    /**
     * The alias keeps the flag in the XML file, but Gson neither sends nor reads it, so a state
     * parsed from the server keeps the false set in the constructor.
     */
    @XStreamAlias("isDirty") private boolean isDirty;

    private final static String TAG = "Abriizlings Game State";
    /**
     * The game choice text picks the file: "Abriizlings" uses this name and any other value uses
     * CardlingsDataFilename.
     */
    private final static String DataFilename = "abriizlingsState.xml";
    private final  static String CardlingsDataFilename = "cardlingsState.xml";

    public GameState(){
        // The comparison is exact, so only "Cardlings" gets the first list; any other value,
        // "Abriizlings" included, falls to the second.
        if(AbriizApplication.getPatientGameChoiceText().equals("Cardlings")){
            charactersList = "aeiamonds,etades,feiamonds,neearts,sniamonds,snubs,snades,snearts,jkades,friamonds,qnearts,"+
                    "etiamonds,tnades,tnearts,tnubs,tniamonds,kgubs,teearts,feearts,aeearts,neades,sziamonds,kgades,"+
                    "szearts,teiamonds,etubs,jkearts,feubs,szubs,aeades,aeubs,qniamonds,frades,jkiamonds,szades,frearts,"+
                    "toiamonds,teubs,neubs,toearts";//possible character types for this user
        }else{
            charactersList = "mung,slerm,venus,echo,boobot,flip,beaker,sandbar,squish,atom,ploodle,oingo,earhorn,reginald,"+
                    "quiche,charles,tulip,zurl,gruyere,pilly,tango,garth,drip,boingo,octo,kano,nurble,peng,bananinja,ting,"+
                    "toof,coral,furball,flutter,loon,hummus,tele,flavo,gloop,spin";//possible character types for this user
        }
        // These are the defaults for a new player. Gson also builds objects through this
        // no-argument constructor, so fields missing from server JSON keep these values.
        characterScale = 0.33f;
        characterHasCrate = true;
        lastSync = "";
        collectedCharacters = new ArrayList<String>();
        userHasSeenStory = false;
        characterHasGift = false;
        if(AbriizApplication.getPatientGameChoiceText().equals("Cardlings")){
            // The starting type is the first entry of the matching list, so a fresh state names a
            // type that getCharacterTypes contains.
            currentCharacterType =  "aeiamonds";

        }else {
            currentCharacterType = "mung";
        }
        // hasBeenSaved is text rather than a Boolean; GameStateSyncService sets "TRUE" on a
        // default it builds after a server error.
        hasBeenSaved = "FALSE";
        // A new player has one earned activity and sits at activity 0, so incrementActivityIndex
        // can advance once before it stops.
        earnedActivityIndex = 1;
        activityIndex = 0;
        isDirty = false;
    }
    //charactersList
    public String getCharactersList() {
        return charactersList;
    }
    public void setCharactersList(String charactersList) {
        this.charactersList = charactersList;
        setDirty();

    }
    public String[] getCharacterTypes(){

        // The escaped comma splits the same as a plain comma: "mung,slerm" gives {"mung","slerm"}.
        // Trailing empty pieces are dropped, and an empty list string gives one empty entry.
        return charactersList.split("\\,");

    }

    //characterScale
    public Float getCharacterScale() {
        return characterScale;
    }
    public void setCharacterScale(Float characterScale) {
        this.characterScale = characterScale;
        setDirty();
    }

    //characterHasCrate
    public Boolean getCharacterHasCrate() {
        return characterHasCrate;
    }
    public void setCharacterHasCrate(Boolean characterHasCrate) {
        this.characterHasCrate = characterHasCrate;
        setDirty();
    }

    //lastSync
    public String getLastSync() {
        return lastSync;
    }
    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
        setDirty();
    }

    //collectedCharacters
    public ArrayList<String> getCollectedCharacters() {
        // Return a copy of the list so that the user can't modify it directly
        ArrayList<String> result = new ArrayList<String>(this.collectedCharacters);
        // Callers must change the list through addCollectedCharacter, which is what marks the
        // state dirty.
        return result;
    }
    public void addCollectedCharacter(String collectedCharacter) {
        // Duplicates are kept and insertion order is preserved; isGameWinner looks only at the
        // last entry.
        this.collectedCharacters.add(collectedCharacter);
        setDirty();
    }

    //userHasSeenStory
    public Boolean getUserHasSeenStory() {
        return userHasSeenStory;
    }
    public void setUserHasSeenStory(Boolean userHasSeenStory) {
        this.userHasSeenStory = userHasSeenStory;
        setDirty();
    }

    //characterHasGift
    public Boolean getCharacterHasGift() {
        return characterHasGift;
    }
    public void setCharacterHasGift(Boolean characterHasGift) {
        this.characterHasGift = characterHasGift;
        setDirty();
    }
    //currentCharacterType
    public String getCurrentCharacterType() {
        return currentCharacterType;
    }
    public void setCurrentCharacterType(String currentCharacterType) {
        this.currentCharacterType = currentCharacterType;
        setDirty();
    }
    public boolean isGameWinner(){
        // The player wins when the last collected character matches the current type, ignoring
        // case. With collected {"mung","slerm"} and current type "SLERM" this returns true; an
        // empty list gives false.
        if (collectedCharacters.size() >0){
            String lastCollectedCharacter = collectedCharacters.get(collectedCharacters.size() -1);
            if (currentCharacterType.equalsIgnoreCase(lastCollectedCharacter)){
                return true;
            }
        }
        return false;
    }
    //hasBeenSaved
    public String getHasBeenSaved() {
        return hasBeenSaved;
    }
    public void setHasBeenSaved(String HasBeenSaved) {
        this.hasBeenSaved = HasBeenSaved;
        setDirty();
    }

    //earnedActivityIndex
    public Integer getEarnedActivityIndex() {
        return earnedActivityIndex;
    }

    public void incrementEarnedActivityIndex() {
        // The earned count only grows here and has no upper limit; activityIndex can then follow
        // up to this value.
        this.earnedActivityIndex += 1;
        setDirty();
    }

    public void decrementEarnedActivityIndex(){
        // compareTo compares the values, where == on two Integer objects would compare references.
        // When the player is on the last earned activity, activityIndex is lowered first so it
        // never sits above the earned count: earned 3 and current 3 become 2 and 2, while earned 3
        // and current 1 become 2 and 1.
        if(this.earnedActivityIndex.compareTo(this.activityIndex) == 0) {
            decrementActivityIndex();
        }
        this.earnedActivityIndex -= 1;
        setDirty();
    }

    public Integer getActivityIndex() {
        return activityIndex;
    }

    public void incrementActivityIndex() {
        // The index advances only while below the earned count, and the state is marked dirty only
        // when it moves. With current 0 and earned 1, the first call gives 1 and later calls leave
        // it at 1.
        if (this.activityIndex < this.earnedActivityIndex) {
            this.activityIndex += 1;
            setDirty();
        }
    }
    public void decrementActivityIndex() {
        // No lower limit is checked, so a call from 0 gives -1.
        this.activityIndex -= 1;
        setDirty();
    }


    /**
     * Serializes the whole object, dirty flag included, to XML and overwrites the private file for
     * the current game choice. An IOException is logged and not passed on, so callers cannot tell
     * whether the write happened.
     */
    public void saveToFile(Context context) {
        String data = AbriizXStream.toXML(this);
        FileOutputStream outputStream = null;
        try {
            if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {

                outputStream = context.openFileOutput(DataFilename, Context.MODE_PRIVATE);
                outputStream.write(data.getBytes());
                outputStream.close();
            }else{
                outputStream = context.openFileOutput(CardlingsDataFilename, Context.MODE_PRIVATE);
                outputStream.write(data.getBytes());
                outputStream.close();

            }
            Log.i(TAG, "Data saved to file");
        } catch (IOException e) {
            Log.e(TAG, "Error saving data", e);
        } finally {
            if (outputStream != null) {
                try { outputStream.close(); } catch (IOException e) { Log.e(TAG, "Error closing file", e); }
            }
        }
    }

    public static void syncToServer(Context context, boolean force) {
        // Each call builds a new task, because an AsyncTask runs only once and must be started
        // from the UI thread. This overload passes no callback, so the result reaches no caller.
        GameStateSyncService r = new GameStateSyncService(context, null, force);
        r.execute();
    }

    public static void syncToServer(Context context, boolean force, GameStateSyncService.GameStateSyncResponse runner) {
        // The runner receives the resulting state and the online flag on the UI thread once the
        // task finishes.
        GameStateSyncService r = new GameStateSyncService(context, runner, force);
        r.execute();
    }

    public static boolean fileExists(Context context) {
        if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
            // getFileStreamPath resolves the name inside the app's private files directory, the
            // same place openFileOutput writes.
            File file = context.getFileStreamPath(DataFilename);
            return file.exists();
        }else{
            File file = context.getFileStreamPath(CardlingsDataFilename);
            return file.exists();
        }
    }

    public static GameState readFromFile(Context context) {
        // Returns null when no file exists, when reading fails, or when the XML cannot be parsed.
        // In the last case the file is also deleted, so the next sync treats the player as having
        // no saved state.
        GameState result = null;
        if (fileExists(context)) {
            FileInputStream inputStream = null;
            try {

                if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
                    inputStream = context.openFileInput(DataFilename);
                    GameState obj = (GameState) AbriizXStream.fromXML(inputStream);
                    inputStream.close();
                    result = obj;
                }else{
                    inputStream = context.openFileInput(CardlingsDataFilename);
                    GameState obj = (GameState) AbriizXStream.fromXML(inputStream);
                    inputStream.close();
                    result = obj;
                }

            }
            catch (XStreamException ex) {
                Log.e(TAG, "Cannot deserialize", ex);

                if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
                    // Attempt to delete file if we can't deserialize
                    File file = context.getFileStreamPath(DataFilename);
                    file.delete();
                }else{
                    // Attempt to delete file if we can't deserialize
                    File file = context.getFileStreamPath(CardlingsDataFilename);
                    file.delete();
                }
            }

            catch (Exception ex) {
                // Other failures, such as an I/O error, keep the file; result is still null
                // because it is assigned only after the stream closes.
                Log.e(TAG, "Error reading data", ex);
            }
            finally {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) { Log.e(TAG, "Error closing file", e); }
                }
            }
        }
        else {
            return null;
        }

        return result;
    }

    public static void deleteFile(Context context)
    {
        // Only the current game choice's file is removed; the other game's file stays.
        if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
            File file = context.getFileStreamPath(DataFilename);
            if (file.exists()) {
                file.delete();
            }
        }else{
            File file = context.getFileStreamPath(CardlingsDataFilename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void setDirty() {
        // The flag reaches the file, and so a later sync, only through the next saveToFile.
        isDirty = true;
    }

    @Override
    public void resetDirty() {
        isDirty = false;
    }
}
