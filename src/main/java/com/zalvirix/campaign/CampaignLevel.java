/*
 * Represents a level marker on the campaign map whose action loads a level. The node metadata and
 * bounds it holds are set from outside and read back unchanged. Its buffer sizes allow
 * LEVEL_CIRCLE_SEGMENTS segments, each with one gradient-circle segment and one triangle. It draws
 * nothing and registers no buffers itself.
 */
package com.zalvirix.campaign;

import android.graphics.RectF;

import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBOManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Root;

/**
 * Marked as a Simple XML root so it can be read from XML.
 */
@Root
public class CampaignLevel extends Connectable {

    private ArrayList<NodeMetadata> levelNodes;
    private RectF levelBounds;

    public CampaignLevel() {
        super();
    }

    @Override
    public void setNodeMetadata(ArrayList<NodeMetadata> levelNodes) {
        this.levelNodes = levelNodes;
    }

    @Override
    public void setLevelBounds(RectF levelBounds) {
        this.levelBounds = levelBounds;
    }

    @Override
    public ArrayList<NodeMetadata> getNodeMetadata() {
        return levelNodes;
    }

    @Override
    public RectF getLevelBounds() {
        return levelBounds;
    }

    @Override
    public Action getAction() { return Action.LOAD_LEVEL; }

    /**
     * For example, with 20 segments the float count is 20 times the per-gradient-segment count
     * plus 20 times the per-triangle count; getIndexCount follows the same pattern with index
     * shorts.
     */
    @Override
    public int getVertexCount() { return ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_CIRCLE_SEGMENT * CampaignOverlay.LEVEL_CIRCLE_SEGMENTS +
    	ColouredTrianglesVBO.VERTEX_FLOATS_PER_TRIANGLE * CampaignOverlay.LEVEL_CIRCLE_SEGMENTS; }
    @Override
    public int getIndexCount() { return ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_CIRCLE_SEGMENT * CampaignOverlay.LEVEL_CIRCLE_SEGMENTS +
    		ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * CampaignOverlay.LEVEL_CIRCLE_SEGMENTS; }
    
	@Override
	public void draw(GL11 gl, Graphics graphics) {
	}

	@Override
	public void registerVBOs(VBOManager vboManager) {
	}
}
