/*
 * A texture region for one bitmap-font glyph, carrying two offset values alongside the inherited
 * bottom, right, top and left coordinates.
 */
package com.zalvirix.graphics.textureManagement;

public class FontCharacter extends TexCoordinates{
	public float xOffset;
	public float yOffset;
	
	public FontCharacter(float _bottom, float _right, float _top, float _left,
			float _xOffset, float _yOffset) {
		super(_bottom, _right, _top, _left);
		xOffset = _xOffset;
		yOffset = _yOffset;
	}

}
