package com.ixlalix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalix.R;
import com.ixlalix.constant.Api;
import com.ixlalix.util.RoundedPicture;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter used to show riders with their picture and name.
 */
public class RiderAdapter extends BaseAdapter
{
	private List<ParseUser> content;
	/**
	 * Weak reference so the adapter does not keep the activity alive after it closes.
	 */
	private WeakReference<Context> context;
	
	public RiderAdapter(Context context)
	{
		content = new ArrayList<ParseUser>();
		this.context = new WeakReference<Context>(context);
	}
	
	/**
	 * Get how many items we have.
	 * 
	 * @return 
	 * 		Number of items in the list.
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
	 * Get a View that shows the rider at the specified position.
	 */
	@Override
	public View getView(int id, View convertView, ViewGroup viewGroup)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			// Inflate a new item view from our XML layout.
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context.get()).inflate(R.layout.rider_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.riderPicture);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.riderName);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/* Set rider's picture used for its Facebook profile */
		ParseUser user = content.get(id);
		// The picture comes from the user's "facebookId", in the same form as RecentRiderAdapter.
		String pictureUrl = String.format(Api.FACEBOOK_IMAGE, user.get("facebookId"));
		Picasso.with(context.get()).load(pictureUrl).transform(new RoundedPicture()).into(viewHolder.imageView);
		/* Set rider's name... */
		viewHolder.textView.setText((String) user.get("username"));
		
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
		// Shares the caller's list, not a copy, and redraws the list at once.
		this.content = content;
		notifyDataSetChanged();
	}
	
	// Small class used to optimize scrolling inside the list.
	private static class ViewHolder
	{
		public ImageView imageView;
		public TextView textView;
	}
}
