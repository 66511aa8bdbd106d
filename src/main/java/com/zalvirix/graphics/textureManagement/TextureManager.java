/*
 * Loads drawable bitmaps into OpenGL ES textures, binds them on request, and parses a bitmap-font
 * description into per-character texture coordinates. A subclass fills textureReferences with
 * drawable resource ids. loadTextures then generates one GL texture name per id, uploads each
 * bitmap and records each id's array index in textureLookup. Both setTexture overloads rely on
 * that lookup and on the GL11 handle stored by loadTextures, so they need it to have run first.
 * readBitmapFont fills the static characterLookup on its own, apart from the texture state.
 */
package com.zalvirix.graphics.textureManagement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class TextureManager {

    /**
     * Keyed by the decoded char id and replaced with a new map on each readBitmapFont call, so all
     * instances share the latest one.
     */
    public static HashMap<Integer, FontCharacter> characterLookup;
    /**
     * Caches resource name to texture array index, so getIdentifier runs once per name.
     */
    private HashMap<String, Integer> textureIdLookup = new HashMap<String, Integer>();


    private GL11 gl;
    protected ArrayList<Integer> textureReferences;
    private int[] textures;
    /**
     * Maps drawable resource id to its index in textures; if an id appears twice in
     * textureReferences, the later index wins.
     */
    private HashMap<Integer, Integer> textureLookup = new HashMap<Integer, Integer>();

    private Resources res;
    private String packageName;

    public TextureManager(Context context) {
        res = context.getResources();
        packageName = context.getPackageName();
    }

    public void loadTextures(Context context, GL11 _gl) {

        this.gl = _gl;
        // textureReferences must be filled before this call, and its size fixes how many texture
        // names are generated.
        textures = new int[textureReferences.size()];
        gl.glGenTextures(textureReferences.size(), textures, 0);

        for (int i = 0; i < textureReferences.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureReferences.get(i));
            textureLookup.put(textureReferences.get(i), new Integer(i));

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

            // texImage2D has already uploaded the pixels, so the bitmap's memory can be freed
            // straight away.
            bitmap.recycle();
        }
    }

    public void setTexture(int resourceRef) {

        try {
            // An id that was never loaded gives null here, and unboxing it throws; the catch
            // prints the error and nothing is bound.
            int textureid = textureLookup.get(resourceRef);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textureid]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTexture(String resourceName) {

        try {

            Integer textureid = textureIdLookup.get(resourceName);

            if (textureid == null) {
                // getIdentifier returns 0 for an unknown name, so this lookup yields null and the
                // throw skips the put, leaving nothing cached.
                textureid = textureLookup.get(res.getIdentifier(resourceName, "drawable", packageName)).intValue();
                textureIdLookup.put(resourceName, textureid);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textureid]);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void readBitmapFont(Context context) {
        int resID = context.getResources().getIdentifier("font", "raw", "com.zalvirix");


        InputStream stream = context.getResources().openRawResource(resID);
        characterLookup = new HashMap<Integer, FontCharacter>();


        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try {
            String line;
            while ((line = reader.readLine()) != null) {

                // Each field is cut out between its own label and the next label, including the
                // exact runs of spaces; a line without them makes indexOf return -1 and substring
                // throw, which the IOException handler does not catch, and xadvance is never read.
                int nextCharID = Integer.decode(line.substring(line.indexOf("char id=") + 8, line.indexOf("  x=")).trim());
                int charXPos = Integer.decode(line.substring(line.indexOf("x=") + 2, line.indexOf("   y=")).trim());
                int charYPos = Integer.decode(line.substring(line.indexOf("y=") + 2, line.indexOf("   width=")).trim());
                int charWidth = Integer.decode(line.substring(line.indexOf("width=") + 6, line.indexOf("   height=")).trim());
                int charHeight = Integer.decode(line.substring(line.indexOf("height=") + 7, line.indexOf("    xoffset=")).trim());
                int xOffset = Integer.decode(line.substring(line.indexOf("xoffset=") + 8, line.indexOf("    yoffset=")).trim());
                int yOffset = Integer.decode(line.substring(line.indexOf("yoffset=") + 8, line.indexOf("    xadvance=")).trim());
                // Pixel values are divided by 256f and y is flipped by subtracting from 1; e.g.
                // x=64, width=16 give 0.25 and 0.3125, and y=0, height=32 give 0.875 and 1.
                characterLookup.put(nextCharID, new FontCharacter(
                        1 - ((charYPos + charHeight) / 256f),
                        (charXPos + charWidth) / 256f,
                        1-(charYPos / 256f),
                        charXPos / 256f,
                        xOffset,
                        yOffset));
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
