/*
 * Shows a speech bubble with centred, wrapped text around a fixed point, and optionally two
 * jackpot sprites above it. The show methods lay the text out into a font cache and raise the
 * showMessage flag. renderMessages must then be called every frame: it draws the bubble, advances
 * a scale animation and starts that animation when none is running. The animation grows the bubble
 * to full size, holds it, shrinks it to nothing, then clears the flags so drawing stops.
 */
package com.zennofen.abriiz.game.wordBubble;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.zennofen.abriiz.game.screens.Assets;

public class MessageLayer implements ShowMessageListener {

    private Vector2 gameWordBubblePosition;
    /**
     * Both scales start at the float default of 0 and change only through the animation actions: 0
     * to 1 over 0.25 s, held for 3 s, then back to 0 over 0.25 s; the bubble and jackpot sprites
     * use the first, the text uses the second.
     */
    private float gameWordBubbleEffectiveScale;
    private float gameWordLabelEffectiveScale;

    private String messageToShow;
    private Boolean showMessage;
    private Boolean showSpecialMessage;
    private BitmapFontCache bitmapFontCache;
    /**
     * Assigned by every show method before showMessage is set true, so renderMessages never reads
     * it unset.
     */
    private GlyphLayout textBounds;
    private Matrix4 textTransformMatrix;
    private Actor showMessageActor;
    private Vector2 jackpotLeftPosition;
    private Vector2 jackpotRightPosition;
    /**
     * With 10, the bubble is drawn 10 units wider and taller, and padding/2 is the integer 5.
     */
    private Integer padding;

    /**
     * Each jackpot sprite sits 100 units to one side of the bubble centre and 50 units above it.
     */
    public MessageLayer(float bubbleX, float bubbleY) {
        gameWordBubblePosition = new Vector2(bubbleX, bubbleY);
        jackpotLeftPosition = new Vector2(bubbleX-100, bubbleY+50);
        jackpotRightPosition = new Vector2(bubbleX+100, bubbleY+50);
        messageToShow = "";
        showMessage = false;
        showSpecialMessage = false;
        textTransformMatrix = new Matrix4();
        bitmapFontCache = new BitmapFontCache(Assets.gameWordFont);
        bitmapFontCache.setColor(Color.BLACK);
        padding = 10;
    }

    /**
     * Calls begin and end on the batch itself, so the caller must not have begun it. While
     * showMessage is false it draws nothing and the animation does not advance.
     */
    public void renderMessages(SpriteBatch spriteBatch) {
        if (showMessage) {
            spriteBatch.begin();

            // Centred on the bubble position, with the origin near its centre so scaling grows and
            // shrinks about that point; x is shifted 5 further left to absorb the padding.
            spriteBatch.draw(Assets.gameWordBubbleRegion,
                    gameWordBubblePosition.x - Assets.gameWordBubble.getWidth() / 2 - padding/2,
                    gameWordBubblePosition.y - Assets.gameWordBubble.getHeight() / 2,
                    Assets.gameWordBubble.getWidth() / 2 + padding/2, Assets.gameWordBubble.getHeight() / 2 + padding/2,
                    Assets.gameWordBubble.getWidth() + padding,
                    Assets.gameWordBubble.getHeight() + padding,
                    gameWordBubbleEffectiveScale, gameWordBubbleEffectiveScale, 0);

            if (showSpecialMessage) {
                spriteBatch.draw(Assets.gameWordBubbleJackpotRegion,
                        jackpotLeftPosition.x - Assets.gameWordBubbleJackpot.getWidth() / 2,
                        jackpotLeftPosition.y - Assets.gameWordBubbleJackpot.getHeight() / 2,
                        Assets.gameWordBubbleJackpot.getWidth() / 2, Assets.gameWordBubbleJackpot.getHeight() / 2,
                        Assets.gameWordBubbleJackpot.getWidth(),
                        Assets.gameWordBubbleJackpot.getHeight(),
                        gameWordBubbleEffectiveScale, gameWordBubbleEffectiveScale, 0);
                spriteBatch.draw(Assets.gameWordBubbleJackpotRegion,
                        jackpotRightPosition.x - Assets.gameWordBubbleJackpot.getWidth() / 2,
                        jackpotRightPosition.y - Assets.gameWordBubbleJackpot.getHeight() / 2,
                        Assets.gameWordBubbleJackpot.getWidth() / 2, Assets.gameWordBubbleJackpot.getHeight() / 2,
                        Assets.gameWordBubbleJackpot.getWidth(),
                        Assets.gameWordBubbleJackpot.getHeight(),
                        gameWordBubbleEffectiveScale, gameWordBubbleEffectiveScale, 0);
            }

            // Copied so the batch's own transform can be put back after the text; otherwise later
            // draws with this batch would keep the text scaling.
            Matrix4 saveTransformMatrix = new Matrix4(spriteBatch.getTransformMatrix());

            // The transform is T(a) S(s) T(-origin), so the text's (0,0) top-left lands at
            // (bubbleX - W*s/2, bubbleY + H*s/2): the top-left of a bubble of size W×H scaled by
            // s, with text and box shrinking together.
            float originX = textBounds.width / 2f;
            float originY = -textBounds.height / 2f;
            textTransformMatrix.idt();
            textTransformMatrix.translate(
                    gameWordBubblePosition.x - Assets.gameWordBubble.getWidth() * gameWordLabelEffectiveScale / 2f + gameWordLabelEffectiveScale * originX,
                    gameWordBubblePosition.y + Assets.gameWordBubble.getHeight() * gameWordLabelEffectiveScale / 2f + gameWordLabelEffectiveScale * originY,
                    0);
            textTransformMatrix.scale(gameWordLabelEffectiveScale, gameWordLabelEffectiveScale, 1);
            textTransformMatrix.translate(-originX, -originY, 0);
            spriteBatch.setTransformMatrix(textTransformMatrix);
            bitmapFontCache.draw(spriteBatch);

            spriteBatch.setTransformMatrix(saveTransformMatrix);

            spriteBatch.end();

            // Time per tick is capped at 1/30 s, so a long frame stall cannot skip the 0.25 s
            // scale-up. The else branch starts a fresh sequence on the first frame of a message
            // and after a finished sequence has been dropped by the actor. A new message arriving
            // mid-animation replaces the text but does not restart the timing.
            if (showMessageActor != null && showMessageActor.getActions().size > 0) {
                showMessageActor.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
            } else {
                setupShowMessageAnimation();
            }
        }
    }

