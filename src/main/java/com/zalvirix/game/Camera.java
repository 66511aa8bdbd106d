/*
 * Pan-and-pinch camera for a level: it holds a translation and zoom, eases both toward target
 * values every frame, keeps the visible world rectangle inside thread.bounds, and converts points
 * between screen and world space. Touch input reaches it through checkScreenEdgeTranslation(),
 * which raises edge-pan flags, and through the ScaleGestureDetector callback onScale(), which sets
 * the target zoom; the centreOnPoint variants also set targets. update() then moves translation
 * and zoom toward their targets, recomputes visibleWindow and calls correctForBounds(), which
 * shifts the camera back inside the bounds and sets the outOn* flags. World corners are computed
 * lazily and reused until the next update().
 */
package com.zalvirix.game;

import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

public class Camera extends ScaleGestureDetector.SimpleOnScaleGestureListener
{

	public static final int		JOYSTICK_TRANSLATE_SPEED	= 200;
	public static final int		ZOOM_IN_LEVEL				= 1;
	/**
	 * Used twice: as the overhang in world units above which a side is flagged out of bounds, and
	 * as the remaining distance below which centring on a point counts as done.
	 */
	public static final float	OUT_OF_BOUNDS_THRESHOLD		= 2.0f;
	/**
	 * Width in screen pixels of the band along each screen edge where a held touch pans the
	 * camera.
	 */
	public static final int		SWIPE_PAN_THRESHOLD			= 70;
	public static final int		SWIPE_PAN_TRANSLATE_SPEED	= 10;

	/**
	 * Screen pixels per world unit; worldToScreen multiplies by it and screenToWorld divides by
	 * it.
	 */
	public float			zoom;
	public float			initialZoom;
	// lowest allowed zoom, fixed after construction
	public float			minZoom;
	/* **************************************************************************************
	 * CAMERA VARIABLES
	 * **************************************************************************************
	 */
	// target zoom, set by onScale() and eased towards in updateCameraZoom()
	public float			nextZoom;
	/**
	 * Twice minZoom; onScale() and updateCameraZoom() clamp to the range minZoom..maxZoom.
	 */
	protected float			maxZoom;
	/**
	 * Easing rates. Each frame, translation covers cameraPanSpeed * framePart / zoom of its
	 * remaining gap, and zoom covers cameraZoomSpeed * framePart of its gap.
	 */
	protected float			cameraPanSpeed;
	protected float			cameraZoomSpeed;
	// Set by checkScreenEdgeTranslation() and used to determine when to start panning
	public boolean			screenEdgeLeft;
	public boolean			screenEdgeRight;
	public boolean			screenEdgeTop;
	public boolean			screenEdgeBottom;
	// Computed by correctForBounds()
	public boolean			outOnRight;
	public boolean			outOnLeft;
	public boolean			outOnTop;
	public boolean			outOnBottom;

	/**
	 * World offset that screenToWorld subtracts and worldToScreen adds before zooming;
	 * nextTranslation is the target it eases toward.
	 */
	public Vector2D			translation;
	public Vector2D			nextTranslation;
	public Vector2D			initialTranslation;
	/**
	 * translation scaled by zoom, recomputed in updateCameraZoom() and in correctForBounds() after
	 * either value changes.
	 */
	public Vector2D			zoomedTranslation;

	/**
	 * World-space rectangle shown on screen, built from screenToWorld of the two screen corners.
	 * It is set in update() before correctForBounds() moves translation, so it reflects the view
	 * before that correction.
	 */
	public RectF			visibleWindow;
	Vector2D				topLeftCorner;
	Vector2D				bottomRightCorner;
	Vector2D				zeroVector;
	Vector2D				screenCentre;
	Vector2D				screenMaxVector;
	/**
	 * Cleared at the start of each updateCameraTranslation(), so the corner getters recompute once
	 * per update and then reuse the result.
	 */
	boolean					worldcorners_cached			= false;
	Vector2D				lefttop_worldcorner;
	Vector2D				leftbottom_worldcorner;
	Vector2D				righttop_worldcorner;
	Vector2D				rightbottom_worldcorner;

