package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.game.core.GameEventsListener;
import com.zennofen.abriiz.game.core.GameEventsNotifier;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;
import com.zennofen.abriiz.game.simulation.AdoptActivity;
import com.zennofen.abriiz.game.simulation.FeedAndScaleActivity;
import com.zennofen.abriiz.game.simulation.GiveGiftActivity;
import com.zennofen.abriiz.game.simulation.OpenCrateActivity;
import com.zennofen.abriiz.game.simulation.SimpleFeedActivity;
import com.zennofen.abriiz.game.tube.CharacterActivitiesListener;
import com.zennofen.abriiz.game.wordBubble.ShowMessageListener;
import com.zennofen.abriiz.game.wordBubble.ShowMessageNotifier;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * This class executes the character's animations based on commands.
 * It receives the activities to play through the interface CharacterActivitiesListener.
 * There are two parts to this class, the animation effects, which affect the character model and the
 * animation execution itself.
 */
public class CharacterController implements CharacterActivitiesListener {

    // References to the game entities
    private Character model;
    /**
     * The renderer is handed the model in the constructor and is also passed to every activity in
     * onConsumeActivityStarted.
     */
    private CharacterRenderer view;
    /**
     * Null until setGameState is called. onConsumeActivityEnded and the undo branches of
     * onRemoveConsumedActivity use it, so it must be set before any activity ends or is undone.
     */
    private GameState gameState;

    // Character entity variables
    private CharacterState state;
    /**
     * Signed rate of the breathing scale. Its magnitude is the base Y scale and its sign flips at
     * each bound, so a half breath takes the same time at every size (see updateBreathState).
     */
    private float breathingVScale = 1;
    /**
     * Upper breathing bound as a multiple of the base scale: a base of 0.8 breathes between 0.8
     * and 0.88.
     */
    private float breathingAmplitudeMagnifier = 1.1f;
    private float breathingMaxScaleY;
    private float breathingMinScaleY;

    // Box animation variables
    private AnimationActivityState dropBoxActivityState = AnimationActivityState.NONE;

    // Emitter effect variables
    private AnimationActivityState emitterEffectActivityState = AnimationActivityState.NONE;

    // Box animation variables
    private AnimationActivityState openCrateActivityState = AnimationActivityState.NONE;

    // Feeding animation variables
    private AnimationActivityState simpleFeedActivityState = AnimationActivityState.NONE;

    // Feeding and scaling animation variables
    private AnimationActivityState feedAndScaleActivityState = AnimationActivityState.NONE;

    // Gifting animation variables
    private AnimationActivityState giveGiftActivityState = AnimationActivityState.NONE;

    // Adoption animation variables
    private AnimationActivityState adoptActivityState = AnimationActivityState.NONE;

    // Idle animation variables
    private AnimationActivityState characterIdleActivityState = AnimationActivityState.NONE;

    // Animation actors
    private Actor tickleActor;
    /**
     * Like tickleActor above, these actors are never put on a stage. updateCharacter calls act on
     * them directly, and an empty action list tells it the animation has to be built again. This
     * one is shared by the grow sequence and the undo shrink sequence; whichever was set up last
     * is the one that runs.
     */
    private Actor feedAndScaleActor;
    private Actor jumpActor;
    private Actor petActor;
    private Actor shakeActor;

    // Blink animation variables
    private final Random rand;
    /**
     * Time at which the next blink may begin, measured on the eyeBlinkAnimationCurrentTime clock.
     */
    private float eyeBlinkAnimationScheduleTime;
    /**
     * Seconds into the current blink, 0 between blinks. The renderer reads it through
     * getEyeBlinkAnimationStateTime.
     */
    private float eyeBlinkAnimationStateTime;
    /**
     * Seconds spent in the Idle state. It only advances while Idle, so the blink clock pauses
     * during every other animation.
     */
    private float eyeBlinkAnimationCurrentTime;

    // Word balloon variables
    private ShowMessageNotifier messageNotifier;

    /**
     * Gets onFinishedCharacter after an adoption, and only once the game state has already been
     * updated.
     */
    private GameEventsNotifier gameEventsNotifier;

    // Execution of animation state variables
    private ActivityItemBase activityCurrentlyInProgress;
    /**
     * Undo buffer of finished activities. onConsumeActivityEnded pushes to the end,
     * onRemoveConsumedActivity pops from the end, and registerConsumedCharacterActivity inserts at
     * the front so that item is undone last.
     */
    private Array<ActivityItemBase> consumedCharacterActivities;

    /**
     * CharacterController constructor.
     *
     * @param model The character entity
     * @param view  The graphic rep of the character entity
     */
    public CharacterController(Character model, CharacterRenderer view) {

        // Reference the model entity
        this.model = model;

        // Reference the rendering entity
        this.view = view;
        // The renderer draws from this same model, so every effective scale, angle and position
        // the actions below write is what appears on screen.
        this.view.setModel(model);

        // Initial state
        state = CharacterState.None;

        // Initialize breathing animation
        breathingMaxScaleY = model.getInitialScale() * breathingAmplitudeMagnifier;
        // Breathing starts at the bottom of its range, moving up at a rate equal to the initial
        // scale.
        breathingMinScaleY = breathingVScale = model.getInitialScale();

        // Initialize eye blink animation variables
        rand = new Random();
        // With the schedule and current time both 0, the first Idle frame already has current >
        // schedule, so the first blink starts at once.
        eyeBlinkAnimationScheduleTime = 0.f;
        eyeBlinkAnimationStateTime = 0.f;
        eyeBlinkAnimationCurrentTime = 0.f;

        // Create word balloon notifier
        messageNotifier = new ShowMessageNotifier();

        // Create the game event notifier.
        gameEventsNotifier = new GameEventsNotifier();

        // Create the consumed character activities array
        consumedCharacterActivities = new Array<ActivityItemBase>();
    }

    /**
     * Set the game state object.
     *
     * @param gameState The game state
     */
    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    /**
     * Register the caller class as a message listener.
     * @param listener The message listener
     */
    public void addShowMessageListener(ShowMessageListener listener) {
        messageNotifier.addListener(listener);
    }

