package com.zalvirix.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.graphics.textureManagement.TextureManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Renderer implements GLSurfaceView.Renderer
{
	private Base_Thread thread;
	Context context;
	public int canvasWidth;
	public int canvasHeight;
	private TextureManager texMgr;	// texture manager
	protected Graphics graphics;
	
    public Renderer(Base_Thread _thread, Context _context, TextureManager _texMgr) { 
    	thread = _thread;
    	context = _context;
    	texMgr = _texMgr;
    }

	@Override
	public void onDrawFrame(GL10 _gl)
	{		
		GL11 gl = (GL11) _gl;
		
		// Any exception from update or draw is logged and that frame is dropped, so the render
		// loop keeps running. Update always runs before draw.
		try { // Don't crash just because an exception was thrown!	            		
			thread.update();

			// Clear the surface
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			// Reset the ModelView matrix
			gl.glLoadIdentity();
			
			// Draw the current screen
			thread.draw(gl, graphics);

			// Send the commands to the GPU
			gl.glFinish();
		} catch (Exception e) {
			Log.e("Renderer","Exception: ", e);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 _gl, int width, int height)
	{
		GL11 gl = (GL11) _gl;
		
		// glOrthof rejects equal top and bottom values, so a zero height is raised to 1.
		if (height == 0) {
			height = 1;
		}
		
		// Set up projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Sets up pixel units with a top-left origin and y pointing down. For example, on an
		// 800x480 surface (800,480) is the bottom-right corner.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glViewport(0, 0, width, height);
		
		// Re-enter Model View Matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// Regenerate all the buffers
		thread.regenBuffers(gl);
		
		// Store the resolution
		canvasWidth = width;
		canvasHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 _gl, EGLConfig config) 
	{
		GL11 gl = (GL11)_gl;
		
		// Load all the textures
		texMgr.loadTextures(context, gl);		
		
		// graphics stays null until the first surface is created. Each new context gets a new
		// wrapper.
		graphics = new Graphics(gl, texMgr);
		
		// Initial setup
				
		// Enables Smooth shading (allows objects to appear nice and lightning with gradatuons.
		gl.glShadeModel(GL10.GL_SMOOTH);
		
		// Set the background clear color
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		
		// Clear the depth buffer to 1.0
		gl.glClearDepthf(1.0f);
		
		// Disable depth test
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		// Set depth test function
		gl.glDepthFunc(GL10.GL_LEQUAL);
		
		// Blend based on alpha
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Blending gives result = src*alpha + dst*(1-alpha).
		gl.glEnable(GL10.GL_BLEND);
		
        // Enable Vertex Array
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Alpha test
        gl.glEnable(GL10.GL_ALPHA_TEST);		
		
		// Some nice view perspective calculation
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	
	// Set a new thread to handle the rendering
	public void restartWithThread(Base_Thread newThread)
	{
		// Set the new thread
		thread = newThread;
	}
}