	Vector2D				lefttop_screencorner;
	Vector2D				leftbottom_screencorner;
	Vector2D				righttop_screencorner;
	Vector2D				rightbottom_screencorner;

	private Base_Thread		thread;
	/**
	 * Set by onScale() when a pinch asks for less than minZoom; update() consumes it once zoom has
	 * settled near minZoom.
	 */
	private boolean			zoomingTooFar				= false;
	/**
	 * Set only by the three-argument centreOnPoint(). While true, correctForBounds() neither pins
	 * nextTranslation nor raises outOn flags; it clears once the gap to the target falls under
	 * OUT_OF_BOUNDS_THRESHOLD.
	 */
	private boolean			centringOnPoint				= false;

	public Camera(final Base_Thread callingThread)
	{
		visibleWindow = new RectF();
		thread = callingThread;
		// Starts at the smaller of the two screen/bounds ratios so the whole bounds fit on screen.
		// E.g. screen 800x480 and bounds 1600x1200 give 0.5 and 0.4, so zoom is 0.4 and maxZoom
		// 0.8.
		if (Base_Thread.SCREEN_WIDTH / thread.bounds.width() < Base_Thread.SCREEN_HEIGHT / thread.bounds.height())
		{
			zoom = Base_Thread.SCREEN_WIDTH / thread.bounds.width();
		}
		else
		{
			zoom = Base_Thread.SCREEN_HEIGHT / thread.bounds.height();
		}

		minZoom = zoom;
		nextZoom = zoom;
		maxZoom = minZoom * 2F;
		cameraPanSpeed = 2f;
		cameraZoomSpeed = 4f;
		screenEdgeLeft = false;
		screenEdgeRight = false;
		screenEdgeTop = false;
		screenEdgeBottom = false;
		outOnLeft = false;
		outOnRight = false;
		outOnTop = false;
		outOnBottom = false;
		translation = new Vector2D(0, 0);
		nextTranslation = new Vector2D(translation);
		initialTranslation = new Vector2D(translation);
		zoomedTranslation = Vector2D.multipliedBy(translation, zoom);

		zeroVector = new Vector2D(0, 0);
		screenCentre = new Vector2D(Base_Thread.SCREEN_WIDTH / 2, Base_Thread.SCREEN_HEIGHT / 2);
		screenMaxVector = new Vector2D(Base_Thread.SCREEN_WIDTH, Base_Thread.SCREEN_HEIGHT);

		lefttop_worldcorner = new Vector2D();
		leftbottom_worldcorner = new Vector2D();
		righttop_worldcorner = new Vector2D();
		rightbottom_worldcorner = new Vector2D();
		lefttop_screencorner = new Vector2D(0, 0);
		leftbottom_screencorner = new Vector2D(0, Base_Thread.SCREEN_HEIGHT);
		righttop_screencorner = new Vector2D(Base_Thread.SCREEN_WIDTH, 0);
		rightbottom_screencorner = new Vector2D(Base_Thread.SCREEN_WIDTH, Base_Thread.SCREEN_HEIGHT);
		// Only sets targets: translation starts at (0,0) and eases toward the bounds centre over
		// the first updates.
		centreOnPoint(new Vector2D((thread.bounds.right - thread.bounds.left) / 2, (thread.bounds.bottom - thread.bounds.top) / 2), minZoom);
	}

