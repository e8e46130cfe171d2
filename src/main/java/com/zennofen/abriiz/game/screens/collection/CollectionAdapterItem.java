/*
 * Holds one grid entry, made of a character's type, its display name and whether it is collected,
 * and derives that character's icon paths under the chosen game's asset folder.
 */
package com.zennofen.abriiz.game.screens.collection;

import com.zennofen.abriiz.AbriizApplication;

import java.util.Locale;

public class CollectionAdapterItem {

	/**Fields**/
	private String characterType;
	private String characterDisplayName;
	private Boolean isEnabledForCollection;
	
	/**Constructor**/
	public CollectionAdapterItem(String characterType, String characterDisplayName, Boolean isEnabledForCollection)
	{
		this.characterType = characterType;
		this.characterDisplayName = characterDisplayName;
		this.isEnabledForCollection = isEnabledForCollection;
	}
	
	/**Getters and Setters**/
	public String getCharacterType() {
		return characterType;
	}

	public String getCharacterDisplayName() {
		return characterDisplayName;
	}

	public String getCharacterIconPath()
	{
		String characterNameLowerCase = this.characterDisplayName.toLowerCase(Locale.ROOT);
		return String.format(AbriizApplication.getPatientGameChoiceText() + 
							 "/Collection/icons/game-collection-icon-%1$s@2x.png", characterNameLowerCase);
	}
	
	public String getCharacterLockedMaskPath()
	{
		String characterNameLowerCase = this.characterDisplayName.toLowerCase(Locale.ROOT);
		String lockedIconPath;
		// Abriizlings has a locked icon per character; the other game uses one shared locked icon,
		// so the name plays no part in that path.
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
			lockedIconPath = String.format(AbriizApplication.getPatientGameChoiceText() + 
										   "/Collection/icons/game-collection-icon-%1$s-locked@2x.png", characterNameLowerCase);
		else
			lockedIconPath = AbriizApplication.getPatientGameChoiceText() + "/Collection/icons/game-collection-icon-locked@2x.png";
		return lockedIconPath;
	}

	public Boolean isEnabledForCollection() {
		return isEnabledForCollection;
	}
	
	
}
