/*
 * Bundles the settings for one level (board size, node density, four team descriptions and three
 * feature switches) so they can be passed between Android components as a Parcelable. An instance
 * is built either directly, with default teams filled in when none are given, or from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must keep the same field order, since
 * a Parcel is read back strictly in sequence. Both paths handle exactly four teams.
 */
package com.zalvirix.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvirix.graphics.Colour;

/**
 * Parcel layout, written and read in the same order: levelSize, nodeDensity, an array of exactly
 * four TeamParams, then a three-entry boolean array.
 */
public class LevelParams implements Parcelable {
	public static final String LEVEL_PARAMS = "LEVEL_PARAMS";
	public int levelSize;
	public int nodeDensity;
	public boolean useFixedStartPositions;
	public boolean upgradesEnabled;
	public boolean addBigLaser;
	public TeamParams[] teams;

	/**
	 * The three index constants below place each flag in the boolean array; writeToParcel builds
	 * that array as a literal in the order fixed-positions, laser, upgrades, so that literal must
	 * stay in step with these positions.
	 */
	private final int numberOfBoolParams = 3;
	private final int fixedPosDataPos = 0;
	private final int addLaserDataPos = 1;
	private final int upgradesDataPos = 2;

	public LevelParams(int size, int density, TeamParams[] _teams,
			boolean fixedPos, boolean _upgradesEnabled, boolean addLaser) {
		levelSize = size;
		nodeDensity = density;
		// A null team array gets four default teams of 20 ships on one station: one "PLAYER" at
		// difficulty -1 and three "AI" at difficulty 2.
		if (_teams == null) {
			this.teams = new TeamParams[4];
			teams[0] = new TeamParams(new Colour(Colour.ColourName.ZALVIRIX_GREEN),
					"PLAYER", -1, 20, 1, 0);
			teams[1] = new TeamParams(new Colour(Colour.ColourName.LIGHT_BLUE),
					"AI", 2, 20, 1, 0);
			teams[2] = new TeamParams(new Colour(Colour.ColourName.ORANGE),
					"AI", 2, 20, 1, 0);
			teams[3] = new TeamParams(new Colour(Colour.ColourName.PURPLE),
					"AI", 2, 20, 1, 0);
		} else {
			// The caller's array is kept as is. It needs at least four entries, because
			// writeToParcel reads teams[0] to teams[3] unconditionally; any entries past the
			// fourth are never written.
			teams = _teams;
		}
		this.useFixedStartPositions = fixedPos;
		upgradesEnabled = _upgradesEnabled;
		addBigLaser = addLaser;
	}

	public LevelParams(Parcel source) {
		levelSize = source.readInt();
		nodeDensity = source.readInt();
		// Passing the TeamParams class loader lets the Parcel find TeamParams.CREATOR; each
		// element is then cast back, so the writer must have stored TeamParams objects.
		Parcelable[] teamArray = source
				.readParcelableArray(TeamParams.class.getClassLoader());
		teams = new TeamParams[4];
		teams[0] = (TeamParams) teamArray[0];
		teams[1] = (TeamParams) teamArray[1];
		teams[2] = (TeamParams) teamArray[2];
		teams[3] = (TeamParams) teamArray[3];
		// This is read after the team array because it was written after it.
		boolean[] boolAray = new boolean[numberOfBoolParams];
		source.readBooleanArray(boolAray);
		useFixedStartPositions = boolAray[fixedPosDataPos];
		addBigLaser  = boolAray[addLaserDataPos];
		upgradesEnabled = boolAray[upgradesDataPos];
	}

	public static final Parcelable.Creator<LevelParams> CREATOR = new Parcelable.Creator<LevelParams>() {
		public LevelParams createFromParcel(Parcel source) {
			return new LevelParams(source);
		}

		public LevelParams[] newArray(int size) {
			return new LevelParams[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(levelSize);
		dest.writeInt(nodeDensity);
		// Only the first four teams go into the parcel, matching the four slots the reading
		// constructor fills.
		Parcelable[] teamArray = { teams[0], teams[1], teams[2],
				teams[3] };
		dest.writeParcelableArray(teamArray, flags);
		boolean[] boolArray = {useFixedStartPositions,addBigLaser,upgradesEnabled};
		dest.writeBooleanArray(boolArray);
	}
}
