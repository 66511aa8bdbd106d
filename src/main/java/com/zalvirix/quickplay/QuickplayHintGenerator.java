/*
 * Chooses and records quickplay tutorial hints. It stores the user's progress as completed entries
 * under the "quickplay" campaign in the user's Profile, one entry per option group.
 * UpdateBasedOnState marks a group as done when the given state shows it was changed. GenerateHint
 * and GenerateTitle then pick the first unused group, checking sliders, team count, level options
 * and team options in that order.
 */
package com.zalvirix.quickplay;

import android.content.Context;

import com.zalvirix.util.Profile;

public class QuickplayHintGenerator {
	private Context m_context;
	private static final String QUICKPLAY_SETTING_CAMPAIGN = "quickplay";
	private static final String MULTIPLE_TEAMS_LVL_ID = "multiple_teams";
	private static final String LEVEL_SETTINGS_LVL_ID = "level_settings";
	private static final String TEAM_SETTINGS_LVL_ID = "team_settings";
	private static final String LEVEL_SLIDERS_LVL_ID = "level_sliders";

	public QuickplayHintGenerator(Context context) {
		this.m_context = context;
	}
	
	/**
	 * Returns true while at least one of the four groups has no completed entry.
	 */
	public boolean RemainingHints() {
		return !UsedLevelOptions() ||
				!UsedMultipleTeams() ||
				!UsedTeamOptions() ||
				!UsedLevelSLiders();								
	}

	/**
	 * Writes an entry only for groups not yet recorded and flagged as changed, so existing
	 * progress is never written again.
	 */
	public void UpdateBasedOnState(QuickplayOptionState oldState) {
		if(!UsedLevelOptions() &&
				oldState.levelSettingsChanged) {			
			Profile.instance(m_context).addCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, LEVEL_SETTINGS_LVL_ID, m_context);
		}
		
		if(!UsedLevelSLiders() &&
				oldState.levelSlidersChanged) {			
			Profile.instance(m_context).addCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, LEVEL_SLIDERS_LVL_ID, m_context);
		}
		
		if(!UsedTeamOptions() &&
				oldState.teamSettingsChanged) {			
			Profile.instance(m_context).addCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, TEAM_SETTINGS_LVL_ID, m_context);
		}
		
		if(!UsedMultipleTeams() &&
				oldState.numberTeamsChanged) {				
			Profile.instance(m_context).addCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, MULTIPLE_TEAMS_LVL_ID, m_context);
		}
	}

	public boolean UsedMultipleTeams() {
		return Profile.instance(m_context).hasCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, MULTIPLE_TEAMS_LVL_ID);
	}
	
	public boolean UsedLevelOptions() {
		return Profile.instance(m_context).hasCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, LEVEL_SETTINGS_LVL_ID);
	}
	
	public boolean UsedTeamOptions() {
		return Profile.instance(m_context).hasCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, TEAM_SETTINGS_LVL_ID);
	}
	
	public boolean UsedLevelSLiders() {
		return Profile.instance(m_context).hasCompletedLevel(QUICKPLAY_SETTING_CAMPAIGN, LEVEL_SLIDERS_LVL_ID);
	}
	
	/**
	 * The check order must match GenerateTitle so the title and body describe the same hint.
	 */
	public String GenerateHint() {
		if(!UsedLevelSLiders()) {
			return "Adjust the size of the level with the SIZE slider\n" +
					"Adjust the number of Nodes with the NODES slider";
		}else if(!UsedMultipleTeams()) {				
			return "You can add or remove up to three AI opponents with the switches " +
					"on the right of the screen.";
		}else if(!UsedLevelOptions()) {				
			return "You can change some level settings (such as enabling or disabling Node upgrades) by " +
					"clicking the button in the bottom left.";
		}else if(!UsedTeamOptions()) {				
			return "You can change settings for the AI teams and your own team. Just press the coloured button " +
					"next the team you want to change.";
		}else
		{
			// Reached only when all four groups are recorded. Callers can avoid it by checking
			// RemainingHints first.
			return "Whoops, this shouldn't happen. Don't stare at the bugs!";
		}
	}

	public String GenerateTitle() {
		if(!UsedLevelSLiders()) {
			return "Quickplay hint: Go big or go home!";
		}else if(!UsedMultipleTeams()) {				
			return "Quickplay hint: All-in brawl!";
		}else if(!UsedLevelOptions()) {				
			return "Quickplay hint: Need lasers?";
		}else if(!UsedTeamOptions()) {				
			return "Quickplay hint: Too easy?";
		}else
		{
			return "Whoops, this shouldn't happen. Don't stare at the bugs!";
		}
	}
}
