/*
 * Fetches a route between the start and target coordinates from the intent from a directions web
 * service and lists its steps. onCreate shows a progress dialog and starts a background thread
 * that runs parse. parse downloads the JSON through getJsonFromNet and turns each step of the
 * first leg of the first route into a Route. When the thread finishes it posts updateGUI to a
 * handler made on the main thread, which closes the dialog and binds the collected steps through
 * RouteAdapter. It also shows a toast if no response text arrived. directions and jString are
 * written on the background thread and read only after that post.
 */
package com.calririx.posta.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calririx.posta.Glog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directions extends ListActivity {
	 /**
	  * Cancelable, so the user can close it with back while loading; updateGUI dismisses it
	  * otherwise.
	  */
	 ProgressDialog pd;
	 private Handler handler;
	 private Context c;
	 /**
	  * Filled by parse on the background thread; it stays empty, or holds the steps added so far,
	  * when parsing fails.
	  */
	 private ArrayList<Route> directions;
	 private ListActivity la;
	 private Bundle b;
	 /**
	  * Raw response body; the empty string marks a failed request, which updateGUI checks to show
	  * its toast.
	  */
	 private String jString = "";
	 private JSONObject jObject;
	 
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_directions);
	     
	     setTitle(R.string.Upute);
	     
	     directions = new ArrayList<Route>();
	     la = this;
	     b = getIntent().getExtras();
	     c = this.getApplicationContext();
	     // Created on the main thread, so runnables posted to it, like updateGUI, run there and
	     // may touch views.
	     handler = new Handler();
	     pd = ProgressDialog.show(this, "",
	            getString(R.string.Molimo_pričekajte___), true);
	     pd.setCancelable(true);
	     
	     // Network and parsing run off the main thread; the list is set only when updateGUI runs.
	     Thread thread = new Thread(null, doSomeHardWork, "Background");
	     thread.start();
	 }
	
	 private void parse() throws JSONException{
		 getJsonFromNet();
		 // An empty body skips parsing and leaves directions empty.
		 if(!jString.equals("")){
			 jObject = new JSONObject(jString);
			 
			 // Only the first route and its first leg are read; an empty routes or legs array
			 // throws JSONException, which doSomeHardWork catches.
			 JSONArray jArray = jObject.getJSONArray("routes");
			 JSONArray legs = jArray.getJSONObject(0).getJSONArray("legs");
			 JSONArray steps = legs.getJSONObject(0).getJSONArray("steps");
			 // Each step becomes one Route with its instruction, duration text and distance text,
			 // in response order.
			 for(int i=0; i<steps.length(); i++){
				 Route r = new Route();
				 
				 String instr = steps.getJSONObject(i).getString("html_instructions");
    			 
    			 // strip HTML markup from the instruction text
    			 instr = instr.replace("\\u003cb", "");
    			 // These literals contain a backslash, so they match escaped sequences as plain
    			 // characters; the forms ending in b are removed before the bare form, since
    			 // removing the bare form first would leave a stray b.
    			 instr = instr.replace("\\u003c/b", "");
    			 instr = instr.replace("\\u003e", "");
    			 instr = instr.replace("\\u003c", "");
    			 // Plain bold and div tags are removed next; the last two replacements catch div
    			 // text whose brackets were already stripped above.
    			 instr = instr.replace("<b>", "");
    			 instr = instr.replace("</b>", "");
    			 instr = instr.replace("<div style=\"font-size:0.9em\">", "");
    			 instr = instr.replace("</div>", "");
    			 instr = instr.replace("div style=\\\"font-size:0.9em\\\"", "");
    			 instr = instr.replace("/div", "");

				 r.setInstructions(instr);
				 r.setDuration( steps.getJSONObject(i).getJSONObject("duration").getString("text") );
				 r.setDistance( steps.getJSONObject(i).getJSONObject("distance").getString("text") );
				 directions.add(r);
			 }
		 }
	 }
	 
	 private void getJsonFromNet(){
		 // The start point arrives as floats, defaulting to 0 when missing; the target arrives as
		 // strings.
		 String from_x = Float.toString(b.getFloat("FROM_X", 0));
		 String from_y = Float.toString(b.getFloat("FROM_Y", 0));
		 String to_x = b.getString("TO_X");
		 String to_y = b.getString("TO_Y");
		
		 // The URL resource is a format filled with five values in order: start latitude, start
		 // longitude, target latitude, target longitude and the device language code, such as
		 // "hr".
		 Resources r = this.getApplicationContext().getResources();
		 
		 //moram proslijediti string lokale
		 String url = String.format(r.getString(R.string.url_google_directions), from_x, from_y,to_x,to_y, Locale.getDefault().getLanguage());
		 Glog.i("url_google_directions", url);
		 
		 // Reset first so any failure below leaves the empty marker.
		 jString = "";
		 Glog.i("URL", url);
		 HttpParams httpParameters = new BasicHttpParams();
		
		 // Connection timeout 3000 ms and read timeout 5000 ms; exceeding either throws an
		 // IOException that is handled below.
		 int timeoutConnection = 3000;
		 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		 int timeoutSocket = 5000;
		 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
		 HttpGet request = new HttpGet(url);
		
		 try{
			  HttpResponse response = httpclient.execute(request);
			
			  int status = response.getStatusLine().getStatusCode();
			  // A 200 response is read line by line with a newline added to each line, so the text
			  // ends with a newline.
			  if (status == HttpStatus.SC_OK) {
				  StringBuilder sb = new StringBuilder();
			      BufferedReader reader =
			            new BufferedReader(
			            new InputStreamReader(response.getEntity().getContent()));
			      String line = null;
			      while ((line = reader.readLine()) != null) {
			    	  sb.append(line + "\n");
			      }
			     jString = sb.toString();
			     reader.close();
			  }else{
			      // Any other status still stores the body, which parse then tries as JSON; if it
			      // lacks the expected keys, parse throws and the error is logged.
			      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			      response.getEntity().writeTo(ostream);
			      jString = ostream.toString();
			   }
		  } catch (IOException e) {
			  // On network failure jString is cleared, so updateGUI shows its toast.
			  Glog.i("httpclient", e.getMessage());
			  jString = "";
		  }

	 }
	 
	 private Runnable doSomeHardWork = new Runnable() {
		 public void run() {
			 try {
				parse();
			 } catch (Exception e) {
				 e.printStackTrace();
				 Glog.i("JSON greska",e.getMessage());
			 }
			 // Posted after both success and failure, so the dialog is closed and the list is set
			 // in either case.
			 handler.post(updateGUI);
		 }
	 };
	 
	 private Runnable updateGUI = new Runnable() {
		 public void run() {
			 try {
		         // Any exception from dismiss is ignored so the list is still bound.
		         pd.dismiss();
		       }
		       catch(Exception e) { }	
				 
				 // Set even when directions is empty, giving an empty list.
				 RouteAdapter adapter = new RouteAdapter(la, R.layout.single_row_route, directions);
				 la.setListAdapter(adapter);
				 
				 
				 // Empty text means the request failed or returned nothing; the toast appears in
				 // addition to the empty list.
				 if(jString.equalsIgnoreCase(""))
		  			  Toast.makeText(getApplicationContext(), 
		  					  getString(R.string.Pojedine_funkcionalnosti_će_biti_nedostupne_bez_Internet_veze_),
		  					  Toast.LENGTH_SHORT).show();	 
				 
		    };
	 };
	 
}
