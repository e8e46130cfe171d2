package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.game.screens.Assets;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;

/**
 * Character renderer class - sets body animations, sprites drawings and testing for game actions
 */
public class CharacterRenderer implements Disposable {

	// Box physics delta time
	private static final float BOX_STEP = 1/60f;
	// Box velocity iterations
	private static final int BOX_VELOCITY_ITERATIONS = 6;
	// Box position iterations
	private static final int BOX_POSITION_ITERATIONS = 2;
	// Box world coordinates to user coordinates
	private static final float BOX_WORLD_TO = 100f;
	// User coordinates to box world coordinates
	private static final float WORLD_TO_BOX = 0.01f;
	
	// Character sprites
	public Texture body;
	private Texture appendageLeft;
	private Texture appendageRight;
	private Texture eyes;
	private Texture gift;
	
	// Drop box animation sprites
	private Texture box;
	
	// Character sprites regions
	private TextureRegion bodyRegion;
	private TextureRegion appendageLeftRegion;
	private TextureRegion appendageRightRegion;
	private TextureRegion eyesRegion;
	private TextureRegion giftRegion;
	
	// Character eyes blink animation
	private Animation<TextureRegion> eyeBlinkAnimation;

	// Character model
	private Character model;
	// Character controller
	private CharacterController controller;

	// Dropped box world & renderer
	private World world;
	private OrthographicCamera camera;
	private Box2DDebugRenderer debugRenderer;
	private Body droppedBoxBody;
	private Body droppedBoxGroundBody;
	private Vector2 droppedBoxPosition;

	// Sprite batch for drawing
	private SpriteBatch spriteBatch;

	// Game camera
	private OrthographicCamera characterWorldCamera;

	// Current character touched area
	private Rectangle charArea;

	// Input handler
	private AbriizlingsInputHandler inputHandler;

	private boolean showGift;

	private ShapeRenderer renderer;
	
	public Texture debugRect;
	public TextureRegion debugRectRegion;
	
	/**
	 * Creates new character renderer with given model, default world position (0,0),
	 * null sprite batch and null world camera
	 * @param model
	 */
	public CharacterRenderer(Character model) {
		// Delegates with origin (0,0) and a null batch and camera. Call setSpriteBatch and
		// setCharacterCamera before rendering or touch tests, and setController before
		// renderCharacter, because all three are used without null checks.
		this(model, new Vector2(0.0f ,0.0f), null, null);
	}

	/**
	 * Creates new character renderer with given model, default world position (0,0),
	 * sprite batch and world camera
	 * @param model
	 */
	public CharacterRenderer(Character model, SpriteBatch spriteBatch,
			OrthographicCamera camera) {
		this(model, new Vector2(0.0f ,0.0f), spriteBatch, camera);
	}
	
	/**
	 * Creates new character renderer with given model, position, sprite batch and world camera
	 * @param model
	 * @param position
	 */
	public CharacterRenderer(Character model, Vector2 position, SpriteBatch spriteBatch,
			OrthographicCamera camera) {
		// The model's current position is overwritten with the given vector.
		this.model = model;
		this.model.setPosition(position);
		
		// Gravity is -10 m/s² on y, and bodies may sleep. The world must exist before
		// setupDropboxAnimation creates the ground and crate bodies.
		world = new World(new Vector2(0, -10), true);

		this.spriteBatch = spriteBatch;
		
		this.characterWorldCamera = camera;

		// setup character's parts
		setupBody();

		// Eyes are loaded only for this game choice. Otherwise eyes and eyeBlinkAnimation stay
		// null and drawBody skips the eye layer.
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
			setupEyes();
		}
		
		setupAppendage();

		setupGift();
		
		setupDebug();
		
		// set drop box animation
		setupDropboxAnimation();
		
		// create input handler
		inputHandler = new AbriizlingsInputHandler(this);
		// set input processor
		Gdx.input.setInputProcessor(inputHandler);
		
