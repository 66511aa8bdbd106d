/*
 * Holds one info dialog screen's text, optional character image name and orientation code, read by
 * the Simple XML framework through the empty constructor or set directly through the
 * three-argument one.
 */
package com.zalvirix.game.dialog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class InfoDialogScreen {

	// Constants for position types
	public static final int CHAR_ON_LEFT = 0;
	public static final int CHAR_ON_RIGHT = 1;
	public static final int CENTRE_NO_CHAR = 2;

	// The info to display in the dialog
	@Element(name = "text")
	public String text;
	/**
	 * May be null when omitted from XML; InfoDialog then skips the character fade and starts by
	 * widening the box.
	 */
	@Element(name = "imageName", required = false)
	public String imageName;
	@Element(name = "orientation")
	public int orientation;

	public InfoDialogScreen() {

	}

	public InfoDialogScreen(String _text, String _imageName, int _orientation) {
		text = _text;
		imageName = _imageName;
		orientation = _orientation;
	}
}