	public void checkScreenEdgeTranslation(final Vector2D eventPos)
	{

		// The names are crossed: a touch within 70 px of the right edge sets screenEdgeLeft, and
		// one near the left edge sets screenEdgeRight. Each branch sets only its own flag; both
		// are cleared only by a touch in the middle band or by stopPanning().
		if (eventPos.x > Base_Thread.SCREEN_WIDTH - SWIPE_PAN_THRESHOLD)
		{
			screenEdgeLeft = true;
		}
		else if (eventPos.x < SWIPE_PAN_THRESHOLD)
		{
			screenEdgeRight = true;
		}
		else
		{
			screenEdgeRight = false;
			screenEdgeLeft = false;
		}
		if (eventPos.y > Base_Thread.SCREEN_HEIGHT - SWIPE_PAN_THRESHOLD)
		{
			screenEdgeBottom = true;
		}
		else if (eventPos.y < SWIPE_PAN_THRESHOLD)
		{
			screenEdgeTop = true;
		}
		else
		{
			screenEdgeTop = false;
			screenEdgeBottom = false;
		}
	}

	public void storeInitialTranslation()
	{
		initialTranslation = new Vector2D(translation);
	}

	/**
	 * Order matters: translation and zoom advance first, visibleWindow is derived from the new
	 * values, and then correctForBounds() adjusts translation against it.
	 */
	public void update(final float framePart, final Vector2D eventPos)
	{
		updateCameraTranslation(framePart, eventPos);
		updateCameraZoom(framePart);

		topLeftCorner = screenToWorld(zeroVector);
		bottomRightCorner = screenToWorld(screenMaxVector);
		visibleWindow.set(topLeftCorner.x, topLeftCorner.y, bottomRightCorner.x, bottomRightCorner.y);

		correctForBounds();

		// correctForBounds works on a stale zoom while zooming out past minZoom,
		// so once zoom has settled at minZoom flag all sides as out of bounds (see onScale())
		if (Math.abs(zoom - minZoom) < 0.05)
		{
			// Fires once: all four flags are raised on the frame where zoom comes within 0.05 of
			// minZoom (e.g. minZoom 0.4, zoom 0.44), and the request is then consumed.
			if (zoomingTooFar)
			{
				outOnLeft = true;
				outOnRight = true;
				outOnBottom = true;
				outOnTop = true;
				zoomingTooFar = false;
			}
		}
	}

	private void updateCameraTranslation(final float framePart, final Vector2D eventPos)
	{
		// Invalidates the corner cache, since translation and zoom are about to change.
		worldcorners_cached = false;
		// screen edge panning only for the standard version
		if (SettingSingleton.instance().buildType == SettingSingleton.STANDARD_VERSION)
		{
			if (screenEdgeLeft)
			{
				// Pan speed grows with depth into the edge band. A touch 20 px from the right edge
				// is 50 px in, so nextTranslation.x falls by 50 * 10 * framePart, which is 8 for
				// framePart 0.016. eventPos is read only while an edge flag is set.
				nextTranslation.x -= (eventPos.x - (Base_Thread.SCREEN_WIDTH - SWIPE_PAN_THRESHOLD)) * SWIPE_PAN_TRANSLATE_SPEED * framePart;
			}
			else if (screenEdgeRight)
			{
				nextTranslation.x += (SWIPE_PAN_THRESHOLD - eventPos.x) * SWIPE_PAN_TRANSLATE_SPEED * framePart;
			}
			if (screenEdgeTop)
			{
				nextTranslation.y += (SWIPE_PAN_THRESHOLD - eventPos.y) * SWIPE_PAN_TRANSLATE_SPEED * framePart;
			}
			else if (screenEdgeBottom)
			{
				nextTranslation.y -= (eventPos.y - (Base_Thread.SCREEN_HEIGHT - SWIPE_PAN_THRESHOLD)) * SWIPE_PAN_TRANSLATE_SPEED * framePart;
			}
		}

		// ease translation towards nextTranslation, more slowly when zoomed in
		final float scalar = (cameraPanSpeed * framePart) / zoom;
		// The gap is measured before scaling, so centring ends once fewer than 2 world units
		// remain.
		final Vector2D deltaCamera = Vector2D.minus(nextTranslation, translation);
		if (centringOnPoint)
		{
			if (deltaCamera.getLength() < OUT_OF_BOUNDS_THRESHOLD)
			{
				centringOnPoint = false;
			}
		}
		// Moves a fraction of the gap: framePart 0.02 and zoom 0.5 give a scalar of 0.08, so 8% of
		// the remaining distance per frame.
		deltaCamera.multipliedBy(scalar);

		translation.plus(deltaCamera);

	}

