package com.ixlalix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlalix.R;
import com.ixlalix.constant.Api;
import com.ixlalix.util.RoundedPicture;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter used to show a list of riders' pictures in a grid.
 */
public class RecentRiderAdapter extends BaseAdapter
{
	private List<ParseUser> content;
	/**
	 * Weak reference so the adapter does not keep the activity alive; get() returns null once it
	 * is collected.
	 */
	private WeakReference<Context> context;
	
	public RecentRiderAdapter(Context context)
	{
		content = new ArrayList<ParseUser>();
		this.context = new WeakReference<Context>(context);
	}
	
	/**
	 * Get how many items we have.
	 * 
	 * @return 
	 * 		Number of riders in the list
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
	 * 		Element choose order inside the list
	 * 
	 * @return
	 * 		Element corresponding to input ID.
	 */
	@Override
	public Object getItem(int id)
	{
		return content.get(id);
	}
	
	/**
	 * Get the item ID, which is its position.
	 * 
	 * @param id
	 * 		Element choose order inside the list
	 * 
	 * @return
	 * 		Element ID.
	 */
	@Override
	public long getItemId(int id)
	{
		// The position is the ID, so IDs change when the content changes.
		return id;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 * This function gets called every item change, scrolling, etc.
	 */
	@Override
	public View getView(int id, View convertView, ViewGroup viewGroup)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			// Inflate a new item view from our XML layout.
			viewHolder = new ViewHolder();
			// Inflated with no parent, so layout parameters from the item's root in XML are not
			// applied.
			convertView = LayoutInflater.from(context.get()).inflate(R.layout.recent_rider_item, null);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.recentRiderItem);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Load and display rider picture.
		String pictureUrl = String.format(Api.FACEBOOK_IMAGE, content.get(id).get("facebookId"));
		// Each call starts a new load into the recycled ImageView, replacing the previous request
		// for that view.
		Picasso.with(context.get()).load(pictureUrl).transform(new RoundedPicture()).into(viewHolder.imageView);

		return convertView;
	}
	
	/**
	 * Updates adapter content with a new set of information.
	 * 
	 * @param content
	 * 		New content to be displayed.
	 */
	public void setContent(List<ParseUser> content)
	{
		// Shares the caller's list; changes made to it later show up after the next
		// notifyDataSetChanged.
		this.content = content;
		notifyDataSetChanged();
	}
	
	// Small class used to optimize scrolling inside the grid.
	private static class ViewHolder
	{
		public ImageView imageView;
	}
}