		// default dropped box position
		droppedBoxPosition = new Vector2(0f, 0f);
	}
	
	private void setupDebug() {
		// Debug elements
		debugRect = CharacterUtil.textureForFileName(AbriizApplication.getPatientGameChoiceText() + "/redSquare30.png");
		debugRectRegion = new TextureRegion(debugRect);
	}

	/**
	 * @return the model
	 */
	public Character getModel() {
		return model;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(Character model) {
		this.model = model;
	}

	/**
	 * @return the controller
	 */
	public CharacterController getController() {
		return controller;
	}

	/**
	 * @param controller the controller to set
	 */
	public void setController(CharacterController controller) {
		this.controller = controller;
	}

	/**
	 * @param spriteBatch the spriteBatch to set
	 */
	public void setSpriteBatch(SpriteBatch spriteBatch) {
		this.spriteBatch = spriteBatch;
	}

	/**
	 * @param camera the characterWorldCamera to set
	 */
	public void setCharacterCamera(OrthographicCamera camera) {
		characterWorldCamera = camera;
	}
	
	/**
	 * Get current dropped box position
	 * @return
	 */
	public Vector2 getDroppedBoxPosition() {
		return droppedBoxPosition;
	}

	/**
	 * Returns touch area for given character
	 * 
	 * @return
	 */
	public Rectangle getBoxedCharacterDimensions() {
		// Returns the region offsets inside the crate texture, which are (0,0) for a whole-texture
		// region, and the crate's pixel size. It does not return the crate's on-screen position.
		return new Rectangle(boxRegion.getRegionX(), boxRegion.getRegionY(), boxRegion.getRegionWidth(), boxRegion.getRegionHeight());
	}
	
	/**
	 * Get the characters body touch area
	 * @return
	 */
	public Rectangle getCharacterBodyDimensions() {
		// The touch box is the scaled body only. It is centred horizontally on the body offset
		// from the model position, with its bottom edge at the body's y. For example, a 100 px
		// wide body at scale 1.2 gives width 120 and x = bodyX + posX - 60.
		float characterWidth = body.getWidth() * model.getEffectiveScaleX();
		float characterHeight = body.getHeight() * model.getEffectiveScaleY();
		float characterX = model.getBodyPosition().x + model.getPosition().x - characterWidth/2;
		float characterY = model.getBodyPosition().y + model.getPosition().y;
						
		return new Rectangle(characterX, characterY, characterWidth, characterHeight);
	}
	
	/**
	 * Show gift
	 * @param shouldShowGift
	 */
	public void setShowGift(boolean shouldShowGift) {
		showGift = shouldShowGift;
	}
	
	/**
	 * Render current character subparts
	 */
	public void renderCharacter() {
		// check state
		switch(controller.getCharacterState()) {
		// The drop is marked STARTED again on every frame while the character is None. The crate
		// keeps falling until renderDropboxAnimation lands it and switches the state to Boxed.
		case None:
			// start drop box animation
			controller.setDropBoxActivityStateState(CharacterController.AnimationActivityState.STARTED);
			// draw drop box
			renderDropboxAnimation();
			break;
		case Boxed:
		case Idle:
			// animate the box
			renderDropboxAnimation();
			// charArea is refreshed only in Boxed and Idle, and action states reuse the last
			// value. It must be set, here or by setCharArea, before any action state renders,
			// since part drawing reads its width.
			configureCharacterBorders();
			// draw character parts
			renderCharacterParts();
			// get the current activity in progress
			renderActivityCurrentlyInProgressAnimation();
			break;
		case SimpleFeed:
		case FeedAndScale:
		case GiveGift:
		case Adopt:
		case Jump:
		case Pet:
		case Shake:
			// show parts
			renderCharacterParts();
			// get the current activity in progress
			renderActivityCurrentlyInProgressAnimation();
			break;
		}

		// test accelerometer interaction
		testCharacterAccelerometrInteraction();
	}

	private void configureCharacterBorders() {
		charArea = model.getCharacterArea(body, appendageRight, appendageLeft, eyes, gift);
	}
	
	private void setupGift() {
		gift = CharacterUtil.textureFor(model.getCharacterId(), "gift");
		
		giftRegion = new TextureRegion(gift);

		showGift = false;
	}

	/**
	 * Performs touch interaction test
	 * @param touchPoint
	 */
	public void testCharacterTouchInteraction(Vector3 touchPoint) {
		// if the character is in idle state
		if(controller.getCharacterState() == CharacterController.CharacterState.Idle) {
			// un project point to world coordinates
			characterWorldCamera.unproject(touchPoint);
			
			// check if character was touched
			Rectangle touchArea = getCharacterBodyDimensions();
			// touchPoint now holds world coordinates, because unproject changed the caller's
			// vector in place.
			if(touchArea.contains(touchPoint.x, touchPoint.y)) {
				// play touch sound
				Assets.characterTouchedSound.play();
				
				// animated
				controller.setCharacterState(CharacterController.CharacterState.Jump);
			}
		}
	}
	
	/**
	 * Checks if user swiped the character
	 * @param swipeStartPoint Swipe start point
	 * @param swipeEndPoint Swipe end point
	 */
	public void testCharacterSwipeInteraction(Vector3 swipeStartPoint, Vector3 swipeEndPoint) {
		// if the character is in idle state
		if(controller.getCharacterState() == CharacterController.CharacterState.Idle) {
			// un project point to world coordinates
			characterWorldCamera.unproject(swipeStartPoint);
			characterWorldCamera.unproject(swipeEndPoint);
			
			// check if character was swiped
			Rectangle swipeArea = getCharacterBodyDimensions();
			// Both ends of the swipe must fall on the body. A swipe that starts or ends off it is
			// ignored. Both vectors were changed in place by unproject.
			if(swipeArea.contains(swipeStartPoint.x, swipeStartPoint.y) &&
			   swipeArea.contains(swipeEndPoint.x, swipeEndPoint.y)) {
				// play swipe sound
				Assets.characterSwipedSound.play();
				
				controller.setCharacterState(CharacterController.CharacterState.Pet);
			}
		}
	}
	
	/**
	 * Tests for accelerometer interaction
	 */
	private void testCharacterAccelerometrInteraction() {
		// if character is idle and we can read accelerometr data
		if(controller.getCharacterState() == CharacterController.CharacterState.Idle && Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer)) {
			// Only positive readings above 15 m/s² on any axis count. A resting device reads about
			// 9.8 from gravity, so it never triggers this. A strong negative spike is ignored.
			if(Gdx.input.getAccelerometerX() > 15 ||
			   Gdx.input.getAccelerometerY() > 15 ||
			   Gdx.input.getAccelerometerZ() > 15) {
				// play shake sound
				Assets.characterShakeSound.play();
				
				controller.setCharacterState(CharacterController.CharacterState.Shake);
			}
		}
	}

	/**
	 * Loads the character's body texture
	 */
	private void setupBody() {
		this.body = CharacterUtil.textureFor(model.getCharacterId(), "body");
		
		this.bodyRegion = new TextureRegion(body);
	}

	/**
	 * Create eye blink animation
	 */
	private void setupEyes() {
		String characterId = model.getCharacterId();
		
		// With zero blink frames, no eye texture or animation is created and the eye layer is
		// skipped.
		if (model.getBlinkFrames() > 0) {
			this.eyes = CharacterUtil.textureFor(characterId, "eye-1");
			this.eyesRegion = new TextureRegion(eyes);

			this.eyeBlinkAnimation = EyeBlinkAnimation.initWithCharacterName(characterId, model.getBlinkFrames());
		}
	}
	
	/**
	 * Load the characters appendage textures
	 */
	private void setupAppendage() {
		String characterId = model.getCharacterId();
		
		this.appendageLeft = CharacterUtil.textureFor(characterId, "appendage-left");
		this.appendageLeftRegion = new TextureRegion(appendageLeft);

		this.appendageRight = CharacterUtil.textureFor(characterId, "appendage-right");
		this.appendageRightRegion = new TextureRegion(appendageRight);
	}
	
	private TextureRegion boxRegion;
	
	/**
	 * Sets up drop box animation
	 */
	private void setupDropboxAnimation() {
		box = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/game-crate.png"));
		boxRegion = new TextureRegion(box);

		camera = new OrthographicCamera();

		// This is a 320x480 pixel view centred on its own middle. It is used only to draw the
		// physics debug view.
		camera.viewportHeight = 480; 
		camera.viewportWidth = 320;

		camera.position.set(camera.viewportWidth * 0.5f, camera.viewportHeight * 0.5f, 0f);

		camera.update();

		// create dropped box ground
		BodyDef groundBodyDef = new BodyDef();  

		groundBodyDef.type = BodyDef.BodyType.StaticBody;
		// The ground sits 70 px up, which is 0.7 m in Box2D units.
		groundBodyDef.position.set(new Vector2(0, ConvertToBox(70)));

		droppedBoxGroundBody = world.createBody(groundBodyDef);

		PolygonShape groundBox = new PolygonShape();  
		// The half-width is twice the view width in meters (3.2 × 2 = 6.4 m) and the half-height
		// is 0. This gives a flat line 12.8 m wide centred on x = 0.
		groundBox.setAsBox(ConvertToBox(camera.viewportWidth) * 2, 0.0f);

		droppedBoxGroundBody.createFixture(groundBox, 0.0f);  
		// Box2D copies the shape into the fixture, so the shape can be freed right after.
		groundBox.dispose();

		// create dropped box simulated body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;

		// Position must be converted from pixels to box2d meters
		bodyDef.position.set(ConvertToBox(camera.viewportWidth / 2) + ConvertToBox(30),
				ConvertToBox(camera.viewportHeight / 2) + ConvertToBox(300));

		// The crate starts at (1.9 m, 5.4 m): 160 px + 30 px and 240 px + 300 px, converted at 100
		// px per meter.
		droppedBoxBody = world.createBody(bodyDef);

		PolygonShape dynamicBox = new PolygonShape();

		// Box2D takes half-extents. Texture sizes are ints, so /2 is integer division before the
		// conversion.
		dynamicBox.setAsBox(ConvertToBox(box.getWidth() / 2),
				ConvertToBox(box.getHeight() / 2));

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = dynamicBox;
		fixtureDef.density = 10f;
		fixtureDef.friction = 0.75f;
		// Restitution 0.3 makes the crate bounce a little before it settles, which delays the
		// landing check.
		fixtureDef.restitution = 0.3f;

		droppedBoxBody.createFixture(fixtureDef);

		dynamicBox.dispose();

		renderer = new ShapeRenderer();
		debugRenderer = new Box2DDebugRenderer();
	}
	
	/**
	 * Draw drop box animation
	 */
	private void renderDropboxAnimation() {
		// get the currently played animation
		CharacterController.AnimationActivityState animationState = controller.getDropBoxActivityStateState();
		
		// draw only on started or finished states
		if(animationState == CharacterController.AnimationActivityState.STARTED ||
		   animationState == CharacterController.AnimationActivityState.FINISHED) {
			// draw simulated box
			this.spriteBatch.begin();

			// get dropped box body position
			Vector2 position = droppedBoxBody.getPosition();
			// The body position is in meters and is scaled by 100 to get pixels. The angle below
			// converts radians to degrees (180/π).
			position = new Vector2(ConvertToWorld(position.x), ConvertToWorld(position.y));

			// get dropped box rotation in degrees
			float angle = droppedBoxBody.getAngle() * 57.295776f;
			
			// draw dropped box
			this.spriteBatch.draw(boxRegion, position.x - box.getWidth() / 2, 
					position.y - box.getHeight() / 2, 
					box.getWidth() / 2f, 
					box.getHeight() / 2f, 
					box.getWidth(),
					box.getHeight(), 
					1.0f, 
					1.0f, 
					angle);

			// The batch must be ended before the debug renderer draws. The world is stepped after
			// drawing, so each frame shows the previous step's pose. The step is a fixed 1/60 s
			// per call, so the fall speed follows the frame rate.
			this.spriteBatch.end();
			
			// draw box with debug elements
			debugRenderer.render(world, camera.combined);

			// step simulation
			world.step(BOX_STEP, BOX_VELOCITY_ITERATIONS, BOX_POSITION_ITERATIONS);
			
			// test if the box can be animated
			if(animationState == CharacterController.AnimationActivityState.STARTED) {
				// contact list
				Integer list = world.getContactCount();
				
				// check if collistion happened
				if(list == 1) {
					// get first contact
					Contact contact = world.getContactList().get(0);
					
					// check if we have a contact
					if(contact.isTouching() && (int)droppedBoxBody.getLinearVelocity().y == 0) {
						// change character state
						controller.setCharacterState(CharacterController.CharacterState.Boxed);
						// notify animation to stop
						controller.setDropBoxActivityStateState(CharacterController.AnimationActivityState.FINISHED);
						// keep the box body awake
						droppedBoxBody.setAwake(true);
						// save current position
						position = droppedBoxBody.getPosition();
						// This is reached only while STARTED, with exactly one touching contact
						// and a vertical speed whose int cast is 0, i.e. |vy| < 1 m/s. With only
						// ground and crate in the world, that contact is their pair. The landed
						// pixel position is exposed through getDroppedBoxPosition.
						droppedBoxPosition = new Vector2(ConvertToWorld(position.x), ConvertToWorld(position.y));
					}
				}
			}
		}
	}
	
	/**
	 * Convert from user coordinates to box world coordiantes
	 * @param valueInMeters
	 * @return
	 */
	private float ConvertToBox(float valueInMeters) {
		// Converts at 1 px = 0.01 m; for example, 300 px becomes 3 m.
		return valueInMeters * WORLD_TO_BOX;
	}

	/**
	 * Convert from box world coordinates to user coordiantes
	 * @param valueInMeters
	 * @return
	 */
	private float ConvertToWorld(float valueInMeters) {
		// This is the inverse of ConvertToBox; for example, 1.9 m becomes 190 px.
		return valueInMeters * BOX_WORLD_TO;
	}
	
	/**
	 * Draw each activity currently in progress
	 */
	private void renderActivityCurrentlyInProgressAnimation() {
		// get the current activity in progress
		ActivityItemBase activityInProgressItem = controller.getActivityCurrentlyInProgress();
		// Nothing is drawn when no activity is in progress.
		if(activityInProgressItem != null) {
			// draw
			activityInProgressItem.renderMoveFromTubeAnimation(spriteBatch);
			// draw each particule effect associated with the activity
			activityInProgressItem.renderCharacterEffects(spriteBatch);
		}
	}

	/**
	 * Draw all character's parts
	 */
	private void renderCharacterParts() {
		// Parts are drawn only while the idle animation state is STARTED. Otherwise the character
		// is not drawn that frame.
		if(controller.getCharacterIdleActivityState() == CharacterController.AnimationActivityState.STARTED) {
			this.spriteBatch.begin();
			// draw synchronised character parts
			switch(model.getAppendageStrategy()) {
			case BothBack:
				drawAppendageLeft();
				drawAppendageRight();
				drawBody();
				break;
			case BothFront:
				drawBody();
				drawAppendageLeft();
				drawAppendageRight();
				break;
			case RightInBack:
				drawAppendageRight();
				drawBody();
				drawAppendageLeft();
				break;
			case LeftInBack:
				drawAppendageLeft();
				drawBody();
				drawAppendageRight();		
				break;
			}
			this.spriteBatch.end();
		}
	}

	/**
	 * Draw the left appendage
	 */
	private void drawAppendageLeft() {
		// get the character current state
		CharacterController.CharacterState state = controller.getCharacterState();
		
		// In these states every part uses the same pivot. The corner is at (offset.x + pos.x -
		// width/2, offset.y + pos.y) and the origin is (-offset.x + width/2, -offset.y), so the
		// pivot lands on the model position. Scale and rotation therefore move all parts as one.
		switch (state) {
		case None:
		case Boxed:
		case Idle:
		case SimpleFeed:
		case FeedAndScale:
		case GiveGift:
		case Adopt:
		case Jump:
		case Pet:
			// draw left appendage
			spriteBatch.draw(appendageLeftRegion, model.getAppendageLeftPosition().x + model.getPosition().x - charArea.width / 2, model.getAppendageLeftPosition().y + model.getPosition().y , 
					-model.getAppendageLeftPosition().x + charArea.width / 2, -model.getAppendageLeftPosition().y, 
					appendageLeft.getWidth(), appendageLeft.getHeight(), 
					model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
					model.getEffectiveRotationAngle());			
			break;
		// While shaking, offsets are scaled by hand and the pivot is the appendage's own centre,
		// so each appendage turns by its own angle. Subtracting half-size × (1 - scale) cancels
		// the shrink around that centre, so the scaled image starts at the scaled offset from the
		// model position.
		case Shake:
			// draw left appendage
			spriteBatch.draw(appendageLeftRegion, 
					(model.getAppendageLeftPosition().x - charArea.width/2) * model.getEffectiveScaleX() + model.getPosition().x - appendageLeft.getWidth()/2 * (1.0f - model.getEffectiveScaleX()), 
					model.getAppendageLeftPosition().y * model.getEffectiveScaleY() + model.getPosition().y - appendageLeft.getHeight()/2 * (1.0f - model.getEffectiveScaleY()),
					appendageLeft.getWidth()/2, appendageLeft.getHeight()/2, 
					appendageLeft.getWidth(), appendageLeft.getHeight(), 
					model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
					model.getEffectiveAppendageLeftRotationAngle());
			break;
		}
	}
	
	/**
	 * Draw right appendage
	 */
	private void drawAppendageRight() {
		// get the character current state
		CharacterController.CharacterState state = controller.getCharacterState();
		
		// Same layout as drawAppendageLeft: the shared pivot is at the model position, except in
		// Shake.
		switch (state) {
		case None:
		case Boxed:
		case Idle:
		case SimpleFeed:
		case FeedAndScale:
		case GiveGift:
		case Adopt:
		case Jump:
		case Pet:
			// draw right appendage
			spriteBatch.draw(appendageRightRegion, model.getAppendageRightPosition().x + model.getPosition().x - charArea.width / 2, model.getAppendageRightPosition().y + model.getPosition().y, 
					-model.getAppendageRightPosition().x + charArea.width / 2, -model.getAppendageRightPosition().y, 
					appendageRight.getWidth(), appendageRight.getHeight(), 
					model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
					model.getEffectiveRotationAngle());
			break;
		case Shake:
			// draw right appendage
			spriteBatch.draw(appendageRightRegion, 
					(model.getAppendageRightPosition().x - charArea.width/2) * model.getEffectiveScaleX() + model.getPosition().x - appendageRight.getWidth()/2 * (1.0f - model.getEffectiveScaleX()), 
					model.getAppendageRightPosition().y * model.getEffectiveScaleY() + model.getPosition().y - appendageRight.getHeight()/2 * (1.0f - model.getEffectiveScaleY()),
					appendageRight.getWidth()/2, appendageRight.getHeight()/2, 
					appendageRight.getWidth(), appendageRight.getHeight(), 
					model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
					model.getEffectiveAppendageRightRotationAngle());
			break;
		}
	}
	
	/**
	 * Draw character's body parts
	 */
	private void drawBody() {
		// Body, eyes and gift share the pivot at the model position, so they scale and rotate with
		// the non-Shake appendages. The body has no separate Shake layout.
		spriteBatch.draw(bodyRegion, model.getBodyPosition().x + model.getPosition().x - charArea.width / 2, model.getBodyPosition().y + model.getPosition().y, 
				-model.getBodyPosition().x + charArea.width / 2, -model.getBodyPosition().y, 
				body.getWidth(), body.getHeight(), 
				model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
				model.getEffectiveRotationAngle());
		
		// Frames are drawn at the eye-1 texture size. With looping off, the last frame is held
		// once the state time passes the end.
		if(eyeBlinkAnimation != null) {
			// Get current frame of animation for the current stateTime
			TextureRegion currentFrame = eyeBlinkAnimation.getKeyFrame(controller.getEyeBlinkAnimationStateTime(), false);

			// draw eye blink
			spriteBatch.draw(currentFrame, model.getEyesPosition().x + model.getPosition().x - charArea.width / 2, model.getEyesPosition().y + model.getPosition().y, 
					-model.getEyesPosition().x + charArea.width / 2, -model.getEyesPosition().y, 
					eyes.getWidth(), eyes.getHeight(), 
					model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
					model.getEffectiveRotationAngle());
		}
		
		// The gift is hidden by default in setupGift and shown via setShowGift.
		if(showGift) {
			// draw gift
			spriteBatch.draw(giftRegion, model.getGiftPosition().x + model.getPosition().x - charArea.width / 2, model.getGiftPosition().y + model.getPosition().y, 
					-model.getGiftPosition().x + charArea.width / 2, -model.getGiftPosition().y, 
					gift.getWidth(), gift.getHeight(), 
					model.getEffectiveScaleX(), model.getEffectiveScaleY(), 
					model.getEffectiveRotationAngle());
		}
	}

	@Override
	public void dispose() {
		world.dispose();
		box.dispose();
		debugRenderer.dispose();
		renderer.dispose();
	}

	/**
	 * @return the charArea
	 */
	public Rectangle getCharArea() {
		return charArea;
	}

	/**
	 * @param charArea the charArea to set
	 */
	public void setCharArea(Rectangle charArea) {
		this.charArea = charArea;
	}
}
