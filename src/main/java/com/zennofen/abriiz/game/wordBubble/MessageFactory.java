/*
 * Holds six named pools of short cheer-up strings and hands out one at random on request. A single
 * shared instance is built on first use. At that moment the patient's game choice decides which of
 * two initializers fills the pools. Both initializers register the same six keys ("feeding",
 * "encouragement", "uncrate", "interaction", "gift", "adopt"), so callers can ask for any of them
 * whichever set was loaded. Each initializer also creates the random generator, so random lookups
 * only work on an instance that has run one of them. Callers pass a key to
 * getRandomMessageFromGroup for a uniform pick, or to getMessagesGroup for the whole list.
 */
package com.zennofen.abriiz.game.wordBubble;

import com.zennofen.abriiz.AbriizApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * No constructor is declared, so the implicit public one exists. An instance made with new outside
 * getInstance starts with an empty map and a null generator until an initializer is called on it.
 */
public class MessageFactory {

    /**
     * Maps a group key to its list of strings. Keys match by String equality, so case and spelling
     * must be exact. Registering a key that is already present replaces the earlier list; the two
     * are not merged.
     */
    private HashMap<String, ArrayList<String>> registeredMessages = new HashMap<String, ArrayList<String>>();

    /**
     * Created by whichever initializer runs, not at construction. It stays null before then, and
     * getRandomMessageFromGroup uses it without a check.
     */
    private Random rand;

    /**
     * The volatile modifier is what makes the double-checked locking in getInstance hold. The
     * write to this field comes after the pools are filled, so any thread that later reads a
     * non-null value here also sees the filled map and the generator.
     */
    private volatile static MessageFactory instance;

    // Lazily created singleton; the message set depends on the game the patient chose.
    public static MessageFactory getInstance() {
        // Copying the volatile field into a local means the common path, when the instance already
        // exists, costs a single volatile read.
        MessageFactory localInstance = instance;
        if (localInstance == null) {
            // Only the earliest callers contend for this lock; once the field is set, the outer
            // check skips the lock entirely.
            synchronized (MessageFactory.class) {
                // Re-read under the lock because another thread may have built and published the
                // instance while this one waited. Without this second check two instances could be
                // built, and a caller could hold a different object from the one later calls
                // return.
                localInstance = instance;
                if (localInstance == null) {
                    // The choice is read only here, on first construction. Because equals is
                    // called on the returned text, that text must be non-null by then. The match
                    // is exact and case-sensitive, so any value other than "Abriizlings" takes the
                    // else branch. Once an instance is stored it is returned from then on, so a
                    // later change of choice does not rebuild the pools.
                    if (AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
                        localInstance = new MessageFactory();
                        // The pools are filled before the instance is stored in the shared field,
                        // so no thread can get a half-filled factory through getInstance.
                        localInstance.initializeFactory();
                    } else {
                        // A new object is built in each branch; the branches differ only in which
                        // initializer fills it.
                        localInstance = new MessageFactory();
                        // Registers the same six keys as the other branch with different wording,
                        // so callers need not know which set was loaded.
                        localInstance.initializeCardlingsFactory();
                    }
                    // The shared field is assigned only here, inside the lock, after both checks
                    // found it null.
                    instance = localInstance;
                }
            }
        }
        // Returns the local copy rather than reading the field again, which would be a second
        // volatile read.
        return localInstance;
    }

