/*
 * Renders each ConsumoItens of a list as one row of the layout resource given to the constructor.
 * Each row shows product, branch, sequence, description, barcode, quantity, unit price, subtotal
 * and employee name. getView builds a row the first time and reuses a recycled one afterwards,
 * rewriting every field each time. The subtotal is not read from the item but worked out here from
 * price and quantity.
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
import com.br.jalderia.classes.ConsumoItens;

import java.math.BigDecimal;
import java.util.List;

public class AdapterItensConsumo <T> extends ArrayAdapter<ConsumoItens> {
	List<ConsumoItens> listaConsumoItens;
	Context mcontext;
	
	int textViewResourceId;
	
	public AdapterItensConsumo(Context context, int resource,
			List<ConsumoItens> objects) {
		super(context, resource, objects);
		textViewResourceId = resource;
		listaConsumoItens = objects;
		this.mcontext = context;
	}
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConsumoItens itensConsumo = listaConsumoItens.get(position);

		LinearLayout viewRow;
		// New rows wrap the inflated layout in a LinearLayout, so the cast in the else branch
		// holds for any row this adapter made.
		if (convertView == null) {
			viewRow = new LinearLayout(getContext());			
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(textViewResourceId, viewRow, true);
		} else {
			viewRow = (LinearLayout) convertView;
		}

		TextView codprod = (TextView) viewRow.findViewById(R.id.codprod);		
		TextView filprod = (TextView) viewRow.findViewById(R.id.filprod);
		TextView seqprod = (TextView) viewRow.findViewById(R.id.seqprod);
		TextView descprod = (TextView) viewRow.findViewById(R.id.descprod);
		TextView codbarraprod = (TextView) viewRow.findViewById(R.id.codbarraprod);
		TextView qtprod = (TextView) viewRow.findViewById(R.id.qtprod);
		TextView punitprod = (TextView) viewRow.findViewById(R.id.punitprod);
		TextView subtotalprod = (TextView) viewRow.findViewById(R.id.subtotalprod);
		TextView funcionario = (TextView) viewRow.findViewById(R.id.funcprod);	
		
		
		codprod.setText(String.valueOf(itensConsumo.getCodprod()));
		filprod.setText(itensConsumo.getCodfilial());
		seqprod.setText(String.valueOf(itensConsumo.getSeq()));
		descprod.setText(itensConsumo.getDescricao());
		codbarraprod.setText(String.valueOf(itensConsumo.getCodbarra()));
		// Quantity goes through Utils.arredondamento3Casas while money values use
		// Utils.arredondamento, and a null quantity becomes zero first.
		qtprod.setText(String.valueOf(Utils.arredondamento3Casas(itensConsumo.getQt()==null ? new BigDecimal(0) : itensConsumo.getQt())));
		punitprod.setText(String.valueOf(Utils.arredondamento(itensConsumo.getPunit()==null ? new BigDecimal(0) : itensConsumo.getPunit())));
		// Subtotal is unit price times quantity with each null taken as zero, e.g. 2.50 × 3 gives
		// 7.50, and a null price gives 0 whatever the quantity. Only the product is passed to
		// Utils.arredondamento, so both factors are multiplied at full precision.
		BigDecimal subtot = (itensConsumo.getPunit()==null ? new BigDecimal(0) : itensConsumo.getPunit())
				.multiply(itensConsumo.getQt()==null ? new BigDecimal(0) : itensConsumo.getQt());
		subtotalprod.setText(String.valueOf(Utils.arredondamento(subtot)));
		funcionario.setText(itensConsumo.getNomefunc());
		
		
		return viewRow;
	}
	
}