	public void updateCameraZoom(final float framePart)
	{
		// ease zoom towards nextZoom
		zoom += (nextZoom - zoom) * framePart * cameraZoomSpeed;
		// Clamped after easing, so zoom stays within minZoom..maxZoom even when nextZoom lies
		// outside that range. E.g. zoom 1, nextZoom 2 and framePart 0.05 add (2 - 1) * 0.05 * 4 =
		// 0.2.
		if (zoom > maxZoom)
		{
			zoom = maxZoom;
		}
		else if (zoom < minZoom)
		{
			zoom = minZoom;
		}
		zoomedTranslation = Vector2D.multipliedBy(translation, zoom);
	}

	private void correctForBounds()
	{
		// A window fully inside the bounds takes the else branch below, which clears every outOn
		// flag.
		if (!thread.bounds.contains(visibleWindow))
		{
			// if the visible window is narrower than the bounds, push it back inside them;
			// otherwise centre the bounds within the visible window
			if (!(visibleWindow.left < thread.bounds.left && visibleWindow.right > thread.bounds.right) && visibleWindow.width() < thread.bounds.width())
			{
				outOnRight = false;
				outOnLeft = false;
				// Lowering translation.x shifts the window right in world space by the same
				// amount, because screenToWorld subtracts translation. nextTranslation is synced
				// so that easing does not drag the window out again.
				if (visibleWindow.left < thread.bounds.left)
				{
					translation.x -= thread.bounds.left - visibleWindow.left;
					if (!centringOnPoint)
					{
						nextTranslation.x = translation.x;
						if (thread.bounds.left - visibleWindow.left > OUT_OF_BOUNDS_THRESHOLD)
						{
							outOnLeft = true;
						}
					}
				}
				else if (visibleWindow.right > thread.bounds.right)
				{
					translation.x += visibleWindow.right - thread.bounds.right;
					if (!centringOnPoint)
					{
						nextTranslation.x = translation.x;
						if (visibleWindow.right - thread.bounds.right > OUT_OF_BOUNDS_THRESHOLD)
						{
							outOnRight = true;
						}
					}
				}
			}
			else
			{
				// else visible window entirely encloses bounds (and more), so bound should be exactly centred in visible window
				translation.x -= ((thread.bounds.left - visibleWindow.left) - (visibleWindow.right - thread.bounds.right)) / 2;
				// if the next position pushes further away, stop it here
				if (centringOnPoint)
				{
					// not flagged out of bounds while centring
					outOnLeft = false;
					outOnRight = false;
				}
				else
				{
					// After centring, e.g. bounds 0..1000 and window -300..1100 give gaps of 300
					// and 100, so translation.x drops by 100 and both gaps become 200. A target
					// more than 20 world units from this position is flagged and pinned here.
					if (nextTranslation.x - translation.x > 20f)
					{
						outOnLeft = true;
						nextTranslation.x = translation.x;
					}
					else if (translation.x - nextTranslation.x > 20f)
					{
						outOnRight = true;
						nextTranslation.x = translation.x;
					}
					else
					{
						outOnRight = false;
						outOnLeft = false;
					}
				}
			}
			// The vertical pass mirrors the horizontal one, but its flag names are swapped:
			// overhang at the top sets outOnBottom, and overhang at the bottom sets outOnTop.
			if (!(visibleWindow.top < thread.bounds.top && visibleWindow.bottom > thread.bounds.bottom) && visibleWindow.height() < thread.bounds.height())
			{
				outOnTop = false;
				outOnBottom = false;
				if (visibleWindow.top < thread.bounds.top)
				{
					// Adds a negative value, so this lowers translation.y by the top overhang, the
					// same direction as in the left case.
					translation.y += visibleWindow.top - thread.bounds.top;
					if (!centringOnPoint)
					{
						nextTranslation.y = translation.y;
						if (thread.bounds.top - visibleWindow.top > OUT_OF_BOUNDS_THRESHOLD)
						{
							outOnBottom = true;
						}
					}
				}
				else if (visibleWindow.bottom > thread.bounds.bottom)
				{
					translation.y -= thread.bounds.bottom - visibleWindow.bottom;
					if (!centringOnPoint)
					{
						nextTranslation.y = translation.y;
						if (visibleWindow.bottom - thread.bounds.bottom > OUT_OF_BOUNDS_THRESHOLD)
						{
							outOnTop = true;
						}
					}
				}
			}
			else
			{
				translation.y -= ((thread.bounds.top - visibleWindow.top) - (visibleWindow.bottom - thread.bounds.bottom)) / 2;
				// if the next position pushes further away, stop it here
				if (centringOnPoint)
				{
					// not flagged out of bounds while centring
					outOnTop = false;
					outOnBottom = false;
				}
				else
				{
					if (nextTranslation.y - translation.y > 20f)
					{
						outOnBottom = true;
						nextTranslation.y = translation.y;
					}
					else if (translation.y - nextTranslation.y > 20f)
					{
						outOnTop = true;
						nextTranslation.y = translation.y;
					}
					else
					{
						outOnTop = false;
						outOnBottom = false;
					}
				}
			}
			// translation changed above, so the zoomed copy is refreshed.
			zoomedTranslation = Vector2D.multipliedBy(translation, zoom);
		}
		else
		{
			outOnLeft = false;
			outOnRight = false;
			outOnBottom = false;
			outOnTop = false;
		}
	}

