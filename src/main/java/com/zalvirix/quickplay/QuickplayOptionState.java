/*
 * Change flags for the four quickplay option groups, read by
 * QuickplayHintGenerator.UpdateBasedOnState.
 */
package com.zalvirix.quickplay;

public class QuickplayOptionState {
	public boolean teamSettingsChanged = false;
	public boolean levelSettingsChanged = false;
	public boolean numberTeamsChanged = false;
	public boolean levelSlidersChanged = false;
}
