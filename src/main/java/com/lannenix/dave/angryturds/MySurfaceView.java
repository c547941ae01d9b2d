/*
 * An OpenGL ES 2.0 view that renders through MyRenderer into an 8-bit RGBA surface with a 24-bit
 * depth buffer and a translucent pixel format. Touch events are forwarded to the application's
 * Global object, with y flipped so that 0 is at the bottom.
 */
package com.lannenix.dave.angryturds;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class MySurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {

    Global mGlobal;
    Context mContext;
    MyRenderer mRenderer;
	
    public MySurfaceView(Context context,  AttributeSet attrs) {
		super(context,attrs);
		mContext	= context;
		// The application object must be a Global, or this cast throws ClassCastException.
		mGlobal		= (Global)(mContext.getApplicationContext());

        getHolder().addCallback(this);
        // The client version and config chooser must be set before setRenderer, because
        // GLSurfaceView throws IllegalStateException if they are called after it.
        setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 24, 0);
        mRenderer	= new MyRenderer(context);
        setRenderer(mRenderer);

        // With an alpha channel and a translucent format, whatever lies behind the window shows
        // through wherever rendered alpha is below 1.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);        
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);

        int x = (int) event.getX();
        int y = (int) event.getY();
        // Flips y to a bottom-left origin; for example, a view height of 800 and a touch at y 100
        // give 700.
        y=mGlobal.mViewHeight-y;

        switch (action) {
	        case MotionEvent.ACTION_DOWN:          		mGlobal.FingerDown(x,y); return true;
	        case MotionEvent.ACTION_MOVE:           	mGlobal.FingerMove(x,y); return true;
	        case MotionEvent.ACTION_UP:          		mGlobal.FingerUp(x,y); return true;
	        // A second finger reports its own coordinates through the action index, not those of
	        // the first pointer that getX() returns.
	        case MotionEvent.ACTION_POINTER_DOWN: {
	        	int index = MotionEventCompat.getActionIndex(event);
	        	x = (int) event.getX(index);
	        	y = (int) event.getY(index);
	        	y=mGlobal.mViewHeight-y;
	        	
	        	mGlobal.PointerDown(x,y);
	        	break;
	        }
	        
	        case MotionEvent.ACTION_POINTER_UP: {
	        	int index = MotionEventCompat.getActionIndex(event);
	        	x = (int) event.getX(index);
	        	y = (int) event.getY(index);
	        	y=mGlobal.mViewHeight-y;
	        	break;
	        }
	        
	        	
		    default: 
	            return super.onTouchEvent(event);
		} 
        // Reached only from the pointer-down and pointer-up cases, which consume the event.
        return true;
	}    
}
