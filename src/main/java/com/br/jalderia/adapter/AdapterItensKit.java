/*
 * Renders each ConsumoItens of a list as a kit row, showing product, kit sequence, item sequence,
 * description, barcode, quantity, unit price, total and employee name. getView inflates the layout
 * given to the constructor into a new LinearLayout or reuses a recycled one, then rewrites every
 * field. The view ids are the kit variants, so the layout passed in has to contain them for the
 * lookups to find anything.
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

public class AdapterItensKit <T> extends ArrayAdapter<ConsumoItens> {
	List<ConsumoItens> listaConsumoItens;
	Context mcontext;
	
	int textViewResourceId;
	
	public AdapterItensKit(Context context, int resource,
			List<ConsumoItens> objects) {
		super(context, resource, objects);
		textViewResourceId = resource;
		listaConsumoItens = objects;
		this.mcontext = context;
	}
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConsumoItens itenskit = listaConsumoItens.get(position);

		LinearLayout viewRow;
		// Wrapping the inflated layout in a LinearLayout keeps every row this adapter creates
		// castable in the else branch.
		if (convertView == null) {
			viewRow = new LinearLayout(getContext());			
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(textViewResourceId, viewRow, true);
		} else {
			viewRow = (LinearLayout) convertView;
		}

		TextView codprod = (TextView) viewRow.findViewById(R.id.codprodkit);		
		TextView seqkit = (TextView) viewRow.findViewById(R.id.seqkit);
		TextView seqprod = (TextView) viewRow.findViewById(R.id.seqprodkit);
		TextView descprod = (TextView) viewRow.findViewById(R.id.descprodkit);
		TextView codbarraprod = (TextView) viewRow.findViewById(R.id.codbarraprodkit);
		TextView qtprod = (TextView) viewRow.findViewById(R.id.qtprodkit);
		TextView punitprod = (TextView) viewRow.findViewById(R.id.punitprodkit);
		TextView subtotalprod = (TextView) viewRow.findViewById(R.id.subtotalprodkit);
		TextView funcionario = (TextView) viewRow.findViewById(R.id.funcprodkit);	
		
		
		codprod.setText(String.valueOf(itenskit.getCodprod()));
		seqkit.setText(String.valueOf(itenskit.getSeqkit()));
		seqprod.setText(String.valueOf(itenskit.getSeq()));
		descprod.setText(itenskit.getDescricao());
		codbarraprod.setText(String.valueOf(itenskit.getCodbarra()));
		// Null quantity and unit price are replaced by zero before their Utils calls, and quantity
		// uses the three-place variant.
		qtprod.setText(String.valueOf(Utils.arredondamento3Casas(itenskit.getQt()==null ? new BigDecimal(0) : itenskit.getQt())));
		punitprod.setText(String.valueOf(Utils.arredondamento(itenskit.getPunit()==null ? new BigDecimal(0) : itenskit.getPunit())));
		// The total comes from the item's getTot rather than price times quantity, with null shown
		// as zero.
		subtotalprod.setText(String.valueOf(Utils.arredondamento(itenskit.getTot()==null ? new BigDecimal(0) : itenskit.getTot())));
		funcionario.setText(itenskit.getNomefunc());
		
		
		return viewRow;
	}
	
}
