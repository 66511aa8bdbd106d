/*
 * Splits an area into square cells GRID_INTERVAL units wide, each holding its own lists of
 * environmental modifiers and game objects, reached by cell index.
 */
package com.zalvirix.game.gameObjects;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EnvironmentGrid {
	public static int GRID_INTERVAL = 20;
	
	@ElementList(name = "Effects", required=false)
	private ArrayList <EnvironmentalEffect> effects;
	private EnvironmentCell[][] cells;
	
	public EnvironmentGrid(){
	}
	
	public EnvironmentGrid(float width, float height){
		int[] bounds = new int[2];
		// Cell counts are rounded after adding half a unit: width 100 gives 5 columns, and width
		// 110 gives round(5.525) = 6.
		bounds[0] = Math.round((width + 0.5f)/ EnvironmentGrid.GRID_INTERVAL);
		bounds[1] = Math.round((height + 0.5f)/ EnvironmentGrid.GRID_INTERVAL);
		cells = new EnvironmentCell[bounds[0]][bounds[1]];
		for(int x = 0; x < bounds[0]; x++){
			for(int y = 0; y < bounds[1]; y++){
				cells[x][y] = new EnvironmentCell();
			}
		}
	
	}
	
	/**
	 * Indices must lie within the grid built by the sized constructor.
	 */
	public EnvironmentCell getCell(int x, int y){
		return cells[x][y];
	}
	
	public class EnvironmentCell{
		ArrayList<EnvironmentalEffect> modifiers;
		ArrayList<Ownable> gameObjects;
		
		public EnvironmentCell(){
			modifiers = new ArrayList<EnvironmentalEffect>();
			gameObjects = new ArrayList<Ownable>();
		}
		
	}
	
	
}
