/*
 * Runs the app's home screen: buttons that open list and web screens, four rotating banners whose
 * list and images come from a server, and a daily refresh of three server feeds into the local
 * store. onCreate applies the saved "changeLanguage" locale, wires the buttons and asks Volley for
 * the banner list. Each banner image is saved under the app data directory, and initBanner then
 * reapplies the saved list to the four image views. onResume runs checkForUpdate, which may start
 * startDownload; startDownload chains three DownloadAsync steps through downloadLink. onResume and
 * onPause start and stop a GPS listener that copies fixes into preferences.
 */
package com.calririx.posta.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.calririx.posta.Glog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends ActionBarActivity implements OnClickListener {
	private static String TAG = "MAIN";
	/**
	 * Set to the application context in onCreate. The button toasts and the DownloadAsync parsers
	 * read it, so it must be set before any of them runs.
	 */
	public static Context context;
	
	ProgressDialog pd ;
	/**
	 * Stays 0 until the first download. startDownload then moves it 1, 2, 3 and wraps back to 1.
	 * It picks the URL, at downloadLink-1, and the DownloadAsync branch.
	 */
	private int downloadLink = 0;
	/**
	 * Any of the three steps can set it. onPostExecute reads it and clears it only after step 3.
	 */
	private boolean downloadFailed = false;

	private SharedPreferences prefs;	
	private String str_last_update;
	private Date last_update;

	/**
	 * The order matters: entry k is fetched by chain step k+1, so offices, then mjestaRH, then
	 * kovcezici.
	 */
	private ArrayList<String> downloadURL = new ArrayList<String>() {
		{
			add("http://www.mail.example/iphone/banneri.aspx?vrsta=uredi");
			add("http://www.mail.example/iphone/banneri.aspx?vrsta=mjestaRH");
			add("http://www.mail.example/iphone/banneri.aspx?vrsta=kovcezici");
		}
	};
	
	private Location location = null;
	private LocationManager lm;
	private LocationListener gpsLocationListener = null;
	/**
	 * Written back to preferences under "currentLatitude" and "currentLongitude" whenever a
	 * location is taken.
	 */
	private Float currentLatitude=0f;
	private Float currentLongitude=0f;
	
	//Banner variable
	private int bannerCnt = 1;
	/**
	 * Default link and title for each banner view. initBanner replaces them from a banner row only
	 * when that row's image file decodes.
	 */
	String bannerLink="http://ips.mail.example/";
	String bannerLink2="https://web-telegram.mail.example";
	String bannerLink3="http://qrstamp.mail.example/"+Locale.getDefault().getLanguage()+"/";
	String bannerLink4="http://www.tv.example";
	
	String bannerTitle="Track&Trace";
	String bannerTitle2="";
	String bannerTitle3="QRMarka";
	String bannerTitle4="EVOTV";
		
	private String lang;
	
	int width = 0;
	/**
	 * Column of a banner row that holds the image filename. It is 3 by default and becomes 5 on
	 * screens wider than 480 px, and columns 4 and 3 serve as fallbacks.
	 */
	int index = 3;

	Db db;
	
	private String[] arrBannerList;
	
	/**
	 * Null until onStart sets it. Before that, onConfigurationChanged leaves the configuration
	 * alone.
	 */
	private Locale locale = null;
	
	@Override   
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (locale != null) 
	    {
	        newConfig.locale = locale;
	        Locale.setDefault(locale);
	        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	    }
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Rebuilt on every start with a fixed "hr" language.
		locale = new Locale("hr");
		// start Flurry tracking
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	    // stop Flurry tracking
	    FlurryAgent.onEndSession(this);
	}
	/**
	 * Finishes this instance and starts a fresh one, so onCreate applies the newly saved
	 * "changeLanguage" value before the layout is inflated.
	 */
	private void refresh() {
		this.finish();
		Intent myIntent = new Intent(this, MainActivity.class);
		startActivity(myIntent);
	}
	
	@TargetApi(13)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle("");
        context = getApplicationContext();
        db = new Db(MainActivity.context);
        db.open();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // A non-empty saved code is lower-cased, so "EN" becomes "en". It is written into the
        // resources before setContentView so the layout inflates with that language's strings.
        if (!prefs.getString("changeLanguage", "").equals("")) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(prefs.getString("changeLanguage", "").toLowerCase());
            res.updateConfiguration(conf, dm);
        }
                
        setContentView(R.layout.activity_main);
       
        
        
        //trenutna sirina
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
        // Display.getSize exists only from API 13. Older platforms throw NoSuchMethodError, and
        // the code falls back to the deprecated getWidth.
        try {
          display.getSize(size);
          width = size.x;
        } catch (java.lang.NoSuchMethodError ignore) { 
          width = display.getWidth();  
        }
        
        // For example, a width of 720 sets index to 5, while exactly 480 keeps 3.
        if (width>480) {
        	index=5;
        }
        
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tamnozuta)));
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.head_logo));
        
        String fontPath = "fonts/RotisSanSerExtBol.ttf"; 
        // The returned Typeface is discarded.
        Typeface.createFromAsset(getAssets(), fontPath); 
        
		// Every button launches its screen by explicit class name with FLAG_ACTIVITY_NEW_TASK. The
		// PriceList screens get "title" and, for some buttons, "url" extras.
		ImageButton btn = (ImageButton)findViewById(R.id.btnCjenik);
		btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", getResources().getText(R.string.Cjenik));
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
		    	Toast.makeText(MainActivity.context, R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
			}
		});
		
		// These three buttons open the same ListaView screen and differ only in the "poiType"
		// extra: 1, 2 or 3.
		ImageButton btn1 = (ImageButton)findViewById(R.id.btnNajbliziUred);
		btn1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Intent.EXTRA_TITLE, "");
				i.putExtra("poiType", 1);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.ListaView");	      
		    	startActivity(i);
			}
		});	

		ImageButton btn2 = (ImageButton)findViewById(R.id.btnPostanskiBrojevi);
		btn2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Intent.EXTRA_TITLE, "");
				i.putExtra("poiType", 2);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.ListaView");	      
		    	startActivity(i);
			}
		});	
		
		ImageButton btn3 = (ImageButton)findViewById(R.id.btnNajbliziKovcezic);
		btn3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Intent.EXTRA_TITLE, "");
				i.putExtra("poiType", 3);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.ListaView");	      
		    	startActivity(i);
			}
		});	
		
		ImageButton btn4 = (ImageButton)findViewById(R.id.btnTrackTrace);
		btn4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", getResources().getText(R.string.TrackTrace));
				
				// The Track&Trace page id is chosen by whether the current default language is
				// exactly "hr".
				if (Locale.getDefault().getLanguage().equals("hr")) {
					i.putExtra("url", "http://www.mail.example/mobile.aspx?id=5523&app=1");
				} else {
					i.putExtra("url", "http://www.mail.example/mobile.aspx?id=5098&app=1");
				}
				i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
				startActivity(i);
			}
		});	
		
		ImageButton btn5 = (ImageButton)findViewById(R.id.btnInstagram);
		btn5.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", getResources().getText(R.string.Instagram));				
				i.putExtra("url", "http://instagram.com/examplemail");				
				i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
				startActivity(i);
			}
		});	
		
		// Broadcasts named "custom-event-name" retitle the progress dialog. The receiver is
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("custom-event-name"));
		
		// Created here, before onResume, because checkForUpdate and startDownload retitle and show
		// it.
		pd = new ProgressDialog(this);
		
        final RequestQueue rq = Volley.newRequestQueue(this);
        
        // Any language other than hr, en, it or de is sent as "en". startDownload applies the same
        // rule.
        lang=Locale.getDefault().getLanguage();
        if (!lang.equals("hr") && !lang.equals("en") && !lang.equals("it") && !lang.equals("de")) {
        	lang="en";
        }
        
        String url = "http://www.mail.example/iphone/banneri.aspx?vrsta=banner&android=1&lng="+lang;
        // The response is a list of rows split by ';' with columns split by '|'. It is saved raw
        // under "bannerList" before any image arrives, so initBanner can read it afterwards.
        StringRequest sr = new StringRequest(url, new Listener<String>() {
            public void onResponse(String response) {
            	//download banner
        		SharedPreferences.Editor editor = prefs.edit();
				editor.putString("bannerList", response).commit();
	
		        String[] arrLista = response.split(";");
		        for(final String aLista:arrLista)
		        {
		            final String[] arrRed = aLista.split("\\|");
		            // Rows with index or fewer columns are skipped and get no image request.
		            if (arrRed.length>index) {
		            	// The filename comes from column index, or column 4 if that is empty, or
		            	// column 3 if both are empty.
		            	String bannerURL="http://www.mail.example/UserDocsImages/hp/iphoneslike/"+arrRed[index];
		            	if (arrRed[index].equals("")) {
		            		bannerURL="http://www.mail.example/UserDocsImages/hp/iphoneslike/"+arrRed[4];
		            	}        	
		            	if (arrRed[index].equals("") && arrRed[4].equals("")) {
		            		bannerURL="http://www.mail.example/UserDocsImages/hp/iphoneslike/"+arrRed[3];
		            	}
		        		// A max width and height of 0,0 leave Volley's decode size unbounded.
		        		ImageRequest ir = new ImageRequest(bannerURL, new Response.Listener<Bitmap>() {
		        			@Override
		        			public void onResponse(Bitmap response) {
		        				// Every arriving image, from whichever row, is first shown in
		        				// banner1. initBanner then redistributes the images by row
		        				// position from the saved files.
		        				ImageView banner = (ImageView) findViewById(R.id.banner1);
								banner.setImageBitmap(response);
								// The same fallback order as the URL, so the saved file has the
								// name initBanner will look for.
								String filename = arrRed[index];
				            	if (filename.equals("")) {
				            		filename = arrRed[4];
				            	}        	
				            	if (filename.equals("")) {
				            		filename = arrRed[3];
				            	}				
				        	    FileOutputStream out = null;

				        	    try {
				        	    	// bannerFile returns null for names that resolve outside PATH.
				        	    	// Such an image is still displayed but not saved.
				        	    	File target = bannerFile(filename);
				        	    	if (target != null) {
				        	    		out = new FileOutputStream(target);
				        	    		// Always stored as JPEG at quality 90 under the server's
				        	    		// filename, whatever the source format.
				        	    		response.compress(Bitmap.CompressFormat.JPEG, 90, out);
				        	    	}
				        	    } catch (Exception e) {
				        	    	e.printStackTrace();
				        	    } finally {	
				        	           // Closing is attempted even when no stream was opened. Any
				        	           // Throwable from close is swallowed.
				        	           try{
				        	               out.close();
				        	           } catch(Throwable ignore) {}
				        	    }   
								// Rereads every saved row. Each arriving image therefore refreshes
								// all banners whose files exist and re-registers their click
								// listeners.
								initBanner();
		        			}}, 0, 0, null,
		        		new Response.ErrorListener() {
		        			public void onErrorResponse(VolleyError error) {
		        				System.out.println("Error ["+error+"]");
		        			}});
		        		rq.add(ir);
		            }
            	}
		        rq.start();
            }
        }, new ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                System.out.println("Error ["+error+"]");
            }
        });

        // The request completes asynchronously, so the initBanner call below sees only the list
        // and files saved on an earlier launch, or keeps the defaults on the first launch.
        rq.add(sr);
		rq.start();
		
		
		
		initBanner();
		
		//Active banner with animation
		animBanner();
    }
    
	/**
	 * Row position i maps to view banner1..banner4 for i = 0..3. Later rows are decoded but not
	 * assigned, and a row whose file is missing keeps the view's previous image, link and title. A
	 * row that reaches the switch needs at least seven columns: column 6 is the link and column 2
	 * the title.
	 */
	private void initBanner()
	{
		final ImageView banner = (ImageView) findViewById(R.id.banner1);
		final ImageView banner2 = (ImageView) findViewById(R.id.banner2);
		final ImageView banner3 = (ImageView) findViewById(R.id.banner3);
		final ImageView banner4 = (ImageView) findViewById(R.id.banner4);
				
		if (!prefs.getString("bannerList", "").equals(""))
		{
			arrBannerList = prefs.getString("bannerList","").split(";");
			for (int i=0;i < arrBannerList.length;i++) {	
				String[] arrRed = arrBannerList[i].split("\\|");
				if (arrRed.length>index) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					String imgName = arrRed[index];
					if (arrRed[index].equals("")) {
	            		imgName = arrRed[4];
	            	}
					if (imgName.equals("")) {
	            		imgName = arrRed[3];
	            	}
					File imgFile = bannerFile(imgName);
					// The banner height is width / ratio. With w = 720, ratio 2.9 gives 248 px;
					// with w = 480, 480 / 2.6016 = 184.5, truncated to 184.
					int w = this.getWindowManager().getDefaultDisplay().getWidth();
					float ratio = 2.6016f;
					if (w>=720) ratio = 2.9f;
		
					// decodeFile yields null when the file is absent or cannot be decoded, and
					// that row is then skipped below.
					Bitmap ban = imgFile != null ? BitmapFactory.decodeFile(imgFile.getPath(), options) : null;
					if (ban!=null) 
						ban = Bitmap.createScaledBitmap(ban, w, (int) (w/ratio), true);
					
					//set banner layout height
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearLayout);
					// The container's existing layout params are edited in place for every row
					// that reaches here, each time with the same size.
					ViewGroup.LayoutParams params = layout.getLayoutParams();
					params.height = (int) (w/ratio);
					params.width=w;
										
					if (ban!=null) {
						switch(i) {
							case 0: 
								banner.setImageBitmap(ban);
								bannerLink = arrRed[6];
								bannerTitle = arrRed[2];
							break;
							case 1: 
								banner2.setImageBitmap(ban);
								bannerLink2 = arrRed[6];
								bannerTitle2 = arrRed[2];
							break;
							case 2: 
								banner3.setImageBitmap(ban);
								bannerLink3 = arrRed[6];
								bannerTitle3 = arrRed[2];								
							break;
							case 3: 
								banner4.setImageBitmap(ban);
								bannerLink4 = arrRed[6];
								bannerTitle4 = arrRed[2];								
							break;
						}
					}
				}
				
			}
		}
		
		// The listeners read bannerTitle and bannerLink at click time, so values assigned by a
		// later initBanner take effect without new listeners.
		banner.setOnClickListener(new OnClickListener() {
    		
			public void onClick(View arg0) {
	    		Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", bannerTitle);
				i.putExtra("url", bannerLink);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
		    	Toast.makeText(MainActivity.context, R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
	    	}			
		});
		
		banner2.setOnClickListener(new OnClickListener() {
    		
			public void onClick(View arg0) {

				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", bannerTitle2);
				i.putExtra("url", bannerLink2);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
		    	Toast.makeText(MainActivity.context, R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
	    	}			
		});	
		
		banner3.setOnClickListener(new OnClickListener() {
    		
			public void onClick(View arg0) {
	    		Intent i=new Intent();
	    		
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", bannerTitle3);
				i.putExtra("url", bannerLink3);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
		    	Toast.makeText(MainActivity.context, R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
	    	}			
		});
		
		
		banner4.setOnClickListener(new OnClickListener() {
    		
			public void onClick(View arg0) {
	    		Intent i=new Intent();
	    		
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", bannerTitle4);
				i.putExtra("url", bannerLink4);
		    	i.setClassName("com.calririx.posta.app","com.calririx.posta.app.PriceList");	      
		    	Toast.makeText(MainActivity.context, R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
	    	}			
		});
	}
	
	@SuppressWarnings("deprecation")
	private void animBanner() {
		ImageView banner = null;
		switch(bannerCnt) {
			case 1: banner = (ImageView) findViewById(R.id.banner1); break;
			case 2: banner = (ImageView) findViewById(R.id.banner2); break; 
			case 3: banner = (ImageView) findViewById(R.id.banner3); break;
			case 4: banner = (ImageView) findViewById(R.id.banner4); break;
		}
		//Animation
		banner.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 500, 0);     
	    animation.setDuration(1000);
	    animation.setFillAfter( true );
	    animation.setAnimationListener(new MyAnimationListener());
	    banner.bringToFront();
	    banner.startAnimation(animation);
		
	    bannerCnt++;
	    if (bannerCnt>4) bannerCnt = 1;
	}
	
	/**
	 * Each animation's end schedules the next animBanner five seconds later. Every banner
	 * therefore takes a six-second turn: one second of slide and five of hold.
	 */
	private class MyAnimationListener implements Animation.AnimationListener
	{
	    public void onAnimationEnd(Animation animation) {
    		final Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    		public void run() {
				    animBanner();
	    		}
	    	}, 5000);
	     }

	     public void onAnimationRepeat(Animation animation) { }
	     public void onAnimationStart(Animation animation) { }
	}	
   
	@Override
	protected void onResume() {
		super.onResume();
		checkForUpdate();
		activateGPS();
	}
	
	/**
	 * The network last-known fix is taken first and the GPS one second, so a GPS fix overwrites
	 * it. Only network values below 1 are replaced with fixed defaults; a latitude of 0.0, for
	 * example, becomes the default latitude. Every fix taken is committed to preferences. A new
	 * listener is created on each call and asks for GPS updates at least 100 ms and 1 m apart.
	 */
	private void activateGPS() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            Glog.i(TAG, "NET LATITUDE: "+location.getLatitude());
            Glog.i(TAG, "NET LONGITUDE: "+location.getLongitude());
            currentLatitude = (float) location.getLatitude();
            currentLongitude = (float) location.getLongitude();
            //fallback coordinates when the reported location is not valid
            if (currentLatitude<1) currentLatitude=45.797184f;
            if (currentLongitude<1) currentLongitude=16.007967f;
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putFloat("currentLatitude", currentLatitude);
    		editor.putFloat("currentLongitude", currentLongitude);
    		editor.commit();
        }
        
        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            Glog.i(TAG, "GPS LATITUDE: "+location.getLatitude());
            Glog.i(TAG, "GPS LONGITUDE: "+location.getLongitude());
            currentLatitude = (float) location.getLatitude();
            currentLongitude = (float) location.getLongitude();
    		//Prvo za lokaciju pitaj network pa gps
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putFloat("currentLatitude", currentLatitude);
    		editor.putFloat("currentLongitude", currentLongitude);
    		editor.commit();
        }
        
        gpsLocationListener = new LocationListener() {
        	public void onLocationChanged(Location loc) {
	        	// The delivered loc argument is ignored, and the last known GPS fix is read
	        	// instead.
	        	Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            if (location != null) {
	                Glog.i(TAG, "GPS LATITUDE: "+location.getLatitude());
	                Glog.i(TAG, "GPS LONGITUDE: "+location.getLongitude());
	                currentLatitude = (float) location.getLatitude();
	                currentLongitude = (float) location.getLongitude();
	        		SharedPreferences.Editor editor = prefs.edit();
	        		editor.putFloat("currentLatitude", currentLatitude);
	        		editor.putFloat("currentLongitude", currentLongitude);
	        		editor.commit();
	            }
        	}
        	public void onProviderDisabled(String provider){
        		Glog.i(TAG, "Disabled");
            }
        	public void onProviderEnabled(String provider){
        		Glog.i(TAG, "Enabled");
            }
        	public void onStatusChanged(String provider, int status, Bundle extras){
        		Glog.i(TAG, "Status changed "+status);
            }
        };	
	    lm.requestLocationUpdates (LocationManager.GPS_PROVIDER, 100, 1, gpsLocationListener);
	    Glog.i(TAG, "GPS listener aktiviran.");
	}
	
	/**
	 * lm is null until the first onResume. Otherwise the listener registered by the latest
	 * activateGPS is removed.
	 */
	void destroyGPS() {
	    if (lm != null)
    	{
    		lm.removeUpdates(gpsLocationListener);
    		Glog.i("destroyGPS", "RemoveUpdates");
    	}
	}	
	
	@Override
	protected void onPause() 
	{
		// Pairs with activateGPS in onResume, so GPS updates only run while the activity is in the
		// foreground.
		destroyGPS();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// Closes the db opened in onCreate, after the receiver stops forwarding broadcasts.
		db.close();
		super.onDestroy();
	}
	
	/**
	 * Base directory under which banner images are written and read.
	 */
	private final String PATH = "/data/data/com.calririx.posta.app/";

	/**
	 * Both paths are made canonical. The file is returned only when it lies strictly below the
	 * base directory. For example, "a.jpg" gives PATH/a.jpg, while "../x" and "." resolve outside
	 * or to the base itself and give null, as does an IOException.
	 */
	private File bannerFile(String filename) {
		try {
			File base = new File(PATH).getCanonicalFile();
			File file = new File(base, filename).getCanonicalFile();
			if (file.getPath().startsWith(base.getPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  // Replaces the progress dialog's title with the broadcast's "message" extra.
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    // Get extra data included in the Intent
		    String message = intent.getStringExtra("message");
		    pd.setTitle(message);
		  }
		};
		
	/**
	 * Blocking GET that returns the response body as a string. Any exception is reported, and ""
	 * comes back instead. GetUpdateCount calls it from its background thread.
	 */
	public static String getResponseFromUrl(String url)
	{
		String res = "";
		try
		{
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			
			res = EntityUtils.toString(response.getEntity());
		}
		catch(Exception ex)
		{
			Glog.e("getResponseFromUrl", "err: httpclient.execute: " + ex.getMessage());
		}
		return res;
	}
	
	/**
	 * With no saved LAST_UPDATE, the full three-step download starts from the fixed 2000-01-01
	 * 12:00 date. Otherwise a check runs when FORCE_UPDATE is set, when more than 24 h have
	 * passed, or when db.getMjestaRH("10000") returns an empty list. For example, a LAST_UPDATE_MS
	 * 25 h old gives 90,000,000 ms, which exceeds 86,400,000. last_update is parsed only for the
	 * log line.
	 */
	private void checkForUpdate() {
		if (prefs.getString("LAST_UPDATE", null) == null) {
			str_last_update = "2000-01-01 12:00";
			startDownload();
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				last_update = dateFormat.parse(prefs.getString("LAST_UPDATE", "2000-01-01 12:00"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Glog.i(TAG,"last_update: "+ last_update);
			
			Calendar sada = Calendar.getInstance();
			dateFormat.setCalendar(sada);
			
			long koliko_je_proslo = sada.getTimeInMillis() - prefs.getLong("LAST_UPDATE_MS", 0L);
			Glog.i("APPDEV", "koliko_je_proslo: "+koliko_je_proslo+", LAST_UPDATE_MS: "+prefs.getLong("LAST_UPDATE_MS", sada.getTimeInMillis()));
			
			Editor editor = prefs.edit();

			int rowCount = db.getMjestaRH("10000").size();
			
			
			if (prefs.getBoolean("FORCE_UPDATE", false) || koliko_je_proslo > 24L*3600L*1000L || rowCount == 0) {
				Glog.i(TAG, "LAST_UPDATE_MS: " + koliko_je_proslo);
				Glog.i(TAG,"APPDEV pre loadFeeds");
				
				if (Helper.internetAvailable(context)) {
					// The calendar is reused to format the stored LAST_UPDATE_MS as "yyyy-MM-dd
					// HH:mm". The space is sent as %20, so "2000-01-01 12:00" becomes
					// "2000-01-01%2012:00".
					sada.setTimeInMillis(prefs.getLong("LAST_UPDATE_MS", 0L));
					str_last_update = dateFormat.format(sada.getTime());
					new GetUpdateCount().execute("http://www.mail.example/iphone/banneri.aspx?vrsta=update&datum="+str_last_update.replace(" ", "%20"));
					// FORCE_UPDATE is cleared as soon as the count request is launched, not when
					// the download finishes.
					editor.putBoolean("FORCE_UPDATE", false).commit();
				}
				else {
					// Removing LAST_UPDATE sends the next resume through the first branch, which
					// downloads without asking for a count.
					editor.remove("LAST_UPDATE").commit();
				}
				
				LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Toast.makeText(context, "GPS je isključen. Aplikacija će raditi s podacima o Vašoj zadnjoj poznatoj lokaciji", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	/**
	 * The body is kept in res on the background thread and read in onPostExecute. Only a response
	 * that parses as an integer above 0 starts the chain; "", non-numeric text and 0 do nothing.
	 */
	private class GetUpdateCount extends AsyncTask<String, Integer, String> {
		private String res = "";
		@Override
		protected String doInBackground(String... params) {
			res = getResponseFromUrl(params[0]);
			return "";
		}
		@Override
        protected void onPostExecute(String unused) {
			if (!res.equals("")) {
				try {
	 				if (Integer.parseInt(res) > 0) startDownload();
				}
				catch (NumberFormatException ex) {
				}
			}
		}
	}

	/**
	 * Advances downloadLink: 0→1, 1→2, 2→3 and 3→1. It appends the datum and language to that
	 * step's URL. str_last_update must already be set, and both checkForUpdate paths set it before
	 * calling. The dialog is shown only on step 1 and only retitled on steps 2 and 3.
	 * onPostExecute hides it after step 3.
	 */
	private void startDownload() {
		String url;

		if (downloadLink <3) {
			downloadLink++;
		} else {
			downloadLink=1;
		}
		
		url = downloadURL.get(downloadLink-1);

		lang=Locale.getDefault().getLanguage();
        if (!lang.equals("hr") && !lang.equals("en") && !lang.equals("it") && !lang.equals("de")) {
        	lang="en";
        }
        
        url = url+"&datum="+str_last_update.replace(" ", "%20")+"&lng="+lang;
        
		switch (downloadLink) {
		case 1:
			pd.setTitle(R.string.Učitavam_urede);
			pd.show();
			break;
		case 2:
			pd.setTitle(R.string.Učitavam_mjesta);
			break;
		case 3:
			pd.setTitle(R.string.Učitavam_kovčežiće);
			break;
		}
		new DownloadAsync().execute(url);
	}

	
	
	private void showDialogNoInternet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage("Provjerite Vašu vezu na Internet.")
				.setCancelable(false)
				.setPositiveButton("Zatvori",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}
	

	
	@Override
	public void onClick(View v) {
		Log.i("Clicked","clicked "+v.getId());
		
		switch ( v.getId() ) {
		case 1000:
			Intent i=new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.i("Clicked","clicked "+v.getId());
	    	break;
		}
	}

	   @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate menu.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	    
	    
	//menu klik  
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int i = item.getItemId();
        // SelectLang is started for a result, with request code 0. onActivityResult checks only
        // the result code.
        if (i == R.id.action_info) {
        	Intent j=new Intent();
    		j.setClassName("com.calririx.posta.app","com.calririx.posta.app.AboutUs");
    		startActivity(j);
            result = true;
        } else if (i == R.id.action_language) {
        	Intent j=new Intent();
    		j.setClassName("com.calririx.posta.app","com.calririx.posta.app.SelectLang");
    		startActivityForResult(j, 0);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }	 	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectLang hands back result code 2 once a language is chosen.
		if (resultCode == 2) {
			refresh();
		}
	}
	
	// Async Class Start
	class DownloadAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Glog.i(TAG, "APPDEV onPreExecute");
		}

		/**
		 * Reads downloadLink, which startDownload set before execute and which does not change
		 * until onPostExecute. Each step parses the feed at the URL with its Sax class. The parsed
		 * list and the progress dialog then go to the matching db insert.
		 */
		@Override
		protected String doInBackground(String... aurl) {
			// With no connection, the step is skipped and the chain still advances in
			// onPostExecute, which then leaves the timestamps as they were.
			if (Helper.internetAvailable(context)) {
				try {
					String url = aurl[0];
					switch(downloadLink) {
					case 1:
						SaxPostanskiUred saxUredi = new SaxPostanskiUred(MainActivity.context);
						Glog.i(TAG,"Pocinjem dohvacati urede: "+url);
						ArrayList<PostanskiUred> uredi = (ArrayList) saxUredi.saxParsePostanskiUred(url);
						Glog.i(TAG,"Zavrsio dohvacanje urede: "+url);
						Glog.i(TAG,""+uredi.size());
						db.insertPostanskiUred(uredi, pd);
						break;
					case 2:
						SaxMjestoRH saxMjesta = new SaxMjestoRH(MainActivity.context);
						Glog.i(TAG,"Pocinjem dohvacati MjestoRH: "+url);
						ArrayList<MjestoRH> mjesta = (ArrayList) saxMjesta.saxParseMjestoRH(url);
						Glog.i(TAG,"Zavrsio dohvacanje MjestoRH: "+url);
						Glog.i(TAG,""+mjesta.size());
						db.insertMjestoRH(mjesta, pd);
						break;
					case 3:
						SaxKovcezici saxKovcezici = new SaxKovcezici(MainActivity.context);
						Glog.i(TAG,"Pocinjem dohvacati Kovcezici: "+url);
						ArrayList<Kovcezici> kovcezici = (ArrayList) saxKovcezici.saxParseKovcezic(url);
						Glog.i(TAG,"Zavrsio dohvacanje Kovcezici: "+url);
						Glog.i(TAG,""+kovcezici.size());
						db.insertKovcezici(kovcezici, pd);
						break;
					}
				} catch (Exception ex) {
					// Any exception marks the whole chain as failed, but the remaining steps still
					// run.
					Glog.i("Greska", "Greska: "+ex.getMessage());
					downloadFailed = true;
				}
			} else {
				downloadFailed = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Glog.d("ANDRO_ASYNC", progress[0]);
		}

		@Override
		protected void onPostExecute(String unused) {
			// Each finished step starts the next one. The timestamps are written only after step
			// 3 when no step failed, and that is what ends the 24 h window in checkForUpdate.
			if (downloadLink <3) {
				MainActivity.this.startDownload();
			} else if (downloadFailed) {
				// A step that failed or had no connection leaves the timestamps as they were, so
				// the next start downloads again.
				downloadFailed = false;
				pd.hide();
			} else {
				// Writing LAST_UPDATE makes later checks take the elapsed-time branch.
				// LAST_UPDATE_MS restarts the 24 h window.
				Calendar sada = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dateFormat.setCalendar(sada);
				Editor editor = prefs.edit();
				editor.putLong("LAST_UPDATE_MS", sada.getTimeInMillis()).commit();
				editor.putString("LAST_UPDATE", dateFormat.format(sada.getTime()));
				editor.commit();
				pd.hide();
			}
			
		}
	}
}
