/*
 * Shows a Google map in one of two modes, chosen by the launching intent's extras. With a "pois"
 * list, it pins every place and zooms to the first one. Without that list, if TO_X and TO_Y are
 * given, onResume starts a thread that runs parse(). parse() fetches directions JSON through
 * getJsonFromNet() and fills directions and poly, and the thread then posts updateGUI to the UI
 * thread to draw the route and move the camera. Tapping a pin's info window opens DetailView with
 * that place's id and poiType.
 */
package com.calririx.posta.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calririx.posta.Glog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements
		GoogleMap.OnInfoWindowClickListener {
	/**
	 * Null until the map fragment hands back a map; onResume returns early while it is null, so
	 * the route thread only starts once the map exists.
	 */
	private GoogleMap mMap;
	/**
	 * Intent extras, read in onCreate and read again on every resume; the route thread and
	 * info-window clicks read it later.
	 */
	private Bundle extras;
	private ArrayList<Route> directions;
	private List<LatLng> poly;
	private Handler handler;
	private ProgressDialog pd;
	private JSONObject jObject;
	/**
	 * Raw response body written by getJsonFromNet and turned into JSON by parse; it is empty after
	 * a network failure.
	 */
	private String jString = "";
	private LatLng poiLatLng;
	private int poiType;
    /**
     * Flat list with five strings per place: latitude, longitude, title, snippet, and the id as an
     * integer string.
     */
    private ArrayList<String> pois;
    private Double lat_A,lon_A,lat_B,lon_B;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
    /**
     * Finds the tapped pin's record by stepping through pois five at a time and comparing
     * latitudes as floats; the first match supplies the id from slot x+4. Example: a marker at
     * 45.8150 matches a record whose first string is "45.815", because both parse to the same
     * float. Two places on the same latitude resolve to the earlier one.
     */
    @Override 
    public void onInfoWindowClick(Marker marker) { 
    	Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_SHORTCUT_ICON, R.drawable.ic_launcher);
        String adresa = marker.getTitle();
    	// In route mode there is no POI list, and the id is the one DetailView handed on.
    	int poiId = extras.getInt("poiId");
    	for (int x = 0; pois != null && x < pois.size(); x+=5) {
    		if (Float.parseFloat(pois.get(x))==Float.parseFloat(""+marker.getPosition().latitude))  {
    			poiId = Integer.parseInt(pois.get(x+4));
    			break;
       		}
    	}
        i.putExtra(Intent.EXTRA_TITLE,adresa);
        i.putExtra("poiId", poiId);
        i.putExtra("poiType",poiType);
        i.setClassName("com.calririx.posta.app","com.calririx.posta.app.DetailView");
           
        startActivity(i);
    } 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		extras = getIntent().getExtras();
		if (extras != null) {
			poiType = extras.getInt("poiType");
			// A missing TO_X or TO_Y leaves that coordinate at 0, and a zero longitude means
			// setUpMap adds no destination pin.
			float tox = 0,toy=0;
			if (extras.getString("TO_X")!=null) tox = Float.parseFloat(extras.getString("TO_X"));
			if (extras.getString("TO_Y")!=null) toy = Float.parseFloat(extras.getString("TO_Y"));
			poiLatLng = new LatLng(tox,toy);
		}
		// Must follow the poiLatLng assignment, because setUpMap reads it and runs only on the
		// call that first obtains the map.
		setUpMapIfNeeded();
		if (mMap!=null) {
	    	mMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater()));
	        mMap.setOnInfoWindowClickListener(this); 
	    } else {
	    	Toast.makeText(getApplicationContext(), "Maps not available", Toast.LENGTH_SHORT).show();
	    }

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate may fail to get the map, so it is tried again on every resume. With no map
		// (onCreate told the user) there is nothing to draw on.
		setUpMapIfNeeded();
		if (mMap == null) return;
		// Set before the route thread starts, which fills them.
		directions = new ArrayList<Route>();
		poly = new ArrayList<LatLng>();
		extras = getIntent().getExtras();
		if (extras != null) {
			pois = extras.getStringArrayList("pois");
            if (pois!=null)  {
                // The list length must be a multiple of five, or reading the last partial record
                // throws IndexOutOfBoundsException.
                for (int i=0;i<pois.size();i+=5) {
                    float x=Float.parseFloat(pois.get(i));
                    float y=Float.parseFloat(pois.get(i+1));
                    LatLng point = new LatLng(x, y);
                    mMap.addMarker(new MarkerOptions()
                    .position(point).title(pois.get(i+2)).snippet(pois.get(i+3))
                    .icon(BitmapDescriptorFactory
                    		.fromResource(R.drawable.pin)));
                    
                }
                if(pois.size() > 0) {
                    LatLng p = new LatLng(Double.parseDouble(pois.get(0)), Double.parseDouble(pois.get(1)));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p, 11));
                }
            } else {
			// Route mode needs both destination strings; with either one missing, nothing more
			// happens.
			if (extras.getString("TO_X")!=null && extras.getString("TO_Y")!=null) {
				poiLatLng = new LatLng(Float.parseFloat(extras.getString("TO_X")),
						Float.parseFloat(extras.getString("TO_Y")));
				this.setTitle(extras.getString("POI_NAME"));
				// Created on the UI thread, so updateGUI, which is posted to it, runs there, where
				// map and dialog calls are allowed.
				handler = new Handler();
				pd = ProgressDialog.show(this, "", "Dohvaćam rutu", true);
				Thread thread = new Thread(null, doSomeHardWork, "Background"); 
				thread.start();
			}
            }
		}
	}
	
	/** Start private methods */
	private void setUpMapIfNeeded() {
		// getMap() can return null while the map is unavailable; mMap then stays null and the next
		// call tries again, so the UI settings and setUpMap() run only on the first success.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				mMap.getUiSettings().setCompassEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.getUiSettings().setMyLocationButtonEnabled(true);
				mMap.setMyLocationEnabled(true);
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// A destination marker is added only for a positive longitude; 0, or no extras at all,
		// stands for a missing destination.
		if (poiLatLng != null && poiLatLng.longitude>0)
			mMap.addMarker(new MarkerOptions()
					.position(poiLatLng)
					.title(extras.getString("POI_NAME"))
					.snippet(extras.getString("POI_DETAILED"))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin)));
	}
	
	/**
	 * Runs on the background thread because getJsonFromNet blocks on the network. Only the first
	 * route and its first leg are read. Each step becomes one Route in directions, and its encoded
	 * polyline is passed to Helper.decodePoly together with the shared poly list, whose points
	 * updateGUI later draws. An empty body, or an error body without routes, throws JSONException,
	 * which doSomeHardWork catches.
	 */
	private void parse() throws JSONException {	
		getJsonFromNet();
		jObject = new JSONObject(jString);
		JSONArray arr = jObject.getJSONArray("routes");
		JSONArray sar = arr.getJSONObject(0).getJSONArray("legs").
				getJSONObject(0).getJSONArray("steps");
		for (int i=0;i<sar.length();i++) {
			Route r = new Route();
			String instr = sar.getJSONObject(i).getString("html_instructions");
			instr = instr
					.replace("\\u003cb", "")
					.replace("\\u003c/b", "")
					.replace("\\u003e", "")
					.replace("\\u003c", "")
					.replace("<b>", "")
					.replace("</b>", "")
					.replace("<div style=\"font-size:0.9em\">", "")
					.replace("</div>", "")
					.replace("div style=\\\"font-size:0.9em\\\"", "")
					.replace("/div", "");
			r.setInstructions(instr);
			r.setDuration(sar.getJSONObject(i).getJSONObject("duration").getString("text"));
			r.setDistance(sar.getJSONObject(i).getJSONObject("distance").getString("text"));
			String encode = sar.getJSONObject(i).getJSONObject("polyline").getString("points");
			Helper.decodePoly(encode,poly);
			Glog.i("POLY SIZE",""+poly.size());
			directions.add(r); 
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// The info item, and any item while there is no map, is consumed without any action.
		if (id == R.id.action_info || mMap == null) {
			return true;
		}
		if (id == R.id.action_standard) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (id == R.id.action_hybrid) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (id == R.id.action_satellite) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}

		// Map-type items change the map and still return the superclass result.
		return super.onOptionsItemSelected(item);
	}

    /**
     * Fills the url_google_directions format string with five arguments in order: origin latitude
     * and longitude (FROM_X and FROM_Y floats, 0 when missing), destination TO_X and TO_Y as
     * given, and the device language code. A 200 response is read line by line into jString, each
     * line ending in a newline, and any other status stores the raw body.
     */
    private void getJsonFromNet () {
        String from_x = Float.toString(extras.getFloat("FROM_X",0));
        String from_y = Float.toString(extras.getFloat("FROM_Y",0));
        String to_x = extras.getString("TO_X");
        String to_y = extras.getString("TO_Y");
		Resources r = getApplicationContext().getResources();
        String url = String.format(r.getString(R.string.url_google_directions), from_x,from_y,to_x,to_y, Locale.getDefault().getLanguage());
        Glog.i("URL", url);
        // Cleared first, so a failed request never leaves an earlier body for parse to read.
        jString = "";

		String s;
		Glog.i("URL",url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String result = "";

				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				while ( (s = reader.readLine()) != null) {
					result += s + "\n";
				}
                jString = result;

				reader.close();
			} else {
				// keep the error response body
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
                jString=ostream.toString();
			}
		} catch (IOException e) {
            jString="";
            Glog.i("JSON greska","JSON"+e.getMessage());
		}
    }

	/** End private methods */

	/** Start threading */
	private Runnable doSomeHardWork = new Runnable() {
		// Catches every exception from parse, so updateGUI is always posted and the progress
		// dialog is always dismissed, even when no route was found.
		public void run() {

			try {
				parse();
			} catch (Exception e) {
				e.printStackTrace();
                Glog.i("JSON greska", "JSON"+e.getMessage());
			}
			handler.post(updateGUI);
		}
	};

	private Runnable updateGUI = new Runnable() {
		// Chooses the camera target in order. With route points, it draws a 5 px blue geodesic
		// line and fits all points with 20 px padding. Otherwise, an origin with positive
		// longitude gets zoom 13, and failing that the first place in pois does. The origin comes
		// from the FROM_X and FROM_Y floats, which are 0 when absent, so a missing origin falls
		// through to the next choice.
		public void run() {
			pd.dismiss();
            lat_A = new Double(extras.getFloat("FROM_X"));
            lon_A = new Double(extras.getFloat("FROM_Y"));
            lat_B = new Double(Float.parseFloat(extras.getString("TO_X")));
            lon_B = new Double(Float.parseFloat(extras.getString("TO_Y")));
            LatLng p = new LatLng(lat_A, lon_A);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE)
					.geodesic(true);
            for (int i=0; i < poly.size(); i++) {
                Glog.i("POLY",poly.get(i).latitude+","+poly.get(i).longitude);
                LatLng newPoint = new LatLng(poly.get(i).latitude,poly.get(i).longitude);
				options.add(newPoint);
                builder.include(newPoint);
			}
            if (poly.size()>0) {
                if (options.getPoints().size()>0)
                    mMap.addPolyline(options);
                LatLngBounds bounds = builder.build();
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
            }
            else
            if (p.longitude>0)
            	mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p, 13));
            else
            if (pois != null && pois.size()>0) {
                LatLng p1 = new LatLng(Double.parseDouble(pois.get(0)),
                        Double.parseDouble(pois.get(1)));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p1, 13));
            }

        }


	};

}
