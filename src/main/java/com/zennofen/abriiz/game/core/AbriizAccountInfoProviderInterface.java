/*
 * Lets fragments fetch the logged-in account details from their host activity.
 */
package com.zennofen.abriiz.game.core;

public interface AbriizAccountInfoProviderInterface {

	AbriizAccountLight getAbriizAccountInfo();

}
