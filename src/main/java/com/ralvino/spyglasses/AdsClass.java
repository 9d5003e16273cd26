/*
 * Fills an activity's ad slot in one of two ways. With type 0 it shows a banner that prefers an
 * Amazon ad, swaps in an AdMob banner when the Amazon one fails to load, and asks Amazon for a new
 * ad every 30 seconds. With any other type it loads an Amazon and an AdMob interstitial and shows
 * them from the Amazon listener. The context must be an Activity, since both paths cast it, and
 * the banner path also needs the adview container in its layout. amznAdEnabled records which
 * banner is in the container, so each listener callback swaps views only when the state actually
 * changes.
 */
package com.ralvino.spyglasses;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdsClass 
{

	private static final String LOG_ID = "Ads";

	/**
	 * True while the Amazon banner is the view in the container; runAds sets it before the first
	 * load, and the two banner callbacks flip it.
	 */
	private boolean amznAdEnabled;
	private static final String ADMOB_NETWORK = "ADMOB Network";
	private static final String AMZN_NETWORK = "AMZN Network";
	public Context _context;
    private AdLayout amazon_AdView;
	private AdView google_AdView; 
    private static final String ADMOB_ADUNIT_ID = "";
    private static final String AMAZON_APP_KEY = "";	
    /**
     * Period in milliseconds handed to scheduleAtFixedRate; each tick reloads only the Amazon
     * banner.
     */
    private static final int AD_DELAY = 30000;
    private ViewGroup adViewContainer;
    
    private com.amazon.device.ads.InterstitialAd amazon_Interstitial;
    private InterstitialAd google_Interstitial;

    private AdTargetingOptions adOptions;
    
	/**
	 * typeAd 0 selects the banner, and any other value selects the interstitial. When the appId
	 * string contains "nook", nothing is set up and every field stays null.
	 */
	public AdsClass(Context theContext, int typeAd) 
	{
		if(!theContext.getString(R.string.appId).contains("nook"))
	    {
			if(typeAd == 0)
			{
				runAds(theContext);
			}else{
				iAd(theContext);
				
			}
	    }
	}
	
	/**
	 * Both banners are built here, but only the Amazon one is added to the container at first; the
	 * AdMob view is added only when an Amazon load fails.
	 */
	public void runAds(Context theContext)
	{
		_context = theContext;	
        



        google_AdView = new AdView(theContext); 
        google_AdView.setAdUnitId(theContext.getString(R.string.ADM)); 
        google_AdView.setAdSize(AdSize.SMART_BANNER);  
		// The Amazon app key is registered before the AdLayout is created and loaded.
		AdRegistration.setAppKey(theContext.getString(R.string.AMZ)); 

        // When the testingStr resource contains "TEST", Amazon logging and test ads are turned on.
        if(theContext.getString(R.string.testingStr).contains("TEST"))
        {
        	AdRegistration.enableLogging(true); 
            AdRegistration.enableTesting(true); 
        }
       
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        amazon_AdView = new AdLayout((Activity) theContext); 
        amazon_AdView.setListener(new AdListener() 
        { 
                @Override    
                public void onAdCollapsed(Ad ad)   {      }    
                @Override    
                public void onAdDismissed(Ad ad)   {    }    
                @Override    
                public void onAdExpanded(Ad ad)    {     } 
                @Override    
                public void onAdFailedToLoad(Ad ad, AdError error)

                { 

                error.getCode().toString(); 

                error.getMessage(); 

                                                                       
                // The flag keeps repeated failures from adding google_AdView a second time;
                // addView on a view that already has a parent throws IllegalStateException.
                if (amznAdEnabled)

                { 

                        amznAdEnabled = false; 

                        adViewContainer.removeView(amazon_AdView); 

                        adViewContainer.addView(google_AdView); 

                } 

                // The AdMob request runs on every Amazon failure, including when the AdMob view
                // was already showing.
                google_AdView.loadAd(new AdRequest.Builder().build()); 

                        } 


                @Override    
                public void onAdLoaded(Ad ad, AdProperties adProperties)

                { 

                        // A later Amazon success, such as one from the timer refresh, swaps the
                        // Amazon view back in and removes the AdMob one.
                        if (!amznAdEnabled)

                        { 

                                amznAdEnabled = true; 

                                adViewContainer.removeView(google_AdView); 

                                adViewContainer.addView(amazon_AdView); 

                        } 

                } 

        }); 

		// The container is looked up after the listener is attached but before loadAd, so it is
		// set by the time either callback needs it.
		adViewContainer = (ViewGroup)((Activity) theContext).findViewById(R.id.adview); 

		// Starting as true means the first Amazon failure takes the swap branch and puts the AdMob
		// banner in place.
		amznAdEnabled = true; 

		adViewContainer.addView(amazon_AdView);
		adOptions = new AdTargetingOptions();
        amazon_AdView.loadAd(adOptions);
		
		//AUTO REFRESH IN MILLISECONDS IN TIMMER
        final Timer adTimer = new Timer();
		// Delay 0 means the first refresh fires at once, repeating every 30000 ms. The Timer thread
		// hands each refresh to the main thread, and the first one after the activity finishes
		// cancels the timer instead.
		adTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                ((Activity) _context).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (((Activity) _context).isFinishing())
                            adTimer.cancel();
                        else
                            refreshAd();
                    }
                });
            }

        }, 0, AD_DELAY);
	}
	
	/**
	 * Only the Amazon ad is reloaded; the listener then decides which banner stays visible.
	 */
	public void refreshAd()
	{
		amazon_AdView.loadAd(adOptions);
	}

	
	/**
	 * Both interstitials start loading at once, and the Amazon listener is attached only after its
	 * loadAd call.
	 */
	public void iAd(Context theContext)
	{
		_context = theContext;	
		AdRegistration.setAppKey(theContext.getString(R.string.AMZ));

		
		amazon_Interstitial = new com.amazon.device.ads.InterstitialAd((Activity) theContext);
    	amazon_Interstitial.loadAd();
		google_Interstitial = new InterstitialAd((Activity) theContext);
	    google_Interstitial.setAdUnitId(theContext.getString(R.string.ADM2));
	    AdRequest adRequest = new AdRequest.Builder().build();
	    google_Interstitial.loadAd(adRequest);
	    
	    amazon_Interstitial.setListener(new AdListener()
        {

			@Override
			public void onAdCollapsed(Ad ad) {
				
			}

			@Override
			public void onAdDismissed(Ad ad) {
				
			} 
			@Override
			public void onAdExpanded(Ad ad) {
				
			}
			 @Override
	         public void onAdFailedToLoad(Ad ad, AdError error)
	         {
				
				 
	             // The AdMob interstitial is the fallback only if it has already finished loading
	             // at this moment; otherwise nothing is shown.
	             if(google_Interstitial.isLoaded())
	             {
	            	 
	    	    	google_Interstitial.show();
	             }
	         }
	         @Override
	         public void onAdLoaded(Ad ad, AdProperties adProperties)
	         {
	        	 // On an Amazon success, the Amazon ad is shown first, and then the AdMob one too
	        	 // if it has loaded.
	        	 amazon_Interstitial.showAd();
	        	 
	        	 if(google_Interstitial.isLoaded())
	             {
	    	    	google_Interstitial.show();
	             }
	         }
			
        
		});
	}
	
}
