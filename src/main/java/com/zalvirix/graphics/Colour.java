package com.zalvirix.graphics;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
* Simple colour definition object. Handles RGBA.
*/

@Root public class Colour 
{
	// Enumerated colour name type for easier creation of basic colours
	public enum ColourName {
		ZALVIRIX_GREEN, PURE_GREEN, LIGHT_BLUE, DARK_BLUE, ORANGE, YELLOW, RED, PURPLE, WHITE, BLACK, GREY
	};
	
	/**
	 * Each component is read and written as an XML attribute by the Simple serializer. The 0.0 to
	 * 1.0 range is not enforced anywhere in this class.
	 */
	@Attribute public float R, G, B, A;		// Colour values, ranging from 0.0 to 1.0.
	
	// Empty constructor for xml deserializer (android)
	public Colour()
	{
		
	}
	
	// Construct from floats
	public Colour(float _R, float _G, float _B, float _A)
	{
		R = _R;
		G = _G;
		B = _B;
		A = _A;
	}
	
	// Construct from a colour object
	public Colour(Colour c)
	{
		// Copies the components by value, so later changes to c do not affect this colour. A null
		// c throws NullPointerException.
		R = c.R;
		G = c.G;
		B = c.B;
		A = c.A;
	}
	
	// Construct from colour name, maximum alpha
	public Colour(ColourName n)
	{
		// Set the colour components
		switch (n)
		{
			// A null name throws NullPointerException at the switch.
			case ZALVIRIX_GREEN:
				R = 0f;
				G = 0.7411f;
				B = 0f;
				break;			
			case PURE_GREEN:
				R = 0f;
				G = 1f;
				B = 0f;
				break;
			case LIGHT_BLUE:
				R = 0f;
				G = 0.75f;
				B = 0.75f;
				break;
			case DARK_BLUE:
				R = 0f;
				G = 0f;
				B = 0.75f;
				break;
			case ORANGE:
				R = 1f;
				G = 0.5f;
				B = 0f;
				break;
			case YELLOW:
				R = 1f;
				G = 1f;
				B = 0f;
				break;
			case RED:
				R = 1f;
				G = 0f;
				B = 0f;
				break;
			case PURPLE:
				R = 0.6f;
				G = 0.2f;
				B = 0.6f;
				break;
			case WHITE:
				R = 1f;
				G = 1f;
				B = 1f;
				break;
			case BLACK:
				R = 0f;
				G = 0f;
				B = 0f;
				break;
			case GREY:
				R = 0.666f;
				G = 0.666f;
				B = 0.666f;
				break;				
		}
		// set default maximum alpha
		A = 1.0f;
	}
	
	// Construct from colour name
	public Colour(ColourName n, float alpha)
	{
		// Set the colour components
		switch (n)
		{
			case ZALVIRIX_GREEN:
				R = 0f;
				G = 0.7411f;
				B = 0f;
				break;			
			case PURE_GREEN:
				R = 0f;
				G = 1f;
				B = 0f;
				break;
			case LIGHT_BLUE:
				R = 0f;
				G = 0.75f;
				B = 0.75f;
				break;
			case DARK_BLUE:
				R = 0f;
				G = 0f;
				B = 0.75f;
				break;
			case ORANGE:
				R = 1f;
				G = 0.5f;
				B = 0f;
				break;
			case YELLOW:
				R = 1f;
				G = 1f;
				B = 0f;
				break;
			case RED:
				R = 1f;
				G = 0f;
				B = 0f;
				break;
			case PURPLE:
				R = 0.6f;
				G = 0.2f;
				B = 0.6f;
				break;
			case WHITE:
				R = 1f;
				G = 1f;
				B = 1f;
				break;
			case BLACK:
				R = 0f;
				G = 0f;
				B = 0f;
				break;
			case GREY:
				R = 0.666f;
				G = 0.666f;
				B = 0.666f;
				break;				
		}
		// Alpha is stored as given, with no clamping.
		A = alpha;
	}
	
	// Returns a float array of this colour
	public float[] getFloatArray(){
		// A new array is built on every call, in R, G, B, A order, so callers may modify it
		// without changing this colour.
		return new float[] { R, G, B, A };
	}
	
	// Checks if two colours have exactly equal components
	public boolean equals(Colour c)
	{
		// This overloads rather than overrides Object.equals, so collections and equals(Object)
		// calls still compare by identity. Because the comparison uses !=, a NaN component never
		// matches, while 0f and -0f do match.
		boolean equal = true;
		if (A != c.A) equal =  false;
		if (R != c.R) equal = false;
		if (G != c.G) equal = false;
		if (B != c.B) equal = false;
		return equal;
	}
}
