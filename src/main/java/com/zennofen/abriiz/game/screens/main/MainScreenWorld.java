/*
 * Builds and drives the main game screen's world. generateWorldObjects creates the tube, sun and
 * message layers at fixed positions and links them as listeners to the character controller and
 * the application activity. It then starts the current character's scene music and rebuilds
 * progress from the saved GameState. Two saved counters steer that rebuild and later play: the
 * activity index and the earned activity index, both clamped against the award scheme first. The
 * control-button callbacks then move activities between the pending list, the tube layer and the
 * character controller, adjusting the earned index and saving the GameState after each change; for
 * game winners the add and remove buttons do nothing.
 */
package com.zennofen.abriiz.game.screens.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.core.ControlButtonsListener;
import com.zennofen.abriiz.game.core.WorldBase;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.scenes.SceneBase;
import com.zennofen.abriiz.game.scenes.SceneFactory;
import com.zennofen.abriiz.game.screens.SunLayer;
import com.zennofen.abriiz.game.screens.collection.CollectionActivity;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;
import com.zennofen.abriiz.game.simulation.AdoptActivity;
import com.zennofen.abriiz.game.simulation.AwardSchemeFactory;
import com.zennofen.abriiz.game.simulation.OpenCrateActivity;
import com.zennofen.abriiz.game.tube.TubeLayer;
import com.zennofen.abriiz.game.wordBubble.MessageLayer;

public class MainScreenWorld extends WorldBase implements ControlButtonsListener
{
  private TubeLayer tubeLayer;
  private SunLayer sunLayer;
  private MessageLayer messageLayer;

  /**
   * Scene chosen from the character types and the current character type; its music starts in
   * generateWorldObjects, and the renderer draws it first each frame.
   */
  private SceneBase characterScene;

  /**
   * Earned activities not yet placed in the tube, filled once in generateWorldObjects and consumed
   * from the front by onCheatButtonClick; stays null if the award scheme returns null.
   */
  private Array<ActivityItemBase> availableCharacterActivities;

  public MainScreenWorld(GameState gameState, com.zennofen.abriiz.game.characters.Character character, CharacterController characterController,
                         CharacterRenderer characterRenderer)
  {
    super(gameState, character, characterController, characterRenderer);
  }

  public TubeLayer getTubeLayer()
  {
    return tubeLayer;
  }

  public SunLayer getSunLayer()
  {
    return sunLayer;
  }

  public MessageLayer getMessageLayer()
  {
    return messageLayer;
  }

  public SceneBase getCharacterScene()
  {
    return characterScene;
  }

