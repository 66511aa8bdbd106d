/*
 * Draws an animated portal marker as three stacked textured quads, each spinning at its own speed
 * about the same screen point. update() advances the three angles and sizes the quads from the
 * camera zoom and the inherited parallax factor. draw() then rebuilds each quad's VBO at
 * screenPos, rotates it and draws it. registerVBOs() has to run before the first draw(), because
 * it supplies the three VBO objects that draw() fills. The metadata and level-bounds accessors of
 * the base type hold nothing here.
 */
package com.zalvirix.campaign;

import android.graphics.RectF;

import com.zalvirix.R;
import com.zalvirix.game.Camera;
import com.zalvirix.game.dialog.InfoDialog;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Portal extends Connectable
{

	public static final String		CAMPAIGN_ID				= "portals";

	private static final float		BASE_WIDTH				= 140;
	private static final float		BASE_HEIGHT				= 140;
	private static final float		ROTATION_SPEED_INNER	= 15f;
	private static final float		ROTATION_SPEED_MID		= -21f;
	private static final float		ROTATION_SPEED_OUTER	= 30f;
	/**
	 * Optional in the XML; when the element is absent, Simple XML leaves the field null.
	 */
	@Element(required = false)
	public InfoDialog				outroDialog				= null;

	private float					width;
	private float					height;
	// VBOS
	private IndexedTexturedQuadVBO	portalInnerVBO;
	private IndexedTexturedQuadVBO	portalMidVBO;
	private IndexedTexturedQuadVBO	portalOuterVBO;
	/**
	 * Current angles in degrees for glRotatef, kept within one turn by update(); the middle ring
	 * turns the other way, so its angle runs negative.
	 */
	private float					innerRot				= 0;
	private float					midRot					= 0;
	private float					outerRot				= 0;

	@Override
	public ArrayList<NodeMetadata> getNodeMetadata()
	{
		// Unused for this class Nothing to do here
		return null;
	}

	@Override
	public void setNodeMetadata(final ArrayList<NodeMetadata> nodeMetadata)
	{
		// Unused for this class Nothing to do here
	}

	@Override
	public RectF getLevelBounds()
	{
		// Unused for this class Nothing to do here
		return null;
	}

	@Override
	public void setLevelBounds(final RectF levelBounds)
	{
		// Unused for this class Nothing to do here
	}

	@Override
	public Action getAction()
	{
		return Connectable.Action.PORTAL;
	}

	@Override
	public int getVertexCount()
	{
		return 0;
	}

	@Override
	public int getIndexCount()
	{
		return 0;
	}

	@Override
	public void update(final float framePart, final Camera cam)
	{
		super.update(framePart, cam);

		// Each angle wraps with a single correction, which keeps it in range only while one step
		// stays under 360 degrees. E.g. midRot -355 with framePart 0.5 becomes -355 - 10.5 =
		// -365.5, then -5.5.
		innerRot += ROTATION_SPEED_INNER * framePart;
		if (innerRot >= 360)
		{
			innerRot -= 360;
		}
		midRot += ROTATION_SPEED_MID * framePart;
		if (midRot <= -360)
		{
			midRot += 360;
		}
		outerRot += ROTATION_SPEED_OUTER * framePart;
		if (outerRot >= 360)
		{
			outerRot -= 360;
		}

		// Size follows the camera: zoom 1.5 and parallax 0.8 give 1.5 * 140 * 0.8 = 168 for both
		// sides. Both stay 0 until the first update().
		width = cam.zoom * BASE_WIDTH * parallax;
		height = cam.zoom * BASE_HEIGHT * parallax;
	}

	@Override
	public void draw(final GL11 gl, final Graphics graphics)
	{

		// The quad is rebuilt every frame from the current screenPos and size, so the VBO matches
		// the latest update().
		portalInnerVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		portalInnerVBO.addQuad(screenPos, width, height);
		portalInnerVBO.finalisePoints();

		portalMidVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		portalMidVBO.addQuad(screenPos, width, height);
		portalMidVBO.finalisePoints();

		portalOuterVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		portalOuterVBO.addQuad(screenPos, width, height);
		portalOuterVBO.finalisePoints();

		// The outer push/pop restores the caller's matrix, and each layer gets its own inner pair
		// so one ring's rotation does not add onto the next.
		gl.glPushMatrix();
		{

			graphics.setTexture(R.drawable.portal_inner);
			gl.glPushMatrix();
			{
				{
					// Translating to screenPos, rotating about z and translating back spins the
					// quad about screenPos rather than the origin.
					gl.glTranslatef(screenPos.x, screenPos.y, 0);
					gl.glRotatef(innerRot, 0, 0, 1);
					gl.glTranslatef(-screenPos.x, -screenPos.y, 0);
					graphics.drawIndexedTexturedQuadVBO(portalInnerVBO);
					// Released right after drawing; the next draw() fills it again.
					portalInnerVBO.release(gl);
				}
			}
			gl.glPopMatrix();

			graphics.setTexture(R.drawable.portal_mid);
			gl.glPushMatrix();
			{
				{
					gl.glTranslatef(screenPos.x, screenPos.y, 0);
					gl.glRotatef(midRot, 0, 0, 1);
					gl.glTranslatef(-screenPos.x, -screenPos.y, 0);
					graphics.drawIndexedTexturedQuadVBO(portalMidVBO);
					portalMidVBO.release(gl);
				}
			}
			gl.glPopMatrix();

			graphics.setTexture(R.drawable.portal_outer);
			gl.glPushMatrix();
			{
				{
					gl.glTranslatef(screenPos.x, screenPos.y, 0);
					gl.glRotatef(outerRot, 0, 0, 1);
					gl.glTranslatef(-screenPos.x, -screenPos.y, 0);
					graphics.drawIndexedTexturedQuadVBO(portalOuterVBO);
					portalOuterVBO.release(gl);
				}
			}
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
	}

	/**
	 * Each call takes three new VBOs from the manager, replacing any held before.
	 */
	@Override
	public void registerVBOs(final VBOManager vboMgr)
	{
		portalInnerVBO = vboMgr.addIndexedTexturedQuadVBO();
		portalMidVBO = vboMgr.addIndexedTexturedQuadVBO();
		portalOuterVBO = vboMgr.addIndexedTexturedQuadVBO();
	}
}
