/*
 * ListaViewAdapter takes a wrapper list whose first element is the list of rows to show. It hands
 * that list to ArrayAdapter, which supplies the row count, and keeps its own copy in objects for
 * lookups. getView inflates row_postoffice and caches its child views in a ViewHolder. It tells
 * post offices, places and mailboxes apart by the class of the first row. Icons that differ by row
 * type are set only when a row is inflated, because all rows in one adapter share a type.
 */
package com.calririx.posta.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ListaViewAdapter extends ArrayAdapter<Object> {
  private final Activity context;
  /**
   * object is the wrapper as passed in; objects is a separate copy of its element 0, and getView
   * reads rows from it.
   */
  private ArrayList<Object> object;
  private ArrayList<Object> objects;

  /**
   * Holds the row's child views so that recycled rows skip findViewById.
   */
  static class ViewHolder {
    public TextView linija1;
    public TextView linija2;
	public TextView linija3;
	public TextView udaljenost;
    public ImageView image;
    public ImageView westernUnion;
    public ImageView eci;
    public ImageView taxFree;
    public ImageView croatiaOsiguranje;
    public ImageView hpb;
    public ImageView lutrija;
    public ImageView mjenjacnica;
  }

public ListaViewAdapter(Activity context, ArrayList<Object> object) {
    // The unchecked casts assume that element 0 is a list; ListaView always puts one there, even
    // when there are no rows.
    super(context, R.layout.row_postoffice, (ArrayList<Object>)object.get(0));
    this.context = context;
    this.objects = new ArrayList<Object>();
    this.objects.addAll((ArrayList<Object>)object.get(0));
    this.object = object;
  }

@Override
public View getView(int position, View view, ViewGroup parent) {
	View rowView = view;
	// Only newly inflated rows get a holder and their type-specific icons; a recycled row keeps
	// what was set when it was created.
	if(rowView==null) {
	  LayoutInflater inflater = context.getLayoutInflater();
	  rowView = inflater.inflate(R.layout.row_postoffice, null);
	  ViewHolder viewHolder = new ViewHolder();
	  viewHolder.linija1 = (TextView) rowView.findViewById(R.id.linija1);
	  viewHolder.linija2 = (TextView) rowView.findViewById(R.id.linija2);
	  viewHolder.linija3 = (TextView) rowView.findViewById(R.id.linija3);
	  viewHolder.udaljenost = (TextView) rowView.findViewById(R.id.udaljenost);
	  viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
	  viewHolder.westernUnion = (ImageView) rowView.findViewById(R.id.western);
	  viewHolder.eci = (ImageView) rowView.findViewById(R.id.eci);
	  viewHolder.taxFree = (ImageView) rowView.findViewById(R.id.taxfree);
	  viewHolder.croatiaOsiguranje = (ImageView) rowView.findViewById(R.id.croatia);
	  viewHolder.hpb = (ImageView) rowView.findViewById(R.id.hpb);
	  viewHolder.lutrija = (ImageView) rowView.findViewById(R.id.lutrija);
	  viewHolder.mjenjacnica = (ImageView) rowView.findViewById(R.id.exchange);
	  rowView.setTag(viewHolder);

      String fontface = "fonts/RotisSanSerExtBol.ttf";
      Typeface.createFromAsset(context.getAssets(), fontface);
      
      // getView is only asked for positions below the count, so objects.get(0) exists whenever a
      // row is drawn.
      if (objects.get(0).getClass().equals(MjestoRH.class)) {
		  viewHolder.westernUnion.setVisibility(View.INVISIBLE);
		  viewHolder.eci.setVisibility(View.INVISIBLE);
		  viewHolder.taxFree.setVisibility(View.INVISIBLE);
		  viewHolder.croatiaOsiguranje.setVisibility(View.INVISIBLE);
		  viewHolder.hpb.setVisibility(View.INVISIBLE);
		  viewHolder.lutrija.setVisibility(View.INVISIBLE);
		  viewHolder.mjenjacnica.setVisibility(View.INVISIBLE);
		  viewHolder.image.setVisibility(View.INVISIBLE);
	  }
	  else if (objects.get(0).getClass().equals(Kovcezici.class)) {
		  viewHolder.westernUnion.setVisibility(View.INVISIBLE);
		  viewHolder.eci.setVisibility(View.INVISIBLE);
		  viewHolder.taxFree.setVisibility(View.INVISIBLE);
		  viewHolder.croatiaOsiguranje.setVisibility(View.INVISIBLE);
		  viewHolder.hpb.setVisibility(View.INVISIBLE);
		  viewHolder.lutrija.setVisibility(View.INVISIBLE);
		  viewHolder.mjenjacnica.setVisibility(View.INVISIBLE);
		  viewHolder.linija3.setVisibility(View.INVISIBLE);
		  // Mailboxes and post offices get different list pictures; places hide the picture
		  // entirely.
		  viewHolder.image.setImageResource(R.drawable.list_picture1);
	  }
	  else {
		  viewHolder.linija3.setVisibility(View.INVISIBLE);
		  viewHolder.image.setImageResource(R.drawable.list_picture);
	  }
	}
	ViewHolder holder = (ViewHolder) rowView.getTag();
	
	// Post office rows show number and name, then address, then an optional distance and service
	// icons.
	if (objects.get(0).getClass().equals(PostanskiUred.class))
	{
		final PostanskiUred ured = (PostanskiUred) objects.get(position);
		holder.linija1.setText(ured.getBrojPu() + " " + ured.getNazivPu());
		holder.linija2.setText(ured.getAdresa());
		
		// A distance of 0 means none was computed, so the label is hidden. Otherwise it is
		// formatted in the default locale; for example, 3.456 shows as "3.46 km", or "3,46 km"
		// where a comma is the decimal separator.
		if (ured.getUdaljenost() > 0) {
			holder.udaljenost.setText(String.format("%.2f km", ured.getUdaljenost()));
			holder.udaljenost.setVisibility(View.VISIBLE);
		} else
			holder.udaljenost.setVisibility(View.INVISIBLE);
		
		// A service flag of 0 hides its icon and any other value shows it.
		holder.westernUnion.setVisibility(ured.getWesternUnion() == 0 ? View.INVISIBLE : View.VISIBLE);
		holder.eci.setVisibility(ured.getEci() == 0 ? View.INVISIBLE : View.VISIBLE);
	    holder.taxFree.setVisibility(ured.getTaxFree() == 0 ? View.INVISIBLE : View.VISIBLE);
	    holder.croatiaOsiguranje.setVisibility(ured.getCroatiaOsiguranje() == 0 ? View.INVISIBLE : View.VISIBLE);
	    holder.hpb.setVisibility(ured.getHPBStambenaStedionica() == 0 ? View.INVISIBLE : View.VISIBLE);
	    holder.lutrija.setVisibility(ured.getHrvatskaLutrija() == 0 ? View.INVISIBLE : View.VISIBLE);
	    holder.mjenjacnica.setVisibility(ured.getMjenjackiPoslovi() == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	else if (objects.get(0).getClass().equals(MjestoRH.class)) {
    	final MjestoRH mjesto = (MjestoRH) objects.get(position);
    	holder.linija1.setText(mjesto.getNaselje());
		holder.linija2.setText(mjesto.getNazivPu());
		// Appending "" makes the postal number a String; setText with an int would treat it as a
		// resource id.
		holder.linija3.setText(mjesto.getBrojPu()+"");
	}
	else if (objects.get(0).getClass().equals(Kovcezici.class)) {
    	final Kovcezici kovceg = (Kovcezici) objects.get(position);
		// Mailbox rows put the address on the first line and the place on the second.
		holder.linija2.setText(kovceg.getMjesto());
		holder.linija1.setText(kovceg.getAdresa());
		
		if (kovceg.getUdaljenost() > 0) {
			holder.udaljenost.setText(String.format("%.2f km", kovceg.getUdaljenost()));
			holder.udaljenost.setVisibility(View.VISIBLE);
		} else
			holder.udaljenost.setVisibility(View.INVISIBLE);
	}
	
	return rowView;
}
}
