package com.zennofen.abriiz.game.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.game.characters.CharactersFactory;

import java.util.HashMap;

/**
 * 
 * This factory is responsible for creating a special value type for this AbriizGame, the AwardsScheme
 * The factory is a Singleton implementation since for every new game layout of characters, that is to say, for every new selection of characters
 * this entire configuration needs to be remade. This is because, collection items and awards change.
 *
 */
public class AwardSchemeFactory {
	/**
	 * Volatile, so the double-checked read below never sees a partly built instance reference.
	 */
	private static volatile AwardSchemeFactory instance = null;
	private Integer activityIndex;
	private HashMap<Integer, ActivityItemBase> registeredActivities;
	private HashMap<String, Texture> registeredTextures;
	private HashMap<String, Sound> registeredSounds;
	private HashMap<String, ParticleEffect> registeredEffects;
	private String characterTypes;
	
	private AwardSchemeFactory(String characterTypes) {
		this.registeredActivities = new HashMap<Integer, ActivityItemBase>();
		this.registeredTextures = new HashMap<String, Texture>();
		this.registeredSounds = new HashMap<String, Sound>();
		this.registeredEffects = new HashMap<String, ParticleEffect>();
		this.characterTypes = characterTypes;
		this.activityIndex = 0;
	}
	
	/**
	 * Depending on the current game layout, the factory either returns a new factory (if non exists or configuration has
	 * changed) or returns the current instance 
	 * @param String characterSelection the current character selection
	 * @param String[] characterTypes the character definitions to register
	 * @return AwardSchemeFactory the factory
	 */
	public static AwardSchemeFactory getInstance(String characterSelection, String[] characterTypes) {
		AwardSchemeFactory localInstance = instance;
		// Rebuilds whenever the selection differs, ignoring case. The old instance's resources are
		// not disposed here; resetAllCachedContent does that.
		if (localInstance == null || localInstance.characterTypes.equalsIgnoreCase(characterSelection) == false) {
		  synchronized (AwardSchemeFactory.class) {
			  localInstance = instance;
		    // Checked again under the lock, so two threads asking for a new selection build it
		    // only once.
		    if (localInstance == null || localInstance.characterTypes.equalsIgnoreCase(characterSelection) == false) {
		    	localInstance = new AwardSchemeFactory(characterSelection);
		    	localInstance.initializeFactory(characterTypes);
		    	instance = localInstance;
		    }
		  }
		}
		return localInstance;
	}
	
	/**
	 * Clamps into [0, size-1]. With 7 activities, 9 gives 6 and -2 gives 0. With none registered,
	 * the result is -1.
	 */
	public Integer validateActivityIndex(Integer activityIndex) {
		activityIndex = activityIndex < 0 ? 0 : activityIndex;
		activityIndex = activityIndex > this.registeredActivities.size() - 1
				? this.registeredActivities.size() - 1 : activityIndex;
		
		return activityIndex;
	}
		
	public Integer getLastActivityIndexInCollection() {
		// -1 when nothing is registered.
		return this.registeredActivities.size() - 1;
	}
	
	public Array<ActivityItemBase> getCharacterActivities(Integer startIndex, Integer endIndex) {
		
		Array<ActivityItemBase> activities = null;
		
		// endIndex is exclusive and may equal size. With 4 activities, (1, 4) returns indices 1, 2
		// and 3. An invalid range gives null; an equal start and end gives an empty array.
		if (startIndex < 0 || endIndex < 0 || startIndex > this.registeredActivities.size() - 1 || endIndex > this.registeredActivities.size() || startIndex > endIndex) {
			// throw no exception but invalid indices;
		} else {
			activities = new Array<ActivityItemBase>();
			
			for (int i = startIndex; i < endIndex; i++) {
				
				// Every fetched activity is reset and re-indexed.
				ActivityItemBase activity = getCharacterActivity(i);
				
				if (startIndex != null) {
					activities.add(activity);
				} 
			}
		}
		return activities;
	}
	
	public ActivityItemBase getCharacterActivity(Integer activityIndex) {
		
		ActivityItemBase activity = null;
		
		if (activityIndex < 0) {
			// throw no exception but invalid index;
		} else if (activityIndex > this.registeredActivities.size() - 1) {
			// also throw no exception just an invalid index
		} else {
			// The same object is returned on each call, so a reference held earlier is reset too.
			activity = registeredActivities.get(activityIndex);
			if (activity != null) {
				activity.resetActivityStateToDefault();
				activity.setIndexInCollection(activityIndex);
			} else {
				// the activity should not be null as all activities have already been registered by the factory
			}
		}
		
		return activity;
		
	}
	
	public Boolean hasNextActivityInCollection(ActivityItemBase activity) {
		
		// Relies on the index set by getCharacterActivity.
		Integer nextIndex = activity.getIndexInCollection() + 1;
		
		if (nextIndex >= this.registeredActivities.size()) {
			return false;
		}
		
		return true;
	}
	
	public Boolean hasPreviousActivityInCollection(ActivityItemBase activity) {
		Integer previousIndex = activity.getIndexInCollection() - 1;
		
		if (previousIndex < 0) {
			return false;
		}
		
		return true;
	}
	
	public ActivityItemBase getNextActivityInCollection(ActivityItemBase activity) {
		return this.hasNextActivityInCollection(activity)
				? this.getCharacterActivity(activity.getIndexInCollection() + 1)
				: null;
	}
	
	public ActivityItemBase getPreviousActivityInCollection(ActivityItemBase activity) {
		return this.hasPreviousActivityInCollection(activity)
				? this.getCharacterActivity(activity.getIndexInCollection() - 1)
				: null;
	}
	
