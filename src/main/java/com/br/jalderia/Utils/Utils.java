/*
 * Static helpers that round numeric values and report whether the device has a connected network.
 */
package com.br.jalderia.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Utils {

	/**
	 * Formats to two decimals in the default locale, which may use a comma, then splits on comma
	 * or dot and rejoins with a dot so parseDouble accepts it. For example, 3.14159 becomes 3,14
	 * and then 3.14. On any exception the input is returned unchanged.
	 */
	public static double converterDoubleDoisDecimais(double precoDouble) {
		try {
			DecimalFormat formatar = new DecimalFormat("0.00");
			String[] str = formatar.format(precoDouble).split("[,.]");
			String precoFormatado = str[0] + "." + str[1];
			precoDouble = Double.parseDouble(precoFormatado);
		} catch (Exception parseException) {
		}
		return precoDouble;
	}
	
	public static BigDecimal arredondamento(BigDecimal valor){
		// HALF_EVEN sends ties to the even digit: 2.345 becomes 2.34, while 2.355 becomes 2.36.
		BigDecimal resultado = valor.setScale(2, RoundingMode.HALF_EVEN);
		return resultado;
	}
	
	public static BigDecimal arredondamento3Casas(BigDecimal valor){
		BigDecimal resultado = valor.setScale(3, RoundingMode.HALF_EVEN);
		return resultado;
	}

	 public static boolean isOnline(Context context) {
	        ConnectivityManager cm =
	            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // With no active network the result is null, which counts as offline.
	        if (netInfo != null && netInfo.isConnected()) {
	            return true;
	        }
	        return false;
	    }
	
}
