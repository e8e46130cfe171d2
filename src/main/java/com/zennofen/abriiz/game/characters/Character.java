/*
 * Holds one character's layout, scale, rotation and text data, plus a helper that measures how
 * large the assembled sprite is. Three constructors chain into the full one, filling defaults for
 * any omitted position, activity stages and backdrop. Most members are plain accessors that
 * renderers read and write each frame. getCharacterArea gathers the part rectangles into one
 * bounding box through the private compare helper and the four bound fields they share.
 */
package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Character {
    private String characterId;
    private String displayName;
    private Float initialScale;
    private Float maximumScale;
    private Float effectiveScaleX;
    private Float effectiveScaleY;
    private Float effectiveRotationAngle;
    private Integer blinkFrames;
    private Vector2 bodyPosition;
    private Vector2 eyesPosition;
    private Vector2 appendageRightPosition;
    private Vector2 appendageLeftPosition;
    private AppendageStrategyOption appendageStrategy;
    private Vector2 giftPosition;
    private String story;
    private Vector2 position;
    private Boolean isEnabledForCollection;

    /**
     * These stay null until a caller sets them, because no constructor assigns them.
     */
    private Float currentScaleX;
    private Float currentScaleY;
    private Float effectiveAppendageLeftRotationAngle;
    private Float effectiveAppendageRightRotationAngle;

    private Integer activityStages;
    private String backdrop;

    public Character(String characterId, String displayName, Float initialScale, Float maximumScale,
                     Integer blinkFrames, Vector2 bodyPosition, Vector2 eyesPosition,
                     Vector2 appendageRightPosition, Vector2 appendageLeftPosition,
                     AppendageStrategyOption appendageStrategy, Vector2 giftPosition, String story) {
        // The short form sets activityStages to -1, the backdrop to an empty string and the
        // position to the origin.
        this(characterId, displayName, initialScale, maximumScale, blinkFrames, bodyPosition, eyesPosition,
             appendageRightPosition, appendageLeftPosition, appendageStrategy, giftPosition, story,
             new Vector2(0f, 0f), -1, "");
    }

    public Character(String characterId, String displayName, Float initialScale, Float maximumScale,
                     Integer blinkFrames, Vector2 bodyPosition, Vector2 eyesPosition,
                     Vector2 appendageRightPosition, Vector2 appendageLeftPosition,
                     AppendageStrategyOption appendageStrategy, Vector2 giftPosition, String story,
                     Integer activityStages, String backdrop) {
        this(characterId, displayName, initialScale, maximumScale, blinkFrames, bodyPosition, eyesPosition,
             appendageRightPosition, appendageLeftPosition, appendageStrategy, giftPosition, story,
             new Vector2(0f, 0f), activityStages, backdrop);
    }

    public Character(String characterId, String displayName, Float initialScale, Float maximumScale,
                     Integer blinkFrames, Vector2 bodyPosition, Vector2 eyesPosition,
                     Vector2 appendageRightPosition, Vector2 appendageLeftPosition,
                     AppendageStrategyOption appendageStrategy, Vector2 giftPosition, String story,
                     Vector2 position, Integer activityStages, String backdrop) {
        this.characterId = characterId;
        this.displayName = displayName;
        this.initialScale = initialScale;
        this.maximumScale = maximumScale;
        this.blinkFrames = blinkFrames;
        this.bodyPosition = bodyPosition;
        this.eyesPosition = eyesPosition;
        this.appendageRightPosition = appendageRightPosition;
        this.appendageLeftPosition = appendageLeftPosition;
        this.appendageStrategy = appendageStrategy;
        this.giftPosition = giftPosition;
        this.story = story;
        this.position = position;
        // Both effective scales start equal to the initial scale, and every rotation angle starts
        // at zero, so a new character is drawn upright and evenly scaled.
        this.effectiveScaleX = this.effectiveScaleY = this.initialScale;
        this.effectiveRotationAngle = .0f;
        this.effectiveAppendageLeftRotationAngle = .0f;
        this.effectiveAppendageRightRotationAngle = .0f;
        this.isEnabledForCollection = false;
        this.activityStages = activityStages;
        this.backdrop = backdrop;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Built from characterId rather than displayName: the first letter is upper-cased and the rest
     * lower-cased, so "bLOB" becomes "Blob". An empty id makes substring(0, 1) throw.
     */
    public String getShortDisplayName() {
        return characterId.substring(0, 1).toUpperCase() + characterId.substring(1).toLowerCase();
    }

    /**
     * Always returns 0.33; the stored initialScale only seeds the effective scales in the
     * constructor and in setInitialScale.
     */
    public Float getInitialScale() {
		return 0.33f;
    }

    public void setInitialScale(Float initialScale) {
        this.initialScale = initialScale;
        // Changing the initial scale also resets both effective scales, discarding any scaling
        // applied since.
        this.effectiveScaleX = this.effectiveScaleY = this.initialScale;
    }

    public Float getMaximumScale() {
		// Always returns 0.7, whatever setMaximumScale stored.
		return 0.7f;
    }

    public void setMaximumScale(Float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public Float getEffectiveScaleX() {
        return effectiveScaleX;
    }

    public void setEffectiveScaleX(Float effectiveScaleX) {
        this.effectiveScaleX = effectiveScaleX;
    }

    public Float getEffectiveScaleY() {
        return effectiveScaleY;
    }

    public void setEffectiveScaleY(Float effectiveScaleY) {
        this.effectiveScaleY = effectiveScaleY;
    }

    public Float getEffectiveRotationAngle() {
        return effectiveRotationAngle;
    }

    public void setEffectiveRotationAngle(Float effectiveRotationAngle) {
        this.effectiveRotationAngle = effectiveRotationAngle;
    }

    public Integer getBlinkFrames() {
        return blinkFrames;
    }

    public void setBlinkFrames(Integer blinkFrames) {
        this.blinkFrames = blinkFrames;
    }

    public Vector2 getBodyPosition() {
        return bodyPosition;
    }

    public void setBodyPosition(Vector2 bodyPosition) {
        this.bodyPosition = bodyPosition;
    }

    public Vector2 getEyesPosition() {
        return eyesPosition;
    }

    public void setEyesPosition(Vector2 eyesPosition) {
        this.eyesPosition = eyesPosition;
    }

    public Vector2 getAppendageRightPosition() {
        return appendageRightPosition;
    }

    public void setAppendageRightPosition(Vector2 appendageRightPosition) {
        this.appendageRightPosition = appendageRightPosition;
    }

    public Vector2 getAppendageLeftPosition() {
        return appendageLeftPosition;
    }

    public void setAppendageLeftPosition(Vector2 appendageLeftPosition) {
        this.appendageLeftPosition = appendageLeftPosition;
    }

    public AppendageStrategyOption getAppendageStrategy() {
        return appendageStrategy;
    }

    public void setAppendageStrategy(AppendageStrategyOption appendageStrategy) {
        this.appendageStrategy = appendageStrategy;
    }

    public Vector2 getGiftPosition() {
        return giftPosition;
    }

    public void setGiftPosition(Vector2 giftPosition) {
        this.giftPosition = giftPosition;
    }

    public String getStory() {
        // The stored story is used as a format string with the short name as its argument, so
        // "Meet %s." for id "blob" yields "Meet Blob.". A literal percent sign must be written as
        // %% or String.format throws.
        return String.format(story, getShortDisplayName());
    }

    public void setStory(String story) {
        this.story = story;
    }

    public Vector2 getPosition() {
        return position;
    }

    public void setPosition(Vector2 position) {
        this.position = position;
    }

    public Boolean getIsEnabledForCollection() {
        return isEnabledForCollection;
    }

    public void setIsEnabledForCollection(Boolean isEnabledForCollection) {
        this.isEnabledForCollection = isEnabledForCollection;
    }

    public Float getCurrentScaleX() {
        return currentScaleX;
    }

    public void setCurrentScaleX(Float currentScaleX) {
        this.currentScaleX = currentScaleX;
    }

    public Float getCurrentScaleY() {
        return currentScaleY;
    }

    public void setCurrentScaleY(Float currentScaleY) {
        this.currentScaleY = currentScaleY;
    }

    public Float getEffectiveAppendageLeftRotationAngle() {
        return effectiveAppendageLeftRotationAngle;
    }
    public void setEffectiveAppendageLeftRotationAngle(Float effectiveAppendageLeftRotationAngle) {
        this.effectiveAppendageLeftRotationAngle = effectiveAppendageLeftRotationAngle;
    }
    public Float getEffectiveAppendageRightRotationAngle() {
        return effectiveAppendageRightRotationAngle;
    }
    public void setEffectiveAppendageRightRotationAngle(Float effectiveAppendageRightRotationAngle) {
        this.effectiveAppendageRightRotationAngle = effectiveAppendageRightRotationAngle;
    }

    public Integer getActivityStages() {
        return activityStages;
    }

    public void setActivityStages(Integer activityStages) {
        this.activityStages = activityStages;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    /**
     * Running bounds for getCharacterArea; they live in fields only so compare can update them,
     * and each call resets them first.
     */
    private float bottom, right, top, left;

    /**
     * Returns the smallest rectangle in the character's local coordinates that covers every part
     * texture at its stored offset. Eyes may be null and are then skipped, but body, both
     * appendages and gift must be present or a NullPointerException follows.
     */
    public Rectangle getCharacterArea(Texture body, Texture apRight, Texture apLeft, Texture eyes, Texture gift) {
        // Starting every bound at zero means the box always includes the origin: a lone body at
        // (10,5) measuring 40x30 gives left 0, bottom 0, right 50 and top 35, so the result is
        // (0,0) wide 50, tall 35.
        bottom = right = top = left = 0;
        compare(getBodyPosition().x, getBodyPosition().x + body.getWidth(), getBodyPosition().y, getBodyPosition().y + body.getHeight());
        if (eyes != null)
            compare(getEyesPosition().x, getEyesPosition().x + eyes.getWidth(), getEyesPosition().y, getEyesPosition().y + eyes.getHeight());
        compare(getAppendageRightPosition().x, getAppendageRightPosition().x + apRight.getWidth(),
                getAppendageRightPosition().y, getAppendageRightPosition().y + apRight.getHeight());
        compare(getAppendageLeftPosition().x, getAppendageLeftPosition().x + apLeft.getWidth(),
                getAppendageLeftPosition().y, getAppendageLeftPosition().y + apLeft.getHeight());
        compare(getGiftPosition().x, getGiftPosition().x + gift.getWidth(), getGiftPosition().y, getGiftPosition().y + gift.getHeight());

        // Rectangle takes x, y, width and height, so the right and top bounds are turned into
        // extents here.
        return new Rectangle(left, bottom, right - left, top - bottom);
    }

    /**
     * Widens the shared bounds to cover one part rectangle; a side only moves outward, so the
     * order in which parts are compared does not change the result.
     */
    private void compare(float tempLeft, float tempRight, float tempBottom, float tempTop) {
        if (tempLeft <= left) left = tempLeft;
        if (tempRight >= right) right = tempRight;
        if (tempBottom <= bottom) bottom = tempBottom;
        if (tempTop >= top) top = tempTop;
    }

    /**
     * Each character stores one of these four values through appendageStrategy; this class only
     * keeps and returns it and gives the values no behaviour of its own.
     */
    public static enum AppendageStrategyOption {
        BothBack,
        BothFront,
        RightInBack,
        LeftInBack
    }
}
