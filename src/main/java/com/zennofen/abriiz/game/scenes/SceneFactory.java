package com.zennofen.abriiz.game.scenes;

import com.badlogic.gdx.math.Vector2;
import com.zennofen.abriiz.AbriizApplication;

import java.util.Arrays;
import java.util.HashMap;

public class SceneFactory {

	//
	// Private members
	//

	/**
	 * This is the static instance of the SceneFactory class
	 */
	private static volatile SceneFactory instance = null;

	/**
	 * This is where all the fully loaded Scenes are. The HashMap (dictionary)
	 * is random access, so it will allow us to get any of the Scenes with a
	 * single operation.
	 */
	private HashMap<Integer, SceneBase> registeredScenes = new HashMap<>();

	/**
	 * Internal counter used for mapping Scenes
	 */
	private Integer sceneIndex = 0;

	//
	// Construction and initialization
	//

	/**
	 * Empty constructor (private)
	 */
	private SceneFactory() {
		// Intentionally blank
	}

	//
	// Public methods
	//

	/**
	 * Pseudo-singleton construction and retrieval
	 *
	 * @return Singleton instance of the SceneFactory
	 */
	public static SceneFactory getInstance() {
		// Double-checked locking: the volatile field is read once outside the lock and read again
		// inside it. Only one thread can then build the factory.
		SceneFactory sceneFactory = instance; // Read volatile only once

		if (sceneFactory == null) {
			// Avoid creating more than one instance when multiple threads find it null
			synchronized (SceneFactory.class) {
				sceneFactory = instance;

				if (sceneFactory == null) {
					// Only "Abriizlings" selects the original layout. Any other choice text gets
					// the Cardlings layout. Both layouts register scenes in the same order: 0
					// field, 1 redzone, 2 city, 3 island.
					if (AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
						sceneFactory = new SceneFactory();
						sceneFactory.initializeFactory();
					} else {
						sceneFactory = new SceneFactory();
						sceneFactory.initializeCardlingsFactory();
					}
					instance = sceneFactory;
				}
			}
		}

		return sceneFactory;
	}

	/**
	 * Gets the appropriate scene for a character type
	 *
	 * @param characterTypes Array containing the character types
	 * @param currentCharacterType Current character type
	 * @return Scene for the given character type
	 */
	public SceneBase getSceneForCharacter(String[] characterTypes, String currentCharacterType) {
		// The character's position in the array, taken modulo 4, picks the scene. For example,
		// index 5 gives 5 % 4 = 1, the redzone scene. A character missing from the array gives -1
		// % 4 = -1, which has no key, so null is returned.
		Integer currentIndex = Arrays.asList(characterTypes).indexOf(currentCharacterType);
		return registeredScenes.get(currentIndex % 4);
	}

	/**
	 * Resets all the scenes. This means all the cached textures
	 * and musics for the scenes are destroyed.
	 */
	public void resetAllCachedContent() {
		// Disposes every scene and clears the singleton. The next getInstance then builds and
		// loads fresh scenes for the current choice text.
		for (SceneBase item : registeredScenes.values())
			item.dispose();
		// Clean self
		instance = null;
	}

	/**
	 * Initializes the internal scene factory
	 */
	private void initializeFactory() {
		// Initialize the FieldScene
		SceneBase scene = new FieldScene(new Vector2(-28f, 0f), new Vector2(0f, 0f), new Vector2(-26f, 96f), new Vector2(-26f, 204f));
		scene.initializeScene();
		// Keys must run 0..3 in this order, because getSceneForCharacter maps indices to these
		// keys.
		registeredScenes.put(getNextSceneIndex(), scene);

		// Initialize the RedzoneScene
		scene = new RedzoneScene(new Vector2(-23f, 0f), new Vector2(0f, 0f), new Vector2(-12f, 70f), new Vector2(-23f, 206f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);

		// Initialize the CityScene
		scene = new CityScene(new Vector2(-44f, 0f), new Vector2(0f, 0f), new Vector2(-29f, 62f), new Vector2(0f, 186f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);

		// Initialize the IslandScene
		scene = new IslandScene(new Vector2(-20f, -14f), new Vector2(0f, 0f), new Vector2(-29f, 66f), new Vector2(-44f, 193f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);
	}

	/**
	 * Initializes the internal scene factory with the Cardlings layout
	 */
	private void initializeCardlingsFactory() {
		SceneBase scene;

		// Initialize the FieldScene
		scene = new FieldScene(new Vector2(-28f, 0f), new Vector2(0f, 0f), new Vector2(-26f, 96f), new Vector2(0f, -38f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);

		// Initialize the RedzoneScene
		scene = new RedzoneScene(new Vector2(-23f, 0f), new Vector2(0f, 0f), new Vector2(-12f, 70f), new Vector2(0f, -60f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);

		// Initialize the CityScene
		scene = new CityScene(new Vector2(-23f, 0f), new Vector2(0f, 0f), new Vector2(-12f, 70f), new Vector2(0f, -60f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);

		// Initialize the IslandScene
		scene = new IslandScene(new Vector2(-23f, 0f), new Vector2(0f, 0f), new Vector2(-12f, 70f), new Vector2(0f, -38f));
		scene.initializeScene();
		registeredScenes.put(getNextSceneIndex(), scene);
	}

	/**
	 * Gets the next scene index
	 *
	 * @return Next scene index
	 */
	private Integer getNextSceneIndex() {
		// Post-increment, so the first scene gets key 0.
		return sceneIndex++;
	}
}