    /**
     * Being public, this can be called again on an existing instance. Doing so creates a fresh
     * generator and replaces each of the six lists through put, since the keys are the same. A
     * caller that kept a list from getMessagesGroup still holds the older list.
     */
    public void initializeFactory() {
        // The default Random constructor picks its own seed, so the sequence of picks is not
        // repeatable from one run to the next.
        rand = new Random();
        // Each group is built as a new list and passed to the map as it is, so the map holds these
        // same list objects, not copies.
        ArrayList<String> feedingMessages = new ArrayList<>();
        feedingMessages.add("Yum, that hit the spot! Thanks for staying on track!");
        feedingMessages.add("Thanks dude! Can I have another tomorrow?");
        feedingMessages.add("Delightful!");
        feedingMessages.add("I want to celebrate.");
        feedingMessages.add("Yippee!!!");
        feedingMessages.add("Nom nom. Yum yum. Thanks!");
        feedingMessages.add("That was dee-lish! Thanks for taking care of me.");
        feedingMessages.add("That hit the spot!");
        feedingMessages.add("Applause! Applause! You deserve it. Keep it up!");
        feedingMessages.add("You're doing a great job staying on track. Nice!");
        feedingMessages.add("Yay! You're so awesome!");
        feedingMessages.add("Do it! Did it? Do it again!");
        feedingMessages.add("Promise me you will keep it up!?");
        feedingMessages.add("Wow, this is working!");
        feedingMessages.add("Whoo doggie!! Life is fun when we stay on track!");
        feedingMessages.add("You're on your way!");
        feedingMessages.add("Congrats!! You're doing a great job!");
        feedingMessages.add("You make me happy.");
        feedingMessages.add("You make me smile.");
        feedingMessages.add("When you're taking care of yourself, it makes me feel good!");
        feedingMessages.add("You're the best.");
        feedingMessages.add("You're really getting good at this.");
        feedingMessages.add("You remembered to visit me today! I'm so happy.");
        feedingMessages.add("Remember to take care of yourself every day!");
        feedingMessages.add("I'm glad we're on this journey together.");
        feedingMessages.add("Take it a day at a time. I'm cheering for you!");
        feedingMessages.add("You're doing a great job staying on track!");
        feedingMessages.add("Keep it up! You're doing great.");
        feedingMessages.add("You're helping me grow big and strong.");
        feedingMessages.add("Thanks for taking such good care of yourself.");
        feedingMessages.add("I feel great! I hope you do too.");
        feedingMessages.add("Giddyup! Yeehah!");
        feedingMessages.add("Today I'll try my best. Will you try your best too?");
        feedingMessages.add("Healthy, daily activities can last a lifetime. Visiting me counts!");
        feedingMessages.add("I feel better when I know you are taking care of yourself.");
        feedingMessages.add("Yay! Yay!");
        feedingMessages.add("You're awesome!!");
        feedingMessages.add("You're off the charts on my Awesome-O-Meter!");
        feedingMessages.add("YOU ROCK!");
        feedingMessages.add("Yay! You get an \"A\" for effort.");
        feedingMessages.add("I'm on your team!");
        feedingMessages.add("Keep up the good work!");
        feedingMessages.add("I'm feeling great. How about you?");
        feedingMessages.add("Dance with me!");
        feedingMessages.add("You make me giggle.");
        feedingMessages.add("I feel like dancing.");
        feedingMessages.add("I want to jump for joy!");
        feedingMessages.add("Yum! I liked that.");
        // This list has 48 entries, so a random pick calls nextInt(48) and gets an index from 0 to
        // 47. Index 0 yields the first string added above and 47 the last.
        registerMessagesGroup("feeding", feedingMessages);

        // Picks are made by position, so a string listed twice in one group would be drawn twice
        // as often. Close variants here, such as the two "Take it ... day at a time" lines, are
        // separate entries, each with its own equal share.
        ArrayList<String> encouragementMessages = new ArrayList<>();
        encouragementMessages.add("Applause! Applause! You deserve it. Keep it up!");
        encouragementMessages.add("You're back to visit! That means you're on the right track.");
        encouragementMessages.add("Yay! You're so awesome!");
        encouragementMessages.add("Do it! Did it? Do it again!");
        encouragementMessages.add("Promise me you will keep it up!?");
        encouragementMessages.add("Wow, this is working!");
        encouragementMessages.add("Whoo doggie!! Life is fun when we stay on track!");
        encouragementMessages.add("You're doing a great job staying on track. Nice!");
        encouragementMessages.add("Congrats! You're doing a great job!!");
        encouragementMessages.add("I'm so happy to see you!");
        encouragementMessages.add("You make me smile.");
        encouragementMessages.add("When you're taking care of yourself, it makes me feel good!");
        encouragementMessages.add("You're the best!");
        encouragementMessages.add("You're really getting good at this!");
        encouragementMessages.add("You're off the charts on my Awesome-O-Meter!");
        encouragementMessages.add("Today I'll try my best. Will you try your best too?");
        encouragementMessages.add("Take it one day at a time. I'm cheering for you!");
        encouragementMessages.add("Take it a day at a time. I'm cheering for you!");
        encouragementMessages.add("You're doing a great job of remembering.");
        encouragementMessages.add("Keep it up! You're doing great.");
        encouragementMessages.add("Your visits help me grow big and strong!");
        encouragementMessages.add("Thanks for taking such good care of yourself!");
        encouragementMessages.add("I feel great!");
        encouragementMessages.add("Every time I overcome a problem, I grow stronger.");
        encouragementMessages.add("Do your best. I can help!");
        encouragementMessages.add("Healthy, daily activities can last a lifetime. Visiting me counts!");
        encouragementMessages.add("When you're on track and taking care of yourself, I feel good too!");
        encouragementMessages.add("Yay! Yay!");
        encouragementMessages.add("Practice with positive thoughts every day.");
        encouragementMessages.add("If you try your best you will not regret it.");
        encouragementMessages.add("YOU ROCK!");
        encouragementMessages.add("Keep going, no matter what!");
        encouragementMessages.add("I'm on your team!");
        encouragementMessages.add("Keep up the good work!");
        encouragementMessages.add("I'm feeling great. How about you?");
        encouragementMessages.add("A superstar stays on track. YOU are a superstar!");
        encouragementMessages.add("Roadblock on your health journey? I'm there for you!");
        encouragementMessages.add("I'm glad to see you again.");
        encouragementMessages.add("Yay! You get an \"A\" for effort.");
        encouragementMessages.add("Come see me tomorrow too!");
        // 40 entries are registered under this key, so each is picked with probability 1/40.
        registerMessagesGroup("encouragement", encouragementMessages);

        ArrayList<String> uncrateMessages = new ArrayList<>();
        uncrateMessages.add("I'm FREE! Wahoo!!");
        uncrateMessages.add("I'm so happy to see you!");
        uncrateMessages.add("YOU ROCK!");
        uncrateMessages.add("You kept up with your healthy tracking and freed me!");
        uncrateMessages.add("Yippee!!!");
        uncrateMessages.add("You're the best!");
        uncrateMessages.add("Yay! Yay!");
        uncrateMessages.add("Thanks!");
        uncrateMessages.add("Wow! It feels great to be out of there!");
        uncrateMessages.add("I want to jump for joy!");
        uncrateMessages.add("Thanks for rescuing me! Keep up the good work!");
        uncrateMessages.add("You're off the charts on my Awesome-O-Meter!");
        uncrateMessages.add("You're a SUPERSTAR!");
        uncrateMessages.add("I'm smiling because I'm happy to see you!");
        uncrateMessages.add("You make me smile.");
        uncrateMessages.add("Thanks for taking such good care of yourself.");
        uncrateMessages.add("I feel great!");
        uncrateMessages.add("Take things one day at a time. I'm cheering for you!");
        uncrateMessages.add("You make me giggle.");
        uncrateMessages.add("I feel like dancing.");
        uncrateMessages.add("Phew, thanks for getting me out of there!");
        uncrateMessages.add("Ahhh, freedom!");
        uncrateMessages.add("Hi there, friend!");
        // 23 entries here; a pick is nextInt(23), giving an index from 0 to 22.
        registerMessagesGroup("uncrate", uncrateMessages);

        ArrayList<String> interactionMessages = new ArrayList<>();
        interactionMessages.add("Let's dance!");
        interactionMessages.add("You make me giggle.");
        interactionMessages.add("I feel like dancing!");
        interactionMessages.add("I want to jump for joy!");
        interactionMessages.add("I want to celebrate.");
        interactionMessages.add("Yippee!!!");
        interactionMessages.add("Yay! Yay!");
        interactionMessages.add("Giddyup! Wahoo!");
        interactionMessages.add("You make me smile.");
        interactionMessages.add("I'm feeling great, how about you?");
        interactionMessages.add("Whoo doggie!! Life is fun when we stay on track!");
        interactionMessages.add("Hahaha! I like laughing with you.");
        interactionMessages.add("I feel great when you take care of yourself!");
        interactionMessages.add("I feel great!");
        interactionMessages.add("I like it when you visit!");
        interactionMessages.add("Keep up the good work so we can play again tomorrow!");
        interactionMessages.add("You're off the charts on my Awesome-O-Meter!");
        interactionMessages.add("You're doing a great job!");
        interactionMessages.add("Applause, applause! You deserve it! Keep it up!");
        interactionMessages.add("A superstar stays on track. YOU are a superstar!");
        // 20 entries here; the other initializer also registers 20 interaction strings, so pick
        // odds per entry are 1/20 under either set.
        registerMessagesGroup("interaction", interactionMessages);

        ArrayList<String> giftMessages = new ArrayList<>();
        giftMessages.add("Wow, thank you!!");
        giftMessages.add("Just what I wanted - you, on track with taking care of yourself!");
        giftMessages.add("I feel like dancing.");
        giftMessages.add("I want to jump for joy!");
        giftMessages.add("I'm smiling.");
        giftMessages.add("You make me smile.");
        giftMessages.add("You're the best.");
        giftMessages.add("YOU ROCK!");
        giftMessages.add("Thanks!");
        giftMessages.add("Delightful!");
        giftMessages.add("I'm glad we're on this journey together.");
        giftMessages.add("Yippee!!!");
        giftMessages.add("You are the best gift of all!");
        giftMessages.add("A healthy you is the best gift of all!");
        giftMessages.add("Yay! Yay!");
        giftMessages.add("For me??");
        giftMessages.add("What a surprise!");
        giftMessages.add("Thanks for thinking of me!");
        giftMessages.add("Wow, this is working!");
        giftMessages.add("Thanks for taking such good care of yourself.");
        giftMessages.add("I hope I can give back to you!");
        giftMessages.add("I feel great when you take care of yourself!");
        giftMessages.add("I feel great!");
        giftMessages.add("You are doing a great job of remembering.");
        giftMessages.add("YOU are awesome!");
        // 25 entries, so each gift string has a 1/25 chance per pick.
        registerMessagesGroup("gift", giftMessages);

        ArrayList<String> adoptMessages = new ArrayList<>();
        adoptMessages.add("Dance with me.");
        adoptMessages.add("You make me giggle.");
        adoptMessages.add("I feel like dancing.");
        adoptMessages.add("I want to jump for joy!");
        adoptMessages.add("You make me smile.");
        adoptMessages.add("I'm smiling because I'm so happy to see you!");
        adoptMessages.add("You're the best.");
        adoptMessages.add("YOU ROCK!");
        adoptMessages.add("Delightful!");
        adoptMessages.add("I want to celebrate.");
        adoptMessages.add("Yippee!!!");
        adoptMessages.add("Life is fun when we stay on track!");
        adoptMessages.add("You are the best.");
        adoptMessages.add("Yay! Yay!");
        adoptMessages.add("Promise me you will keep it up!?");
        adoptMessages.add("Wow, this is working!");
        adoptMessages.add("Thanks for taking such good care of yourself.");
        adoptMessages.add("I feel great when you take care of yourself!");
        adoptMessages.add("I feel great!");
        adoptMessages.add("You'll still visit me, won't you?");
        adoptMessages.add("You are doing a great job of remembering.");
        adoptMessages.add("Keep up the great work!");
        adoptMessages.add("Congrats!! You're doing a great job.");
        // 23 entries. This is the last group this initializer registers, and after it all six keys
        // are present in the map.
        registerMessagesGroup("adopt", adoptMessages);
     }

