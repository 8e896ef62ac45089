/*
 * Keeps three SQLite FTS3 virtual tables, mjestaRH, postanskiUredi and kovcezici, behind one Db
 * object. Callers must call open() before any other method and close() afterwards, because every
 * method uses the db field that open() sets. Each insert method replaces a whole table inside one
 * transaction, adds accent-stripped copies of some text columns for searching, and reports
 * progress as local broadcasts with action "custom-event-name" and a "message" extra. The get
 * methods copy cursor rows into model objects. They find those rows by an FTS MATCH prefix query
 * on the stripped copies, by filtering and sorting the whole table, or by id. DBOpenHelper creates
 * the tables; on a version rise it drops them and clears the default SharedPreferences, which the
 * recreate constructor forces by asking for a higher version.
 */
package com.calririx.posta.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.calririx.posta.Glog;

import java.text.Normalizer;
import java.util.ArrayList;

public class Db {
	private static String TAG = "DB";
	private static final String DATABASE_NAME = "posta.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade at the next open() on an existing
	 * database, which empties all three tables.
	 */
	private static final int DATABASE_VERSION = 11;
	private DBOpenHelper dbHelper;
	/**
	 * Null until open() runs; every query, insert and delete method dereferences it.
	 */
	private SQLiteDatabase db;
	private final Context context;

	public Db(Context _context) {

		this.context = _context;
		this.dbHelper = new DBOpenHelper(this.context, DATABASE_NAME,
				null, DATABASE_VERSION);
		
	}
	/**
	 * With recreate true the helper asks for version 12. On a database stored at 11, the next
	 * open() runs onUpgrade, so the tables come back empty. A later plain Db then asks for 11
	 * against a stored 12 and goes through onDowngrade.
	 */
	public Db(Context _context, boolean recreate) {

		this.context = _context;
		int version =DATABASE_VERSION;
		if(recreate){
			version=DATABASE_VERSION+1;
		}
		this.dbHelper = new DBOpenHelper(this.context, DATABASE_NAME,
				null, version);
		
	}

