/*
 * Wraps the camera in a SurfaceView. When the surface is created, it opens a camera, binds the
 * preview to the surface, applies focus, zoom and orientation settings, and starts the preview.
 * Callers then use toggles for the torch, a mono effect and a solarize effect, camera zoom,
 * resizing of the view itself, and taking a picture; most of these read Camera.Parameters, change
 * them and write them back. A taken picture goes to SavePhotoTask, which writes the JPEG, turns it
 * 90 degrees and rewrites it. mCamera is shared with Spyglasses, which releases it and sets it to
 * null.
 */
package com.ralvino.spyglasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    
	SurfaceHolder mHolder;

    Camera mCamera;

	
	/**
	 * True while frames are flowing; takePicture clears it, and photoCallback sets it again after
	 * restarting the preview.
	 */
	public boolean inPreview = false;
	public Boolean torchBoolean = false;
	public Boolean nvBoolean = false;
	public Boolean pvBoolean = false;
	public int CCount = 0;
	
	/**
	 * After initCamera this holds the camera's maximum zoom, or 0 when zoom is unsupported;
	 * setxZoom uses it as its target.
	 */
	public int xZoom = 0;


	public Context _context;
	public int[] arrayZoom;
	

    public Preview(Context context, AttributeSet attrs) {       
        super(context, attrs);

    _context = context;

    mHolder = getHolder();

    mHolder.addCallback(this);

    // Push buffers were required for camera previews on early Android versions; later versions
    // ignore this setting.
    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }


	/**
	 * Taking a picture stops the preview, so the callback restarts it. The save goes to an
	 * AsyncTask so that file and bitmap work stay off the UI thread.
	 */
	Camera.PictureCallback photoCallback=new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) 
			{		
				
				new SavePhotoTask().execute(data);
				camera.startPreview();
				inPreview=true;
			}
		};


    /**
     * Runs on every surface creation, which reopens the camera after Spyglasses has released it in
     * its lifecycle callbacks.
     */
    public void surfaceCreated(SurfaceHolder holder) {

    	initCamera();


    }
	public void initCamera()
	{
		// With no argument, open() returns the first back-facing camera, or null when there is
		// none, and throws when it is in use. The loop below then tries every camera index.
		try{
			mCamera = Camera.open();
		}catch(Exception e)
		{
			e.printStackTrace();
		}


// The index loop runs only when the no-argument open failed or returned null, and only on
// Gingerbread or later, where multiple cameras can be listed.
if(mCamera == null)
{
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
       Camera.CameraInfo info = new Camera.CameraInfo();

       // The loop stops at the first camera that opens.
       for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
           Camera.getCameraInfo(i, info);
           try{
        	   mCamera = Camera.open(i);
        	   break;

           }catch(Exception e)
           {
        	   e.printStackTrace();
           }


       }
   }

}



        try {

            mCamera.setPreviewDisplay(mHolder);

        } catch (Exception ex) {

        	ex.printStackTrace();


        }
    
    	    // If every open attempt failed, there is no camera to set up.
    	    if (mCamera == null)
    	    	return;
    	    Camera.Parameters p = mCamera.getParameters();
    	    

    	    // Each optional setting has its own try so that the preview still starts. If the
    	    // device rejects any value in p, setParameters below throws and all the changes in p
    	    // are dropped together.
    	    try
    	    {
    	    	p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);


    	    }catch(Exception e)
    	    {
    	    	

    	    }

    	    p.getSupportedPreviewSizes();
    	    
    	    if(p.isZoomSupported())
	        {
	        	
	        	// Storing the maximum makes setxZoom go straight to full zoom.
	        	xZoom = p.getMaxZoom();
	        }
    	    
    		
    		
    		try
            {
    			mCamera.setParameters(p);

            }catch(Exception e)
            {
            	
            }

    		
    		try
            {
    			// The preview is turned 90 degrees for a portrait screen; SavePhotoTask gives the
    			// saved photo the same turn.
    			mCamera.setDisplayOrientation(90);

            }catch(Exception e)
            {
            	
            }

    	
        mCamera.startPreview();
        inPreview = true;

	}

	

	   public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	   {


	       
	   }
	   
	   /**
	    * Smooth zoom animates the camera toward xZoom in steps when supported; otherwise the zoom
	    * jumps there through setParameters. An out-of-range value is logged rather than thrown.
	    */
	   public void setxZoom()
	   {

		   
		   try {
			   Camera.Parameters p = mCamera.getParameters();

		        if (p.isSmoothZoomSupported()) {

		         mCamera.startSmoothZoom(xZoom);
		        } else {

		         p.setZoom(xZoom);

		         mCamera.setParameters(p);
		        }
		       } catch (IllegalArgumentException e) {
			       Log.e("Zoom", "Zoom Error: " + xZoom);
			       
			       
			   }	   
	   }
	   
       /**
        * Reads fresh parameters each call and returns 0 when zoom is unsupported; unlike
        * initCamera, it leaves xZoom untouched.
        */
       public int getMaxxZoom()
       {
       	int innerZoom = 0;
			  Camera.Parameters p = mCamera.getParameters();
			  if(p.isZoomSupported()){
			  innerZoom = p.getMaxZoom();
			  }
			  return innerZoom;
       }
       
       /**
        * Resizes the view itself rather than the camera zoom. For example, w 720, h 1280 and x 200
        * give a 920 by 1480 layout.
        */
       public void deviceZoom(int w, int h, int x)
       {
   		
   		
    	    setLayoutParams(new FrameLayout.LayoutParams(w + x, h + x));
 
       }
       
       /**
        * The reverse of deviceZoom, so x 200 on 920 by 1480 gives 720 by 1280; a result of -1 or
        * -2 would be read as MATCH_PARENT or WRAP_CONTENT.
        */
       public void deviceunZoom(int w, int h, int x)
       {
   		
   		
    	    setLayoutParams(new FrameLayout.LayoutParams(w - x, h - x));
 
       }
	   
       /**
        * Only pending blink posts are removed here; the camera itself is released by the activity.
        */
       public void surfaceDestroyed(SurfaceHolder holder)
       {
   		handler.removeCallbacks(blink);		

       }
       
       /**
        * With no listed flash modes, the torch is driven through raw parameter keys and its state
        * comes from torchBoolean. Otherwise the current flash mode is read back from the camera,
        * so the toggle follows the real state. getSupportedFlashModes returns null when there is
        * no flash, and getFlashMode can return null; the NullPointerException catch covers both.
        */
       public void flipLight()
       {
        
        		Camera.Parameters p = mCamera.getParameters();

        		
        		List<String> supportedFlashModes = p.getSupportedFlashModes();
        		
        		try
        		{
	        		if (supportedFlashModes.isEmpty()) //Camera with no flash
	        		{
	        		
	        			if (torchBoolean == true) 
		        		{
		        			p.set("flash-value", 2);
		        			p.set("flash-mode", "off");			// Set flash mode to off
		        			mCamera.setParameters(p);
		        			torchBoolean = false;
		        		}else{
		        			p.set("flash-value", 1);
		        			p.set("flash-mode", "torch");		// Set flash mode to on
		        			mCamera.setParameters(p);
		        			torchBoolean = true;
		        		}
		        		
	        		}else{
	        			
	        			// When the torch mode is not offered, nothing changes and torchBoolean
	        			// keeps its value.
	        			if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
	        			
		        			if (p.getFlashMode().equalsIgnoreCase(
		        					Camera.Parameters.FLASH_MODE_TORCH)) {
		        				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		        				torchBoolean = false;
		        			} else {
		        				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		        				torchBoolean = true;
		        			}
		        			mCamera.setParameters(p);
		        		}
	        			
	        		}
        		
        		}catch (NullPointerException e){
        	        Log.e("flipLight", "flipLight Error: " + e.toString());


        		}
        		
        		
        		
        	}
        
       /**
        * Toggles between the mono effect and no effect. The parameters are written back even when
        * neither effect is listed.
        */
       public void setNV()
       {
       		
    	   	Camera.Parameters p = mCamera.getParameters();
    	   	
    	   	List<String> ce = p.getSupportedColorEffects();  
    		

    	   	// The flag flips even when the effect is not supported or no effects are listed, so it
    	   	// tracks what was requested, not what is applied.
    	   	if(nvBoolean)
    	   	{
    	   		
    	   		if (ce != null && ce.contains(Camera.Parameters.EFFECT_NONE))
     		   		  p.setColorEffect(Camera.Parameters.EFFECT_NONE);
    	   		nvBoolean = false;
    	   	}
    	   	  
    	   	else
    	   	{
    	   		if (ce != null && ce.contains(Camera.Parameters.EFFECT_MONO))
   		   		  p.setColorEffect(Camera.Parameters.EFFECT_MONO);
    	   		nvBoolean = true;
    	   	}
    		   
    	     mCamera.setParameters(p);
    	     
   		}
       
       /**
        * Toggles between the solarize effect and no effect. The camera holds only one color
        * effect, and nvBoolean and pvBoolean are separate, so turning one off clears the effect
        * even while the other flag is still true.
        */
       public void setPV()
       {
       		
    	   	Camera.Parameters p = mCamera.getParameters();
    	   	
    	   	List<String> ce = p.getSupportedColorEffects();  
    	   	
    	   	if(pvBoolean)
    	   	{
    	   		
    	   		if (ce != null && ce.contains(Camera.Parameters.EFFECT_NONE))
     		   		  p.setColorEffect(Camera.Parameters.EFFECT_NONE);
    	   		pvBoolean = false;
    	   	}
    	   	  
    	   	else
    	   	{
    	   		if (ce != null && ce.contains(Camera.Parameters.EFFECT_SOLARIZE))
   		   		  p.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
    	   		pvBoolean = true;
    	   	}
    		   
    	     mCamera.setParameters(p);
    	     
   		}

	
       /**
        * Any failure, such as a second call during a capture or a null camera, is swallowed and
        * leaves inPreview unchanged.
        */
       public void takePicture() {
    	   
    	   try{
    	   mCamera.takePicture(null, null, photoCallback);
    	   inPreview=false;
    	   }catch(Exception e) 
    	   {
    		   
    	   }

       }

       
       /**
        * The result has bmp1's size and config, and bmp2 is drawn on top at the origin and clipped
        * to that size. Neither input is recycled.
        */
       public static Bitmap BOverlay(Bitmap bmp1, Bitmap bmp2) {
           Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
           Canvas canvas = new Canvas(bmOverlay);
           canvas.drawBitmap(bmp1, new Matrix(), null);
           canvas.drawBitmap(bmp2, 0, 0, null);
           return bmOverlay;
       }
       
	

	
	   class SavePhotoTask extends AsyncTask<byte[], String, String>
	   {
		/**
		 * jpeg[0] holds the bytes from photoCallback; only the first argument is used.
		 */
		protected String doInBackground(final byte[]... jpeg) 
		{		
		
    	    Date dNow = new Date();
    	    // The pattern uses HH, a 24-hour clock, so only a shot taken in the same second shares a
    	    // name, and the delete below overwrites the earlier one.
    	    SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd.HH.mm.ss");
			
		    // The file goes in the root of external storage, which needs the storage permission.
		    final File photo= new File(Environment.getExternalStorageDirectory(), "spyglass_" + ft.format(dNow) + ".jpg");
			
			if (photo.exists()) {
			    photo.delete();
			
			}

		    
			try {
				  FileOutputStream fos=new FileOutputStream(photo.getPath());
			
						  try {
							  // The raw JPEG is written first so that BitmapFactory can decode it
							  // from the file.
							  fos.write(jpeg[0]);
						  } finally {
							  fos.close();
						  }
			
						  final Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
				    	    Matrix matrix = new Matrix();
				    	    // The 90-degree turn swaps the dimensions, so a 1600 by 1200 capture
				    	    // is saved as 1200 by 1600.
				    	    matrix.setRotate(90);
				    	     Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
				    	       bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				    	    // The decoded original is recycled before compressing, so the two
				    	    // full-size bitmaps don't stay in memory any longer than needed.
				    	    bitmap.recycle();
				    	   FileOutputStream fileOutputStream =
				    	     new FileOutputStream(photo.getPath());

				    	   // The rotated image overwrites the same path at JPEG quality 80.
				    	   rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, 
				    	     fileOutputStream);
				    	   fileOutputStream.close();

				    	    
				    	    rotatedBitmap.recycle();
			
						  
			 	}
			 	catch (IOException e) {
			    	Log.e("PictureDemo", "Exception in photoCallback", e);

			 		}

			 return(null);
			 }
	   }


	/**
	 * Built on the thread that creates the view, so posted blink runs execute there.
	 */
	public Handler handler = new Handler();
	public boolean torch = false;



	/**
	 * Each run swaps the flash between torch and off. It reposts itself after 2000 ms while
	 * nvBoolean is true and stops once it is false.
	 */
	private final Runnable blink = new Runnable() 
	{
	    public void run() 
	    {
	        Camera.Parameters p = mCamera.getParameters();
	          if(p.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) 
	          {
	              p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	          } 
	          else 
	          {
	              p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);           
	          }
	          mCamera.setParameters(p);
	          if(nvBoolean)
	          {
	          handler.postDelayed(this, 2000);
	          }
	          else
	          {
	        	  handler.removeCallbacks(this);
	          }
	    }
	};

}