	@Override
	public boolean onScale(final ScaleGestureDetector detector)
	{
		// getScaleFactor() is relative to the last handled event; returning true marks each event
		// handled, so the factors compound into nextZoom.
		nextZoom = nextZoom * detector.getScaleFactor();
		// if zooming really close, first just max out zoom level
		if (nextZoom > maxZoom)
		{
			nextZoom = maxZoom;
		}
		// if too far out, lock to min zoom level
		else if (nextZoom < minZoom)
		{
			// handled in update(), since correctForBounds works on a stale zoom
			zoomingTooFar = true;
			nextZoom = minZoom;
		}
		return true;
	}

	/**
	 * Inverse of worldToScreen: world = centre + (screen - centre) / zoom - translation. With zoom
	 * 2, centre (400,240) and no translation, screen (0,0) maps to (200,120).
	 */
	public Vector2D screenToWorld(final Vector2D screenCoords)
	{
		// offset from the centre of the screen
		final Vector2D zoomedCoords = Vector2D.minus(screenCentre, screenCoords);
		// undo the zoom
		zoomedCoords.dividedBy(zoom);
		return Vector2D.minus(Vector2D.minus(screenCentre, zoomedCoords), translation);
	}

	// return the screen position given its world position
	public Vector2D worldToScreen(final Vector2D worldCoords)
	{
		// need to shift origin to centre of screen
		final Vector2D dezoomedCoords = Vector2D.minus(worldCoords, screenCentre);
		// then apply translation and zoom
		dezoomedCoords.plus(translation);
		// screen = (world - centre + translation) * zoom + centre, so the world point centre -
		// translation always lands on the screen centre whatever the zoom.
		dezoomedCoords.multipliedBy(zoom);
		dezoomedCoords.plus(screenCentre);
		return dezoomedCoords;
	}

	public void stopPanning()
	{
		// Stops further edge pushing; translation still eases toward the current nextTranslation.
		screenEdgeLeft = false;
		screenEdgeRight = false;
		screenEdgeTop = false;
		screenEdgeBottom = false;
	}

