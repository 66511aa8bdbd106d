/*
 * Lays out strings as textured glyph quads in the inherited indexed quad buffer, taking each
 * glyph's size and offsets from TextureManager.characterLookup. addText walks a pen position
 * across the text, and addCentredText measures each line the same way before calling addText with
 * a shifted start. formatTextForBounds inserts line breaks by greedy wrapping, with help from
 * addWordToString. The two share the static xPos, currWordLength and firstWord, and
 * formatTextForBounds resets xPos and firstWord at the start of each call.
 */
package com.zalvirix.graphics.vbo;

import android.graphics.RectF;

import com.zalvirix.graphics.textureManagement.FontCharacter;
import com.zalvirix.graphics.textureManagement.TextureManager;

public class TextVBO extends IndexedTexturedQuadVBO {
	public static final int NEWLINE_HEIGHT = 35;
	public static final int SPACE_WIDTH = 12;
	public static final int TEXTAREA_INSET = 10;
	public static final int NEWLINE_CHARACTER = '\n';	
	public static final int SPACE_CHARACTER = ' ';	
	
	/**
	 * xPos and yPos are ints, so each compound add truncates; a space at scale 1.5 moves the pen
	 * 18, and a 12.8-wide glyph moves it 12. A newline returns the pen to x plus the inset and
	 * drops it NEWLINE_HEIGHT times scaleFactor.
	 */
	public void addText(String text, int x, int y, float scaleFactor) {
		int xPos = x + TEXTAREA_INSET;
		int yPos = y + TEXTAREA_INSET;
		for(char c : text.toCharArray()) {
			if(c==SPACE_CHARACTER) {
				xPos += SPACE_WIDTH * scaleFactor;					
			} else if(c==NEWLINE_CHARACTER) {
				yPos += NEWLINE_HEIGHT * scaleFactor;
				xPos = x+TEXTAREA_INSET;
			} else {
				int charLookupValue = c;
					// Any other character must have an entry in characterLookup, because ch is
					// dereferenced without a check.
					FontCharacter ch = TextureManager.characterLookup.get(charLookupValue);
					// The glyph's texture-coordinate span is multiplied by 256 to get pixels, then
					// scaled.
					float width = (ch.right-ch.left)*256*scaleFactor;
					float height = (ch.top-ch.bottom)*256*scaleFactor;
					// The quad is centred half a glyph right and down from the pen, shifted by the
					// glyph offsets.
					addQuad(xPos+width/2 + ch.xOffset * scaleFactor , yPos+height/2 + ch.yOffset * scaleFactor,  width, -height, ch);
					xPos += width+(ch.xOffset * scaleFactor);
			}
	
		}
	}
	public void addText(String text, RectF textAreaBounds, float scaleFactor) {
		addText(text, (int)textAreaBounds.left, (int)textAreaBounds.top, scaleFactor);
	}
	
	public void addCentredText(String text, RectF textAreaBounds, float scaleFactor) {
		int lineLength;
		String[] separateLines = text.split("\n");
		int count=0;
		for(String line : separateLines) {
			lineLength=0;
			for(char c : line.toCharArray()) {
				FontCharacter ch = TextureManager.characterLookup.get((int)c);
				if(c==SPACE_CHARACTER) {
					lineLength += SPACE_WIDTH * scaleFactor;	
				} else {
					lineLength += ch.xOffset*scaleFactor+(ch.right-ch.left) * 256 * scaleFactor;
				}
			}
			// addText adds TEXTAREA_INSET back, so it is subtracted here; for width 200 and a line
			// length of 100, the pen starts at left plus 50. Line n sits NEWLINE_HEIGHT times
			// scaleFactor times n below top, rounded by adding 0.5.
			addText(line, (int)(textAreaBounds.left + ((((textAreaBounds.width()-lineLength))/2.0f)))-TEXTAREA_INSET, 
					(int)(textAreaBounds.top + NEWLINE_HEIGHT*scaleFactor*count+0.5f), scaleFactor);
			count++;
		}
	}
	static int xPos;
	static int currWordLength;
	static boolean firstWord;
	
	/**
	 * Greedy wrap: inserts "\n" before any word after the first that would pass the width less
	 * both insets.
	 * Existing newlines reset the line position.
	 */
	public static String formatTextForBounds(String text, float left, float right, float scaleFactor) {
		String returnString = "";
		String[] words = text.split(" ");

		float width = right-left;
		xPos = 0;
		firstWord=true;
		for(int i=0; i < words.length; i++) {
			currWordLength = 0;
			char[] currWord = words[i].toCharArray();
			int offset=0;
			// A newline inside a word ends the part before it, which is added as a word, and
			// resets the line width. currWord then restarts at the newline itself, and offset
			// records how far it was shifted so that j minus offset indexes it.
			for(int j=0; j < words[i].length(); j++) {
				int characterNo = currWord[j-offset];
				if(characterNo==NEWLINE_CHARACTER) {
					if(j-offset!=0) {
						returnString = addWordToString(words[i].substring(offset, j), returnString, scaleFactor, width);
					}
					xPos=0;
					currWordLength = 0;
					currWord = (words[i].substring(j)).toCharArray();
					offset +=j-offset;
				}
				else {
					FontCharacter ch = TextureManager.characterLookup.get(characterNo);
					currWordLength += ((ch.right-ch.left)*256+ch.xOffset) * scaleFactor;
				}
			}
			// The rest of the word, including any leading newline, is added last.
			if(currWord.length>0) {
				returnString = addWordToString(String.valueOf(currWord), returnString, scaleFactor, width);		
			}
		}
		return returnString;
	}
	private static String addWordToString(String currWord, String returnString, float scaleFactor, float width) {
		// Each word is counted with one trailing space, so the limit for a 200-wide area is 180.
		// When a word overflows, it starts a new line and xPos restarts at its length without the
		// space.
		xPos += currWordLength + (SPACE_WIDTH * scaleFactor); // Add on word and space
		if(!firstWord && xPos > width-TEXTAREA_INSET*2) { // Is Next Word to long ?
			returnString += "\n"+currWord;
			xPos = currWordLength;
		}
		else {
			// The first word gets no leading space.
			if(!firstWord && !currWord.equals("\n")) returnString += " ";
			else firstWord=false;
			returnString += currWord;
		}
		return returnString;
	}

	/**
	 * Measures each line the way addCentredText does and returns the largest width, or 0 for an
	 * empty array.
	 */
	public float getLengthOfLongestLine(String[] lines, float scaleFactor) {
		float length=0;
		float longestLine = 0;
		for(int i=0; i < lines.length; i++) {
			char[] currWord = lines[i].toCharArray();
			for(int j=0; j < currWord.length; j++) {
				int characterNo = currWord[j];
				if(characterNo==SPACE_CHARACTER) {
					length += SPACE_WIDTH * scaleFactor;
				}
				else {
					FontCharacter ch = TextureManager.characterLookup.get(characterNo);
					length += ((ch.right-ch.left)*256+ch.xOffset) * scaleFactor;
				}
			}
			if(length>longestLine) {
				longestLine = length;				
			}
			length=0;
		}
		return longestLine;
	}
}
