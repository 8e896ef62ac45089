/*
 * Shows the details of one point of interest chosen by the intent extras "poiType" and "poiId",
 * and offers map, compass and directions actions for it. onCreate reads the last stored position
 * from default shared preferences. It then loads the matching row from Db, fills the shared layout
 * from it and closes the database. The three button listeners read the loaded list again and pass
 * the target coordinates, as strings, with the stored position, as floats, to MapsActivity,
 * Compass or Directions. Only poiType 1 and 3 load data; any other type, or missing extras, leaves
 * the screen unfilled and the buttons inert.
 */
package com.calririx.posta.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class DetailView extends Activity{
	
	/**
	 * Result of db.getPostanskiUred for poiType 1; only element 0 is ever read, here and in the
	 * listeners.
	 */
	private ArrayList <PostanskiUred> postanskiUred;
	/**
	 * Result of db.getKovcezic for poiType 3; like the other list, only its first element is read.
	 */
	private ArrayList <Kovcezici> kovcezici;
	
	private Db db;
	/**
	 * Set to the first loaded row of either list; it stays null when nothing was loaded, which is
	 * the condition each listener checks before touching the lists.
	 */
	private Object p;
	private SharedPreferences prefs;
	/**
	 * Start point read once in onCreate and sent by the map, compass and directions listeners; 0
	 * is both the start value and the default for a missing preference key.
	 */
	private float currentLatitude = 0;
	private float currentLongitude = 0;
	private Context context;
	/**
	 * May be null when the activity starts without extras; later reads happen only after the
	 * extras check or the p check.
	 */
	private Bundle extras;
	
    /**
     * Starts an analytics session that onStop ends, so each visible period is counted once.
     */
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
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_view);
		
		extras = getIntent().getExtras();
		context = this;
		
		/* open DB */
		db = new Db(context);
		// The database is open only around the lookups below and is closed before the listeners
		// are set, so the listeners work from the in-memory lists, not from Db.
		db.open();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		currentLatitude = prefs.getFloat("currentLatitude", currentLatitude);
		currentLongitude = prefs.getFloat("currentLongitude", currentLongitude);
		
		
		if(extras!= null){
			setTitle(extras.getString(Intent.EXTRA_TITLE));
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			
			TextView lblAdresa = (TextView) findViewById(R.id.lblAdresa);	
			TextView lblAdresa2 = (TextView) findViewById(R.id.lblAdresa2);
			Button btnTel = (Button) findViewById(R.id.btnTel);
			Button btnFax = (Button) findViewById(R.id.btnFax);
			TextView lblVansezone = (TextView) findViewById(R.id.lblVanSezone);
			TextView lblSezona = (TextView) findViewById(R.id.lblSezona);
			TextView lblOstaleUslugeTekst = (TextView) findViewById(R.id.lblOstaleUslugeTekst);
			TextView lblOpis = (TextView) findViewById(R.id.lblOpis);
			TextView lblRadnoVrijeme = (TextView) findViewById(R.id.lblRadnoVrijeme);
			TextView lblDetailOpis = (TextView) findViewById(R.id.lblDetailOpis);
			TextView lblOstaleUsluge = (TextView) findViewById(R.id.lblOstaleUsluge);
			Button btnKarta = (Button) findViewById(R.id.btnKarta);
  		    Button btnKompas = (Button) findViewById(R.id.btnKompas);
  		    Button btnUpute = (Button) findViewById(R.id.btnUpute);
  		    TextView lblTel = (TextView) findViewById(R.id.lblTel);
  		    TextView lblFax = (TextView) findViewById(R.id.lblFax);
			
  		    
			
		    String path = "fonts/RotisSanSerExtBol.ttf";
		    Typeface.createFromAsset(getAssets(), path);

			
			// poiType chooses the query and how the shared layout is filled; values other than 1
			// and 3 fall to default and load nothing.
			switch (extras.getInt("poiType")) {
			case 1://pu					
					postanskiUred = db.getPostanskiUred(extras.getInt("poiId"));

					// An id with no matching row leaves p null and the layout showing only its
					// static texts.
					if (postanskiUred.size() > 0){
						p = postanskiUred.get(0);
						
						// Number and name are joined by a space, so number 21000 and name Split
						// give "21000 Split".
						lblAdresa.setText(postanskiUred.get(0).getBrojPu() + " " + postanskiUred.get(0).getNazivPu());
						lblAdresa2.setText(postanskiUred.get(0).getAdresa());
						
						btnTel.setText(" "+postanskiUred.get(0).getTelVoditelj());			
						btnFax.setText(" "+postanskiUred.get(0).getTelefaks());
						
						// Off-season hours are appended to the label's existing text: the weekday
						// part gets the weekday prefix, or "-" when empty, and the Saturday and
						// Sunday parts follow only when non-empty. For weekday "7-19" with empty
						// Saturday and Sunday, only the prefix and " 7-19" are added.
						if(!postanskiUred.get(0).getVanSezonePonPet().equals("")){
							lblVansezone.setText(lblVansezone.getText() + " " + getString(R.string.Pon_pet_) + " " + postanskiUred.get(0).getVanSezonePonPet());						
						}else{
							lblVansezone.setText(lblVansezone.getText() + "-");
						}
						if(!postanskiUred.get(0).getVanSezoneSub().equals("")){
							lblVansezone.setText(lblVansezone.getText() + ", " + getString(R.string.Sub_) + " " + postanskiUred.get(0).getVanSezoneSub());						
						}
						if(!postanskiUred.get(0).getVanSezoneNedBlagd().equals("")){
							lblVansezone.setText(lblVansezone.getText() + ", " + getString(R.string.Ned_) + " " + postanskiUred.get(0).getVanSezoneNedBlagd());						
						}
						
						// Seasonal hours follow the same pattern, except that the weekday value is
						// appended without a day prefix.
						if(!postanskiUred.get(0).getSezonskoPonPet().equals("")){
							lblSezona.setText(lblSezona.getText() + " " + postanskiUred.get(0).getSezonskoPonPet());						
						}else{
							lblSezona.setText(lblSezona.getText() + "-");
						}
						
						if(!postanskiUred.get(0).getSezonskoSub().equals("")){
							lblSezona.setText(lblSezona.getText() + ", " + getString(R.string.Sub_) + " " + postanskiUred.get(0).getSezonskoSub());
						}
						if(!postanskiUred.get(0).getSezonskoNedBlagd().equals("")){
							lblSezona.setText(lblSezona.getText() + ", " + getString(R.string.Ned_) + " " + postanskiUred.get(0).getSezonskoNedBlagd());
						}
					
						// Each service flag equal to 1 appends its string and a newline, building
						// one service per line; any other value adds nothing.
						if (postanskiUred.get(0).getWesternUnion() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText() + getString(R.string.Western_union)+"\n");
						if (postanskiUred.get(0).getEci() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText()+ getString(R.string.ECI)+"\n");
						if (postanskiUred.get(0).getTaxFree() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText()+ getString(R.string.Taxfree)+"\n");
						if (postanskiUred.get(0).getMjenjackiPoslovi() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText()+ getString(R.string.Mjenjačnica)+"\n");
						if (postanskiUred.get(0).getHrvatskaLutrija() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText()+ getString(R.string.Hrvatska_lutrija)+"\n");
						if (postanskiUred.get(0).getHPBStambenaStedionica() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText()+ getString(R.string.HPB_Stambena_štedionica)+"\n");
						if (postanskiUred.get(0).getCroatiaOsiguranje() == 1)
							lblOstaleUslugeTekst.setText(lblOstaleUslugeTekst.getText()+ getString(R.string.Croatia_osiguranje)+"\n");
						// An empty office type shows only the note; otherwise the type goes on the
						// first line and the note on the next.
						if (postanskiUred.get(0).getVrstaPostUreda().equals("")){
							lblOpis.setText(postanskiUred.get(0).getNapomena());
						}else{
							lblOpis.setText(postanskiUred.get(0).getVrstaPostUreda()+"\n"+postanskiUred.get(0).getNapomena());
						}
						
						
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which requires the CALL_PHONE permission; the number is read from the
						// list at click time.
						btnTel.setOnClickListener(new View.OnClickListener() {

					        @Override
					        public void onClick(View arg0) {
					            Intent callIntent = new Intent(Intent.ACTION_CALL);
					            callIntent.setData(Uri.parse("tel:"+postanskiUred.get(0).getTelVoditelj()));
					            startActivity(callIntent);

					        }
					    });
						
						// The fax button also uses ACTION_CALL, dialing the fax number from the
						// same row.
						btnFax.setOnClickListener(new View.OnClickListener() {

					        @Override
					        public void onClick(View arg0) {
					            Intent callIntent = new Intent(Intent.ACTION_CALL);
					            callIntent.setData(Uri.parse("tel:"+postanskiUred.get(0).getTelefaks()));
					            startActivity(callIntent);

					        }
					    });
					}
					break;
				case 3://kovcezic
					// The image changes before the query, so it is swapped even when no row is
					// found.
					imageView.setImageResource(R.drawable.slika_kovcezic);
					kovcezici = db.getKovcezic(extras.getInt("poiId"));
					
					if (kovcezici.size() > 0){
						p = kovcezici.get(0);
						
						lblAdresa.setText(kovcezici.get(0).getAdresa());
						// The phone and fax labels are reused to show the mark and the place,
						// appended after their static text.
						lblTel.setText(lblTel.getText() + " " + kovcezici.get(0).getOznaka());
						lblFax.setText(lblFax.getText() + " " + kovcezici.get(0).getMjesto());
						
						// The hours headers are replaced by resource strings, and the weekday and
						// Saturday collection times are then appended to them.
						lblRadnoVrijeme.setText(R.string.VRIJEME_PRAŽNJENJA);
						lblVansezone.setText(R.string.Pon_pet_);
						lblSezona.setText(R.string.Sub_);
						
						lblVansezone.setText(lblVansezone.getText() + " " + kovcezici.get(0).getVrijemePonPet());						
						lblSezona.setText(lblSezona.getText() + " " + kovcezici.get(0).getVrijemeSub());
						
						// INVISIBLE hides these views but keeps their space in the layout; the tel
						// and fax buttons get no listeners in this branch.
						lblOstaleUsluge.setVisibility(View.INVISIBLE);
						lblOstaleUslugeTekst.setVisibility(View.INVISIBLE);
						lblOpis.setVisibility(View.INVISIBLE);
						lblDetailOpis.setVisibility(View.INVISIBLE);
						btnFax.setVisibility(View.INVISIBLE);
						btnTel.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
			}
		}else{
			// Without extras the title is cleared and p stays null, so every listener below
			// returns at once.
			setTitle("");
		}
		
		
		/* close DB */
		db.close();
		
		
		// The three listeners take coordinates and ids from the first row loaded above, chosen by
		// the same poiType. With no row loaded (p is null) they do nothing.
		Button btnKarta = (Button) findViewById(R.id.btnKarta);
		btnKarta.setOnClickListener(new View.OnClickListener() {
	    	
			public void onClick(View arg0) {
				 if (p == null) return;
				 String long1 = "";
				 String lat1 = "";
				 String tit = "";
				 String det = "";
				 int id = 0;

				 // Uses the same poiType switch as onCreate to pick the list; other types leave
				 // the strings empty and id 0.
				 switch (extras.getInt("poiType")) {
				 	case 1:
				 		 long1=postanskiUred.get(0).getLongitude();
				         lat1=postanskiUred.get(0).getLatitude();
				        
				         // The title joins number, city and address, for example "21000 Split,
				         // Main Street 1".
				         tit=postanskiUred.get(0).getBrojPu()+" " +postanskiUred.get(0).getGrad()+", "+postanskiUred.get(0).getAdresa();
				         det="Tel:"+postanskiUred.get(0).getTelVoditelj();
						 id = postanskiUred.get(0).getId();
					 break;
				 	case 3:
				 		 long1=kovcezici.get(0).getLongitude();
				         lat1=kovcezici.get(0).getLatitude();
				         // The box title puts the address and the mark on separate lines.
				         tit=kovcezici.get(0).getAdresa()+"\n"+kovcezici.get(0).getOznaka();
				         det=kovcezici.get(0).getMjesto();//adresa od kovčežića
						 id = kovcezici.get(0).getId();
			         break;
				 	default:
				 		
				 }
				
		      
		         
		    	   // The map opens only when the stored latitude is positive; with the default 0 a
		    	   // long toast is shown instead.
		    	   if (currentLatitude > 0 && currentLatitude > 0){

		    		  Intent i= new Intent();
				       	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	        // The start point goes as floats and the target as the row's coordinate
		    	        // strings.
		    	        i.putExtra("FROM_X", currentLatitude);
		    	        i.putExtra("FROM_Y", currentLongitude);
		    	        i.putExtra("TO_X", lat1);
		    	        i.putExtra("TO_Y", long1);
		    	        i.putExtra("POI_NAME", tit);
		    	        i.putExtra("POI_DETAILED", det);
		    	        i.putExtra("poiType", extras.getInt("poiType"));
		    	        i.putExtra("poiId", id);
		    	        
		    	        // The explicit package and class name start MapsActivity directly; a short
		    	        // loading toast shows first.
		    	        i.setClassName("com.calririx.posta.app", "com.calririx.posta.app.MapsActivity");
		    	        Toast.makeText(getApplicationContext(),R.string.ucitavam,Toast.LENGTH_SHORT).show();
						startActivity(i);
		    	         
		    	   }else
		    		   Toast.makeText(context, "Vaša lokacija je nepoznata. Provjerite GPS postavke.", Toast.LENGTH_LONG).show();
		         
		         
			}
		  });
		
		
		Button btnKompas = (Button) findViewById(R.id.btnKompas);
		// Unlike the map button, this listener makes no position check, so a stored 0,0 start is
		// passed as is.
		btnKompas.setOnClickListener(new View.OnClickListener() {
	    	
			public void onClick(View arg0) {
				 if (p == null) return;
				 String long1 = "";
				 String lat1 = "";
				 String kojiUred = "";
				 int poiId = 0;
				
		         switch (extras.getInt("poiType")) {
				 	case 1:
						 long1=postanskiUred.get(0).getLongitude();
				         lat1=postanskiUred.get(0).getLatitude();	   
				         kojiUred=postanskiUred.get(0).getAdresa()+", "+postanskiUred.get(0).getGrad();		         
		 				 poiId = postanskiUred.get(0).getId();
						 break;
				 	case 3:
						 long1=kovcezici.get(0).getLongitude();
				         lat1=kovcezici.get(0).getLatitude();
				         kojiUred=kovcezici.get(0).getAdresa()+", "+kovcezici.get(0).getMjesto();
		 				 poiId = kovcezici.get(0).getId();
					 break;
				}
		         
		         Intent i= new Intent();
		         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             i.putExtra(Intent.EXTRA_TITLE, "");
	             i.putExtra("poiType", extras.getInt("poiType"));
	             i.putExtra("FROM_X", currentLatitude);
	         	 i.putExtra("FROM_Y", currentLongitude);
	             i.putExtra("TO_X", lat1);
	    	     i.putExtra("TO_Y", long1);
	             i.putExtra("POI_NAME", kojiUred);
	             // The row id is sent under "popust_id", while the map listener uses "poiId".
	             i.putExtra("popust_id", poiId);
	             i.setClassName("com.calririx.posta.app", "com.calririx.posta.app.Compass");
	             startActivity(i);

			}
		  });
		
		Button btnUpute = (Button) findViewById(R.id.btnUpute);
		// Directions reads FROM_X and FROM_Y with getFloat and TO_X and TO_Y with getString,
		// matching the types put here; no position check is made.
		btnUpute.setOnClickListener(new View.OnClickListener() {
	    	
			public void onClick(View arg0) {
				 if (p == null) return;
				 String long1 = "";
		         String lat1 = "";
		         String keyword = "";
				 int poiId = 0;
				 switch (extras.getInt("poiType")) {
				 	case 1:
						 long1=postanskiUred.get(0).getLongitude();
				         lat1=postanskiUred.get(0).getLatitude();
				         keyword= (postanskiUred.get(0).getAdresa()+", "+postanskiUred.get(0).getGrad());
		 				 poiId = postanskiUred.get(0).getId();
						 break;
				 	case 3:
						 long1=kovcezici.get(0).getLongitude();
				         lat1=kovcezici.get(0).getLatitude();
				         keyword=(kovcezici.get(0).getAdresa()+", "+kovcezici.get(0).getMjesto());
		 				 poiId = kovcezici.get(0).getId();
					 break;
				}

		    	      Intent i = new Intent();
		    	      String title = "";
		    	      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		              i.putExtra(Intent.EXTRA_TITLE, title);
		    	      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		              i.putExtra("FROM_X",currentLatitude);
		              i.putExtra("FROM_Y", currentLongitude);
		              i.putExtra("TO_X", lat1);
		              i.putExtra("TO_Y", long1);
		              i.putExtra("poiType", extras.getInt("poiType"));

	                  i.setClassName("com.calririx.posta.app", "com.calririx.posta.app.Directions");
	                  startActivity(i);
					
			}
		  });
		
		
	}
		
}