	/**
	 * Disposes the shared textures, sounds and effect templates, then clears the singleton so the
	 * next getInstance rebuilds. Activities handed out before this still refer to the disposed
	 * textures and sounds.
	 */
	public void resetAllCachedContent() {
		for (Texture texture : this.registeredTextures.values()) {
			if (texture != null) {
				texture.dispose();
			}
		}
		
		for (Sound sound : this.registeredSounds.values()) {
			if (sound != null) {
				sound.dispose();
			}
		}
		
		for (ParticleEffect particle : this.registeredEffects.values()) {
			if (particle != null) {
				particle.dispose();
			}
		}
		
		instance = null;
	}
	
	/**
	 * @return Integer activityIndex the next activity index
	 */
	private Integer getNextActivityIndex() {
		// Returns the current value, then advances, so indices run 0, 1, 2... with no gaps.
		Integer index = this.activityIndex;
		this.activityIndex++;
		return index;
	}
	
	/**
	 * Register the character definitions
	 * @param String[] characterTypes The character definitions
	 */
	private void initializeFactory(String[] characterTypes) {
		// All characters share one index space in array order. Stage counts 3 then 5 give indices
		// 0–3, then 4–8.
		for (String type : characterTypes) {
			CharactersFactory factory = CharactersFactory.getInstance();
			com.zennofen.abriiz.game.characters.Character character = factory.getCharacter(type);
			this.registerCharacterActivities(character);
		}
	}
	
	/**
	 * Registers the activities specific for this character
	 * @param Character character the character definition
	 */
	private void registerCharacterActivities(com.zennofen.abriiz.game.characters.Character character) {
		// Create a scheme given the character activity stages
		switch (character.getActivityStages()) {
			// Stage count 3 registers 4 activities, 5 registers 5, and 7 and any other value
			// register 7.
			case 3 : {
				// Open Crate Activity
				ActivityItemBase activity = new OpenCrateActivity(character); 
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, character.getMaximumScale(), character.getInitialScale());
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Give gift activity
				activity = new GiveGiftActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Adopt activity
				activity = new AdoptActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				break;
			}
			case 5 : {
				// Open Crate Activity
				ActivityItemBase activity = new OpenCrateActivity(character); 
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, 0.5f, character.getInitialScale());
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, character.getMaximumScale(), 0.5f);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Give gift activity
				activity = new GiveGiftActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Adopt activity
				activity = new AdoptActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				break;
			}
			case 7 : {
				// Open Crate Activity
				ActivityItemBase activity = new OpenCrateActivity(character); 
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Simple feed activity
				activity = new SimpleFeedActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, 0.5f, character.getInitialScale());
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Simple feed activity
				activity = new SimpleFeedActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, character.getMaximumScale(), 0.5f);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Give gift activity
				activity = new GiveGiftActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Adopt activity
				activity = new AdoptActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				break;
			}
			default : {
				ActivityItemBase activity = new OpenCrateActivity(character); 
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Simple feed activity
				activity = new SimpleFeedActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, 0.5f, character.getInitialScale());
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Simple feed activity
				activity = new SimpleFeedActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Feed and scale activity
				activity = new FeedAndScaleActivity(character, character.getMaximumScale(), 0.5f);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Give gift activity
				activity = new GiveGiftActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				// Adopt activity
				activity = new AdoptActivity(character);
				this.setupResources(activity);
				this.registeredActivities.put(this.getNextActivityIndex(), activity);
				
				break;
			}
		}
	}
	
	/**
	 * Sets up the sounds, textures and particles for this specific activity
	 * @param ActivityItemBase activity the specific activity for which we are setting up its resources
	 */
	private void setupResources(ActivityItemBase activity) {
		
		Texture texture; Sound sound; ParticleEffect effect; 
		
		String textureFileName = activity.getSpriteFileName();
		String soundFileName = activity.getActivitySoundName();
		String particlesEffectFileName = activity.getParticlesEffectFileName();
		
		// Cached by file name, so activities of the same type share one Texture and one Sound.
		if (this.registeredTextures.containsKey(textureFileName) == false) {
			// Create texture sprite for this crate item
			texture = new Texture(Gdx.files.internal(new StringBuilder(String.valueOf(AbriizApplication.getPatientGameChoiceText())).append("/Activities/").append(textureFileName).toString()));
			this.registeredTextures.put(textureFileName, texture);
		}
		
		texture = this.registeredTextures.get(textureFileName);
		
		if (this.registeredSounds.containsKey(soundFileName) == false) {
			// Create sound
			sound = Gdx.audio.newSound(Gdx.files.internal(new StringBuilder(String.valueOf(AbriizApplication.getPatientGameChoiceText())).append("/Audio/").append(soundFileName).toString()));
			this.registeredSounds.put(soundFileName, sound);
		}
		
		sound = this.registeredSounds.get(soundFileName);
		
		if (this.registeredEffects.containsKey(particlesEffectFileName) == false) {
			effect = new ParticleEffect();
			FileHandle particleEffectFile = Gdx.files.internal(activity.getParticlesEffectFileName());
			FileHandle particleEffectImagesDir = Gdx.files.internal(activity.getParticlesEffectImagesDirName());
			effect.load(particleEffectFile, particleEffectImagesDir);
			// Each emitter runs 1 ms. allowCompletion lets continuous emitters finish, so
			// isComplete can become true and the completion hook can fire.
			effect.setDuration(1);  
			effect.allowCompletion();
			this.registeredEffects.put(particlesEffectFileName, effect);
		}
		
		effect = this.registeredEffects.get(particlesEffectFileName);
		
		// Set the newly created or existing objects
		activity.setTexture(texture);
		activity.setSound(sound);
		// Each activity gets its own copy of the cached effect, so position and run state are not
		// shared between activities.
		activity.setParticleEffect(new ParticleEffect(effect));
	}
}
