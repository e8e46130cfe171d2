/*
 * Holds four fixed pools of short feedback texts for continuing streaks, broken streaks, positive
 * entries and negative entries, and returns one at random on request. The constructor fills every
 * pool through its public setter. Each setter builds a new list and replaces the field, so calling
 * it again resets the pool, and a list already handed out keeps its old contents. The random
 * getters draw uniformly by index from the current list.
 */
package com.zennofen.abriiz.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PointsMessage {

    private List<String> dailyBrokenStreakMessages;

    private List<String> dailyContinuingStreakMessages;

    private List<String> positiveMessages;

    private List<String> negativeMessages;

    /**
     * The order of these calls does not matter, since each setter writes only its own field.
     */
    public PointsMessage() {

        setDailyContinuingStreakMessages();
        setDailyBrokenStreakMessages();
        setPositiveMessages();
        setNegativeMessages();
    }


    //region Daily Continuing Streak Message List

    public void setDailyContinuingStreakMessages() {

        // Builds 16 entries, at indices 0 to 15.
        List<String> contStreakMsg = new ArrayList<String>();
        String msg1 = "You're on a streak!";
        contStreakMsg.add(msg1);

        String msg2 = "Yeah! Come back tomorrow too!";
        contStreakMsg.add(msg2);

        String msg3 = "Tracking superstar!";
        contStreakMsg.add(msg3);

        String msg4 = "You're on fire!";
        contStreakMsg.add(msg4);

        String msg5 = "Welcome back!";
        contStreakMsg.add(msg5);

        String msg6 = "Great job!";
        contStreakMsg.add(msg6);

        String msg7 = "Superb!";
        contStreakMsg.add(msg7);

        String msg8 = "Keep it up!";
        contStreakMsg.add(msg8);

        String msg9 = "See how the Abriiz Points add up?";
        contStreakMsg.add(msg9);

        String msg10 = "Stupendous!";
        contStreakMsg.add(msg10);

        String msg11 = "Nice job.";
        contStreakMsg.add(msg11);

        String msg12 = "You just earned more Abriiz Points!";
        contStreakMsg.add(msg12);

        String msg13 = "See how easy it is?";
        contStreakMsg.add(msg13);

        String msg14 = "Good stuff!";
        contStreakMsg.add(msg14);

        String msg15 = "Dyn-O-mite!";
        contStreakMsg.add(msg15);

        String msg16 = "Well done. Keep it up!";
        contStreakMsg.add(msg16);

        this.dailyContinuingStreakMessages = contStreakMsg;
    }

    /**
     * Returns the live list, not a copy, so changes by callers affect later random picks.
     */
    public List<String> getDailyContinuingStreakMessages() {
        return dailyContinuingStreakMessages;
    }

    public String getRandomDailyContinuingStreakMessage() {

        // Creates a new Random on each call and picks an index from 0 to size minus one.
        Random randomizer = new Random();
        // Example: with 16 entries, nextInt(16) returning 3 yields "You're on fire!". If a caller
        // empties the list, nextInt(0) throws IllegalArgumentException.
        String dailyContinuingStreakMessage = this.getDailyContinuingStreakMessages().get(randomizer.nextInt(this.getDailyContinuingStreakMessages().size()));

        return dailyContinuingStreakMessage;
    }

    //endregion
    
    
    //region Daily Broken Streak Message List

    public void setDailyBrokenStreakMessages() {

        // Builds 4 entries, at indices 0 to 3.
        List<String> brokenStreakMsg = new ArrayList<String>();

        String msg1 = "Welcome back!";
        brokenStreakMsg.add(msg1);

        String msg2 = "We missed you.";
        brokenStreakMsg.add(msg2);

        String msg3 = "Glad you're back!";
        brokenStreakMsg.add(msg3);

        String msg4 = "You're starting a new streak!";
        brokenStreakMsg.add(msg4);

        this.dailyBrokenStreakMessages = brokenStreakMsg;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getDailyBrokenStreakMessages() {
        return dailyBrokenStreakMessages;
    }

    public String getRandomDailyBrokenStreakMessage() {

        Random randomizer = new Random();
        // Example: nextInt(4) returning 1 yields "We missed you."; an emptied list makes nextInt
        // throw.
        String dailyBrokenStreakMessage = this.getDailyBrokenStreakMessages().get(randomizer.nextInt(this.getDailyBrokenStreakMessages().size()));

        return dailyBrokenStreakMessage;
    }

    //endregion


    //region Positive Messages
    public void setPositiveMessages() {

        // Builds 30 entries, at indices 0 to 29.
        List<String> positiveMsg = new ArrayList<String>();

        String msg1 = "Keep it up!";
        positiveMsg.add(msg1);

        String msg2 = "Keep tracking each day.";
        positiveMsg.add(msg2);

        String msg3 =  "Tracking daily helps you see what's changing!";
        positiveMsg.add(msg3);

        String msg4 =  "Success! You've saved your tracking.";
        positiveMsg.add(msg4);

        String msg5 =  "Got it. See you tomorrow!";
        positiveMsg.add(msg5);

        String msg6 =  "Come back and record again tomorrow!";
        positiveMsg.add(msg6);

        String msg7 =  "All right, thanks for adding that!";
        positiveMsg.add(msg7);

        String msg8 =  "Got it! Thanks for the update.";
        positiveMsg.add(msg8);

        String msg9 =  "Roger that! Thanks for the update!";
        positiveMsg.add(msg9);

        String msg10 =  "Successfully entered. Thanks!";
        positiveMsg.add(msg10);

        String msg11 =  "You get points for logging that!";
        positiveMsg.add(msg11);

        String msg12 =  "Got your update. Thanks!";
        positiveMsg.add(msg12);

        String msg13 =  "Glad to hear how you're doing.";
        positiveMsg.add(msg13);

        String msg14 =  "Daily recording can help your health.";
        positiveMsg.add(msg14);

        String msg15 =  "Way to keep things up to date!";
        positiveMsg.add(msg15);

        String msg16 =  "Thanks for visiting.";
        positiveMsg.add(msg16);

        String msg17 =  "Take small, daily steps like tracking each day!";
        positiveMsg.add(msg17);

        String msg18 =  "Daily tracking = success!";
        positiveMsg.add(msg18);

        String msg19 =  "Come back and visit tomorrow.";
        positiveMsg.add(msg19);

        String msg20 =  "You remembered!";
        positiveMsg.add(msg20);

        String msg21 =  "Thanks for sharing that.";
        positiveMsg.add(msg21);

        String msg22 = "Thanks for logging that.";
        positiveMsg.add(msg22);

        String msg23 =  "Thanks for keeping track of that.";
        positiveMsg.add(msg23);

        String msg24 =  "Thanks for staying on top of that.";
        positiveMsg.add(msg24);

        String msg25 =  "Everything you record helps.";
        positiveMsg.add(msg25);

        String msg26 =  "Your effort matters!";
        positiveMsg.add(msg26);

        String msg27 =  "Thank you for monitoring that.";
        positiveMsg.add(msg27);

        String msg28 =  "Successfully tracked.";
        positiveMsg.add(msg28);

        String msg29 =  "Thank you for your hard work.";
        positiveMsg.add(msg29);

        String msg30  =  "Thanks for keeping up.";
        positiveMsg.add(msg30);

        this.positiveMessages = positiveMsg;
    }

    /**
     * Returns the live list; edits change what getRandomPositiveMessages can return.
     */
    public List<String> getPositiveMessages() {
        return positiveMessages;
    }

    public String getRandomPositiveMessages () {

        Random randomizer = new Random();
        // Example: nextInt(30) returning 29 yields "Thanks for keeping up."; nextInt(0) on an
        // emptied list throws IllegalArgumentException.
        String positiveMessage = this.getPositiveMessages().get(randomizer.nextInt(this.getPositiveMessages().size()));

        return positiveMessage;
    }

    //endregion

    //region Negative Messages
    public void setNegativeMessages() {

        // Builds 4 entries, at indices 0 to 3.
        List<String> negativeMsg = new ArrayList<String>();

        String msg1 = "Come back when you've done it!";
        negativeMsg.add(msg1);

        String msg2 = "You'll get the points back!";
        negativeMsg.add(msg2);

        String msg3 =  "Didn't do it yet?";
        negativeMsg.add(msg3);

        String msg4 =  "Thanks for being honest.";
        negativeMsg.add(msg4);

        this.negativeMessages = negativeMsg;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getNegativeMessages() {
        return negativeMessages;
    }

    public String getRandomNegativeMessages () {

        Random randomizer = new Random();
        // Example: nextInt(4) returning 3 yields "Thanks for being honest."; an emptied list makes
        // nextInt throw.
        String positiveMessage = this.getNegativeMessages().get(randomizer.nextInt(this.getNegativeMessages().size()));

        return positiveMessage;
    }

    //endregion


}
