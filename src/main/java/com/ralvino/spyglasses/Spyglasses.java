/*
 * Runs the main screen. It finds the Preview in the layout, creates a banner and an interstitial
 * through AdsClass, and connects a SeekBar that enlarges the preview view. Preview opens the
 * camera when its surface is created, and this activity releases it in onPause, onStop and
 * onDestroy. Each lifecycle override sleeps 500 ms on the UI thread.
 */
package com.ralvino.spyglasses;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public class Spyglasses extends Activity 
{
	private Preview mPreview;

	private SeekBar SB;
	
	private int prev_progress = 0;
	/**
	 * The preview's base size is taken once, so each zoom step is measured from the original size
	 * rather than added on top of the last one.
	 */
	private boolean firstTime = true;
	private int w, h;
	/**
	 * Pixels added per SeekBar step; with the maximum of 400, up to 40000 is added to each side.
	 */
	private int zoomVar = 100;	
	private ImageView overlay, camera_IV;	    

	 @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.main);

		
		 activateCamera();	

		// create the Interstitial and the Banner ads	 
		try {
			// Both ads share one try, so if the banner setup throws, the interstitial is never
			// created.
			new AdsClass(this,0); 
			new AdsClass(this,1); 

			} catch (Exception ex)

			{
				ex.printStackTrace();

			}
	    
		buttonsCall();
	 }
	
	 @Override
	 protected void onResume() 
	 {
	    
		 try {
				Thread.sleep(500);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	        super.onResume();
	 }
	 
	 @Override
	 protected void onPause() 
	 {
	      
		releaseCamera();

			// Moving the bar back to 0 reports a change when it was elsewhere, which restores the
			// view to its base size.
			SB.setProgress(0);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	        super.onPause();
	 }
	 
	 @Override
	 protected void onStop() 
	 {
	      
		releaseCamera();

			SB.setProgress(0);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	        super.onStop();
	 }
	 	
	    @Override
	    protected void onDestroy()
	    {
	        releaseCamera();
	        
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
	        super.onDestroy();
	    }
	    
	    private void releaseCamera() 
	    {       
	    	
	        try 
	        {     
	           // After a release mCamera is null, so a second call throws NullPointerException
	           // into the catch and leaves state as it was.
	           mPreview.mCamera.lock();   
	           mPreview.mCamera.release();   
	           mPreview.mCamera = null;  
	        } 
	        catch (final Exception e) 
	        { 
	           e.printStackTrace();
	        } 
	    }
	    	    
	    private void activateCamera() 
	    {   
	    	// Only the view is found here; the camera opens later, in Preview.surfaceCreated.
	    	mPreview = (Preview) findViewById(R.id.cameraPreview);  
	    }
	    
	public void buttonsCall() 
	{
	 
		overlay = (ImageView)findViewById(R.id.overlay);
		SB = (SeekBar)findViewById(R.id.SB);
		camera_IV = (ImageView)findViewById(R.id.camera_IV);
	
		SB.setMax(400);
		
		overlay.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		        Camera mCamera = mPreview.mCamera;
		        
		    }
		});
			
		SB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				
				prev_progress=progress;
				
				if (firstTime)
				{
					// The size is read on the first change rather than in onCreate, when the
					// layout has already been measured.
					w=mPreview.getWidth();
					h=mPreview.getHeight();	
					firstTime=false;
				}
				
				try
				{
					// For example, a base of 720 by 1280 at progress 2 adds 200 to each side,
					// giving 920 by 1480.
					mPreview.deviceZoom(w, h, (zoomVar * progress));
				}
				catch (Exception firstTimeFailed)
				{
					firstTimeFailed.printStackTrace();
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			}
		});
	
	}

}