    /**
     * Register the caller class as a game events listener.
     *
     * @param listener The game events listener
     */
    public void addGameEventsListener(GameEventsListener listener) {
        gameEventsNotifier.addListener(listener);
    }

    /**
     * Get the state.
     *
     * @return The state
     */
    public CharacterState getCharacterState() {
        return state;
    }

    /**
     * Sets the state.
     *
     * @param state The state
     */
    public void setCharacterState(CharacterState state) {
        // Setting an animated state while its actor is empty builds and starts that animation on
        // the next update. Setting Idle or None just stops acting the actor, and any actions left
        // on it stay queued.
        this.state = state;
    }

    /**
     * Return the box activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getDropBoxActivityStateState() {
        return dropBoxActivityState;
    }

    /**
     * Sets the box activity state
     *
     * @param wrapActivityState The activity state
     */
    public void setDropBoxActivityStateState(AnimationActivityState wrapActivityState) {
        this.dropBoxActivityState = wrapActivityState;
    }

    /**
     * Gets the emitter activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getEmitterEffectActivityState() {
        return emitterEffectActivityState;
    }

    /**
     * Sets the emitter effect activity state
     *
     * @param emitterEffectActivityState The activity state
     */
    public void setEmitterEffectActivityState(AnimationActivityState emitterEffectActivityState) {
        this.emitterEffectActivityState = emitterEffectActivityState;
    }

    /**
     * Gets the open crate activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getOpenCrateActivityState() {
        return openCrateActivityState;
    }

    /**
     * Sets the open crate activity state
     *
     * @param openCrateActivityState The activity state
     */
    public void setOpenCrateActivityState(AnimationActivityState openCrateActivityState) {
        this.openCrateActivityState = openCrateActivityState;
    }

    /**
     * Gets the simple feed activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getSimpleFeedActivityState() {
        return simpleFeedActivityState;
    }

    /**
     * Sets the simple feed activity state
     *
     * @param simpleFeedActivityState The activity state
     */
    public void setSimpleFeedActivityState(AnimationActivityState simpleFeedActivityState) {
        this.simpleFeedActivityState = simpleFeedActivityState;
    }

    /**
     * Gets the simple feed and scaling activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getFeedAndScaleActivityState() {
        return feedAndScaleActivityState;
    }

    /**
     * Sets the simple feed and scaling activity state
     *
     * @param feedAndScaleActivityState The activity state
     */
    public void setFeedAndScaleActivityState(AnimationActivityState feedAndScaleActivityState) {
        this.feedAndScaleActivityState = feedAndScaleActivityState;
    }

    /**
     * Gets the gifting activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getGiveGiftActivityState() {
        return giveGiftActivityState;
    }

    /**
     * Sets the gifting activity state
     *
     * @param giveGiftActivityState The activity state
     */
    public void setGiveGiftActivityState(AnimationActivityState giveGiftActivityState) {
        this.giveGiftActivityState = giveGiftActivityState;
    }

    /**
     * Gets the adopt activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getAdoptActivityState() {
        return adoptActivityState;
    }

    /**
     * Sets the adopt activity state
     *
     * @param adoptActivityState The activity state
     */
    public void setAdoptActivityState(AnimationActivityState adoptActivityState) {
        this.adoptActivityState = adoptActivityState;
    }

    /**
     * Gets the character idle activity state
     *
     * @return The activity state
     */
    public AnimationActivityState getCharacterIdleActivityState() {
        return characterIdleActivityState;
    }

    /**
     * Sets the character idle activity state
     *
     * @param characterIdleActivityState The activity state
     */
    public void setCharacterIdleActivityState(AnimationActivityState characterIdleActivityState) {
        this.characterIdleActivityState = characterIdleActivityState;
    }

    /**
     * Gets the position.
     *
     * @return Position vector
     */
    public Vector2 getCharacterPosition() {
        return model.getPosition();
    }

    /**
     * Set the character position.
     *
     * @param x The position X
     * @param y The position Y
     */
    public void setCharacterPosition(float x, float y) {
        model.setPosition(new Vector2(x, y));
    }

    /**
     * Sets the scale Y
     *
     * @param scaleY The initial scale which serves as scale start
     */
    public void setBreathingScaleY(float scaleY) {
        // Rebases breathing on a new size: the range becomes scaleY to 1.1 × scaleY, moving upward
        // at rate scaleY. Animations that end at a new size call this. Without it,
        // updateBreathState would clamp the scale back into the old range.
        breathingMaxScaleY = breathingAmplitudeMagnifier * scaleY;
        breathingVScale = scaleY;
        breathingMinScaleY = scaleY;
    }

    /**
     * Gets the state for the eye blink animation frames
     *
     * @return The elapsed time of the current blink
     */
    public float getEyeBlinkAnimationStateTime() {
        return eyeBlinkAnimationStateTime;
    }

    /**
     * Query for any activity in progress
     *
     * @return The activity item in progress
     */
    public ActivityItemBase getActivityCurrentlyInProgress() {
        return activityCurrentlyInProgress;
    }

    /**
     * Set the current activity
     *
     * @param activityCurrentlyInProgress The current activity in progress
     */
    public void setActivityCurrentlyInProgress(ActivityItemBase activityCurrentlyInProgress) {
        // Replacing the activity resets no animation state. It is read by the per-frame finish
        // test, by setupFeedAndScaleAnimation and by the identity check in onConsumeActivityEnded.
        this.activityCurrentlyInProgress = activityCurrentlyInProgress;
    }

    /**
     * Renders the character.
     *
     * @param spriteBatch The SpriteBatch
     */
    public void renderCharacter(SpriteBatch spriteBatch) {

        // Draw the character
        view.renderCharacter();

        // Get the delta time
        float deltaTime = Gdx.graphics.getDeltaTime();

        // Drawing happens before the update, so each frame shows the state left by the previous
        // update. updateCharacter caps the step at 1/30 s, so after a stall the animations advance
        // at most that much rather than jumping ahead.
        updateCharacter(deltaTime);
    }