	/**
	 * Opening is where the helper may run onCreate or onUpgrade. If the writable open throws, a
	 * read-only handle is kept, and the insert and delete methods then cannot write through it.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Only closes the handle from open(); the helper itself stays usable, so open() can be called
	 * again on this object.
	 */
	public void close() {
		db.close();
	}

	
	/**
	 * Replaces every mjestaRH row with the contents of cs. An empty list returns at once and
	 * leaves the old rows in place. A failure is logged and shown as a toast instead of being
	 * thrown, and the transaction is rolled back.
	 */
	public void insertMjestoRH(ArrayList<MjestoRH> cs, ProgressDialog pd){
		if(cs.size()>0){
			try{
				// One Intent serves every progress broadcast; each putExtra overwrites the
				// previous "message" value before sending.
				Intent intent = new Intent("custom-event-name");
				// The DELETE runs inside the transaction, so if an insert fails, the rollback
				// restores the old rows.
				db.beginTransaction();
				db.execSQL("DELETE FROM mjestaRH");
				String sSQL = "insert into mjestaRH (id,brojPu, nazivPu, naselje, zupanija, naseljeNorm) values (?,?,?,?,?,?)";
				// Compiled once and rebound for each row; bind index n fills the nth column named
				// in sSQL. redBroj is not in this list, so it stays NULL.
				SQLiteStatement stmt = db.compileStatement(sSQL);
				for(int i=0; i<cs.size(); i++){
					stmt.bindLong(1, cs.get(i).getId());
					stmt.bindLong(2, cs.get(i).getBrojPu());
					// removeNull is needed because SQLiteStatement.bindString throws
					// IllegalArgumentException for a null value.
					stmt.bindString(3,removeNull(cs.get(i).getNazivPu()));
					stmt.bindString(4, removeNull(cs.get(i).getNaselje()));
					stmt.bindString(5, removeNull(cs.get(i).getZupanija()));
					// NFD splits a letter like "č" into "c" plus a combining mark, and the regex
					// drops the mark, so "Čakovec" becomes "Cakovec". "Đ" and "đ" have no such
					// decomposition and need the explicit replaces. Here both become lower-case
					// "d".
					String nfdNormalizedString = Normalizer.normalize(removeNull(cs.get(i).getNaselje()),Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
					nfdNormalizedString = nfdNormalizedString.replace("Đ", "d");
					nfdNormalizedString = nfdNormalizedString.replace("đ", "d");
					stmt.bindString(6, nfdNormalizedString);
					stmt.executeInsert();
					// Progress goes out at i = 0, 100, 200 and so on. For 250 rows the messages
					// carry 0, 100 and 200, then the final 250 after the loop.
					if(i % 100==0){
						String  poruka=context.getResources().getString(R.string.Dodano) + " " + i + " " + context.getResources().getString(R.string.mjesta)+ "...";
					
					        intent.putExtra("message", poruka);
					        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				}
				stmt.close();
				// Only marks the transaction; the commit happens in endTransaction in the finally
				// block, after the final broadcast below has been sent.
				db.setTransactionSuccessful();
				String  poruka=context.getResources().getString(R.string.Dodano) + " " + cs.size() + " " + context.getResources().getString(R.string.mjesta)+ "...";
				
			      intent.putExtra("message", poruka);
			      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			catch (Exception e) {
				Glog.i("Err", "CALRIRIX greska: " + e.getMessage());
				Toast.makeText(context, "err: insertCategories failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			finally {
				// Runs on every path out of the try block, so the transaction begun above is
				// always ended.
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Same replace-in-one-transaction pattern as insertMjestaRH, with 30 bound values. The table's
	 * slika, trajanjeSezone and udaljenost columns are not in the insert and stay NULL.
	 */
	public void insertPostanskiUred(ArrayList<PostanskiUred> cs, ProgressDialog pd){
		if(cs.size()>0){
			try{
				Intent intent = new Intent("custom-event-name");
				db.beginTransaction();
				db.execSQL("DELETE FROM postanskiUredi");
				// This column order differs from CREATE_PostanskiUredi; the bind indexes below
				// follow this string only. Position 24 is the schema's vazSezoneNedBlagd column.
				String sSQL = "insert into postanskiUredi (id,adresa, brojPu, croatiaOsiguranje, croatiaZOsiguranje, eci, grad, HPBStambenaStedionica, hrvatskaLutrija, latitude, longitude, mjenjackiPoslovi, mjesto, napomena, nazivPu, nazivZupanije, postShop, sezonskoNedBlagd, sezonskoPonPet, sezonskoSub, taxFree, telefaks, telVoditelj, vazSezoneNedBlagd, vanSezonePonPet, vanSezoneSub, vrstaPostUreda, westernUnion, adresaNorm, nazivPuNorm) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(sSQL);
				
				for(int i=0; i<cs.size(); i++){
					stmt.bindLong(1, cs.get(i).getId());
					stmt.bindString(2, removeNull(cs.get(i).getAdresa()));
					stmt.bindLong(3, cs.get(i).getBrojPu());
					stmt.bindLong(4, cs.get(i).getCroatiaOsiguranje());
					stmt.bindLong(5, cs.get(i).getCroatiaZOsiguranje());
					stmt.bindLong(6, cs.get(i).getEci());
					stmt.bindString(7, removeNull(cs.get(i).getGrad()));
					stmt.bindLong(8, cs.get(i).getHPBStambenaStedionica());
					stmt.bindLong(9, cs.get(i).getHrvatskaLutrija());
					stmt.bindString(10, removeNull(cs.get(i).getLatitude()));
					stmt.bindString(11, removeNull(cs.get(i).getLongitude()));
					stmt.bindLong(12, cs.get(i).getMjenjackiPoslovi());
					stmt.bindString(13, removeNull(cs.get(i).getMjesto()));
					stmt.bindString(14, removeNull(cs.get(i).getNapomena()));
					stmt.bindString(15, removeNull(cs.get(i).getNazivPu()));
					stmt.bindString(16, removeNull(cs.get(i).getNazivZupanije()));
					stmt.bindLong(17, cs.get(i).getPostshop());
					stmt.bindString(18, removeNull(cs.get(i).getSezonskoNedBlagd()));
					stmt.bindString(19, removeNull(cs.get(i).getSezonskoPonPet()));
					stmt.bindString(20, removeNull(cs.get(i).getSezonskoSub()));
					stmt.bindLong(21, cs.get(i).getTaxFree());
					stmt.bindString(22, removeNull(cs.get(i).getTelefaks()));
					stmt.bindString(23, removeNull(cs.get(i).getTelVoditelj()));
					stmt.bindString(24, removeNull(cs.get(i).getVanSezoneNedBlagd()));
					stmt.bindString(25, removeNull(cs.get(i).getVanSezonePonPet()));
					stmt.bindString(26, removeNull(cs.get(i).getVanSezoneSub()));
					stmt.bindString(27, removeNull(cs.get(i).getVrstaPostUreda()));
					stmt.bindLong(28, cs.get(i).getWesternUnion());
					// adresaNorm and nazivPuNorm are the columns that getPostanskeUrede searches
					// with MATCH. Unlike mjestaRH, "Đ" becomes upper-case "D" here.
					String nfdNormalizedString = Normalizer.normalize(removeNull(cs.get(i).getAdresa()),Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
					nfdNormalizedString = nfdNormalizedString.replace("Đ", "D");
					nfdNormalizedString = nfdNormalizedString.replace("đ", "d");
					stmt.bindString(29, nfdNormalizedString);
					
					
					nfdNormalizedString = Normalizer.normalize(removeNull(cs.get(i).getNazivPu()),Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
					nfdNormalizedString = nfdNormalizedString.replace("Đ", "D");
					nfdNormalizedString = nfdNormalizedString.replace("đ", "d");
					stmt.bindString(30, nfdNormalizedString);
					
					if(cs.get(i).getBrojPu()==31400){
						Log.i("test", "test");
					}
					
					stmt.executeInsert();
					if(i%100==0){
						String  poruka=context.getResources().getString(R.string.Dodano) + " " + i + " " + context.getResources().getString(R.string.ureda)+ "...";
						intent.putExtra("message", poruka);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				}
				stmt.close();
				db.setTransactionSuccessful();
				
				String  poruka=context.getResources().getString(R.string.Dodano) + " " + cs.size() + " " + context.getResources().getString(R.string.ureda)+ "...";
				intent.putExtra("message", poruka);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			catch (Exception e) {
				Glog.i("Err", "CALRIRIX greska: " + e.getMessage());
				Toast.makeText(context, "err: postanskiUredi failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Same pattern again for kovcezici with 12 bound values; the slika column is left NULL.
	 */
	public void insertKovcezici(ArrayList<Kovcezici> cs, ProgressDialog pd){
		if(cs.size()>0){
			try{
				Intent intent = new Intent("custom-event-name");
				db.beginTransaction();
				db.execSQL("DELETE FROM kovcezici");
				String sSQL = "insert into kovcezici (id, adresa, mjesto, napomena, oznaka, vrijemePonPet, vrijemeSub, latitude, longitude, udaljenost, adresaNorm, mjestoNorm) values (?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(sSQL);
				for(int i=0; i<cs.size(); i++){
					
					stmt.bindLong(1, cs.get(i).getId());
					stmt.bindString(2, removeNull(cs.get(i).getAdresa()));
					stmt.bindString(3, removeNull(cs.get(i).getMjesto()));
					stmt.bindString(4, removeNull(cs.get(i).getNapomena()));
					stmt.bindString(5, removeNull(cs.get(i).getOznaka()));
					stmt.bindString(6, removeNull(cs.get(i).getVrijemePonPet()));
					stmt.bindString(7, removeNull(cs.get(i).getVrijemeSub()));
					stmt.bindString(8, removeNull(cs.get(i).getLatitude()));
					stmt.bindString(9, removeNull(cs.get(i).getLongitude()));
					stmt.bindString(10, removeNull(cs.get(i).getOznaka()));
					
					// Two stripped copies are built, of the address and of the place. They go into
					// adresaNorm and mjestaRH-style mjestoNorm, the columns getKovcezici matches
					// against.
					String nfdNormalizedString = Normalizer.normalize(removeNull(cs.get(i).getAdresa()),Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
					nfdNormalizedString = nfdNormalizedString.replace("Đ", "D");
					nfdNormalizedString = nfdNormalizedString.replace("đ", "d");
					String nfdNormalizedString1 = Normalizer.normalize(removeNull(cs.get(i).getMjesto()),Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
					nfdNormalizedString1 = nfdNormalizedString1.replace("Đ", "D");
					nfdNormalizedString1 = nfdNormalizedString1.replace("đ", "d");
					
					stmt.bindString(11, nfdNormalizedString);
					stmt.bindString(12, nfdNormalizedString1);
					stmt.executeInsert();
					if(i%100==0){
						String  poruka=context.getResources().getString(R.string.Dodano) + " " + i + " " + context.getResources().getString(R.string.kovčežića)+ "...";
						intent.putExtra("message", poruka);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				}
				stmt.close();
				db.setTransactionSuccessful();
				
				String  poruka=context.getResources().getString(R.string.Dodano) + " " + cs.size() + " " + context.getResources().getString(R.string.kovčežića)+ "...";
				intent.putExtra("message", poruka);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			catch (Exception e) {
				Glog.i("Err", "CALRIRIX greska: " + e.getMessage());
				Toast.makeText(context, "err: postanskiKovcezici failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns null instead of throwing for anything Integer cannot parse. That covers null, "",
	 * "12a" and "99999999999", which overflows. "-5" and "+3" parse normally.
	 */
	public static Integer tryParse(String text) {
		  Integer retVal = null;
		  try {
		    retVal = new Integer(text);
		  } catch (NumberFormatException nfe) {
		  }
		  return retVal;
		}
	
	
	/**
	 * Numeric input filters by a brojPu range, other text runs an FTS prefix match on naseljeNorm,
	 * and null returns every row sorted by zupanija and then naseljeNorm.
	 */
	public ArrayList<MjestoRH> getMjestaRH(String search){
		ArrayList<MjestoRH> als = new ArrayList<MjestoRH>();
		Cursor c = null;
		if(search!=null){
			// Leading zeros are lost in parsing, so "01" is treated as 1 and searches 10000 to
			// 19999. A negative number also takes the one-digit branch: "-5" gives the range from
			// -50000 up to -40000.
			if(tryParse(search)!=null){
				int broj=tryParse(search);
				// A one-digit prefix covers five-digit codes: "3" gives 30000 up to, but not
				// including, 40000. The upper bound is left out in each prefix case below.
				if(broj<10){//jedinoznamenkasti broj
					broj=broj*10000;//apliciraj nul^4
					int broj2=((broj/10000)+1)*10000;
					c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "brojPu >= " + broj + " and brojPu < " + broj2,null, null, null, "naselje asc");
				} else if(broj<100){//dvoznamenkasti broj
					broj=broj*1000;//apliciraj nul^3
					int broj2=((broj/1000)+1)*1000;
					c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "brojPu >= " + broj + " and brojPu < " + broj2,null, null, null, "naselje asc");
				} else if(broj<1000){//tri-znamenkasti broj
					broj=broj*100;//apliciraj nul^2
					int broj2=((broj/100)+1)*100;
					c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "brojPu >= " + broj + " and brojPu < " + broj2,null, null, null, "naselje asc");
				} else if(broj<10000){//cetiri-znamenkasti broj
					broj=broj*10;//apliciraj nul^1
					int broj2=((broj/10)+1)*10;
					c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "brojPu >= " + broj + " and brojPu < " + broj2,null, null, null, "naselje asc");
				} else {//5 znamenaka
					int broj2=broj;
					c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "brojPu >= " + broj + " and brojPu <= " + broj2,null, null, null, "naselje asc");
				}
			} else {
				// The text is pasted into the MATCH expression, so "zag" becomes
				// "naseljeNorm:zag*" and matches rows with any naseljeNorm token starting with
				// "zag". Characters such as quotes, "-" or words like OR in the input are read as
				// FTS query syntax.
				c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "mjestaRH MATCH ?", new String[]{"naseljeNorm:" + search + "*"}, null, null,
						"zupanija COLLATE NOCASE COLLATE LOCALIZED  asc, " + 
								 "naseljeNorm COLLATE NOCASE asc");
			}
		}else{
				c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, null,null, null, null,
				"zupanija COLLATE NOCASE asc, " + 
						 "naseljeNorm COLLATE NOCASE asc");
		}
		// An empty cursor gives totalRows 0, so the loop is skipped and an empty list is returned.
		// Otherwise row j is read after moving the cursor to position j.
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int j = 0; j < totalRows; j++) {
			MjestoRH a= new MjestoRH();
			if (j>0){
				c.moveToPosition(j);
			}
			a.setId(c.getInt(c.getColumnIndex("id")));
			a.setNaselje(c.getString(c.getColumnIndex("naselje")));
			a.setNazivPu(c.getString(c.getColumnIndex("nazivPu")));
			a.setRedBroj(c.getInt(c.getColumnIndex("redBroj")));
			a.setBrojPu(c.getInt(c.getColumnIndex("brojPu")));
			a.setZupanija(c.getString(c.getColumnIndex("zupanija")));
			als.add(a);
		}
		c.close();
		return als;
	}
	
	/**
	 * With search text, one MATCH ORs three tests: a prefix on nazivPuNorm, a prefix on
	 * adresaNorm, and an exact brojPu token. For example, "split" becomes "nazivPuNorm:split* OR
	 * adresaNorm:split* OR brojPu:split". Without search text, rows are filtered by the user's
	 * checkbox preferences instead.
	 */
	public ArrayList<PostanskiUred> getPostanskeUrede(String search){
		ArrayList<PostanskiUred> als = new ArrayList<PostanskiUred>();
		Cursor c = null;
		if(search!=null){
			c = db.query("postanskiUredi", new String[]{"id", "telVoditelj", "adresa", "brojPu", "grad", "croatiaOsiguranje", "croatiaZOsiguranje", "eci", "HPBStambenaStedionica", "hrvatskaLutrija", "latitude", "longitude", "mjenjackiPoslovi", "westernUnion", "nazivPu", "taxFree"}, "postanskiUredi MATCH ?", new String[]{"nazivPuNorm:" + search + "* OR adresaNorm:" + search + "* OR brojPu:" + search}, null, null,
					"nazivZupanije COLLATE NOCASE COLLATE LOCALIZED  asc, " + 
					"nazivPu COLLATE NOCASE COLLATE LOCALIZED  asc");
		}else{
			// "1=1" matches every row and lets each ticked checkbox append " and ..." without
			// checking whether a condition came first; ticked filters must all hold.
			String where = "1=1";
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(context);
			// A key absent from the default SharedPreferences reads as false and adds no
			// condition.
			if(prefs.getBoolean("checkBoxWestern_union", false)){
				where+=" and westernUnion = 1";
			}
			if(prefs.getBoolean("checkBoxECI", false)){
				where+=" and eci = 1";
			}
			if(prefs.getBoolean("checkBoxHPB_Stambena_štedionica", false)){
				where+=" and HPBStambenaStedionica = 1";
			}
			if(prefs.getBoolean("checkBoxHrvatska_lutrija", false)){
				where+=" and hrvatskaLutrija = 1";
			}
			if(prefs.getBoolean("checkBoxTaxfree", false)){
				where+=" and taxfree = 1";
			}
			if(prefs.getBoolean("checkBoxTaxfree", false)){
				where+=" and taxfree = 1";
			}
			if(prefs.getBoolean("checkBoxMjenjačnica", false)){
				where+=" and mjenjackiPoslovi = 1";
			}
			if(prefs.getBoolean("checkBoxCroatia_osiguranje", false)){
				where+=" and croatiaOsiguranje = 1";
			}
			if(prefs.getBoolean("checkBoxCroatia_zdravstveno_osiguranje", false)){
				where+=" and croatiaZOsiguranje = 1";
			}
			// Only the listed columns are fetched, so the setters below can read just these;
			// detail fields come from getPostanskiUred.
			c = db.query("postanskiUredi", new String[]{"id", "telVoditelj", "adresa", "brojPu", "grad", "croatiaOsiguranje", "croatiaZOsiguranje", "eci", "HPBStambenaStedionica", "hrvatskaLutrija", "latitude", "longitude", "mjenjackiPoslovi", "westernUnion", "nazivPu", "taxFree"}, where, null, null, null,
					"nazivPu COLLATE NOCASE asc");
		}
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int j = 0; j < totalRows; j++) {
			PostanskiUred a= new PostanskiUred();
			if (j>0){
				c.moveToPosition(j);
			}
			a.setId(c.getInt(c.getColumnIndex("id")));
			a.setAdresa(c.getString(c.getColumnIndex("adresa")));
			a.setBrojPu(c.getInt(c.getColumnIndex("brojPu")));
			a.setGrad(c.getString(c.getColumnIndex("grad")));
			a.setCroatiaOsiguranje(c.getInt(c.getColumnIndex("croatiaOsiguranje")));
			a.setCroatiaZOsiguranje(c.getInt(c.getColumnIndex("croatiaZOsiguranje")));
			a.setEci(c.getInt(c.getColumnIndex("eci")));
			a.setHPBStambenaStedionica(c.getInt(c.getColumnIndex("HPBStambenaStedionica")));
			a.setHrvatskaLutrija(c.getInt(c.getColumnIndex("hrvatskaLutrija")));
			a.setMjenjackiPoslovi(c.getInt(c.getColumnIndex("mjenjackiPoslovi")));
			a.setWesternUnion(c.getInt(c.getColumnIndex("westernUnion")));
			a.setLongitude(c.getString(c.getColumnIndex("longitude")));
			a.setLatitude(c.getString(c.getColumnIndex("latitude")));
			a.setTelVoditelj(c.getString(c.getColumnIndex("telVoditelj")));
			a.setNazivPu(c.getString(c.getColumnIndex("nazivPu")));
			a.setTaxFree(c.getInt(c.getColumnIndex("taxFree")));
			// The distance is always reset to 0 here rather than read from the stored udaljenost
			// column.
			a.setUdaljenost(0f);
			als.add(a);
		}
		c.close();
		return als;
	}

	/**
	 * Fetches every column for the detail view. FTS3 ignores the "integer key" declaration, so id
	 * is an ordinary, unindexed column that can repeat; the result is a list of zero or more rows,
	 * found by scanning the table.
	 */
	public ArrayList<PostanskiUred> getPostanskiUred(int id){
		ArrayList<PostanskiUred> als = new ArrayList<PostanskiUred>();
		
		Cursor c = db.query("postanskiUredi", null , "id = " + id,null, null, null, "id asc");
		
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int j = 0; j < totalRows; j++) {
			PostanskiUred a= new PostanskiUred();
			if (j>0){
				c.moveToPosition(j);
			}
			a.setId(c.getInt(c.getColumnIndex("id")));
			a.setAdresa(c.getString(c.getColumnIndex("adresa")));
			a.setBrojPu(c.getInt(c.getColumnIndex("brojPu")));
			a.setGrad(c.getString(c.getColumnIndex("grad")));
			a.setCroatiaOsiguranje(c.getInt(c.getColumnIndex("croatiaOsiguranje")));
			a.setCroatiaZOsiguranje(c.getInt(c.getColumnIndex("croatiaZOsiguranje")));
			a.setEci(c.getInt(c.getColumnIndex("eci")));
			a.setHPBStambenaStedionica(c.getInt(c.getColumnIndex("HPBStambenaStedionica")));
			a.setHrvatskaLutrija(c.getInt(c.getColumnIndex("hrvatskaLutrija")));
			a.setMjenjackiPoslovi(c.getInt(c.getColumnIndex("mjenjackiPoslovi")));
			a.setWesternUnion(c.getInt(c.getColumnIndex("westernUnion")));
			a.setLongitude(c.getString(c.getColumnIndex("longitude")));
			a.setLatitude(c.getString(c.getColumnIndex("latitude")));
			a.setGrad(c.getString(c.getColumnIndex("grad")));
			a.setMjesto(c.getString(c.getColumnIndex("mjesto")));
			a.setNapomena(c.getString(c.getColumnIndex("napomena")));
			a.setNazivPu(c.getString(c.getColumnIndex("nazivPu")));
			a.setSezonskoNedBlagd(c.getString(c.getColumnIndex("sezonskoNedBlagd")));
			a.setSezonskoPonPet(c.getString(c.getColumnIndex("sezonskoPonPet")));
			a.setSezonskoSub(c.getString(c.getColumnIndex("sezonskoSub")));
			a.setSezonskoNedBlagd(c.getString(c.getColumnIndex("sezonskoNedBlagd")));
			a.setTelVoditelj(c.getString(c.getColumnIndex("telVoditelj")));
			// The schema and the insert spell this column vazSezoneNedBlagd; it holds the value
			// written from getVanSezoneNedBlagd.
			a.setVanSezoneNedBlagd(c.getString(c.getColumnIndex("vazSezoneNedBlagd")));
			a.setVanSezoneSub(c.getString(c.getColumnIndex("vanSezoneSub")));
			a.setVanSezonePonPet(c.getString(c.getColumnIndex("vanSezonePonPet")));
			a.setVrstaPostUreda(c.getString(c.getColumnIndex("vrstaPostUreda")));
			a.setTelefaks(c.getString(c.getColumnIndex("telefaks")));
			a.setTaxFree(c.getInt(c.getColumnIndex("taxFree")));
			a.setUdaljenost(0f);
			als.add(a);
		}
		c.close();
		return als;
	}
	/**
	 * With search text the MATCH ORs prefix tests on adresaNorm and mjestoNorm and passes no ORDER
	 * BY. Without search text every row is returned, sorted by mjesto and then adresa.
	 */
	public ArrayList<Kovcezici> getKovcezici(String search){
		ArrayList<Kovcezici> als = new ArrayList<Kovcezici>();
		Cursor c = null;
		if(search!=null){
			c = db.query("kovcezici", new String[]{"id", "oznaka", "adresa", "mjesto", "latitude", "longitude"}, "kovcezici MATCH ?", new String[]{"adresaNorm:" + search + "* OR mjestoNorm:" + search + "*"}, null, null, null);
		}else{
			c = db.query("kovcezici", null ,null,null, null, null,
					"mjesto COLLATE NOCASE asc, " + 
							"adresa COLLATE NOCASE asc ");
		}
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int j = 0; j < totalRows; j++) {
			Kovcezici a= new Kovcezici();
			if (j>0){
				c.moveToPosition(j);
			}
			a.setId(c.getInt(c.getColumnIndex("id")));
			a.setMjesto(c.getString(c.getColumnIndex("mjesto")));
			a.setAdresa(c.getString(c.getColumnIndex("adresa")));
			a.setLatitude(c.getString(c.getColumnIndex("latitude")));
			a.setLongitude(c.getString(c.getColumnIndex("longitude")));
			a.setOznaka(c.getString(c.getColumnIndex("oznaka")));
			a.setUdaljenost(0f);
			als.add(a);
		}
		c.close();
		return als;
	}
	/**
	 * Like getKovcezici, but by id and with all columns, so the two working-hours fields are
	 * filled as well.
	 */
	public ArrayList<Kovcezici> getKovcezic(int id){
		ArrayList<Kovcezici> als = new ArrayList<Kovcezici>();
		
		Cursor c = db.query("kovcezici", null ,"id = " + id,null, null, null, null);
		
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int j = 0; j < totalRows; j++) {
			Kovcezici a= new Kovcezici();
			if (j>0){
				c.moveToPosition(j);
			}
			a.setId(c.getInt(c.getColumnIndex("id")));
			a.setMjesto(c.getString(c.getColumnIndex("mjesto")));
			a.setAdresa(c.getString(c.getColumnIndex("adresa")));
			a.setLatitude(c.getString(c.getColumnIndex("latitude")));
			a.setLongitude(c.getString(c.getColumnIndex("longitude")));
			a.setOznaka(c.getString(c.getColumnIndex("oznaka")));
			a.setVrijemePonPet(c.getString(c.getColumnIndex("vrijemePonPet")));
			a.setVrijemeSub(c.getString(c.getColumnIndex("vrijemeSub")));
			a.setUdaljenost(0f);
			als.add(a);
		}
		c.close();
		return als;
	}
	
	/**
	 * Reads the same six columns as getMjestaRH for the rows whose id equals the argument.
	 */
	public ArrayList<MjestoRH> getMjestoRH(int id){
		ArrayList<MjestoRH> als = new ArrayList<MjestoRH>();
		Cursor c = db.query("mjestaRH", new String[]{"id", "naselje", "nazivPu", "redBroj", "brojPu", "zupanija"}, "id=" + id, null, null, null, "naselje asc");
		int totalRows = c.getCount();
		c.moveToFirst();
		for (int j = 0; j < totalRows; j++) {
			MjestoRH a= new MjestoRH();
			if (j>0){
				c.moveToPosition(j);
			}
			a.setId(c.getInt(c.getColumnIndex("id")));
			a.setNaselje(c.getString(c.getColumnIndex("naselje")));
			a.setNazivPu(c.getString(c.getColumnIndex("nazivPu")));
			a.setRedBroj(c.getInt(c.getColumnIndex("redBroj")));
			a.setBrojPu(c.getInt(c.getColumnIndex("brojPu")));
			a.setZupanija(c.getString(c.getColumnIndex("zupanija")));
			als.add(a);
		}
		c.close();
		return als;
	}
	/**
	 * The three DELETEs run outside any transaction, so each takes effect on its own. SQLite table
	 * names ignore case, so "PostanskiUredi" hits postanskiUredi.
	 */
	public void manualDeleteDb(){
		db.execSQL("DELETE FROM PostanskiUredi");
		db.execSQL("DELETE FROM mjestaRH");
		db.execSQL("DELETE FROM kovcezici");
	}
	public void deletePostanskiUredi(){
		db.execSQL("DELETE FROM PostanskiUredi");
	}
	
	public void deleteMjestaRh(){
		db.execSQL("DELETE FROM mjestaRH");
	}
	
	public void deletePostanskiKovcezici(){
		db.execSQL("DELETE FROM Kovcezici");
	}
	
	/**
	 * Maps null to "" and returns any other string unchanged; used before every bindString and
	 * before normalizing.
	 */
	private String removeNull(String s){
		if(s == null){
			s="";
		}
		return s;
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file has no schema yet, onUpgrade when the
	 * requested version is higher than the stored one, and onDowngrade when it is lower.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {
		/**
		 * Kept so that onUpgrade can reach the default SharedPreferences.
		 */
		private Context context;
		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		/**
		 * In an FTS3 table only column names count; type words and "key" are ignored. MATCH uses
		 * the default simple tokenizer, which case-folds only ASCII letters, which is why searches
		 * go through the accent-stripped Norm columns.
		 */
		private static final String CREATE_MjestaRH = "create virtual table mjestaRH using fts3(id integer key, brojPu integer, redBroj integer, naselje varchar(255), nazivPu varchar(255), zupanija varchar(255), naseljeNorm varchar(255))";
		
		private static final String CREATE_PostanskiUredi = "create virtual table postanskiUredi USING fts3 (id integer key, adresa varchar(255), adresaNorm varchar(255),  brojPu integer, croatiaOsiguranje integer, croatiaZOsiguranje integer, eci integer, grad  varchar(255), HPBStambenaStedionica integer, hrvatskaLutrija integer, latitude varchar(16), longitude varchar(16), mjenjackiPoslovi integer, mjesto varchar(255), napomena varchar(255), nazivPu varchar(255), nazivPuNorm varchar(255), nazivZupanije varchar(255), postShop integer, sezonskoNedBlagd varchar(255), sezonskoPonPet varchar(255), sezonskoSub varchar(255), slika varchar(255), taxFree integer, telefaks varchar(255), telVoditelj varchar(255), trajanjeSezone varchar(255), udaljenost float null, vazSezoneNedBlagd varchar(255), vanSezonePonPet varchar(255), vanSezoneSub varchar(255), vrstaPostUreda varchar(255), westernUnion integer)";
		
		private static final String CREATE_PostanskiKovcezici = "create virtual table kovcezici using fts3(id integer key, adresa varchar(255), mjesto varchar(255), napomena varchar(255), oznaka varchar(255), slika varchar(255), vrijemePonPet varchar(255), vrijemeSub varchar(255), latitude varchar(16), longitude varchar(16), udaljenost float null, adresaNorm varchar(255), mjestoNorm varchar(255))";
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_MjestaRH);
			db.execSQL(CREATE_PostanskiUredi);
			db.execSQL(CREATE_PostanskiKovcezici);
		}

		/**
		 * After a Db built with recreate, the stored version is one above the plain one. Both
		 * have the same tables, so a plain open keeps them and only sets the version back.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Any version upgrade drops all data. The tables are refilled only by the insert methods,
		 * and all default SharedPreferences are cleared, including the post-office filter
		 * checkboxes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Glog.w("DBAdapter", "Upgrading from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// IF EXISTS keeps the upgrade from failing when a table is missing; dropping first
			// lets onCreate build fresh tables without a name clash.
			db.execSQL("DROP TABLE IF EXISTS PostanskiUredi");
			db.execSQL("DROP TABLE IF EXISTS mjestaRH");
			db.execSQL("DROP TABLE IF EXISTS kovcezici");
			onCreate(db);
			// Uses the context saved in the constructor, since SQLiteOpenHelper callbacks receive
			// only the database.
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}

}
