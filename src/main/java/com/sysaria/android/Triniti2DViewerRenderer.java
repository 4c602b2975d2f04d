/*
 * Bridges the GL surface callbacks to static native functions. The constructor reads the full
 * display size. onSurfaceCreated waits, reports a start event, sizes native code from that display
 * size and initialises it. The first onSurfaceChanged sets a viewport, letterboxing a 16:10
 * display to 16:9. Touches arrive on the UI thread, are scaled into a fixed logical space and
 * queued in a ten-slot array under its lock. onDrawFrame drains that queue on the GL thread before
 * each native render. The private helpers copy or unzip bundled assets into app storage.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.sysaria.android.util.TouchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Triniti2DViewerRenderer
  implements Triniti2DGLSurfaceView.Renderer
{
  Context context = null;
  boolean pause=false;
  boolean init=false;
  /**
   * Placeholder size until the first onSurfaceChanged overwrites it with the surface size.
   */
  int width = 480;
  int height =320;
  int woffset = 0;
  int hoffset	 = 0;
  int htouchoffset = 0;
  int realwidth = 0;
  int realheight = 0;
  /**
   * Full display size in pixels, read once in the constructor and used for the native resize and
   * the aspect checks.
   */
  Point po = new Point();
  /**
   * Count of queued touches; read and written only while holding the touchInfo lock.
   */
  public int touchidx =0;
  public TouchInfo[] touchInfo;

  private static native void T2DViewerInit();
  private static native void T2DMViewerResize(int width, int height);
  private static native void T2DViewerDone();
  private static native void T2DViewerRender();
  private static native void T2DViewerTouch(int id,int action,int x, int y);
  private static native void T2DViewerPause();
  private static native void T2DViewerResume();
  private static native void T2DViewerSetPath(String appPath, String extPath, String internalPath, AssetManager assetManager, Context ctx);
  private static native void T2DJavaToCppEvent(int keyCode, String keyName);

  //***********************************************************************************************

  public Triniti2DViewerRenderer(Context context){
	   this.context = context;

	   // Ten slots: touches beyond ten between two frames are dropped in touch().
	   touchInfo = new TouchInfo[10];
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         // Requires the context to be an Activity. getRealSize includes system bars; older devices
         // fall back to display metrics.
         Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
         display.getRealSize(po);
     } else {
         DisplayMetrics dm = new DisplayMetrics();
         ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
         po.x = dm.widthPixels;
         po.y = dm.heightPixels;
    }

	for (int i=0; i<touchInfo.length; i++) {
		touchInfo[i] = new TouchInfo();
	}
	touchidx = 0;
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	  try {
	     // The GL thread waits two seconds before native start-up; an interrupt is only printed.
	     Thread.sleep(2000);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  Triniti2DActivity.notifyEvent("100","");	// 시작
	  // Native code is sized from the display, not from the surface size passed to
	  // onSurfaceChanged later.
	  T2DMViewerResize(po.x, po.y);
	  T2DViewerInit();
   }

  public void SetPaths(String appPath, String extPath, String internalPath, Context ctx) {
        AssetManager assetManager  = ctx.getAssets();
      T2DViewerSetPath(appPath, extPath, internalPath, assetManager, ctx);
  }

  public void onSurfaceChanged(GL10 gl, int w, int h)
    {
	  // Only the first size change sets the viewport; later calls, such as after rotation, leave
	  // it as it was.
	  if (!init) {
	      width = w;
	      height = h;
	      woffset = 0;
	      hoffset = 0;
	      htouchoffset = 0;

	      realheight = h;
	      realwidth = w;


	      // An exactly 16:10 display is letterboxed to 16:9: a 1280x800 surface gets realheight
	      // 720 and hoffset 40, centring a 720-pixel band.
	      if ((float)po.x/po.y==1.6f) {
		        realheight = (int)(realwidth*9.0f/16.0f);
		        hoffset = (h-realheight)/2;
	      }

	      gl.glViewport(woffset, hoffset, realwidth, realheight);
	      init=true;
		  }
    }

  public void onDrawFrame(GL10 gl)
  {
	  if (init) {
		// Touches are drained on the GL thread before rendering so native code sees them in
		// arrival order; rendering runs after the lock is released, so touch() on the UI thread is
		// not held up for a whole frame.
		synchronized(touchInfo){
			for (int i =0 ; i< touchidx ; i++ ) {
			 T2DViewerTouch(touchInfo[i].pid, touchInfo[i].action,touchInfo[i].x, touchInfo[i].y );
			 }
			touchidx =0;
		}
		T2DViewerRender();
	  }
  }

  public void quit() {
	  T2DViewerDone();
  }


  public void touch(int id, int action,int x, int y)
  {
	  if (init) {

		  // Up (1) and move (2) are swapped before reaching native code; down (0) and other codes
		  // stay.
		  if (action == 2) {action = 1;}
		  else if (action == 1) {action = 2; }

		  int tx;
		  int ty ;


		// A surface wider than 3:2 maps into a 568x320 space: on 1280x720, x 640 gives 284 and y
		// 360 gives 160.
		if (realwidth*320/realheight > 480) {
		 if ((float)po.x/po.y==16f/9f) {
		 	tx =  (int)(((float)x/realwidth)*568);
	    	ty =	(int)(((float)y-hoffset)/realheight*320);
		 } else {
		 	tx =  (int)(((float)x/realwidth)*568);
	    	ty =	(int)(((float)y-hoffset)/realheight*320);
		 }
		} else {
		// A 4:3 display uses a 768-high space, any other a 320-high one; a single factor from the
		// height scales both axes, and hoffset removes the letterbox band.
		if ((float)po.x/po.y==4f/3f) {

		float pos = realheight/768f;
	    tx = (int)(x/pos);
	    ty = (int)((y-hoffset)/pos);

		} else {

	    float pos = realheight/320f;
	    tx = (int)(x/pos);
	    ty = (int)((y-hoffset)/pos);
		}

		}

		synchronized(touchInfo){
			// When all ten slots are full the event is dropped without notice.
			if (touchidx < touchInfo.length) {
				touchInfo[touchidx].pid = id;
				touchInfo[touchidx].action = action;
				touchInfo[touchidx].x = tx;
				touchInfo[touchidx].y = ty;
				touchidx++;
			}
		}
	  }
  }

  public void pause() {

	  // pause and resume are ignored before the surface is ready, and resume runs only after a
	  // matching pause.
	  if (init) {
		T2DViewerPause();
	    pause  = true;
	  }
  }

  public void resume() {
	  if (init && pause) {
		  T2DViewerResume();
		  pause  = false;
	  }
  }

  public void javatocpp(int keyCode, String keyName) {
	  if (init) {
	  T2DJavaToCppEvent(keyCode,keyName);
	  }
  }

	/**
	 * Extracts every entry of an asset zip under targetDocumentPath, creating directories as
	 * needed and overwriting existing files byte by byte; a failing entry is skipped and the loop
	 * goes on with the next.
	 */
	private void unzipFile(String targetDocumentPath, String documentsZipFile, Context context) {

		try (InputStream is= context.getResources().getAssets().open(documentsZipFile);
			ZipInputStream zis = new ZipInputStream(is)) {

			ZipEntry ze;
			while((ze = zis.getNextEntry())  != null) {
				String filename = ze.getName();
				try {
					// Need to create directories if not exists, or
					// it will generate an Exception...
					if (ze.isDirectory()) {
						File fmd = new File(targetDocumentPath + File.separator + filename);
						if (!fmd.exists())
						fmd.mkdirs();
						continue;
					}

					File unzipFile = new File(targetDocumentPath + File.separator + filename) ;

   					if (!unzipFile.exists()) {
   						File targetDir = unzipFile.getParentFile() ;
   						targetDir.mkdirs() ;
   						unzipFile.createNewFile() ;
   					}

					try (FileOutputStream fout = new FileOutputStream(unzipFile)) {

					int ch;
					// read returns -1 at the end of the current entry, not of the archive, so each
					// file gets only its own bytes.
					while((ch = zis.read()) != -1) { // Reading the file
						fout.write(ch);
					}

					}
				}
				catch(Exception e)
				{
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Copies an asset path into the app's data directory: list returns an empty array for a file,
	 * which is copied, while a directory is created and walked recursively. mkdir makes only one
	 * level, so the parent has to exist, as it does for entries reached through the recursion.
	 */
	private void copyFileOrDir(String path,Context context ) {
	    AssetManager assetManager = context.getAssets();
	    String assets[] = null;
	    try {
	        assets = assetManager.list(path);

	        if (assets.length == 0) {
	            copyFile(path, context);
	        } else {
	            String fullPath = "/data/data/" + context.getPackageName() + "/" + path;
	            File dir = new File(fullPath);
	            if (!dir.exists()) dir.mkdir();
	            for (int i = 0; i < assets.length; ++i) {
	                copyFileOrDir(path + "/" + assets[i], context );
	            }
	        }
	    } catch (IOException ex) {
	     }
	}

	/**
	 * Copies one asset in 1 KB chunks to the same relative path under /data/data/<package>; any
	 * failure, such as a missing parent directory, is swallowed.
	 */
	@SuppressLint("SdCardPath") private void copyFile(String filename, Context context) {
	    AssetManager assetManager = context.getAssets();

	    String newFileName = "/data/data/" + context.getPackageName() + "/" + filename;
	    try (InputStream in = assetManager.open(filename);
		    OutputStream out = new FileOutputStream(newFileName)) {

	        byte[] buffer = new byte[1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	        }
	        out.flush();
	    } catch (Exception e) {
	    }
	}
}
