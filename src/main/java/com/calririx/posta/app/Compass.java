/*
 * Activity that shows the distance, speed and arrival time to a point of interest whose
 * coordinates arrive as string extras, and turns a compass layout from accelerometer and
 * magnetometer readings. onResume registers a receiver for "LOCATION_UPDATE" broadcasts, starts
 * GPS updates, seeds the current position from the last GPS fix or from shared preferences, and
 * registers the sensor listener; onPause and onStop undo these registrations. Each sensor event
 * goes through calculateOrientation into updateOrientation, which runs at most one rotation
 * animation at a time and chains another one when the heading has moved in the meantime.
 * GeoReceiver recomputes distance, bearing and arrival time on each broadcast and animates the
 * needle once.
 */
package com.calririx.posta.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calririx.posta.Glog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class Compass extends Activity {

	
	private Context context; 
	
	private TextView tvSpeed;
	private TextView tvDistance;
	private TextView tvETA;

	private ImageView ivKompas;
	private ImageView ivIgla;
	private ImageView ivCrta;
	
	private RelativeLayout lWrapper;
	
	private SharedPreferences prefs;
	private SensorManager sensorManager;
	/**
	 * Latest accelerometer and magnetometer readings; onSensorChanged replaces each array with the
	 * event's values, and calculateOrientation combines both.
	 */
	private float[] aValues = new float[3];
	private float[] mValues = new float[3];
	
    private Location location = null;
    /**
     * Stays null until a broadcast carries positive coordinates; from then on, every broadcast
     * rewrites the distance text.
     */
    private Object lastFix;
    private LocationListener gpsLocationListener = null;
    private LocationListener geoListener = null;
    private LocationManager locationManager;
    private GeoReceiver receiver;
    private Bundle extras;
    
	private Float currentLatitude = 0.0f;
	private Float currentLongitude = 0.0f;
	
	/**
	 * Stay 0 when the activity is started without extras.
	 */
	private Float poiLatitude = 0.0f;
	private Float poiLongitude = 0.0f;
	
	private Float speed = 0.0f;
	
    public long timeStart = 0; //za rotate animaciju    
    public long timeEnd = 0;  //za rotate animaciju
    public float delta_x = 0; //za rotate animaciju
    /**
     * Newest azimuth that arrived while an animation was running; the animation's end listener
     * compares it against promjena_stupnjeva.
     */
    public float rotateTo = 0;
    
    private boolean igla_podesena = false;
	
	/**
	 * Azimuth in degrees that the last started animation turns toward; new readings are measured
	 * against it.
	 */
	public float promjena_stupnjeva = 0.0f;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass);
        
        context = getApplicationContext();
        
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvETA = (TextView) findViewById(R.id.tvETA);
        
        ivKompas = (ImageView) findViewById(R.id.ivKompas);
        ivIgla = (ImageView) findViewById(R.id.ivIgla);
        ivCrta = (ImageView) findViewById(R.id.ivCrta);
        
        lWrapper = (RelativeLayout) findViewById(R.id.lWrapper);
        
        extras = getIntent().getExtras();
    
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
    	//init sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
        // This local array shadows the field. Its azimuth is 0, so updateOrientation rejects it
        // through its values[0] != 0 check and nothing rotates.
        float [] mValues = {0,0,0};
        updateOrientation(mValues);
    	
        if (extras!=null)
        {
       		setTitle(extras.getString("POI_NAME"));
       		
       		// TO_X is taken as latitude and TO_Y as longitude; a missing or non-numeric extra
       		// makes parseFloat throw and stops onCreate.
       		poiLatitude = Float.parseFloat(extras.getString("TO_X"));
       		poiLongitude = Float.parseFloat(extras.getString("TO_Y"));
        }
        
        if(Helper.isFirstStart){
        	Helper.isFirstStart = false;
        }
    }

    @Override
    protected void onResume(){
    
    	  super.onResume();
    	  
    	  IntentFilter intentFilter = new IntentFilter("LOCATION_UPDATE");
          receiver = new GeoReceiver();
          // Registered on every resume and unregistered in onPause, which keeps the registrations
          // paired.
          registerReceiver(receiver, intentFilter);
    	
    	  
    	  prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          
          // This call has to come before the next line, because activateGPS is what assigns
          // locationManager.
          activateGPS();
          
          location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          
         
          // menadzment prefsa
          SharedPreferences.Editor editor = prefs.edit();
         
          // oboji se nisu setali
          if (location == null) {
        	  // Falls back to the stored position; when nothing is stored, the current value is
        	  // kept (0 on a first run).
        	  currentLatitude = prefs.getFloat("currentLatitude", currentLatitude);
        	  currentLongitude = prefs.getFloat("currentLongitude", currentLongitude);      		
          }
         
          if (location != null) {	
        	  Glog.i("Compass", "LATITUDE: "+  location.getLatitude() );
       		  Glog.i("Compass", "LONGITUDE: "+ location.getLongitude() );
       		
       		  currentLatitude = (float) location.getLatitude();
       		  currentLongitude = (float) location.getLongitude();
	       	  // Stores the fix so that a later resume without a GPS fix can still show a distance.
	       	  editor.putFloat("currentLatitude", currentLatitude);
	       	  editor.putFloat("currentLongitude", currentLongitude);
	       	  editor.commit();
          }
			
		  // Helper.calculateDistance is given longitude before latitude, while GeoReceiver's
		  // gps2Km is given latitude first.
		  float distance = Helper.calculateDistance(currentLongitude, currentLatitude, poiLongitude, poiLatitude);

		  // "#.##" drops trailing zeros, so 3.14159 shows as "3.14" and 2.5 shows as "2.5".
		  DecimalFormat df = new DecimalFormat("#.##");	
          tvDistance.setText(df.format(distance) + " km");	
    	
          
          //init sensor
          Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          Sensor magField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      
          // One listener serves both sensors; onStop's unregisterListener with just the listener
          // detaches it from both.
          sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
          sensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_UI);
  
          
    }
    
    @Override
    protected void onStop() {
            sensorManager.unregisterListener(sensorEventListener);
            super.onStop();
    }
    
    @Override
    protected void onPause() {
        // Undoes the registrations made in onResume and in activateGPS, including both GPS
        // listeners.
        unregisterReceiver(receiver);
        if (locationManager != null) {
            locationManager.removeUpdates(gpsLocationListener);
            locationManager.removeUpdates(geoListener);
        }
        super.onPause();
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
            
            public void onSensorChanged(SensorEvent event) {

                // Gets the value of the sensor that has been changed
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                	aValues = event.values;
                    
                }

                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mValues = event.values;
                }

                // Each event, from either sensor, recomputes the orientation using the newest
                // stored reading of both sensors.
                updateOrientation(calculateOrientation());
            }
            
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            
            }
    };

    // compute the rotation matrix: merges and translates the data
    // from the accelerometer and magnetometer, in the device coordinate
    // system, into a matrix in the world's coordinate system.
    //
    // The second argument is an inclination matrix, which isn't
    // used here.
    //
    // The relevant sensors are :
    //  * the magnetometer for the Y (north) axis
    //  * the accelerometer for the Z (sky) axis
    //
    // The device's orientation is then computed from the matrix
    private float[] calculateOrientation() {
            float[] values = new float[3];
				
            float[] inR = new float[9];

            SensorManager.getRotationMatrix(inR, null, aValues, mValues);
            
            // getOrientation fills azimuth, pitch and roll in radians; only the azimuth
            // (values[0]) is used by updateOrientation.
            SensorManager.getOrientation(inR, values);

            // Convert to degrees
            values[0] = (float) Math.toDegrees(values[0]);
            values[1] = (float) Math.toDegrees(values[1]);
            values[2] = (float) Math.toDegrees(values[2]);
         
            return values;
    }
    
    private RotateAnimation rotatee = null;
    
    private void updateOrientation(float[] values) {
            // Readings within 10 degrees of the last target are ignored. With a target of 40, a
            // reading of 48 is skipped, while 55 goes on.
            if(Math.abs(values[0] - promjena_stupnjeva) > 10 && values[0] != 0)
            {
            	if (rotatee == null) {
            		// Both angles are negated so the layout turns opposite to the device's
            		// azimuth; the pivot is the view's centre.
            		rotatee = new RotateAnimation(-1*promjena_stupnjeva, -1*values[0], 
       	                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        	
        	
                rotatee.setFillEnabled(true);
                // Fill-after keeps the final angle once the one-second animation ends, so the view
                // stays where this rotation left it.
                rotatee.setFillAfter(true);
                rotatee.setFillBefore(true);
                rotatee.setDuration(1000); //1 sekunda
                
                // This has to be computed before promjena_stupnjeva is overwritten: with a
                // previous value of 30 and a new one of 50, delta_x is -20.
                delta_x = -1*values[0] + (-1)* (-1*promjena_stupnjeva);
                // The target is updated at the start, so readings that arrive during the animation
                // are compared with where it will end.
                promjena_stupnjeva = values[0];
            	lWrapper.startAnimation(rotatee);
            	rotatee.setAnimationListener(new Animation.AnimationListener() {
            	public void onAnimationStart(Animation animation) {
            	       	        	  
                  	Date testtime = new Date();
            	    timeStart = testtime.getTime();
            	
            	}
            	public void onAnimationRepeat(Animation animation) {
            	        
            	}
            	public void onAnimationEnd(Animation animation) {
            	    
            		// obriši animaciju
            		rotatee = null;
            		
            		// ako je do tad zelena kompas promijenio za više od 10 stupnjeva pozovi novi
            		if(promjena_stupnjeva != rotateTo){
            			// Retries with only an azimuth, which still has to pass the 10-degree and
            			// non-zero checks. With a target of 50 and rotateTo at 58, no new
            			// animation starts; a rotateTo still at its initial 0 is rejected as well.
            			float []x= new float[3];
            			x[0] = rotateTo;
            			updateOrientation(x);
            		}
            	}
                });
            	}else{
            	   // While an animation runs, only the newest heading is remembered;
            	   // onAnimationEnd picks it up.
            	   rotateTo = values[0];
            	}
            }
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {          
            // No items are added here; onOptionsItemSelected maps the ids 100 to 500 to other
            // activities.
            return true;
    }
      
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean ret = true;
            Intent i = new Intent();
            // The activities are started through the application context rather than the activity,
            // which requires FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (item.getItemId()) {
            
            case 100:
                i.setClassName("com.calririx.posta", "com.calririx.posta.Main");
                context.startActivity(i);
                
                break;   
            case 200:  
                i.setClassName("com.calririx.posta", "com.calririx.posta.Alarmi");
                context.startActivity(i);
                break;
            case 300:
                i.putExtra("prikazi_favorite", true);
                i.setClassName("com.calririx.posta", "com.calririx.posta.PopustList");
                context.startActivity(i);
                break;
                
            case 400:
               i.setClassName("com.calririx.posta", "com.calririx.posta.Dev");
               context.startActivity(i);
               break;
            
            case 500:
               i.setClassName("com.calririx.posta", "com.calririx.posta.Settings");
               context.startActivity(i);
               break;
                 
             default:
                   // Returning false for unknown ids leaves the item to default menu handling.
                   ret = false;         
            }                    			
            return ret;
    }
    
    
    /**
     * Registers two GPS listeners with a minimum time and distance of 0, so every fix is
     * delivered; both are stored in fields so onPause can remove them.
     */
    private void activateGPS() {
    	// Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        
        // Kept apart from gpsLocationListener below, so that onPause removes both.
        geoListener = new GPSLocationListener(getApplicationContext());
        
        // TODO: select proper provider and frequence
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, geoListener);
        
        Glog.i("Compass", "GPS listener aktiviran.");
    	
    	// Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        gpsLocationListener = new LocationListener() {
            // Left empty; the values shown on screen come from the LOCATION_UPDATE broadcasts
            // handled by GeoReceiver.
            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {
            	// TODO: provider enebaled
            }

            public void onProviderDisabled(String provider) {
            	// TODO: provider disabled
            }
          };

        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
        
    } 
    
    /**
     * Inner receiver that reads and writes the activity's fields, so it must be registered while
     * the views exist.
     */
    public class GeoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {			
			extras = intent.getExtras();
			
			DecimalFormat twoDForm = new DecimalFormat(".00");
			// One decimal place, so 12.345 shows as "12.3".
			NumberFormat formatter = new DecimalFormat("0.0"); 
			
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        }
			
			float ETA = 0;
			float distance = 0;
			float bearing = 0;
			
			// A missing extra reads as 0, which fails the positive-coordinate check below.
			currentLatitude  = (float) intent.getDoubleExtra("LATITUDE", 0);
			currentLongitude = (float) intent.getDoubleExtra("LONGITUDE", 0);
			speed			 = (float) intent.getDoubleExtra("SPEED", 0);
			
			// available and defined coordinates 
			if (currentLatitude != null && currentLongitude != null && currentLatitude > 0f && currentLongitude > 0f) {	
				// proračun udaljenosti
				distance = Helper.gps2Km(currentLatitude, currentLongitude, poiLatitude, poiLongitude);		
				// Only runs when both coordinates are above 0; otherwise distance and bearing stay
				// 0.
				bearing = Helper.gpsBearing(currentLatitude, currentLongitude, poiLatitude, poiLongitude);
				lastFix = intent;
			}
			
			// ETA samo kad se krece, inace ostaje "--". Speed is in m/s, so it is turned into
			// km/h first: km / (km/h) gives hours.
			if(speed > 0) 
				ETA = distance / (speed * 3.6f) * 60 ;
			
			// Example: 5 km at 10 m/s is 36 km/h, 5 / 36 × 60 ≈ 8.33 minutes, shown as "8.3"; a
			// speed of 0 leaves "--".
			String sETA = "--";
			if(ETA > 0)
				sETA  = formatter.format(ETA);
				
			// update TextView elements
			tvSpeed.setText(formatter.format(speed * 3.6f) + " km/h"); // m/s * 3600 / 1000 
			
			// Until the first valid fix, the distance set in onResume stays on screen.
			if(lastFix != null){
				tvDistance.setText(formatter.format(distance) + " km");
			}
			
			tvETA.setText(sETA + " min"); // hour * 60; 
			
			Glog.i("Compass", "GeoReceiver LATITUDE: " + currentLatitude);
			Glog.i("Compass", "GeoReceiver LONGITUDE: " + currentLongitude);
			
			// start compass animation
			if (igla_podesena == false) {
				// The bearing is only logged; the needle turns by a fixed -135 degrees, once per
				// activity instance, because igla_podesena is set right after.
				Glog.i("Bearing", bearing + "");
		        // init iglu i samo jednom animiraj
				RotateAnimation ria=new RotateAnimation(0, -135, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				  ria.setFillEnabled(true);
			      ria.setFillAfter(true);
			      ria.setFillBefore(true);
			      ria.setDuration(2000); //2 sekunde
			      ivIgla.startAnimation(ria);
			      igla_podesena = true;
			      ria.reset();
			}
		}
    	
    }
}
