/*
 * Feeds a grid of menu cells, each showing a Menu entry's title and icon in a cell inflated from
 * R.layout.grid_item. The cell count equals the list size, and getView inflates a new cell only
 * when no recycled one is supplied.
 */
package com.br.jalderia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.classes.Menu;

import java.util.List;

public class ImagemAdapterMenu extends BaseAdapter{
	private Context context;
	private final List<Menu> menus;
	
	public ImagemAdapterMenu (Context context, List<Menu> menusValues){
		this.context = context;
		this.menus = menusValues;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View gridView;
		 LayoutInflater inflater = (LayoutInflater) 
		            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		        // Inflating with a null root attaches nothing, and the grid adds the returned view
		        // itself.
		        if (convertView == null) {
		            gridView = inflater.inflate(R.layout.grid_item, null);
		        } else {
		            gridView = convertView;
		        }
		        // A recycled cell is filled again with this position's entry.
		        Menu m = menus.get(position);
		        TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
		        textView.setText(m.getTitle());
		        // set image from the menu item's icon
		        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
		        imageView.setImageResource(m.getIcon());

		        return gridView;
	            
	        }
	@Override
		public int getCount() {
	        return menus.size();
	    }

	    /**
	     * getItem gives null for any position and getItemId gives 0 for all, so callers cannot
	     * reach an entry or a distinct id through these two methods.
	     */
	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	}	
}
