/*
 * Runs the game's activity under Robolectric in place of Unity and a device. igraj prepares a
 * connected Wi-Fi network, the billing service and the Graph data the Facebook stub answers from,
 * then starts UnityPlayerActivity. It turns each line of the calls file into a reflective call and
 * prints what followed. ispisi does the printing and also plays the user: it presses Send on a
 * showing dialog and cancels a started purchase, recursing after each so their effects print too.
 * mreza, naplata and pokreni are static so UnityPlayerActivityTest reuses them.
 */
package com.velvino.boardgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayBillingService;
import com.facebook.Request;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Domacin igre: radi deo koji bi radili Unity i uredjaj. Pokrece UnityPlayerActivity, pa za svaki
 * red "metoda arg..." iz fajla -Dcalls zove tu javnu metodu kao Unity skripte i ispisuje sta se desilo.
 * mvn -q test -Dtest=UnityHost -Dcalls=stubs/calls.txt [-Dlink=<uri>]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * How many Unity messages and toasts ispisi has already printed, so each call prints only the
	 * new ones.
	 */
	private int poslato, tostova;

	/** Uredjaj na Wi-Fi mrezi, povezan ili ne; mobilna mreza nije povezana. */
	static void mreza(boolean povezan) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set on each call and WIFI comes last, so the active network is
		// always the Wi-Fi entry. mreza(false) makes that entry disconnected rather than removing
		// it.
		for (int tip : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			boolean veza = povezan && tip == ConnectivityManager.TYPE_WIFI;
			NetworkInfo mreza = ShadowNetworkInfo.newInstance(veza ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, tip, 0, true, veza);
			// Sets the type name directly so code reading getTypeName sees WIFI or MOBILE.
			ReflectionHelpers.setField(mreza, "mTypeName", tip == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(cm).setNetworkInfo(tip, mreza);
			shadowOf(cm).setActiveNetworkInfo(mreza);
		}
	}

	/** Google Play na uredjaju: njegov servis za naplatu odgovara na bind. */
	static PlayBillingService naplata() {
		PlayBillingService play = new PlayBillingService(RuntimeEnvironment.getApplication());
		// Registered under the same action and package IabHelper binds with, so its bindService
		// connects to play.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), play);
		return play;
	}

	static UnityPlayerActivity pokreni(String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class);
		// A null or empty link starts the activity without data, as an ordinary launch.
		if (link != null && !link.isEmpty()) intent.setData(Uri.parse(link));
		// setup drives the activity through create, start and resume. Idling the main looper then
		// runs work posted during startup, such as IabHelper's inventory query.
		UnityPlayerActivity igra = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return igra;
	}

	@Test
	public void igraj() throws Exception {
		mreza(true);
		naplata();
		// Request.graph is static, so every stub request in this run reads and changes this one
		// object; the path is relative to the working directory.
		Request.graph = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/graph.json"))));
		// Sends Log output to standard output so it interleaves with the printed calls.
		ShadowLog.stream = System.out;
		UnityPlayerActivity igra = pokreni(System.getProperty("link"));
		ispisi(igra);
		for (String red : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] delovi = red.trim().split("\\s+");
			// A blank line splits into one empty token, so this skips blank lines as well as lines
			// starting with #.
			if (delovi[0].isEmpty() || delovi[0].startsWith("#")) continue;
			for (Method metoda : UnityPlayerActivity.class.getMethods()) {
				// getMethods includes inherited public methods, and every one whose name and
				// parameter count match is called. For example, "Challenge 1 2 3 4" calls a
				// four-parameter Challenge.
				if (!metoda.getName().equals(delovi[0]) || metoda.getParameterCount() != delovi.length - 1) continue;
				Object[] argumenti = new Object[delovi.length - 1];
				for (int i = 0; i < argumenti.length; i++)
					argumenti[i] = metoda.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(delovi[i + 1]) : delovi[i + 1];
				Object vraceno = metoda.invoke(igra, argumenti);
				// Idled before printing so that work posted by the call has finished.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("> " + red.trim() + (metoda.getReturnType() == void.class ? "" : " = " + vraceno));
				ispisi(igra);
			}
		}
	}

	/** Nove poruke Unity-ju, novi tost i pokrenute aktivnosti; korisnik pritiska Send u dijalogu, a ekran za kupovinu odgovara kao Play. */
	private void ispisi(UnityPlayerActivity igra) {
		while (poslato < UnityPlayer.messages.size()) System.out.println("  UnitySendMessage " + UnityPlayer.messages.get(poslato++));
		// Compares counts, not text, so a repeated toast with the same text is still printed.
		if (ShadowToast.shownToastCount() > tostova) {
			tostova = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Drains the queue of started activities, printing each intent as a URI.
		for (Intent pokrenut; (pokrenut = shadowOf(igra).getNextStartedActivity()) != null; ) System.out.println("  started: " + pokrenut.toUri(0));
		Dialog dijalog = ShadowDialog.getLatestDialog();
		// button1 is the positive button. Only a dialog still showing is pressed, so one dismissed
		// in an earlier step is left alone.
		View send = dijalog == null || !dijalog.isShowing() ? null : dijalog.findViewById(android.R.id.button1);
		if (send != null) {
			System.out.println("  dialog: Send");
			send.performClick();
			ispisi(igra);
		}
		ShadowActivity.IntentSenderRequest kupovina = shadowOf(igra).getLastIntentSenderRequest();
		if (kupovina != null) {
			// The shadow keeps the last request until it is cleared; without this the recursive
			// ispisi would answer the same purchase again.
			ReflectionHelpers.setField(shadowOf(igra), "lastIntentSenderRequest", null);
			System.out.println("  buy screen answers: cancelled");
			// Always answers cancelled, using the billing stub's intent, then prints what the
			// activity did with it.
			igra.onActivityResult(kupovina.requestCode, Activity.RESULT_CANCELED, PlayBillingService.buyScreenAnswer());
			ispisi(igra);
		}
	}
}
