/*
 * Turns single-pointer touch gestures into character interactions: touchDown records the start
 * point, touchDragged tracks the latest point and flags a swipe once it strays far enough, and
 * touchUp passes either both points to the renderer's swipe test or just the start point to its
 * touch test.
 */
package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;

public class AbriizlingsInputHandler extends InputAdapter {
    private int inputPointer = 0;
    /**
     * Measured as straight-line screen distance, and it must be exceeded: a drag from (100,100) to
     * (112,116) is exactly 20 and still counts as a tap.
     */
    public int minSwipeDistance = 20;

    private Vector3 initialPoint = new Vector3();
    private Vector3 lastPoint = new Vector3();
    private boolean isSwipe = false;

    private CharacterRenderer characterRenderer;

    public AbriizlingsInputHandler(CharacterRenderer characterRenderer) {
        this.characterRenderer = characterRenderer;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only pointer 0 is followed, so other fingers never move the start point.
        if (pointer == inputPointer)
            initialPoint = new Vector3(screenX, screenY, 0);
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer != inputPointer)
            return false;
        if (isSwipe) {
            characterRenderer.testCharacterSwipeInteraction(initialPoint, lastPoint);
            isSwipe = false;
        }
        else
            characterRenderer.testCharacterTouchInteraction(initialPoint);

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer == inputPointer) {
            lastPoint = new Vector3(screenX, screenY, 0);

            // Once set, the flag stays on until touchUp clears it, even if the drag returns near
            // the start.
            if (!isSwipe) {
                float dx = lastPoint.x - initialPoint.x;
                float dy = lastPoint.y - initialPoint.y;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                if (len > minSwipeDistance)
                    isSwipe = true;
            }
        }
        return false;
    }
}
