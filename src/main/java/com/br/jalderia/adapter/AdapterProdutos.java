/*
 * Renders each Produto of a list as one row of a product listing, showing code, unit, packaging,
 * description, barcode and sale price. getView inflates the constructor's layout into a new
 * LinearLayout or reuses a recycled row, then rewrites every field. Showing a row can change the
 * list itself, because a missing price is stored back into the product as zero.
 */
package com.br.jalderia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.classes.Produto;

import java.math.BigDecimal;
import java.util.List;

public class AdapterProdutos <T> extends ArrayAdapter<Produto> {
	List<Produto> listaProdutos;
	Context mcontext;
	
	int textViewResourceId;
	
	public AdapterProdutos(Context context, int resource,
			List<Produto> objects) {
		super(context, resource, objects);
		textViewResourceId = resource;
		listaProdutos = objects;
		this.mcontext = context;
	}
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Produto prod = listaProdutos.get(position);

		LinearLayout viewRow;
		// A recycled convertView is cast to LinearLayout, which holds for rows created in this
		// branch.
		if (convertView == null) {
			viewRow = new LinearLayout(getContext());			
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(textViewResourceId, viewRow, true);
		} else {
			viewRow = (LinearLayout) convertView;
		}

		
		TextView codprodbusca = (TextView) viewRow.findViewById(R.id.codprodbusca);		
		TextView unprodbusca = (TextView) viewRow.findViewById(R.id.unprodbusca);
		TextView embprodbusca = (TextView) viewRow.findViewById(R.id.embprodbusca);
		TextView descprodbusca = (TextView) viewRow.findViewById(R.id.descprodbusca);
		TextView codbarraprodbusca = (TextView) viewRow.findViewById(R.id.codbarraprodbusca);
		TextView punitprodbusca = (TextView) viewRow.findViewById(R.id.punitprodbusca);
				
		
		codprodbusca.setText(String.valueOf(prod.getCodprod()));
		unprodbusca.setText(prod.getUnidade());
		embprodbusca.setText(prod.getEmbalagem());
		descprodbusca.setText(prod.getDescricao());
		codbarraprodbusca.setText(String.valueOf(prod.getCodbarra()));
		
		// Writes zero into the Produto itself, so after its row has been shown the object in the
		// list reports a zero price rather than null.
		if(prod.getPvenda()==null)
			prod.setPvenda(new BigDecimal(0));
		
		punitprodbusca.setText(String.valueOf(Utils.arredondamento(prod.getPvenda()==null ? new BigDecimal(0) : prod.getPvenda())));
		
		
		return viewRow;
	}
	
}
