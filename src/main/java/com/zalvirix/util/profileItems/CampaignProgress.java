/*
 * Records which level IDs a player has finished in one campaign, stored as XML through Simple's
 * annotations.
 */
package com.zalvirix.util.profileItems;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CampaignProgress
{
	@ElementList(name = "completedLevels")
	public ArrayList<String> completedLevels;
	
	@Element(name = "campaignID")
	public String campaignID;
	
	/**
	 * Leaves both fields null for Simple's deserializer to fill from XML.
	 */
	public CampaignProgress()
	{
		
	}
	
	public CampaignProgress(String ID)
	{
		completedLevels = new ArrayList<String>();
		campaignID = ID;
	}
	
	public void addCompletedLevel(String levelID)
	{
		// Skips an ID already in the list, so each level is listed at most once.
		if (!completedLevels.contains(levelID))
		{
			completedLevels.add(levelID);
		}
	}
}