    /**
     * Updates the character state and execute it.
     *
     * @param deltaTime The deltaTime
     */
    public void updateCharacter(float deltaTime) {

        // Cap the frame time to 30fps
        float delta = Math.min(deltaTime, 1.f / 30.f);

        // Depending on state
        switch (state) {
            // None and Boxed animate nothing. Only Idle breathes and blinks, so breathing and the
            // blink clock are frozen in every other state.
            case None:
                break;
            case Boxed:
                break;
            case Idle:
                updateBreathState(delta);
                updateBlinkState(delta);
                break;
            case SimpleFeed:
                // An empty action list means no animation is running. In that case the animation
                // is built and its message shown once, and acting starts on the next frame. The
                // last action of each sequence switches to Idle, which leaves this branch before
                // the empty check can restart the animation.
                if (tickleActor == null || tickleActor.getActions().size <= 0) {
                    setupTickleAnimation();
                    messageNotifier.onShowMessage("feeding");
                } else {
                    tickleActor.act(delta);
                }
                break;
            case FeedAndScale:
                // The setup reads the current activity as a FeedAndScaleActivity. The undo path in
                // onRemoveConsumedActivity fills this actor first, so in that case this branch
                // only acts it and no message is shown.
                if (feedAndScaleActor == null || feedAndScaleActor.getActions().size <= 0) {
                    setupFeedAndScaleAnimation();
                    messageNotifier.onShowMessage("feeding");
                } else {
                    feedAndScaleActor.act(delta);
                }
                break;
            case GiveGift:
                // GiveGift shares tickleActor with SimpleFeed. If a tickle is still running when
                // the state changes to GiveGift, it carries on and no "gift" message is shown.
                if (tickleActor == null || tickleActor.getActions().size <= 0) {
                    setupTickleAnimation();
                    messageNotifier.onShowMessage("gift");
                } else {
                    tickleActor.act(delta);
                }
                break;
            case Jump:
                if (jumpActor == null || jumpActor.getActions().size <= 0) {
                    setupJumpAnimation();
                    messageNotifier.onShowMessage("interaction");
                } else {
                    jumpActor.act(delta);
                }
                break;
            case Pet:
                if (petActor == null || petActor.getActions().size <= 0) {
                    setupPetAnimation();
                    messageNotifier.onShowMessage("interaction");
                } else {
                    petActor.act(delta);
                }
                break;
            case Shake:
                if (shakeActor == null || shakeActor.getActions().size <= 0) {
                    setupShakeAnimation();
                    messageNotifier.onShowMessage("encouragement");
                } else {
                    shakeActor.act(delta);
                }
                break;
            // Adopt and any other state without a case animate nothing here. The finish test below
            // still runs every frame in every state.
            default:
                break;
        }

        // If there is an activity currently underway
        if (activityCurrentlyInProgress != null) {

            // Test if activity currently underway has finished
            activityCurrentlyInProgress.testActivityIsFinished();
        }
    }

    /**
     * Update breath state.
     *
     * @param deltaTime The deltaTime
     */
    private void updateBreathState(float deltaTime) {

        //  Get Y-Scale of the character
        float currentScaleY = model.getEffectiveScaleY();

        // Calculate current scale
        currentScaleY = (float) (currentScaleY + deltaTime * breathingVScale * 0.03);

        // The rate is 0.03 × the base scale per second. With base 1.0 the range is 1.0 to 1.1 and
        // the step is 0.001 per frame at 30 fps, about 3.3 s per half breath. Because range and
        // rate both scale with the base, that time holds for any base.
        if (currentScaleY > breathingMaxScaleY) {

            // Reverse velocity
            breathingVScale = -breathingVScale;

            // Clamp scaling
            currentScaleY = breathingMaxScaleY;
        }
        // Each bound is clamped separately. A scale another animation left below the minimum is
        // snapped up to the minimum here.
        if (currentScaleY < breathingMinScaleY) {

            // Reverse velocity
            breathingVScale = -breathingVScale;

            // Clamp scaling
            currentScaleY = breathingMinScaleY;
        }
        // Only Y breathes; X keeps whatever the last animation left.
        model.setEffectiveScaleY(currentScaleY);
    }

    /**
     * Update blink state.
     *
     * @param delta The deltaTime
     */
    private void updateBlinkState(float delta) {

        // Increment time for blinks event
        eyeBlinkAnimationCurrentTime += delta;

        // Increment blink state
        if (eyeBlinkAnimationCurrentTime > eyeBlinkAnimationScheduleTime && eyeBlinkAnimationStateTime <= (0.1f * model.getBlinkFrames() * 2 + 1)) {
            // A blink lasts while the state time is at most 0.1 s × 2 × blink frames + 1 s; with 3
            // blink frames that is 1.6 s. Past that limit, the else branch records a new schedule
            // and returns the state time to 0.
            eyeBlinkAnimationStateTime += delta;
        } else if (eyeBlinkAnimationStateTime > (0.1f * model.getBlinkFrames() * 2 + 1)) {

            // Schedule next blink to occur at a random delay in seconds
            eyeBlinkAnimationScheduleTime = eyeBlinkAnimationCurrentTime + eyeBlinkAnimationStateTime + rand.nextInt(6) + 1;

            // Reset blink timer
            eyeBlinkAnimationStateTime = 0.f;
        }
    }

