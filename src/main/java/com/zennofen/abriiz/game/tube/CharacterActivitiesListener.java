/*
 * Callbacks for when consuming an activity from the tube starts and ends.
 */
package com.zennofen.abriiz.game.tube;

import com.zennofen.abriiz.game.simulation.ActivityItemBase;

public interface CharacterActivitiesListener {
	void onConsumeActivityStarted(ActivityItemBase activity);
	void onConsumeActivityEnded(ActivityItemBase activity);
}
