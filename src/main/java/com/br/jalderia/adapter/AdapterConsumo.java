/*
 * Turns each Consumo in a list into one row of the layout resource given to the constructor,
 * showing code, card, branch, date, total and employee. The adapter reads rows from the same list
 * object it hands to ArrayAdapter. getView builds or reuses a row and then rewrites all six
 * fields, so a recycled row never keeps an earlier record's text.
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
import com.br.jalderia.classes.Consumo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

public class AdapterConsumo <T> extends ArrayAdapter<Consumo> {
	List<Consumo> listaConsumo;
	Context mcontext;
	
	int textViewResourceId;
	
	public AdapterConsumo(Context context, int resource,
			List<Consumo> objects) {
		super(context, resource, objects);
		// Kept so getView can inflate the row layout itself, since the overridden getView means
		// the superclass never builds rows from this id.
		textViewResourceId = resource;
		this.listaConsumo = objects;
		this.mcontext = context;
	}
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Consumo consumo = listaConsumo.get(position);

		LinearLayout viewRow;
		// A fresh row is a new LinearLayout with the layout inflated into it as a child, which is
		// why a recycled convertView can be cast back to LinearLayout.
		if (convertView == null) {
			viewRow = new LinearLayout(getContext());			
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(textViewResourceId, viewRow, true);
		} else {
			viewRow = (LinearLayout) convertView;
		}

		TextView codconsumo = (TextView) viewRow.findViewById(R.id.codconsumo);
		TextView numcartao = (TextView) viewRow.findViewById(R.id.numcartao);
		TextView codfilial = (TextView) viewRow.findViewById(R.id.codfilialconsumo);
		TextView dtconsumo = (TextView) viewRow.findViewById(R.id.dtconsumo);
		TextView total = (TextView) viewRow.findViewById(R.id.totalconsumo);	
		TextView funcionario = (TextView) viewRow.findViewById(R.id.funconsumo);	
		
		codconsumo.setText(String.valueOf(consumo.getCodconsumo()));
		numcartao.setText(String.valueOf(consumo.getNumcartao()));
		codfilial.setText(String.valueOf(consumo.getCodfilial()));
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		dtconsumo.setText(sdf.format(consumo.getDtmov()));
		// A null total is replaced by zero before Utils.arredondamento sees it.
		total.setText(String.valueOf(Utils.arredondamento(consumo.getTotal()==null ? new BigDecimal(0):consumo.getTotal())));
		funcionario.setText(consumo.getCodfunc() + " - " +consumo.getNomefunc());
		
		return viewRow;
	}	
}
