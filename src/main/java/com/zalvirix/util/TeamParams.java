/*
 * Describes one team (colour, type string, difficulty, starting ships, starting stations and a
 * station size modifier) and makes it a Parcelable so LevelParams can carry an array of them. The
 * parcel holds the colour as a float array, then the type string, then a four-int array whose
 * slots are set by the DataPos constants. Writer and reader must keep that order and those
 * positions.
 */
package com.zalvirix.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvirix.graphics.Colour;

public class TeamParams implements Parcelable{
	public Colour colour;
	public int difficulty;
	public int startingStations;
	public int startingShips;
	public int stationsSizeModifier;
	public String type;
	/**
	 * Argument order is colour, type, difficulty, ships, stations, modifier; LevelParams' default
	 * (…, "AI", 2, 20, 1, 0) gives difficulty 2, 20 ships, 1 station and modifier 0.
	 */
	public TeamParams(Colour c, String t, int d, int s, int numN, int stnMod){
		colour = c;
		type = t;
		difficulty = d;
		startingShips = s;
		startingStations = numN;
		stationsSizeModifier = stnMod;
	}
	
	private final int numberOfIntParams = 4;
	private final int difficultyDataPos = 0;
	private final int startingShipsDataPos = 1;
	private final int numNodesDataPos = 2;
	private final int stnModDataPos = 3;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The reader allocates exactly four floats, and Parcel.readFloatArray requires the written
		// length to match, so getFloatArray must return four values.
		float[] colourArray = colour.getFloatArray();
		dest.writeFloatArray(colourArray);
		dest.writeString(type);
		int[] intParams = new int[numberOfIntParams];
		intParams[difficultyDataPos] = difficulty;
		intParams[startingShipsDataPos] = startingShips;
		intParams[numNodesDataPos] = startingStations;
		intParams[stnModDataPos] = stationsSizeModifier;
		dest.writeIntArray(intParams);
	}
	
	public TeamParams(Parcel source){
		float[] colourFloats = new float[4];
		source.readFloatArray(colourFloats);
		// The type is read between the colour floats and the int array because it was written
		// there.
		type = source.readString();
		colour = new Colour(colourFloats[0], colourFloats[1], colourFloats[2], colourFloats[3]);
		int[] intParams = new int[numberOfIntParams];
		// As with the colours, the stored array must hold exactly numberOfIntParams entries for
		// readIntArray to accept it.
		source.readIntArray(intParams);
		difficulty = intParams[difficultyDataPos];
		startingShips = intParams[startingShipsDataPos];
		startingStations = intParams[numNodesDataPos];
		stationsSizeModifier = intParams[stnModDataPos];
	}

	public static final Parcelable.Creator<TeamParams> CREATOR = new Parcelable.Creator<TeamParams>() {
		public TeamParams createFromParcel(Parcel source) { 
			return new TeamParams(source); 
		}
		public TeamParams[] newArray(int size) {
			return new TeamParams[size];
		}
	};
}