    /**
     * Builds the other message set with the same structure and the same six keys as
     * initializeFactory. Being public, it replaces lists in the same way if called on an existing
     * instance. Running it after initializeFactory therefore overwrites all six groups rather than
     * adding to them.
     */
    public void initializeCardlingsFactory() {
        // Assigns a new generator just as the other initializer does, so whichever initializer ran
        // last supplies the generator used for picks.
        rand = new Random();
        ArrayList<String> feedingMessages = new ArrayList<>();
        feedingMessages.add("Thanks!!!");
        feedingMessages.add("I want to celebrate.");
        feedingMessages.add("Yippee!!!");
        feedingMessages.add("Can I join your club?");
        feedingMessages.add("You're officially a member of Club Awesome!");
        feedingMessages.add("Applause! Keep it up!");
        feedingMessages.add("You're doing a great job staying on track.");
        feedingMessages.add("For me?");
        feedingMessages.add("I love it when you visit!");
        feedingMessages.add("Promise me you will keep it up!");
        feedingMessages.add("For me? You must be doing a great job staying on track!");
        feedingMessages.add("You're on your way!");
        feedingMessages.add("Come back tomorrow!");
        feedingMessages.add("You make me happy.");
        feedingMessages.add("You make me smile.");
        feedingMessages.add("Does this mean you want me in your club? Yay!");
        feedingMessages.add("You're the best.");
        feedingMessages.add("You remembered to visit me today!");
        feedingMessages.add("Keep taking care of yourself every day!");
        feedingMessages.add("I'm glad we're on this journey together.");
        feedingMessages.add("Take it a day at a time. I'm cheering for you!");
        feedingMessages.add("You're doing a great job staying on track!");
        feedingMessages.add("Keep it up! You're doing great.");
        feedingMessages.add("You're helping me grow big and strong.");
        feedingMessages.add("Giddyup! Yeehah!");
        feedingMessages.add("Taking care of your health can help others too! Like me!");
        feedingMessages.add("Yay! Yay!");
        feedingMessages.add("You're awesome!!");
        feedingMessages.add("You're off the charts on my Awesome-O-Meter!");
        feedingMessages.add("YOU ROCK!");
        feedingMessages.add("Yay! You get an \"A\" for effort.");
        feedingMessages.add("I'm on your team!");
        feedingMessages.add("Keep up the good work!");
        feedingMessages.add("I'm feeling great. How about you?");
        feedingMessages.add("Dance with me!");
        feedingMessages.add("I feel like doing a flip.");
        feedingMessages.add("You make me giggle.");
        feedingMessages.add("I feel like dancing.");
        feedingMessages.add("I want to jump for joy!");
        // 39 entries here, so a pick calls nextInt(39) and gets an index from 0 to 38, a different
        // range from the 48-entry feeding list of the other set.
        registerMessagesGroup("feeding", feedingMessages);

        ArrayList<String> encouragementMessages = new ArrayList<>();
        encouragementMessages.add("Yeah! Keep it up!");
        encouragementMessages.add("You're back to visit! That means you're on the right track.");
        encouragementMessages.add("You suit me just great!");
        encouragementMessages.add("Promise me you will keep it up!");
        encouragementMessages.add("Wow, this is working!");
        encouragementMessages.add("You're doing a great job staying on track.");
        encouragementMessages.add("Nice!");
        encouragementMessages.add("Congrats! You're doing a great job!!");
        encouragementMessages.add("I'm so happy to see you!");
        encouragementMessages.add("You make me smile.");
        encouragementMessages.add("When you're taking care of yourself, it makes me feel good!");
        encouragementMessages.add("You're the best!");
        encouragementMessages.add("You're really getting good at this!");
        encouragementMessages.add("You're off the charts on my Awesome-O-Meter!");
        encouragementMessages.add("Take it one day at a time.");
        encouragementMessages.add("I'm cheering for you!");
        encouragementMessages.add("You're doing a great job of remembering.");
        encouragementMessages.add("Keep it up! You're doing great.");
        encouragementMessages.add("Your visits help me grow big and strong!");
        encouragementMessages.add("Thanks for taking such good care of yourself!");
        encouragementMessages.add("I feel great!");
        encouragementMessages.add("Every time I overcome a problem, I grow stronger.");
        encouragementMessages.add("Do your best. I can help!");
        encouragementMessages.add("Yay! Yay!");
        encouragementMessages.add("If you try your best you will not regret it.");
        encouragementMessages.add("YOU ROCK!");
        encouragementMessages.add("Keep going, no matter what!");
        encouragementMessages.add("I'm on your team!");
        encouragementMessages.add("Keep up the good work!");
        encouragementMessages.add("I'm feeling great. How about you?");
        encouragementMessages.add("YOU are a superstar!");
        encouragementMessages.add("I'm glad to see you again.");
        encouragementMessages.add("You\uFFFDve got my number!");
        encouragementMessages.add("Come see me tomorrow too!");
        // 34 entries are registered under this key in this set.
        registerMessagesGroup("encouragement", encouragementMessages);

        ArrayList<String> uncrateMessages = new ArrayList<>();
        uncrateMessages.add("I'm FREE! Wahoo!!");
        uncrateMessages.add("w00t w00t!!");
        uncrateMessages.add("YOU ROCK!");
        uncrateMessages.add("You kept up with your healthy tracking and freed me!");
        uncrateMessages.add("Yippee!!!");
        uncrateMessages.add("You're the best!");
        uncrateMessages.add("Yay! Yay!");
        uncrateMessages.add("Thanks!");
        uncrateMessages.add("Wow! It feels great to be out of there!");
        uncrateMessages.add("I want to jump for joy!");
        uncrateMessages.add("Thanks for rescuing me! Keep up the good work!");
        uncrateMessages.add("You're off the charts on my Awesome-O-Meter!");
        uncrateMessages.add("You're a SUPERSTAR!");
        uncrateMessages.add("You\uFFFDre on track, and that means I\uFFFDm free!");
        uncrateMessages.add("Have I mentioned lately that you\uFFFDre awesome?");
        uncrateMessages.add("Take things one day at a time. I'm cheering for you!");
        uncrateMessages.add("Phew, thanks for getting me out of there!");
        uncrateMessages.add("Ahhh, freedom!");
        uncrateMessages.add("Hi there, friend!");
        // 19 entries, so nextInt(19) gives an index from 0 to 18.
        registerMessagesGroup("uncrate", uncrateMessages);

        ArrayList<String> interactionMessages = new ArrayList<>();
        interactionMessages.add("I\uFFFDm glad you\uFFFDre here!");
        interactionMessages.add("You make me giggle.");
        interactionMessages.add("I feel like dancing!");
        interactionMessages.add("I want to jump for joy!");
        interactionMessages.add("I want to celebrate.");
        interactionMessages.add("Yippee!!!");
        interactionMessages.add("Yay! Yay!");
        interactionMessages.add("Giddyup! Wahoo!");
        interactionMessages.add("You make me smile.");
        interactionMessages.add("I'm feeling great, how about you?");
        interactionMessages.add("Whoo doggie!! Life is fun when we stay on track!");
        interactionMessages.add("Hahaha! I like laughing with you.");
        interactionMessages.add("I feel great when you take care of yourself!");
        interactionMessages.add("I feel great!");
        interactionMessages.add("I like it when you visit!");
        interactionMessages.add("Keep up the good work so we can play again tomorrow!");
        interactionMessages.add("You're off the charts on my Awesome-O-Meter!");
        interactionMessages.add("You're doing a great job!");
        interactionMessages.add("Applause, applause! You deserve it! Keep it up!");
        interactionMessages.add("A superstar stays on track. YOU are a superstar!");
        // 20 entries, matching the count of the interaction group in the other set.
        registerMessagesGroup("interaction", interactionMessages);

        ArrayList<String> giftMessages = new ArrayList<>();
        giftMessages.add("Wow!!");
        giftMessages.add("Wow! It feels great to be whole again!");
        giftMessages.add("I've been re-faced!");
        giftMessages.add("I'm back!");
        giftMessages.add("You\uFFFDve really got my number!");
        giftMessages.add("Just what I wanted!");
        giftMessages.add("You\uFFFDre a gem!");
        giftMessages.add("I'm no longer a diamond in the rough!");
        giftMessages.add("I'm complete!");
        giftMessages.add("You made me whole again!");
        giftMessages.add("You complete me!");
        giftMessages.add("YOU ROCK!");
        giftMessages.add("Thanks!");
        giftMessages.add("Yippee!!!");
        giftMessages.add("I thought the deck was stacked against me, but you made it happen!");
        giftMessages.add("Magical!");
        giftMessages.add("You complete me.");
        giftMessages.add("Wow, this is working!");
        giftMessages.add("Thanks for taking such good care of yourself.");
        giftMessages.add("YOU are awesome!");
        // 20 entries. "You complete me!" and "You complete me." differ in punctuation, so they
        // count as two distinct entries, each with a 1/20 share.
        registerMessagesGroup("gift", giftMessages);

        ArrayList<String> adoptMessages = new ArrayList<>();
        adoptMessages.add("I\uFFFDm home!");
        adoptMessages.add("You make me giggle.");
        adoptMessages.add("I feel like dancing.");
        adoptMessages.add("I want to jump for joy!");
        adoptMessages.add("You make me smile.");
        adoptMessages.add("I'm smiling because I'm so happy to see you!");
        adoptMessages.add("You're the best.");
        adoptMessages.add("YOU ROCK!");
        adoptMessages.add("Delightful!");
        adoptMessages.add("I want to celebrate.");
        adoptMessages.add("Yippee!!!");
        adoptMessages.add("Life is fun when we stay on track!");
        adoptMessages.add("You are the best.");
        adoptMessages.add("Yay! Yay!");
        adoptMessages.add("Wow, this is working!");
        adoptMessages.add("Thanks for taking such good care of yourself.");
        adoptMessages.add("I feel great when you take care of yourself!");
        adoptMessages.add("I feel great!");
        adoptMessages.add("You'll still visit me, won't you?");
        adoptMessages.add("You are doing a great job of remembering.");
        adoptMessages.add("Keep up the great work!");
        adoptMessages.add("Congrats!! You're doing a great job.");
        // 22 entries. This is the last group registered here, and after it the map holds the same
        // six keys as after the other initializer.
        registerMessagesGroup("adopt", adoptMessages);
    }

    /**
     * Plain HashMap.put: a key already present has its list replaced, and the old list is no
     * longer reachable through the map.
     */
    private void registerMessagesGroup(String groupId, ArrayList<String> messages) {
        registeredMessages.put(groupId, messages);
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * what later random picks can return. An unknown key gives null, not an empty list.
     */
    public ArrayList<String> getMessagesGroup(String groupId) {
        return registeredMessages.get(groupId);
    }

    /**
     * Each call is an independent uniform draw, so the same string can come back on consecutive
     * calls.
     */
    public String getRandomMessageFromGroup(String groupId) {
        // An unknown key yields null here, and the size() call on the next line then throws
        // NullPointerException.
        ArrayList<String> messagesGroup = registeredMessages.get(groupId);
        // nextInt(n) returns a value from 0 to n-1 inclusive, so the index is always in range for
        // a non-empty list. An empty list would make nextInt(0) throw IllegalArgumentException.
        // For example, with 20 interaction strings, nextInt(20) gives 0 to 19. The boxed Integer
        // is unboxed when passed to get.
        Integer idx = rand.nextInt(messagesGroup.size());
        return messagesGroup.get(idx);
    }
}
