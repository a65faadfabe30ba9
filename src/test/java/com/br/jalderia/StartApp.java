/*
 * Runs the app on the JVM under Robolectric. It starts the licence portal and back-end servers,
 * builds the launcher activity found through the package manager, grants the storage permission
 * and replays the permission callback. It then follows each activity started inside the package,
 * idles the main looper, and prints the final screen's view tree. Last, it renders the decor view
 * into a bitmap, writes it as PNG and stops the back-end server.
 */
package com.br.jalderia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PortalLicencaStandIn;
import standin.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric hosts the app. Launches the activity that the manifest declares
 * as the launcher, allows the storage permission as the user would, and prints the screen reached
 * with its visible texts; a screenshot goes to target/tela-inicial.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void iniciar() throws Exception {
		PortalLicencaStandIn.iniciar();
		WebServiceStandIn servidor = WebServiceStandIn.iniciar();
		System.out.println("Back-end stand-in: servidor localhost, porta " + servidor.getPorta());

		Application app = RuntimeEnvironment.getApplication();
		Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is looked up by name from the manifest's launch intent, so the test
		// needs no compile-time reference to it; setup() drives the activity through create, start
		// and resume.
		Activity tela = Robolectric.buildActivity(Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class), lancador).setup().get();
		// Granting through the shadow alone changes nothing on screen, so the result callback is
		// then called by hand with PERMISSION_GRANTED, as the system would after the user agrees.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tela.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent proxima;
		// Drains the pending started intents: each one whose component is in this package becomes
		// the current screen, and intents for other packages or without a component are passed
		// over.
		while ((proxima = shadowOf(tela).getNextStartedActivity()) != null) {
			if (proxima.getComponent() != null && proxima.getComponent().getPackageName().equals(app.getPackageName())) {
				tela = Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
			}
		}
		// Runs work the last screen posted to the main looper, so its content is loaded before it
		// is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Tela: " + tela.getClass().getSimpleName() + " - " + tela.getTitle());
		View raiz = tela.getWindow().getDecorView();
		imprimir(raiz.findViewById(android.R.id.content));

		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Without an EXACTLY measure and a layout at the display size the views would keep a zero
		// size and draw() would leave the bitmap empty.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap imagem = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		// Real pixels come only from the NATIVE graphics mode set on the class.
		raiz.draw(new Canvas(imagem));
		File arquivo = new File("target/tela-inicial.png");
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Screenshot: " + arquivo.getAbsolutePath());
		servidor.parar();
	}

	private static void imprimir(View v) {
		// Skips invisible and gone views along with their whole subtrees.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field prints "(vazio)", or "(vazio: hint)" when it has a hint, so blank
			// inputs still show up in the listing.
			String texto = t.getText().length() > 0 ? t.getText().toString() : "(vazio" + (t.getHint() == null ? "" : ": " + t.getHint()) + ")";
			System.out.println("  " + v.getClass().getSimpleName() + ": " + texto);
		} else if (v instanceof ImageView) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + v.getResources().getResourceEntryName(v.getId()));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				imprimir(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