    /**
     * Sequences the actions to grow the character: scale up, down and up again to the grow factor.
     */
    private void setupFeedAndScaleAnimation() {

        // Setup a root actor that runs the temporal actions
        feedAndScaleActor = new Actor();

        // Turn off idle animation
        Action stopIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Stop the idle animation
                setCharacterState(CharacterState.FeedAndScale);

                // Returning true marks this instant action complete, so the sequence moves on to
                // the next action.
                return true;
            }
        };

        // Setup idle animation reset
        Action startIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Reset breathing state
                setBreathingScaleY(model.getEffectiveScaleX());

                // Set character state to idle
                setCharacterState(CharacterState.Idle);

                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);

                return true;
            }
        };

        //  Get the growth factor
        final float growFactor = ((FeedAndScaleActivity) activityCurrentlyInProgress).getGrowFactor();

        // Create a sequence of actions for scaling up and down
        SequenceAction scaleSequence = new SequenceAction();
        {
            // Turn off breathing state
            scaleSequence.addAction(stopIdleAction);

            // Scale up
            class ScaleUpAction extends TemporalAction {
                ScaleUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Each update covers the remaining distance times percentDone, so the motion
                    // eases and lands exactly on the target when percentDone reaches 1.
                    model.setEffectiveScaleX(model.getEffectiveScaleX() + (growFactor - model.getEffectiveScaleX()) * percentDone);
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (growFactor - model.getEffectiveScaleY()) * percentDone);
                }
            }
            // The sequence grows to growFactor in 0.25 s, settles to growFactor − 0.1 in 0.15 s
            // and grows back in 0.25 s, 0.65 s in all; with growFactor 1.5 the path is 1.5, 1.4,
            // 1.5. growFactor comes from casting the activity in progress, so a
            // FeedAndScaleActivity must be current when this setup runs.
            scaleSequence.addAction(new ScaleUpAction(0.25f));

            // Scale down
            class ScaleDownAction extends TemporalAction {
                ScaleDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveScaleX(model.getEffectiveScaleX() + ((growFactor - 0.1f) - model.getEffectiveScaleX()) * percentDone);
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + ((growFactor - 0.1f) - model.getEffectiveScaleY()) * percentDone);
                }
            }
            scaleSequence.addAction(new ScaleDownAction(0.15f));

            // The same class is reused; it eases from wherever the scale-down stopped.
            scaleSequence.addAction(new ScaleUpAction(0.25f));

            scaleSequence.addAction(startIdleAction);
        }
        feedAndScaleActor.addAction(scaleSequence);
    }

    /**
     * Builds the undo animation for a consumed FeedAndScaleActivity into feedAndScaleActor: toward
     * shrinkFactor in 0.25 s, toward shrinkFactor + 0.1 in 0.15 s, toward shrinkFactor again in
     * 0.25 s, then back to Idle with breathing rebased on the final X scale. The activity is
     * passed in rather than read from activityCurrentlyInProgress, which is cleared when an
     * activity ends.
     */
    private void setupRemoveFeedAndScaleAnimation(FeedAndScaleActivity activity) {

        // Setup a root actor that runs the temporal actions
        feedAndScaleActor = new Actor();

        // Turn off idle animation
        Action stopIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Stop the idle animation
                setCharacterState(CharacterState.FeedAndScale);

                return true;
            }
        };

        // Setup idle animation reset
        Action startIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Reset breathing state
                setBreathingScaleY(model.getEffectiveScaleX());

                // Set character state to idle
                setCharacterState(CharacterState.Idle);

                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);

                return true;
            }
        };

        //  Get the shrink factor
        final float shrinkFactor = activity.getShrinkFactor();

        // Create a sequence of actions for scaling up and down
        SequenceAction scaleSequence = new SequenceAction();
        {
            // Turn off breathing state
            scaleSequence.addAction(stopIdleAction);

            // Scale from the current scale towards the shrink factor
            class ScaleUpAction extends TemporalAction {
                ScaleUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Each update covers the remaining distance times percentDone, so the scales
                    // ease from their current values and equal shrinkFactor at 1.
                    model.setEffectiveScaleX(model.getEffectiveScaleX() + (shrinkFactor - model.getEffectiveScaleX()) * percentDone);
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (shrinkFactor - model.getEffectiveScaleY()) * percentDone);
                }
            }
            scaleSequence.addAction(new ScaleUpAction(0.25f));

            // Overshoot slightly above the shrink factor
            class ScaleDownAction extends TemporalAction {
                ScaleDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Like the step above, this one eases from the current scale toward
                    // shrinkFactor + 0.1.
                    model.setEffectiveScaleX(model.getEffectiveScaleX() + ((shrinkFactor + 0.1f) - model.getEffectiveScaleX()) * percentDone);
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + ((shrinkFactor + 0.1f) - model.getEffectiveScaleY()) * percentDone);
                }
            }
            scaleSequence.addAction(new ScaleDownAction(0.15f));

            scaleSequence.addAction(new ScaleUpAction(0.25f));

            scaleSequence.addAction(startIdleAction);
        }
        feedAndScaleActor.addAction(scaleSequence);
    }

    /**
     * Sequences the actions to tickle the character.
     */
    private void setupTickleAnimation() {

        // Setup a root actor that runs the temporal actions
        tickleActor = new Actor();

        // Start of the sequence, leaves the state unchanged
        Action stopIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {
                // This does nothing. The caller's state (SimpleFeed or GiveGift) stays set for the
                // whole sequence, which keeps breathing and blinking off until startIdleAction
                // runs.
                return true;
            }
        };

        // Setup idle animation reset
        Action startIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Set character state to idle
                setCharacterState(CharacterState.Idle);

                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);

                return true;
            }
        };

        // Center the character
        TemporalAction rotateCenter = new TemporalAction() {
            @Override
            protected void update(float percentDone) {
                // 0 × percentDone is always 0, so this step holds the character upright for 0.1 s.
                model.setEffectiveRotationAngle(0 * percentDone);
            }
        };
        rotateCenter.setDuration(0.1f);

        // Create a sequence of actions for rotating left and right
        SequenceAction tickleSequence = new SequenceAction();
        {
            // Turn off breathing state
            tickleSequence.addAction(stopIdleAction);

            // First tickle left
            class RotateLeftAction extends TemporalAction {
                RotateLeftAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Angles are set, not added: each step starts near 0 and ends at −2 or +2.
                    model.setEffectiveRotationAngle(-2 * percentDone);
                }
            }
            // Five left/right pairs plus the centering step make 11 steps of 0.1 s, 1.1 s in all.
            tickleSequence.addAction(new RotateLeftAction(0.1f));

            // First tickle
            class RotateRightAction extends TemporalAction {
                RotateRightAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveRotationAngle(2 * percentDone);
                }
            }
            tickleSequence.addAction(new RotateRightAction(0.1f));

            // Second tickle
            tickleSequence.addAction(new RotateLeftAction(0.1f));
            tickleSequence.addAction(new RotateRightAction(0.1f));

            // Third tickle
            tickleSequence.addAction(new RotateLeftAction(0.1f));
            tickleSequence.addAction(new RotateRightAction(0.1f));

            // Fourth tickle
            tickleSequence.addAction(new RotateLeftAction(0.1f));
            tickleSequence.addAction(new RotateRightAction(0.1f));

            // Fifth tickle
            tickleSequence.addAction(new RotateLeftAction(0.1f));
            tickleSequence.addAction(new RotateRightAction(0.1f));

            // Reset rotation angle (no tilt) before switching to idle state
            tickleSequence.addAction(rotateCenter);

            tickleSequence.addAction(startIdleAction);
        }
        tickleActor.addAction(tickleSequence);
    }

    /**
     * Sequences the actions to jump the character.
     */
    private void setupJumpAnimation() {

        // Setup a root actor that runs the temporal actions
        jumpActor = new Actor();

        // Setup idle animation reset
        Action startIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Set character state to idle
                setCharacterState(CharacterState.Idle);

                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);

                return true;
            }
        };

        //  Get the jump start and top positions
        final Vector2 jumpInitialPosition = model.getPosition();
        // The top target is built once here, 20 units above the y at setup time.
        final Vector2 jumpTopPosition = new Vector2(jumpInitialPosition.x, jumpInitialPosition.y + 20);

        // Create a sequence of actions for jumping up and down
        SequenceAction jumpSequence = new SequenceAction();
        {
            // First jump up
            class JumpUpAction extends TemporalAction {
                JumpUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Eased like the scale steps, and x is left unchanged.
                    model.setPosition(new Vector2(model.getPosition().x, model.getPosition().y + (jumpTopPosition.y - model.getPosition().y) * percentDone));
                }
            }
            // Each jump step takes 0.25 s, so three up/down pairs give 1.5 s.
            jumpSequence.addAction(new JumpUpAction(0.25f));

            // First jump down
            class JumpDownAction extends TemporalAction {
                JumpDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setPosition(new Vector2(model.getPosition().x, model.getPosition().y + (jumpInitialPosition.y - model.getPosition().y) * percentDone));
                }
            }
            jumpSequence.addAction(new JumpDownAction(0.25f));

            // Second jump
            jumpSequence.addAction(new JumpUpAction(0.25f));
            jumpSequence.addAction(new JumpDownAction(0.25f));

            // Third jump
            jumpSequence.addAction(new JumpUpAction(0.25f));
            jumpSequence.addAction(new JumpDownAction(0.25f));

        } // jumpSequence

        // Reference the current scale
        float currentEffectiveScaleY = model.getEffectiveScaleY();

        // Scaling limits
        float bottomEffectiveScaleY = currentEffectiveScaleY - 5 * currentEffectiveScaleY / 100;

        // Create a sequence of actions for scaling up and down
        SequenceAction scaleSequence = new SequenceAction();
        {
            // First scale up
            class ScaleUpAction extends TemporalAction {
                ScaleUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Eases toward 95% of the Y scale at setup: from 1.0 the squash bottoms at
                    // 0.95. The step after it eases back to the setup scale.
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (bottomEffectiveScaleY - model.getEffectiveScaleY()) * percentDone);
                }
            }
            scaleSequence.addAction(new ScaleUpAction(0.25f));

            // First scale down
            class ScaleDownAction extends TemporalAction {
                ScaleDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (currentEffectiveScaleY - model.getEffectiveScaleY()) * percentDone);
                }
            }
            scaleSequence.addAction(new ScaleDownAction(0.25f));

            // Second scale up and down repeated
            scaleSequence.addAction(new ScaleUpAction(0.25f));
            scaleSequence.addAction(new ScaleDownAction(0.25f));

            // Third scale up and down repeated
            scaleSequence.addAction(new ScaleUpAction(0.25f));
            scaleSequence.addAction(new ScaleDownAction(0.25f));

            // Return to idle
            scaleSequence.addAction(startIdleAction);
        }

        //  Get the left hand start and top positions
        final Vector2 handLeftInitialPosition = model.getAppendageLeftPosition();
        // Hands rise 10 units, half the body's 20, on the same 0.25 s beat.
        final Vector2 handLefTopPosition = new Vector2(handLeftInitialPosition.x, handLeftInitialPosition.y + 10);

        // Create a sequence of actions for hands
        SequenceAction handLeftSequence = new SequenceAction();
        {
            // First jump up
            class HandLeftUpAction extends TemporalAction {
                HandLeftUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setAppendageLeftPosition(new Vector2(model.getAppendageLeftPosition().x, model.getAppendageLeftPosition().y + (handLefTopPosition.y - model.getAppendageLeftPosition().y) * percentDone));
                }
            }
            handLeftSequence.addAction(new HandLeftUpAction(0.25f));

            // First jump down
            class HandLeftDownAction extends TemporalAction {
                HandLeftDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setAppendageLeftPosition(new Vector2(model.getAppendageLeftPosition().x, model.getAppendageLeftPosition().y + (handLeftInitialPosition.y - model.getAppendageLeftPosition().y) * percentDone));
                }
            }
            handLeftSequence.addAction(new HandLeftDownAction(0.25f));

            // Second jump
            handLeftSequence.addAction(new HandLeftUpAction(0.25f));
            handLeftSequence.addAction(new HandLeftDownAction(0.25f));

            // Third jump
            handLeftSequence.addAction(new HandLeftUpAction(0.25f));
            handLeftSequence.addAction(new HandLeftDownAction(0.25f));
        }

        //  Get the right hand start and top positions
        final Vector2 handRightInitialPosition = model.getAppendageRightPosition();
        final Vector2 handRightTopPosition = new Vector2(handRightInitialPosition.x, handRightInitialPosition.y + 10);

        // Create a sequence of actions for hands
        SequenceAction handRightSequence = new SequenceAction();
        {
            // First jump up
            class HandRightUpAction extends TemporalAction {
                HandRightUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setAppendageRightPosition(new Vector2(model.getAppendageRightPosition().x, model.getAppendageRightPosition().y + (handRightTopPosition.y - model.getAppendageRightPosition().y) * percentDone));
                }
            }
            handRightSequence.addAction(new HandRightUpAction(0.25f));

            // First jump down
            class HandRightDownAction extends TemporalAction {
                HandRightDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setAppendageRightPosition(new Vector2(model.getAppendageRightPosition().x, model.getAppendageRightPosition().y + (handRightInitialPosition.y - model.getAppendageRightPosition().y) * percentDone));
                }
            }
            handRightSequence.addAction(new HandRightDownAction(0.25f));

            // Second jump
            handRightSequence.addAction(new HandRightUpAction(0.25f));
            handRightSequence.addAction(new HandRightDownAction(0.25f));

            // Third jump
            handRightSequence.addAction(new HandRightUpAction(0.25f));
            handRightSequence.addAction(new HandRightDownAction(0.25f));
        }

        // Setup actors
        jumpActor.addAction(jumpSequence);
        // The four sequences run in parallel on one actor, each 1.5 s long. Only scaleSequence
        // ends by switching back to Idle.
        jumpActor.addAction(scaleSequence);
        jumpActor.addAction(handLeftSequence);
        jumpActor.addAction(handRightSequence);
    }

    /**
     * Sequences the actions to pet the character. Scale down and up as well as drop and rise hand appendages.
     */
    private void setupPetAnimation() {

        // Setup a root actor that runs the temporal actions
        petActor = new Actor();

        // Setup idle animation reset
        Action startIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Set character state to idle
                setCharacterState(CharacterState.Idle);

                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);

                return true;
            }
        };

        // Reference the current scale
        float currentEffectiveScaleY = model.getEffectiveScaleY();

        // Scaling limits
        float bottomEffectiveScaleY = currentEffectiveScaleY - 5 * currentEffectiveScaleY / 100;

        // Create a sequence of actions for scaling down and up
        SequenceAction scaleSequence = new SequenceAction();
        {
            // First scale down
            class ScaleDownAction extends TemporalAction {
                ScaleDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // This eases toward the Y scale at setup, so the first step changes no scale
                    // and only lowers the appendages.
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (currentEffectiveScaleY - model.getEffectiveScaleY()) * percentDone);
                    model.setAppendageLeftPosition(new Vector2(model.getAppendageLeftPosition().x, model.getAppendageLeftPosition().y - 1 * percentDone));
                    model.setAppendageRightPosition(new Vector2(model.getAppendageRightPosition().x, model.getAppendageRightPosition().y - 1 * percentDone));
                }
            }
            // Six steps of 0.1 s, 0.6 s in all, then Idle.
            scaleSequence.addAction(new ScaleDownAction(0.1f));

            // First scale up
            class ScaleUpAction extends TemporalAction {
                public ScaleUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Eases toward 95% of the setup scale while raising the appendages. The
                    // sequence ends on this step, so Idle starts at that 95% scale, and
                    // updateBreathState clamps it if it is below the breathing minimum.
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (bottomEffectiveScaleY - model.getEffectiveScaleY()) * percentDone);
                    model.setAppendageLeftPosition(new Vector2(model.getAppendageLeftPosition().x, model.getAppendageLeftPosition().y + 1 * percentDone));
                    model.setAppendageRightPosition(new Vector2(model.getAppendageRightPosition().x, model.getAppendageRightPosition().y + 1 * percentDone));
                }
            }
            scaleSequence.addAction(new ScaleUpAction(0.1f));

            // Second scale down and up repeated
            scaleSequence.addAction(new ScaleDownAction(0.1f));
            scaleSequence.addAction(new ScaleUpAction(0.1f));

            // Third scale down and up repeated
            scaleSequence.addAction(new ScaleDownAction(0.1f));
            scaleSequence.addAction(new ScaleUpAction(0.1f));

            // Return to idle
            scaleSequence.addAction(startIdleAction);
        }

        // Setup actors
        petActor.addAction(scaleSequence);
    }

    /**
     * Sequences the actions to shake the character. Scale down and up, rotate left and right
     * and rotate the appendages.
     */
    private void setupShakeAnimation() {

        // Setup a root actor that runs the temporal actions
        shakeActor = new Actor();

        // Setup idle animation reset
        Action startIdleAction = new Action() {
            @Override
            public boolean act(float deltaTime) {

                // Set character state to idle
                setCharacterState(CharacterState.Idle);

                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);

                return true;
            }
        };

        // Reference the current scale
        float currentEffectiveScaleY = model.getEffectiveScaleY();

        // Scaling limits
        float bottomEffectiveScaleY = currentEffectiveScaleY - 5 * currentEffectiveScaleY / 100;

        // Create a sequence of actions for scaling up and down
        SequenceAction scaleSequence = new SequenceAction();
        {
            // First scale up
            class ScaleUpAction extends TemporalAction {
                public ScaleUpAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (bottomEffectiveScaleY - model.getEffectiveScaleY()) * percentDone);
                }
            }
            // Same squash as the jump: toward 95% and back, six steps of 0.25 s.
            scaleSequence.addAction(new ScaleUpAction(0.25f));

            // First scale down
            class ScaleDownAction extends TemporalAction {
                public ScaleDownAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveScaleY(model.getEffectiveScaleY() + (currentEffectiveScaleY - model.getEffectiveScaleY()) * percentDone);
                }
            }
            scaleSequence.addAction(new ScaleDownAction(0.25f));

            // Second scale up and down repeated
            scaleSequence.addAction(new ScaleUpAction(0.25f));
            scaleSequence.addAction(new ScaleDownAction(0.25f));

            // Third scale up and down repeated
            scaleSequence.addAction(new ScaleUpAction(0.25f));
            scaleSequence.addAction(new ScaleDownAction(0.25f));
        }

        // Create a sequence of actions the character, rotating it right and left
        SequenceAction characterRotateSequence = new SequenceAction();
        {
            // First tickle left
            class RotateLeftAction extends TemporalAction {
                RotateLeftAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveRotationAngle(-2 * percentDone);
                }
            }
            // Eight left/right pairs plus centering make 17 steps of 0.1 s, then Idle.
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));

            // First tickle
            class RotateRightAction extends TemporalAction {
                RotateRightAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveRotationAngle(2 * percentDone);
                }
            }
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Second tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Third tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Fourth tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Fifth tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Sixth tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Seventh tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            // Eighth tickle
            characterRotateSequence.addAction(new RotateLeftAction(0.1f));
            characterRotateSequence.addAction(new RotateRightAction(0.1f));

            class RotateCenterAction extends TemporalAction {
                RotateCenterAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Center the character
                    model.setEffectiveRotationAngle(0 * percentDone);
                }
            }
            characterRotateSequence.addAction(new RotateCenterAction(0.1f));

            // Return to idle
            characterRotateSequence.addAction(startIdleAction);
        }

        // Create a sequence of actions for rotating the left appendage
        SequenceAction appendageLeftRotateSequence = new SequenceAction();
        {
            // Rotate left appendage left and right multiple times

            // First tickle left
            class AppendageLeftRotateLeftAction extends TemporalAction {
                AppendageLeftRotateLeftAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Appendages swing to ±10, five times the body's ±2.
                    model.setEffectiveAppendageLeftRotationAngle(-10 * percentDone);
                }
            }
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));

            // First tickle
            class AppendageLeftRotateRightAction extends TemporalAction {
                AppendageLeftRotateRightAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveAppendageLeftRotationAngle(10 * percentDone);
                }
            }
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Second tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Third tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Fourth tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Fifth tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Sixth tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Seventh tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            // Eighth tickle
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateLeftAction(0.1f));
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateRightAction(0.1f));

            class AppendageLeftRotateCenterAction extends TemporalAction {
                AppendageLeftRotateCenterAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Center the appendage
                    model.setEffectiveAppendageLeftRotationAngle(0 * percentDone);
                }
            }
            appendageLeftRotateSequence.addAction(new AppendageLeftRotateCenterAction(0.1f));
        }

        // Create a sequence of actions for rotating the appendage right
        SequenceAction appendageRightRotateSequence = new SequenceAction();
        {
            // Rotate right appendage left and right multiple times

            // First tickle left
            class AppendageRightRotateLeftAction extends TemporalAction {
                AppendageRightRotateLeftAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // This sets +10 where the left appendage's matching step sets −10, so the two
                    // appendages move mirrored.
                    model.setEffectiveAppendageRightRotationAngle(10 * percentDone);
                }
            }
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));

            // First tickle
            class AppendageRightRotateRightAction extends TemporalAction {
                AppendageRightRotateRightAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    model.setEffectiveAppendageRightRotationAngle(-10 * percentDone);
                }
            }
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Second tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Third tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Fourth tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Fifth tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Sixth tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Seventh tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            // Eighth tickle
            appendageRightRotateSequence.addAction(new AppendageRightRotateLeftAction(0.1f));
            appendageRightRotateSequence.addAction(new AppendageRightRotateRightAction(0.1f));

            class AppendageRightRotateCenterAction extends TemporalAction {
                AppendageRightRotateCenterAction(float duration) {
                    super(duration);
                }

                @Override
                protected void update(float percentDone) {
                    // Center the appendage
                    model.setEffectiveAppendageRightRotationAngle(0 * percentDone);
                }
            }
            appendageRightRotateSequence.addAction(new AppendageRightRotateCenterAction(0.1f));
        }

        // Setup actors
        shakeActor.addAction(characterRotateSequence);
        // All four sequences run in parallel on shakeActor, and characterRotateSequence is the
        // one that switches back to Idle.
        shakeActor.addAction(scaleSequence);
        shakeActor.addAction(appendageLeftRotateSequence);
        shakeActor.addAction(appendageRightRotateSequence);
    }

    /**
     * Wires the starting activity to this controller and renderer, seeds its positions from the
     * model and makes it the activity in progress. A new activity replaces any activity still in
     * progress. An end event for the replaced one is then ignored, because onConsumeActivityEnded
     * compares by identity.
     */
    @Override
    public void onConsumeActivityStarted(ActivityItemBase activityItem) {

        // Copy this reference so that later test for completeness is straight forward
        activityItem.setCharacterController(this);

        // Copy the renderer
        activityItem.setCharacterRenderer(view);

        // Initialize the animation finish position
        activityItem.setAnimationFinishPosition(model.getPosition());

        // Initialize the particle effect position
        activityItem.setEffectPosition(model.getPosition());

        // Set that activity item currently in progress
        setActivityCurrentlyInProgress(activityItem);

        // If the activity is an open crate animation
        if (activityItem instanceof OpenCrateActivity) {

            // Declare the activity as having started
            setOpenCrateActivityState(AnimationActivityState.STARTED);
        }

        // These are independent ifs, not else-ifs, so an item matching more than one type sets
        // each matching flag.
        if (activityItem instanceof SimpleFeedActivity) {

            // Declare the activity as having started
            setSimpleFeedActivityState(AnimationActivityState.STARTED);
        }

        if (activityItem instanceof FeedAndScaleActivity) {

            // Declare the activity as having started
            setFeedAndScaleActivityState(AnimationActivityState.STARTED);
        }

        if (activityItem instanceof GiveGiftActivity) {

            // Declare the activity as having started
            setGiveGiftActivityState(AnimationActivityState.STARTED);
        }

        if (activityItem instanceof AdoptActivity) {

            // Declare the activity as having started
            setAdoptActivityState(AnimationActivityState.STARTED);
        }

        // Sets the box dimensions
        activityItem.setCharacterDimensions(view.getBoxedCharacterDimensions());
    }

    /**
     * End events for any item other than the one in progress are ignored, so a repeated event for
     * a finished item does nothing. A matching item is pushed for undo, cleared and counted before
     * its type-specific game-state changes.
     */
    @Override
    public void onConsumeActivityEnded(ActivityItemBase activityItem) {

        // Has the current activity finished?
        if (activityItem == activityCurrentlyInProgress) {

            // Keep the consumed activity so that it can be undone later
            consumedCharacterActivities.add(activityItem);

            // Clear the current activity
            setActivityCurrentlyInProgress(null);

            // Increment the activity index in GameState
            gameState.incrementActivityIndex();

            if (activityItem instanceof OpenCrateActivity) {
                gameState.setCharacterHasCrate(false);
            }

            // Saves the grow factor as the scale to restore; undoing this activity saves the
            // shrink factor instead.
            if (activityItem instanceof FeedAndScaleActivity) {
                gameState.setCharacterScale(((FeedAndScaleActivity) activityItem).getGrowFactor());
            }

            if (activityItem instanceof GiveGiftActivity) {
                gameState.setCharacterHasGift(true);
            }

            if (activityItem instanceof AdoptActivity) {

                String characterTypes[] = gameState.getCharacterTypes();
                String currentCharacterType = gameState.getCurrentCharacterType();
                // indexOf gives −1 for a type missing from the list. −1 passes the check below, so
                // the first type becomes current.
                Integer currentIndex = Arrays.asList(characterTypes).indexOf(currentCharacterType);

                // If this is not the last type, move on to the next one, which starts in a crate
                // at initial scale with no gift. The last type stays current, out of its crate at
                // maximum scale with its gift.
                if (currentIndex < (characterTypes.length - 1)) {
                    String nextCharacterType = characterTypes[currentIndex + 1];

                    gameState.addCollectedCharacter(currentCharacterType);
                    gameState.setCurrentCharacterType(nextCharacterType);
                    gameState.setCharacterHasCrate(true);
                    gameState.setCharacterScale(model.getInitialScale());
                    gameState.setCharacterHasGift(false);
                } else {
                    gameState.addCollectedCharacter(currentCharacterType);
                    gameState.setCurrentCharacterType(currentCharacterType);
                    gameState.setCharacterHasCrate(false);
                    gameState.setCharacterScale(model.getMaximumScale());
                    gameState.setCharacterHasGift(true);
                }

                // Set the saved flag
                gameState.setHasBeenSaved("TRUE");

                // Set the last sync date
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date todaysDate = new Date();
                // Formatted in the device's default time zone; Locale.US keeps the digits ASCII.
                // The notification below comes after every game-state change above.
                gameState.setLastSync(df.format(todaysDate));

                // Notify that the character is finished
                gameEventsNotifier.onFinishedCharacter(model);
            }
        }
    }

    /**
     * Remove an activity from the consumed activities array and does any reverse operations required for each activity.
     *
     * @return The activity
     */
    public ActivityItemBase onRemoveConsumedActivity() {
        // Undoes the most recently consumed activity, the one at the end of the buffer, and
        // returns it, or returns null when the buffer is empty. activityCurrentlyInProgress is
        // left alone. Only OpenCrate, FeedAndScale and GiveGift have undo steps; other types are
        // just popped.
        ActivityItemBase activityItem = null;

        // If there are consumed character activities in the buffer
        if (consumedCharacterActivities.size > 0) {

            // Reverse the operation and remove the activity from the buffer
            activityItem = consumedCharacterActivities.pop();

            // If the activity is an open crate animation
            if (activityItem instanceof OpenCrateActivity) {

                // Declare the feed and scale activity as finished
                setFeedAndScaleActivityState(AnimationActivityState.FINISHED);

                // Dropping the actor discards any grow or shrink still queued, so a later
                // FeedAndScale state builds a fresh one.
                feedAndScaleActor = null;

                // Reset the scale
                model.setEffectiveScaleX(model.getInitialScale());
                model.setEffectiveScaleY(model.getInitialScale());

                // Reset breathing state
                setBreathingScaleY(model.getEffectiveScaleY());

                // Return character state to idle
                setCharacterState(CharacterState.Idle);
                // Declare the activity as having started
                setCharacterIdleActivityState(AnimationActivityState.STARTED);
                // Declare the activity as having finished
                setCharacterIdleActivityState(AnimationActivityState.FINISHED);

                // Declare the box drop as finished
                setDropBoxActivityStateState(AnimationActivityState.FINISHED);

                // Return the state of the character. Animation is going to show the character in the box.
                setCharacterState(CharacterState.Boxed);

                // Game state is written to match the box: initial scale and crate present.
                gameState.setCharacterScale(model.getInitialScale());
                gameState.setCharacterHasCrate(true);
            }

            // If the activity is an feed and scale animation
            if (activityItem instanceof FeedAndScaleActivity) {

                // Animate back to initial scale
                setCharacterState(CharacterState.FeedAndScale);

                FeedAndScaleActivity tempActivity = (FeedAndScaleActivity) activityItem;

                // The state is already FeedAndScale, and this fills the actor before the next
                // updateCharacter. That update then acts the undo animation instead of building a
                // grow animation from the activity in progress. The scale below is saved at once,
                // before the 0.65 s animation plays.
                setupRemoveFeedAndScaleAnimation(tempActivity);

                // Set the character scale
                gameState.setCharacterScale(tempActivity.getShrinkFactor());
            }

            // If the activity is an give gift animation
            if (activityItem instanceof GiveGiftActivity) {
                // Hide the gift
                view.setShowGift(false);

                // Set the game state flag for the presence of a gift
                gameState.setCharacterHasGift(false);
            }
        }
        return activityItem;
    }

    /**
     * Add the specified consumed activity to the start of the consumed character activities buffer.
     *
     * @param firstItem The activity to save
     */
    public void registerConsumedCharacterActivity(ActivityItemBase firstItem) {
        // Index 0 is the last entry pop reaches, so this item is undone after everything already
        // in the buffer.
        consumedCharacterActivities.insert(0, firstItem);
    }


    /**
     * Activity states.
     */
    public enum AnimationActivityState {
        NONE,
        STARTED,
        FINISHED,
        DESTROYED
    }

    /**
     * Character states.
     */
    public enum CharacterState {
        None,
        Boxed,
        Idle,
        SimpleFeed,
        FeedAndScale,
        GiveGift,
        Adopt,
        Jump,
        Pet,
        Shake
    }
}