	public void centreOnPoint(final Vector2D centrePoint, final float zoomLevel)
	{
		// Simplifies to SCREEN_WIDTH / 2 - centrePoint.x, which worldToScreen maps to the screen
		// centre. E.g. screen width 800 and x 1000 give -600, and (1000 - 400 - 600) * zoom + 400
		// = 400. Sets targets only and leaves centringOnPoint as it is.
		final float nextX = thread.bounds.width() / 2 - (thread.bounds.width() - Base_Thread.SCREEN_WIDTH) / 2 - centrePoint.x;
		final float nextY = thread.bounds.height() / 2 - (thread.bounds.height() - Base_Thread.SCREEN_HEIGHT) / 2 - centrePoint.y;
		nextTranslation.x = nextX;
		nextTranslation.y = nextY;
		nextZoom = zoomLevel;
	}

	public void instantlyCentreOnPoint(final Vector2D centrePoint, final float zoomLevel)
	{
		final float nextX = thread.bounds.width() / 2 - (thread.bounds.width() - Base_Thread.SCREEN_WIDTH) / 2 - centrePoint.x;
		final float nextY = thread.bounds.height() / 2 - (thread.bounds.height() - Base_Thread.SCREEN_HEIGHT) / 2 - centrePoint.y;
		// Current and target values are set alike, so nothing eases. The cached world corners are
		// not cleared here and keep their old values until the next update().
		translation.x = nextX;
		translation.y = nextY;
		nextTranslation.x = nextX;
		nextTranslation.y = nextY;
		zoom = zoomLevel;
		nextZoom = zoomLevel;
	}

	// centre on a point, scaling the target translation down by the parallax factor
	public void centreOnPoint(final Vector2D centrePoint, final float zoomLevel, final float parallax)
	{
		final float nextX = thread.bounds.width() / 2 - (thread.bounds.width() - Base_Thread.SCREEN_WIDTH) / 2 - centrePoint.x;
		final float nextY = thread.bounds.height() / 2 - (thread.bounds.height() - Base_Thread.SCREEN_HEIGHT) / 2 - centrePoint.y;
		nextTranslation.x = nextX;
		nextTranslation.y = nextY;
		// Parallax 0.5 doubles the target. The flag set below makes correctForBounds() leave the
		// target alone until it is nearly reached.
		nextTranslation.dividedBy(parallax);
		nextZoom = zoomLevel;
		centringOnPoint = true;
	}

	/**
	 * Maps each screen corner through screenToWorld using the current zoom and translation.
	 */
	public void cacheWorldCorners()
	{
		lefttop_worldcorner = screenToWorld(lefttop_screencorner);
		leftbottom_worldcorner = screenToWorld(leftbottom_screencorner);
		righttop_worldcorner = screenToWorld(righttop_screencorner);
		rightbottom_worldcorner = screenToWorld(rightbottom_screencorner);
		worldcorners_cached = true;
	}

	/**
	 * Each getter recomputes all four corners on its first call after an update, then returns the
	 * cached vector.
	 */
	public Vector2D getLefttop_Worldcorner()
	{
		if (!worldcorners_cached)
		{
			cacheWorldCorners();
		}
		return lefttop_worldcorner;
	}

	public Vector2D getLeftbottom_Worldcorner()
	{
		if (!worldcorners_cached)
		{
			cacheWorldCorners();
		}
		return leftbottom_worldcorner;
	}

	public Vector2D getRighttop_Worldcorner()
	{
		if (!worldcorners_cached)
		{
			cacheWorldCorners();
		}
		return righttop_worldcorner;
	}

	public Vector2D getRightBottom_Worldcorner()
	{
		if (!worldcorners_cached)
		{
			cacheWorldCorners();
		}
		return rightbottom_worldcorner;
	}
}
