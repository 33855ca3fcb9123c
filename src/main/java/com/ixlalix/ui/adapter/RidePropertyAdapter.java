package com.ixlalix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalix.R;
import com.ixlalix.model.Ride;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter used inside drop-down list for ride properties.
 */
public class RidePropertyAdapter extends BaseAdapter
{
	// Owner information.
	private WeakReference<Context> context;
	// List title.
	private String title;
	// Information model shown in the drop-down list.
	private List<String> content;
	/**
	 * Kept in the same order as content, so a list position picks both its label and its property.
	 */
	private Ride.Property[] properties;
	// Current selection.
	private int id;
	
	// Builds the list labels from the given ride properties.
	public RidePropertyAdapter(Context context, int resourceId, Ride.Property[] prop)
	{
		// Initializes some objects.
		id = 0;
		content = new ArrayList<String>();
		// Keep a reference for owner.
		this.context = new WeakReference<Context>(context);
		/* Retrieves main title from string identifier. */
		this.title = context.getString(resourceId);
		/* Retrieves all items from enumeration (as number) and retrieve corresponding string. */
		this.properties = prop;
		// Labels come from each property's string resource, in array order; an empty array gives
		// an empty spinner.
		for (Ride.Property p : prop) 
		{
			content.add(context.getString(p.getProperty()));
		}
	}
	
	/**
	 * Get how many items we have.
	 * 
	 * @return 
	 * 		Number of items in the drop-down list.
	 */
	@Override
	public int getCount()
	{
		return content.size();
	}

	/**
	 * Get the object with specific ID.
	 * 
	 * @param id
	 * 		Element position inside the list
	 * 
	 * @return
	 * 		Element corresponding to input position.
	 */
	@Override
	public Object getItem(int id)
	{
		return content.get(id);
	}
	
	/**
	 * Get current items IDs.
	 * 
	 * @param id
	 * 		Element position inside the list
	 * 
	 * @return
	 * 		Element ID.
	 */
	@Override
	public long getItemId(int id)
	{
		return id;
	}

	/**
	 * Get a View that replace the spinner content after selection.
	 */
	@Override
	public View getView(int id, View convertView, ViewGroup viewGroup)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			// Inflate a new item view from our XML layout.
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context.get()).inflate(R.layout.spinner, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.spinnerTitle);
			viewHolder.selection = (TextView) convertView.findViewById(R.id.spinnerSelection);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/* Replace menu title with selection. */
		viewHolder.title.setText(title);
		// Uses the position passed in, not the stored selection.
		viewHolder.selection.setText((String) getItem(id));

		return convertView;
	}

	/**
	 * Get a View for an item of the opened drop-down list.
	 * 
	 * @param id
	 * 		Position of menu item inside the list
	 * 		
	 */
	@Override
	public View getDropDownView(int id, View convertView, ViewGroup viewGroup)
	{
		ViewHolderItem viewHolder;
		if (convertView == null)
		{
			// Inflate a new item view from our XML layout.
			viewHolder = new ViewHolderItem();
			convertView = LayoutInflater.from(context.get()).inflate(R.layout.spinner_item, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.spinnerItemTitle);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		/* Replace label with value from information model. */
		viewHolder.textView.setText((String) getItem(id));
		
		return convertView;
	}
	
	/**
	 * Sets the current spinner selection.
	 * 
	 * @param id
	 * 		Selection position inside the list
	 */
	public void setSelectedItem(int id)
	{
		// The value is not checked; a position outside the properties array makes getProperty
		// throw.
		this.id = id;
	}

	/**
	 * Retrieve current selected ride property.
	 * 
	 * @return
	 * 		Ride property object related to current selection.
	 */
	public Ride.Property getProperty()
	{
		// Reads the array built at construction.
		return properties[id];
	}
	
	// Small class used to optimize drop-down list selection.
	private static class ViewHolder
	{
		public TextView title;
		public TextView selection;
	}

	// Small class used to optimize opening of drop-down list.
	private static class ViewHolderItem
	{
		public TextView textView;
	}
}
