/*
 * Wraps the GL surface: it installs a Triniti2DViewerRenderer and forwards data paths, lifecycle
 * calls and key events to it. Each MotionEvent becomes one or more renderer touch calls carrying
 * pointer id, action and integer pixel coordinates. The renderer queues these touches and hands
 * them to native code on the next frame.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Triniti2DViewerGLSurfaceView extends Triniti2DGLSurfaceView
    implements SurfaceHolder.Callback
{
    private Triniti2DViewerRenderer mRenderer;
    private Context    ctx;

    public Triniti2DViewerGLSurfaceView (Context context) {
        super (context);
        ctx = context;
        mRenderer = new Triniti2DViewerRenderer(context);

        setRenderer (mRenderer);
    }

    public void SetPaths(String appPath, String extPath, String internalPath) {
        mRenderer.SetPaths(appPath, extPath, internalPath, ctx);
    }

    public boolean onTouchEvent(final MotionEvent event) {

        int action = event.getAction ();
        // Masking drops the pointer index bits; for a second finger going down the raw value
        // 0x0105 gives code 5, which becomes 0, the plain down code. Cancel (3) and outside (4)
        // pass through unchanged.
        int actionCode = action & MotionEvent.ACTION_MASK;
        // pointer down/up events are mapped onto plain down/up
        if (actionCode >= MotionEvent.ACTION_POINTER_DOWN) action = actionCode - MotionEvent.ACTION_POINTER_DOWN;

        // The id and coordinates come from the pointer at the action index; a move also sends every
        // other pointer. Returning true keeps the rest of the gesture coming here.
        mRenderer.touch(event.getPointerId(getActionIndex(event)), action, (int) event.getX(getActionIndex(event)), (int) event.getY(getActionIndex(event)));
        // For a move the action index is 0, so pointer 0 was sent above and this loop sends the
        // pointers from 1 upward.
        for (int i = 1; actionCode == MotionEvent.ACTION_MOVE && i < event.getPointerCount(); i++) {
            mRenderer.touch(event.getPointerId(i), action, (int) event.getX(i), (int) event.getY(i));
        }

        return true;

    }

    /**
     * On API levels above ECLAIR_MR1 the framework method is used; otherwise the index is read
     * from the masked bits of the action, so 0x0105 yields index 1.
     */
    @SuppressLint("NewApi") public int getActionIndex(MotionEvent event)
    {
      int actionindex;

      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
          actionindex = event.getActionIndex();
      } else {
          actionindex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      }

      return actionindex;
    }

    /**
     * These calls go straight to the renderer, which ignores pause, resume and key events until
     * its first onSurfaceChanged.
     */
    public  void quit () {
        mRenderer.quit () ;
    }

    public void pause(){
        mRenderer.pause();
    }

    public void resume(){

        mRenderer.resume();
    }

    public void javatocppevent(int keyCode, String keyName){
    	mRenderer.javatocpp(keyCode, keyName);
    }
}
