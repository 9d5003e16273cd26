/*
 * Shows a splash layout with a promo image, then starts the activity whose action is afterIntent.
 * A background thread counts up to _splashTime in 100 ms steps. DownloadFilesTask fetches a text
 * list from the textString address, finds the line equal to appId, takes the next two lines as the
 * image address and the link, and loads the image into promoDrawable. onCreate waits for
 * downloadPending to clear before applying the image. Tapping the image opens linkString, and
 * touching elsewhere opens a fixed web page.
 */
package com.ralvino.spyglasses;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreen extends Activity 
{

		// Set Duration of the Splash Screen
	  protected int _splashTime;
	 
	  private String linkString;
	  private String imageString;
	    private ImageView imgView ;
	    private ImageView promoView;
	  private String appId;
	  private String afterIntent;
	  private String textString;
	  /**
	   * Written on the task's thread and read in onCreate's loop; volatile makes the cleared value
	   * visible there, so the loop can end.
	   */
	  private volatile Boolean downloadPending = true;
	  /**
	   * Written before downloadPending is cleared, so the volatile write also publishes it to the
	   * UI thread. It stays null when the download fails.
	   */
	  private Drawable promoDrawable;

	    

	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
		  
		  super.onCreate(savedInstanceState);

		
		  linkString = "";
		  imageString = "";
		  appId = getString(R.string.appId);
		  afterIntent = getString(R.string.afterIntent);
		  textString = getString(R.string.textString);
		  _splashTime = Integer.parseInt(getString(R.string.splashTime));
		  
		  
		  
		  /*======SPLASH THREAD=========*/

	        Thread splashThread = new Thread() 
	        {
	            @Override
	            public void run() 
	            {
	                try 
	                {
	                    int waited = 0;
	                    // For example, a _splashTime of 3000 ends after 30 sleeps of 100 ms. Once
	                    // _active is false, the loop exits.
	                    while (_active && (waited < _splashTime)) 
	                    {
	                        sleep(100);
	                        
	                        if (_active) 
	                        {
	                            waited += 100;
	                        }
	                    }
	                }
	                catch (InterruptedException e) 
	                {
	                    // do nothing
	                } finally 
	                {
	                	// Being in finally, the next activity starts whether the wait ended
	                	// normally or was interrupted.
	                	finish();

	                		Intent myIntent = new Intent(afterIntent);
			                SplashScreen.this.startActivity(myIntent);
			                finish();
	                	
				           
	                }
	            }
	        };
	        splashThread.start();

		  
		
		
	        // The task starts before the layout is set; the argument passes textString, but
	        // doInBackground reads the field directly.
	        new DownloadFilesTask().execute(textString, null, null);
		
			setContentView(R.layout.splash);
	        

			findViewById(R.id.SplashLayout).setBackgroundColor(Color.WHITE);
	        imgView =  (ImageView) findViewById(R.id.SplashImage);       
	        promoView = (ImageView) findViewById(R.id.PromoImage);  

			// This spins on the UI thread until the download task clears downloadPending, which it
			// does on both success and failure; the drawable that the task left is applied once it has.
			while (downloadPending == true)
			{
				promoView.setBackgroundDrawable(promoDrawable);
			}
			promoView.setBackgroundDrawable(promoDrawable);
	        
	        
			promoView.setOnClickListener(new View.OnClickListener() 
        	{
            public void onClick(View v) 
            {
                try
                {
                	final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
     		        intent.setData(Uri.parse(linkString));
		        	startActivity(intent);
                }
                catch (Exception e) 
                { 
                	
                }
            }
        	});

	        
	    }
  
	  private class DownloadFilesTask extends AsyncTask<String, Void, String> 

	  {

		    protected String doInBackground(String... urls)
		    {

		    	DefaultHttpClient httpclient = new DefaultHttpClient();
		    	HttpGet httpget = new HttpGet(textString);
		    
		    	
		    	try 
		    	{
                    HttpResponse response = httpclient.execute(httpget);    
                    HttpEntity ht = response.getEntity();
                    BufferedHttpEntity buf = new BufferedHttpEntity(ht);
                    InputStream is = buf.getContent();
                    BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = r.readLine()) != null) 
                    {
                            
                            // Only an exact match counts, and if appId appears more than once, the
                            // last match wins. A match on the last line leaves imageString null,
                            // and the resulting NullPointerException from Imagehandler lands in
                            // the catch below.
                            if(line.compareTo(appId) == 0)
	                        {       
	                                imageString = r.readLine();
	                                linkString = r.readLine();
	                        }
                    } 
                    r.close();
                    // The image fetch also runs on this background thread, so the drawable is
                    // ready before the flag clears.
                    promoDrawable = Imagehandler(imageString);
                    downloadPending = false;
                                               
		    	} catch (Exception e) 
		            {
		                      System.out.println(e.toString());
		                      // The flag is cleared on failure too; otherwise the wait loop in
		                      // onCreate would never end.
		                      downloadPending = false;
		            }
		    	finally
		    	{
		    		// The connection manager is shut down on both the success and the failure
		    		// path.
		    		httpclient.getConnectionManager().shutdown();
		    	}


		    	return null;

		    }
		    
		    protected void onProgressUpdate(Void... units) {
		     
		    }
		    protected void onPostExecute(String result) {
		      
		    	
		    }
		    
		    
		  }

	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event) 
	    {
	    	// Only a press starts the browser, and the method returns true so every touch event is
	    	// consumed.
	    	if(event.getAction() == MotionEvent.ACTION_DOWN)
	        {
                Intent browserIntent = new Intent("android.intent.action.VIEW", 
                		Uri.parse("http://www.developer.example"));
                startActivity(browserIntent);
	        }
			return true;
			
		}
	  
	    /**
	     * Spaces are encoded first, so "a b.png" becomes "a%20b.png". Returns null when the
	     * address is malformed or the read fails.
	     */
	    protected Drawable Imagehandler(String s) 
	    {
	            InputStream content;
	            Drawable drawable = null;

	            try 
	            {
	                    s = s.replaceAll(" ", "%20");
	                    content = (InputStream)fetch(s);
	                    drawable = Drawable.createFromStream(content , "src");
	                    content.close();
	            } 
	            catch (MalformedURLException e)
	            {
	                    System.out.println(s);
	                    System.out.println("error at URI"+e);
	                    
	            } 
	            catch (IOException e) 
	            {
	                    System.out.println("io exception: "+e);
	                    System.out.println("Image NOT FOUND");
	                    
	            } 
	              
	            return drawable;
	    }

	    
	    
	    protected Object fetch(String address) throws MalformedURLException, IOException 
	    {
	            // URL.getContent opens a connection and returns the content object chosen for its
	            // type, which Imagehandler casts to a stream.
	            URL url = new URL(address);
	            Object content = url.getContent();
	            
	            return content;
	    }

	  /**
	   * While true, the splash thread keeps adding to its wait count.
	   */
	  protected boolean _active = true;
	 
	}
