/*
 * Adapts a list of Route items to rows inflated from single_row_route and keeps each row's
 * RouteTextView in a ViewHolder stored as the row's tag. getView copies a route's instructions,
 * duration and distance into that view's public fields, and RouteTextView paints them itself.
 */
package com.calririx.posta.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class RouteAdapter extends ArrayAdapter<Route> {
	@SuppressWarnings("unused")
	private static String TAG = RouteAdapter.class.getSimpleName();
	private List<Route> items;
    Context c;
    LayoutInflater vi;
	
	public RouteAdapter(Context context, int textViewResourceId, List<Route> items) {
		super(context, textViewResourceId, items);
		this.items = items;
        c = context;
        vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    static class ViewHolder {
       RouteTextView tv;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Only a new row is inflated and searched; a recycled row returns its holder through
        // getTag.
        if (v == null) {
        	v  = vi.inflate(R.layout.single_row_route, null);

        	holder = new ViewHolder();
        			
        	holder.tv = (RouteTextView) v.findViewById(R.id.routeInstructions);
        			
        	v.setTag(holder);
        }
        else {
        	holder = (ViewHolder)v.getTag();
        }
        Route o = items.get(position);
        // A null item leaves the recycled row showing its earlier route.
        if (o != null) {
        	holder.tv.instructions = o.getInstructions();
        	holder.tv.duration = o.getDuration();
        	holder.tv.distance = o.getDistance();
        }
        
        return v;
	}
	
}
