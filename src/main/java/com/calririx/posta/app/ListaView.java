/*
 * ListaView shows one of three lists, chosen by the "poiType" extra: post offices (1), places with
 * their postal codes (2) or mailboxes (3). Resuming, typing in the search box and the sort menu
 * items each start a loadData task. That task reads the last location from shared preferences and
 * queries Db. For types 1 and 3 it also computes distances, sorts and trims the rows, and then
 * reloadListView rebuilds the adapter and closes the progress dialog. The shown lists act as
 * caches: a null list or a search string forces a new query. Tapping a row opens DetailView, and
 * the map item opens MapsActivity.
 */
package com.calririx.posta.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

public class ListaView extends Activity {
	/**
	 * Raw post office rows from the last query, before distance filtering.
	 */
	public ArrayList<PostanskiUred> postanskiUred;
	/**
	 * Post office rows the list shows; null makes the next loadData query Db again.
	 */
	public ArrayList<PostanskiUred> postanskiUred_final;
	private ArrayList<MjestoRH> mjestaRH;
	/**
	 * Raw mailbox rows from the last query, before distance filtering.
	 */
	public ArrayList<Kovcezici> kovcezici;
	/**
	 * Mailbox rows the list shows; null makes the next loadData query Db again.
	 */
	public ArrayList<Kovcezici> kovceziciFinal;
    private ListaViewAdapter listaViewAdapter;
	private ArrayList<Object> arrLista;
	/**
	 * Read once in onCreate and used by every switch; any value other than 1, 2 or 3 gets no
	 * title, no menu and no data.
	 */
	private int poiType;
	ProgressDialog pd;
	/**
	 * Last position read from preferences in doInBackground; a latitude of 0 counts as no
	 * position, so distances are skipped.
	 */
	private Float currentLatitude = 0.0f;
	private Float currentLongitude = 0.0f;
	public Context context;
	private Bundle extras;
	private Db db;
	private SharedPreferences prefs;
	/**
	 * True sorts rows by distance and drops the far ones; false keeps the order Db returns.
	 */
	boolean sortirajPoDistance;
	/**
	 * Set from the Filter screen's result code; only the post office branch of loadData checks it.
	 */
	boolean refreshNeeded;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period is one analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_lista_view);

		extras = getIntent().getExtras();
		context = getApplicationContext();
		this.db = new Db(context);
		sortirajPoDistance = true;
		
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
		
        // Throws if the activity is started without extras, since getInt is called on the bundle
        // directly.
        poiType = extras.getInt("poiType");
		EditText edt = (EditText) findViewById(R.id.inputSearch);
		
		switch(poiType)
		{
		case 1:
			setTitle(R.string.Najbliža_pošta);
			edt.setHint(R.string.Traži_poštu);
			break;
		case 2:
			setTitle(R.string.Poštanski_brojevi);
			edt.setHint(R.string.Traži_broj);
			break;
		case 3:
			setTitle(R.string.Najbliži_kovčežić);
			edt.setHint(R.string.Traži_kovčežić);
		}
		
		// getActionBar exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setIcon(R.drawable.ic_launcher);
		}
		
        // Finds the platform's own action bar title view by resource name so its text can be made
        // black.
        int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id","android");
        TextView actionBarTitle = (TextView) findViewById(actionBarTitleId);
        actionBarTitle.setTextColor(getResources().getColor(R.color.black));

        String fontface = "fonts/RotisSanSerExtBol.ttf";
        Typeface.createFromAsset(getAssets(), fontface);
		
		// Keeps the keyboard closed when the screen opens, even though the search box is on it.
		getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		edt.addTextChangedListener(new TextWatcher() {
			
			// Every keystroke starts its own loadData, and a non-null search always queries Db
			// again; for example, typing "Split" runs five queries. An empty box becomes null,
			// which loadData treats as no search.
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			    String editSearch = cs.toString();
			    
			    if (editSearch.equals(""))
			    {
			    	editSearch = null;
			    	// Cleared like the sort items do, so that loadData queries the whole list again
			    	// instead of keeping the last search's rows.
			    	postanskiUred_final = null;
			    	mjestaRH = null;
			    	kovceziciFinal = null;
			    	// The progress dialog is shown only when the box is cleared, not on every
			    	// keystroke.
			    	initDialog();
			    }
			    
			    new loadData().execute(editSearch, null);        
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		ListView lview = (ListView) findViewById(R.id.listView);
		  
		lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapter, View v, int position,
		        long arg3) {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Intent.EXTRA_SHORTCUT_ICON, R.drawable.ic_launcher);
		        switch (poiType) {
				// The row is read from the list that the adapter shows, which a load under way
				// or a sort item does not empty.
				case 1:
					i.putExtra(Intent.EXTRA_TITLE, ((PostanskiUred) adapter.getItemAtPosition(position)).getAdresa());
					i.putExtra("poiId", ((PostanskiUred) adapter.getItemAtPosition(position)).getId());
					break;
				case 2:
					// Postal code rows have no detail screen, so a tap does nothing.
					return;
				case 3:
					i.putExtra(Intent.EXTRA_TITLE, ((Kovcezici) adapter.getItemAtPosition(position)).getAdresa());
					i.putExtra("poiId", ((Kovcezici) adapter.getItemAtPosition(position)).getId());
					break;
				}
		        i.putExtra("poiType", poiType);
				i.setClassName("com.calririx.posta.app", "com.calririx.posta.app.DetailView");
				Toast.makeText(context, R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
		    }
		});
	}

	
	/**
	 * Android calls this before onResume, so the flag set here is seen by the loadData that
	 * onResume starts. A result code of 1 forces a new post office query, and any other code
	 * clears the flag.
	 */
	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch (resultCode) {
	    case 1:
	    	refreshNeeded = true;
	        break;
	    default:
	    	refreshNeeded = false;
	    }
	}
	
	@Override protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; the cached lists are reused unless they are null or
        // refreshNeeded is set.
        initDialog();
        new loadData().execute(null, null);
    }
	
    public void initDialog() {
        // A single dialog is made once and reused for all later loads.
        if (pd == null) {
            pd = new ProgressDialog(this);
        }
    	
		switch(poiType)
		{
		case 1:		
	        pd.setTitle(R.string.Učitavam_urede);
	        break;		
		case 2:		
	        pd.setTitle(R.string.Učitavam_mjesta);
	        break;
		case 3:
			pd.setTitle(R.string.Učitavam_kovčežiće);
			break;
	    }
 
        pd.show();
    }
    
    /**
     * ListaViewAdapter reads its rows from element 0 of a wrapper list. An empty result is
     * replaced by one empty list so that element 0 always exists. Runs on the UI thread from
     * onPostExecute.
     */
    private void reloadListView() {
    	arrLista = new ArrayList<Object>();
    	
        switch (poiType) {
		case 1:
			if (postanskiUred_final.size() > 0)
				arrLista.add(postanskiUred_final);
			
			break;
		case 2:
			if (mjestaRH.size() > 0)
				arrLista.add(mjestaRH);
			
			break;
		case 3:
			if (kovceziciFinal.size() > 0)
				arrLista.add(kovceziciFinal);
			
			break;
		}

		if (arrLista.size() == 0)
			arrLista.add(new ArrayList<Object>());
		
		ListView lview = (ListView) findViewById(R.id.listView);
		listaViewAdapter = new ListaViewAdapter(this, arrLista);
		
		lview.setAdapter(listaViewAdapter);
		
		if (pd != null) {
			pd.dismiss();
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Postal code lists inflate no menu.
		switch (poiType) {
		case 1:
		    getMenuInflater().inflate(R.menu.menu_veliki, menu);
		    break;
		case 3:
			getMenuInflater().inflate(R.menu.menu_kovcezici, menu);
			break;
		}       
	    
	    return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The info item skips all handling and reports the event as consumed.
	    boolean response = true;
	 
	    int id = item.getItemId();
	    if (id != R.id.action_info) {
		    // Clearing the cached list and the search box makes the next loadData query Db again
		    // without a filter. With distance sorting off, the rows keep the order Db returns.
		    if (id == R.id.action_sortiraj_abecedno) {
		    	sortirajPoDistance = false;
		    	
		        switch (poiType) {
				case 1:
					postanskiUred_final = null;
					break;
				case 3:
					kovceziciFinal = null;
					break;
				}
		        
	            EditText edt = (EditText) findViewById(R.id.inputSearch);
	            edt.setText("");
	            InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            mgr.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		        
			    new loadData().execute(null, null);
		    }
		    else if (id == R.id.action_sortiraj_udaljenost) {
		    	sortirajPoDistance = true;
		    	
		        switch (poiType) {
				case 1:
					postanskiUred_final = null;
					break;
				case 3:
					kovceziciFinal = null;
					break;
				}
		        
	            EditText edt = (EditText) findViewById(R.id.inputSearch);
	            edt.setText("");
	            InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            mgr.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	            
				// Unlike the other sort item, this branch shows the progress dialog before
				// loading.
				initDialog();
			    new loadData().execute(null, null);
		    }
		    else if (id == R.id.action_filter) {
		    	Intent i = new Intent();
		    	i.setClassName("com.calririx.posta.app", "com.calririx.posta.app.Filter");
		    	startActivityForResult(i, 0);
		    }
		    else if (id == R.id.action_view_on_map) {
				// Points are flattened into five strings each: latitude, longitude, title, a
				// second line and the id as text. The loop stops at the first row farther than
				// 5.0, which relies on the rows being sorted by distance. For example, offices at
				// 1.2, 4.8 and 6.1 give two points, which is ten strings.
				ArrayList<String> pois = new ArrayList<String>(0);
				switch (poiType) {
				case 1:
					pois = new ArrayList<String>(postanskiUred_final.size());
		    		if (postanskiUred_final.size() > 0) 
						for (int i = 0; i < postanskiUred_final.size(); i++) 
						{
			    			if (postanskiUred_final.get(i).getUdaljenost() > 5.0)
			    				break;
			    			
							pois.add(postanskiUred_final.get(i).getLatitude());
							pois.add(postanskiUred_final.get(i).getLongitude());
							pois.add(postanskiUred_final.get(i).getBrojPu() + " " + postanskiUred_final.get(i).getNazivPu() + "\n" + postanskiUred_final.get(i).getAdresa());
							pois.add("Tel: " + postanskiUred_final.get(i).getTelVoditelj());
							pois.add(""+postanskiUred_final.get(i).getId());
						} 
					break;
				case 3:
					pois = new ArrayList<String>(kovceziciFinal.size());
		    		if (kovceziciFinal.size() > 0) 
						for (int i = 0; i < kovceziciFinal.size(); i++) {
			    			if (kovceziciFinal.get(i).getUdaljenost() > 5.0)
			    				break;
			    			
							pois.add(kovceziciFinal.get(i).getLatitude());
							pois.add(kovceziciFinal.get(i).getLongitude());
							pois.add(kovceziciFinal.get(i).getAdresa() + "\n" + kovceziciFinal.get(i).getOznaka());
							pois.add(kovceziciFinal.get(i).getMjesto());
							pois.add(""+kovceziciFinal.get(i).getId());
						}
					break;
				}
		    	
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("FROM_X", currentLatitude);
				i.putExtra("FROM_Y", currentLongitude);
				i.putExtra("poiType", extras.getInt("poiType"));
				i.putStringArrayListExtra("pois", pois);
				i.setClassName("com.calririx.posta.app", "com.calririx.posta.app.MapsActivity");
				Toast.makeText(this.getApplicationContext(), R.string.ucitavam, Toast.LENGTH_SHORT).show();
				startActivity(i);
		    }
	        // Every handled item except info returns whatever the superclass reports.
	        response = super.onOptionsItemSelected(item);
	    }
	 
	    return response;
	}
	
    /**
     * params[0] is the search text or null; the second argument is ignored. doInBackground writes
     * the activity's list fields off the UI thread, and onPostExecute reads them through
     * reloadListView.
     */
    public class loadData extends AsyncTask<String, Integer, String> {
    	private String res = "";

		@Override
		protected String doInBackground(String... params) {
			// Keeps the previous values when the preference keys are missing.
			currentLatitude = prefs.getFloat("currentLatitude", currentLatitude);
			currentLongitude = prefs.getFloat("currentLongitude", currentLongitude);
			
			// For example, "Čakovec" becomes "cakovec", because capital letters with diacritics
			// are also mapped to lowercase letters.
			String s = params[0];
			
			/*
			 * Replace Croatian diacritics with plain letters
			 */
			if (s != null)
				s = s.replace('\u0110','d').replace('\u0111','d').replace('\u0160','s').replace('\u0161','s').replace('\u010C','c').replace('\u010D','c').replace('\u0106','c').replace('\u0107','c').replace('\u017D','z').replace('\u017E','z');
			
			
			
			switch (poiType) {
			case 1:
				// Without a search, a cached list or a refresh flag, the previous rows are kept,
				// for example when coming back from DetailView.
				if (postanskiUred_final == null || s != null || refreshNeeded) {
					db.open();
					postanskiUred = db.getPostanskeUrede(s);
					db.close();
	
					postanskiUred_final = new ArrayList<PostanskiUred>();
					if (currentLatitude > 0) {
						if (sortirajPoDistance) {
							// Izracunaj distance
							float distance;
							int evnDistCount = postanskiUred.size();
							for (int i = 0; i < evnDistCount; i++) {
								// Coordinates are stored as strings and parsed here, with
								// longitude passed before latitude for both points. An unparsable
								// value throws and ends the task.
								distance = Helper.calculateDistance(currentLongitude, currentLatitude, Float.parseFloat(postanskiUred.get(i).getLongitude()), Float.parseFloat(postanskiUred.get(i).getLatitude()));
								postanskiUred.get(i).setUdaljenost(distance);
							}
							PostanskiUredComparator poiC = new PostanskiUredComparator();
							poiC.ByDistance = true;
							Collections.sort(postanskiUred, poiC);
							
							// The limit defaults to the "predefined_distance" preference, which
							// itself defaults to "200", and the "udaljenost" extra overrides it.
							// Both are parsed as integers. For example, an extra of "10" keeps
							// only rows at 10 or less, still in ascending order because the sort
							// came first.
							float max_distance = Integer.parseInt(prefs.getString("predefined_distance", "200"));
							if (extras.getString("udaljenost") != null) {
								max_distance = Integer.parseInt(extras.getString("udaljenost"));  
							}
							for (int i = 0; i < evnDistCount; i++) {
								if (postanskiUred.get(i).getUdaljenost() <= max_distance) {
									postanskiUred_final.add(postanskiUred.get(i));
								}
							}
						}
						else {
							// Here the shown list is the same object as the raw query result, not
							// a copy.
							postanskiUred_final = postanskiUred;
						}
					}
					else {
						postanskiUred_final = postanskiUred;
					}
				}
				break;
			case 2:
				// Places get no distances and ignore refreshNeeded; only a search or a null cache
				// queries again.
				if (mjestaRH == null || s != null) {
					db.open();
					mjestaRH = db.getMjestaRH(s);
					db.close();				
				}
				break;
			case 3:
				// Same steps as the post office branch, except that refreshNeeded is not checked.
				if (kovceziciFinal == null || s != null) {
					db.open();
					kovcezici = db.getKovcezici(s);
					db.close();
					
					kovceziciFinal = new ArrayList<Kovcezici>();
					if (currentLatitude > 0) {
						if (sortirajPoDistance) {
							// Izracunaj distance
							float distance;
							int evnDistCount = kovcezici.size();
							for (int i = 0; i < evnDistCount; i++) {
								distance = Helper.calculateDistance(currentLongitude, currentLatitude, Float.parseFloat(kovcezici.get(i).getLongitude()), Float.parseFloat(kovcezici.get(i).getLatitude()));
								kovcezici.get(i).setUdaljenost(distance);
							}
							KovceziciComparator poiC = new KovceziciComparator();
							poiC.ByDistance = true;
							Collections.sort(kovcezici, poiC);
							
							float max_distance = Integer.parseInt(prefs.getString("predefined_distance", "200"));
							if (extras.getString("udaljenost") != null) {
								max_distance = Integer.parseInt(extras.getString("udaljenost"));  
							}
							for (int i = 0; i < evnDistCount; i++) {
								if (kovcezici.get(i).getUdaljenost() <= max_distance) {
									kovceziciFinal.add(kovcezici.get(i));
								}
							}
						}
						else {
							kovceziciFinal = kovcezici;
						}
					}
					else {
						kovceziciFinal = kovcezici;
					}
				}
				break;
			}
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so it can replace the adapter and close
			// the dialog.
			reloadListView();
		}
    }
}