  @Override
  protected void generateWorldObjects()
  {
    float tubeLayerDefaultX = 12.0f, tubeLayerDefaultY = 113.0f, sunLayerDefaultX = 160.0f, sunLayerDefaultY = 240.0f;
    float messageLayerDefaultX = 190.0f, messageLayerDefaultY = 380.0f;
    tubeLayer = new TubeLayer(tubeLayerDefaultX, tubeLayerDefaultY);
    // Set once at creation, so the tube shows the short name of the character given to the
    // constructor.
    tubeLayer.setCurrentCharacterShortDisplayName(super.character.getShortDisplayName());
    sunLayer = new SunLayer(sunLayerDefaultX, sunLayerDefaultY);
    messageLayer = new MessageLayer(messageLayerDefaultX, messageLayerDefaultY);

    // Both the tube layer and the character controller need to be notified of events
    characterController.addShowMessageListener(messageLayer);
    ((AbriizlingsActivity)Gdx.app).addControlActivitiesListener(this);
    tubeLayer.addCharacterActivitiesListener(characterController);

    // Initialize the character for the current scene
    GameState gameState = super.getGameState();
    this.characterScene = SceneFactory.getInstance().getSceneForCharacter(gameState.getCharacterTypes(), gameState.getCurrentCharacterType());
    this.characterScene.getSceneMusic().play();

    // Set the character to the most recent point in its activity collection
    Integer activityCollectionIndex = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).validateActivityIndex(gameState.getActivityIndex());
    Integer availableActivitiesIndex = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).validateActivityIndex(gameState.getEarnedActivityIndex());

    // Reset the activity and available activities indices if they are larger than supported
    while(gameState.getActivityIndex() > activityCollectionIndex + 1)
    {
      // Example: validated value 9 and stored activity index 12 are lowered to 10; the check below
      // then takes a non-winner to 9, while a winner may stay at 10.
      gameState.decrementActivityIndex();
    }
    // Same clamp for the earned index, which never gets the extra non-winner step.
    while (gameState.getEarnedActivityIndex() > availableActivitiesIndex + 1)
    {
      gameState.decrementEarnedActivityIndex();
    }

    // If this is not the winner, reduce the activity index past the last valid activity
    if (!gameState.isGameWinner() && gameState.getActivityIndex() > activityCollectionIndex)
    {
      gameState.decrementActivityIndex();
    }

    // Get the activities between the activity index and the earned activity index
    availableCharacterActivities = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).
      getCharacterActivities(gameState.getActivityIndex(), gameState.getEarnedActivityIndex());

    // Register the already consumed activities back to the latest crate or adopt activity
    if (gameState.getEarnedActivityIndex() > 0)
    {
      // With pending items, walk backward from the first one. Each step fetches the previous
      // activity and registers it as consumed, stopping once an OpenCrateActivity is reached, and
      // that crate is registered too. Example: first pending item at 5 and crate at 3 registers 4
      // and 3; if the first pending item is itself a crate, nothing is registered.
      if (null != availableCharacterActivities && availableCharacterActivities.size > 0)
      {
        ActivityItemBase tmpActivityItem = availableCharacterActivities.first();

        while(!(tmpActivityItem instanceof OpenCrateActivity))
        {
          tmpActivityItem = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).
            getPreviousActivityInCollection(tmpActivityItem);

          characterController.registerConsumedCharacterActivity(tmpActivityItem);
        }
      }
      else if (gameState.getActivityIndex() > 0)
      {
        // Without pending items, walk down from just below the activity index, registering each
        // item until an AdoptActivity, which is not registered, or a null lookup stops the loop.
        // Example: activity index 4 with an adopt at 2 registers only item 3.
        Integer activityIndex = gameState.getActivityIndex() - 1;
        Boolean stopExecution = false;
        do
        {
          ActivityItemBase tmpActivityItem = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).getCharacterActivity(activityIndex);
          if (tmpActivityItem != null)
          {
            stopExecution = (tmpActivityItem instanceof AdoptActivity);
            if (!stopExecution)
            {
              characterController.registerConsumedCharacterActivity(tmpActivityItem);
              activityIndex--;
            }
          }
          else
          {
            stopExecution = true;
          }
        } while (!stopExecution);
      }
    }

    if (availableCharacterActivities != null)
    {
      // For a non-winner, each call moves the head of the pending list into the tube, draining it.
      while (availableCharacterActivities.size > 0)
      {
        onCheatButtonClick();
      }
    }
    if (gameState.isGameWinner())
    {
      messageLayer.showSpecialMessage("Congratulations!!! You are a game winner!!!");
    }
  }

  @Override
  protected void setupInitialWorldState()
  {
    super.startWorld();
  }

  @Override
  public void onCheatButtonClick()
  {
    // Winners get no further activities.
    if(!getGameState().isGameWinner())
    {
      // Pending items already lie below the earned index, so placing them in the tube leaves the
      // index unchanged.
      if(null != availableCharacterActivities && availableCharacterActivities.size > 0)
      {
        ActivityItemBase activityItem = availableCharacterActivities.removeIndex(0);
        activityItem.addCharacterActivitiesListener(characterController);
        tubeLayer.onAddItem(activityItem);
      }
      else
      {
        GameState gameState = getGameState();
        // A new activity is earned only while the current earned index is at most the last index.
        // Example: last index 9 and earned index 9 gives 10 <= 10, so activity 9 is added and the
        // index becomes 10; the next press gives 11 > 10 and does nothing.
        Integer earnedIndex = gameState.getEarnedActivityIndex() + 1;
        Integer lastIndexOfActivityList = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).getLastActivityIndexInCollection();
        if (earnedIndex <= lastIndexOfActivityList + 1)
        {
          ActivityItemBase activityItem = AwardSchemeFactory.getInstance(gameState.getCharactersList(), gameState.getCharacterTypes()).getCharacterActivity(gameState.getEarnedActivityIndex());
          if (activityItem != null)
          {
            activityItem.addCharacterActivitiesListener(characterController);
            tubeLayer.onAddItem(activityItem);
          }

          // Raised and saved even when the lookup returned null.
          gameState.incrementEarnedActivityIndex();

          // Save data
          gameState.saveToFile(AbriizApplication.getAppContext());
        }
      }
    }
  }

  @Override
  public void onRemoveButtonClick()
  {
    if(!getGameState().isGameWinner())
    {
      // The tube is tried first; only when it yields nothing does the controller hand back a
      // consumed activity.
      ActivityItemBase activityItem = tubeLayer.onRemoveActivityFromTube();
      if (activityItem == null)
      {
        activityItem = characterController.onRemoveConsumedActivity();
      }
      if (null != activityItem)
      {
        // Removing undoes one earn: the activity's state is reset, the earned index drops by one
        // and the state is saved.
        activityItem.resetActivityStateToDefault();

        GameState gameState = getGameState();
        gameState.decrementEarnedActivityIndex();

        // Save data
        gameState.saveToFile(AbriizApplication.getAppContext());
      }
    }
  }

  @Override
  public void onConsumeSequenceButtonClick()
  {
    // Presses while the character has an activity in progress are ignored.
    if (null == characterController.getActivityCurrentlyInProgress())
    {
      tubeLayer.onConsumeSequence();
    }
  }

  /**
   * Opening the collection is posted with runOnUiThread, so the activity start runs on the Android
   * main thread whichever thread delivers this callback.
   */
  @Override
  public void onViewCollectionButtonClick()
  {
    ((AbriizlingsActivity)Gdx.app).runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        ((AbriizlingsActivity)Gdx.app).startActivity(CollectionActivity.class);
      }
    });

  }
}