    private void setupShowMessageAnimation() {
        showMessageActor = new Actor();

        // Runs last in the sequence and returns true at once, so the sequence completes and the
        // next frame draws nothing.
        Action stopShowMessageAction = new Action() {
            @Override
            public boolean act(float delta) {
                messageToShow = "";
                showMessage = false;
                showSpecialMessage = false;
                return true;
            }
        };

        SequenceAction scaleSequence = new SequenceAction();

        class ScaleUpAction extends TemporalAction {
            ScaleUpAction(float duration) {
                super(duration);
            }

            @Override
            protected void update(float alpha) {
                // alpha is the cumulative progress from 0 to 1, so each step moves part of the
                // remaining distance. Example: from 0, alpha 0.5 gives 0.5, then alpha 1 gives
                // exactly 1.
                gameWordBubbleEffectiveScale += (1 - gameWordBubbleEffectiveScale) * alpha;
                gameWordLabelEffectiveScale += (1 - gameWordLabelEffectiveScale) * alpha;
            }
        }

        scaleSequence.addAction(new ScaleUpAction(.25f));
        scaleSequence.addAction(new DelayAction(3f));

        class ScaleDownAction extends TemporalAction {
            ScaleDownAction(float duration) {
                super(duration);
            }

            @Override
            protected void update(float alpha) {
                // Mirrors the scale-up toward 0; it reaches exactly 0 when alpha hits 1.
                gameWordBubbleEffectiveScale += (0 - gameWordBubbleEffectiveScale) * alpha;
                gameWordLabelEffectiveScale += (0 - gameWordLabelEffectiveScale) * alpha;
            }
        }

        scaleSequence.addAction(new ScaleDownAction(.25f));
        scaleSequence.addAction(stopShowMessageAction);

        showMessageActor.addAction(scaleSequence);
    }


    /**
     * Picks a random message of the group, then wraps it to the bubble width and centres it. The
     * text is laid out with its top-left at (0,0), which the text transform in renderMessages
     * relies on.
     */
    @Override
    public void onShowMessage(String messageGroup) {
        messageToShow = MessageFactory.getInstance().getRandomMessageFromGroup(messageGroup);

        textBounds = bitmapFontCache.setText(messageToShow, 0, 0,
                Assets.gameWordBubble.getWidth(),
                Align.center, true);
        showMessage = true;
    }

    public void showSimpleMessage(String simpleMessage) {
        messageToShow = simpleMessage;

        textBounds = bitmapFontCache.setText(messageToShow, 0, 0,
                Assets.gameWordBubble.getWidth(),
                Align.center, true);
        showMessage = true;
    }

    /**
     * The jackpot flag is cleared only by the end of the animation, together with showMessage.
     */
    public void showSpecialMessage(String simpleMessage) {
        showSimpleMessage(simpleMessage);
        showSpecialMessage = true;
    }

}
