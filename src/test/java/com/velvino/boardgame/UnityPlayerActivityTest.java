/*
 * Robolectric tests of UnityPlayerActivity's public calls, built on UnityHost's helpers and the
 * library stubs. UnityPlayer.messages and Request.graph are static, so before each test uredjaj
 * gives a connected Wi-Fi network, an empty message list and a Graph holding user 7 named Mika.
 * Otherwise, changes made by one test would carry into the next. Each test asserts on what the
 * activity leaves behind: messages to Unity, toasts, started intents, dialogs, log lines from the
 * ad stubs and values read back through read. Billing tests sign purchase JSON with fresh RSA key
 * pairs, so only the matching public key verifies it.
 */
package com.velvino.boardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.android.vending.billing.PlayBillingService;
import com.chartboost.sdk.Chartboost;
import com.facebook.Request;
import com.flurry.android.FlurryAgent;
import com.master.igra.util.IabHelper;
import com.master.igra.util.Inventory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	/**
	 * Purchase JSON whose productId is the SKU the billing tests look up. Signatures are made over
	 * this exact text, so any change to it breaks verification.
	 */
	private static final String KUPOVINA = "{\"productId\":\"upgrade_version1.\",\"purchaseToken\":\"t1\"}";

	@Before
	public void uredjaj() throws Exception {
		UnityHost.mreza(true);
		UnityPlayer.messages.clear();
		Request.graph = new JSONObject().put("me", new JSONObject().put("id", "7").put("name", "Mika"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> poruke(String... poruke) {
		return Arrays.asList(poruke);
	}

	/**
	 * Message of the newest log entry for the tag, or null when nothing was logged under it.
	 */
	private static String poslednjiLog(String tag) {
		List<ShadowLog.LogItem> logovi = ShadowLog.getLogsForTag(tag);
		return logovi.isEmpty() ? null : logovi.get(logovi.size() - 1).msg;
	}

	/**
	 * Signs with SHA1withRSA, the algorithm verifyPurchase checks, and encodes without line
	 * breaks, which the Base64.DEFAULT decoding in verifyPurchase accepts.
	 */
	private static String potpis(KeyPair par, String podaci) throws Exception {
		Signature potpis = Signature.getInstance("SHA1withRSA");
		potpis.initSign(par.getPrivate());
		potpis.update(podaci.getBytes());
		return Base64.encodeToString(potpis.sign(), Base64.NO_WRAP);
	}

	@Test
	public void pokretanjeUpisujePrvuPaPonovnuSesiju() throws Exception {
		// Startup is expected to survive an empty file and read it as 0; the second start then
		// expects 5.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "pomocna").createNewFile(); // upis prekinut, prazan fajl
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		assertEquals("0", igra.read("prihvatio"));
		assertEquals("0", igra.read("pomocna"));
		// The Unity player is expected as the first child of the content view, already started.
		UnityPlayer player = (UnityPlayer) ((ViewGroup) igra.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("started", player.state);
		igra = UnityHost.pokreni(null);
		assertEquals("0", igra.read("prihvatio"));
		assertEquals("5", igra.read("pomocna"));
	}

	@Test
	public void moreApps() {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.MoreApps();
		// MoreApps is expected to open the store search for the author id taken from resources.
		assertEquals("market://search?q=" + igra.getString(R.string.author_id), shadowOf(igra).getNextStartedActivity().getDataString());
	}

	@Test
	public void rate() {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.RateGame();
		assertEquals("https://play.google.com/store/apps/details?id=com.velvino.boardgame", shadowOf(igra).getNextStartedActivity().getDataString());
		// Rating is expected to open the Play listing and tell Unity exactly once.
		assertEquals(poruke("HolderZaRate.Rate()"), UnityPlayer.messages);
	}

	@Test
	public void loginBezMrezeBezKorisnikaISaNjim() throws Exception {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		UnityHost.mreza(false);
		igra.facebook(6);
		// With no connection, login is expected to stop at a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection"));
		UnityHost.mreza(true);
		Object ja = Request.graph.remove("me");
		// With the user missing from the graph, login is expected to send Unity nothing; prihvatio
		// is set on the field directly.
		igra.prihvatio = true;
		igra.facebook(6);
		assertEquals(poruke(), UnityPlayer.messages);
		Request.graph.put("me", ja);
		igra.facebook(6);
		// Once the user is back, the id, name and score messages arrive in that order, and
		// prihvatio is stored as 5.
		assertEquals(poruke("Risiver.GetUserID(7)", "Risiver.GetUserName(Mika)", "HolderSubmitScore.Loggg(Mika)"), UnityPlayer.messages);
		assertEquals("5", igra.read("prihvatio"));
	}

	@Test
	public void prijateljiSamoOniKojiImajuIgru() throws Exception {
		// Laza has no installed flag, so only Pera is expected among the friends. The user is then
		// listed after the friends, before the end marker.
		Request.graph.put("me/friends", new JSONObject("{\"data\":[{\"id\":\"8\",\"name\":\"Pera\",\"installed\":true},{\"id\":\"9\",\"name\":\"Laza\"}]}"));
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.facebook(1);
		assertEquals(poruke("Risiver.GetUserID(7)", "Risiver.GetUserName(Mika)", "HolderLeaderBoard.IDprijatelja(8)", "HolderLeaderBoard.ImePrijatelja(Pera)",
				"HolderLeaderBoard.IDprijatelja(7)", "HolderLeaderBoard.ImePrijatelja(Mika)", "HolderLeaderBoard.KrajCitanjaPrijatelja()"), UnityPlayer.messages);
		Request.graph.remove("me/friends"); // zahtev za prijatelje nije uspeo
		UnityPlayer.messages.clear();
		igra.facebook(1);
		// Even with no friends, the user and the end marker are still sent.
		assertEquals(poruke("Risiver.GetUserID(7)", "Risiver.GetUserName(Mika)",
				"HolderLeaderBoard.IDprijatelja(7)", "HolderLeaderBoard.ImePrijatelja(Mika)", "HolderLeaderBoard.KrajCitanjaPrijatelja()"), UnityPlayer.messages);
	}

	@Test
	public void slanjeIOtkazivanjeIzazova() throws Exception {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		// Colors are given before facebook(2), which opens the request dialog; pressing its
		// positive button sends the request.
		igra.Challenge(1, 2, 3, 4);
		igra.facebook(2);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals("Challenge sent", ShadowToast.getTextOfLatestToast());
		assertEquals("HolderChallenge.PoslaoChallenge()", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		// Kraj is expected first and PoslaoChallenge last among the messages.
		assertEquals("HolderChallenge.Kraj()", UnityPlayer.messages.get(0));
		// The posted request's data is itself a JSON string holding the four colors; 1, 2, 3 and 4
		// read back joined as 1234.
		JSONObject boje = new JSONObject(Request.graph.getJSONObject("apprequests").getJSONArray("data").getJSONObject(0).getString("data"));
		assertEquals("1234", boje.getString("boja1") + boje.getString("boja2") + boje.getString("boja3") + boje.getString("boja4"));
		igra.facebook(2);
		// Cancelling the second dialog is expected to show its toast once the main looper runs.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals("Challenge cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void primanjeIzazovaIzLinka() throws Exception {
		// Request 77 carries valid color data, and request 88's data is not JSON; the link names
		// both.
		JSONObject izazov = new JSONObject("{\"data\":\"{\\\"boja1\\\":\\\"1\\\",\\\"boja2\\\":\\\"2\\\",\\\"boja3\\\":\\\"3\\\",\\\"boja4\\\":\\\"4\\\"}\",\"from\":{\"name\":\"Pera\"}}");
		Request.graph.put("77", izazov);
		Request.graph.put("88", new JSONObject("{\"data\":\"nije json\",\"from\":{\"name\":\"Pera\"}}"));
		ActivityController<UnityPlayerActivity> igra = Robolectric.buildActivity(UnityPlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class).setData(Uri.parse("https://apps.facebook.com/igra/?request_ids=77,88"))).setup();
		assertTrue(UnityPlayer.messages.contains("HolderZaSkriptu.PrimaChallenge(1234)"));
		// A received challenge is expected to be deleted from the graph.
		assertFalse(Request.graph.has("77"));
		Request.graph.put("77", izazov); // brisanje jos nije stiglo do servera
		UnityPlayer.messages.clear();
		// Pausing and resuming must not deliver 77 again, even though the graph holds it once
		// more.
		igra.pause().resume();
		assertEquals(poruke(), UnityPlayer.messages);
		UnityPlayer.messages.clear();
		UnityHost.pokreni("https://apps.facebook.com/igra/?request_ids=88");
		// A link naming only the request with non-JSON data is expected to start the game without
		// a challenge.
		assertFalse(UnityPlayer.messages.toString().contains("PrimaChallenge"));
	}

	@Test
	public void postavljanjeSlike() throws Exception {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.facebook(6);
		File slika = new File(igra.getFilesDir(), "slika.png");
		try (FileOutputStream izlaz = new FileOutputStream(slika)) {
			// A 4x4 PNG is enough for the upload.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, izlaz);
		}
		igra.postavljanjeSlike(slika.getPath());
		// Exactly one photo is expected under me/photos.
		assertEquals(1, Request.graph.getJSONObject("me/photos").getJSONArray("data").length());
	}

	@Test
	public void kupovinaOtkazana() {
		UnityHost.naplata();
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.KlikNaKupi();
		// The purchase flow is expected to use request code 10001.
		assertEquals(10001, shadowOf(igra).getLastIntentSenderRequest().requestCode);
		// A cancelled answer from the buy screen gives Kupi.Greska and an error toast.
		igra.onActivityResult(10001, Activity.RESULT_CANCELED, PlayBillingService.buyScreenAnswer());
		assertEquals(poruke("Kupi.Greska()"), UnityPlayer.messages);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Buying wasn't successful"));
	}

	@Test
	public void kupovinaBezServisaZaNaplatu() {
		// No billing service is registered here, so buying is expected to fail with a connection
		// error.
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.KlikNaKupi();
		assertEquals(poruke("Kupi.Greska()"), UnityPlayer.messages);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("error while trying to connect"));
	}

	@Test
	public void kupovinaSaTudjimPotpisomNijePriznata() throws Exception {
		// Signed by a key other than the app's, so the purchase must not be acknowledged: no
		// message is sent and nothing is stored under kupljen.
		UnityHost.naplata().addPurchase(KUPOVINA, potpis(KeyPairGenerator.getInstance("RSA").generateKeyPair(), KUPOVINA));
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		assertEquals(poruke(), UnityPlayer.messages);
		assertEquals("", igra.read("kupljen"));
	}

	@Test
	public void iabHelperPriznajeSamoIspravnoPotpisanuKupovinu() throws Exception {
		KeyPair par = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String izmenjena = KUPOVINA.replace("upgrade_version1.", "drugi");
		PlayBillingService play = UnityHost.naplata();
		play.addPurchase(KUPOVINA, potpis(par, KUPOVINA));
		// The second entry carries altered data with the first entry's signature, so verification
		// fails for it alone.
		play.addPurchase(izmenjena, potpis(par, KUPOVINA));
		// The helper gets the generated public key in base64, the form its constructor takes.
		final IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), Base64.encodeToString(par.getPublic().getEncoded(), Base64.DEFAULT));
		final Inventory[] kupljeno = new Inventory[1];
		// The setup listener chains the inventory query whatever the setup result; idling runs the
		// posted query.
		helper.startSetup(rezultat -> helper.queryInventoryAsync((r, inventory) -> kupljeno[0] = inventory));
		idle();
		assertTrue(kupljeno[0].hasPurchase("upgrade_version1."));
		assertFalse(kupljeno[0].hasPurchase("drugi"));
	}

	@Test
	public void reklameAdMobPaChartboostBezMreze() {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		// Online, reklame1 is expected to show an AdMob interstitial with the id from resources.
		igra.reklame1();
		idle();
		assertEquals("interstitial " + igra.getString(R.string.ad_mob_id) + " shown", poslednjiLog("AdMob"));
		UnityHost.mreza(false);
		igra.reklame1();
		idle();
		// Offline, Chartboost takes over at napocetku. reklame2 uses nagameover and reklame3 uses
		// napocetku again, the last without idling, so it shows during the call.
		assertEquals("interstitial shown at napocetku", poslednjiLog("Chartboost"));
		igra.reklame2();
		idle();
		assertEquals("interstitial shown at nagameover", poslednjiLog("Chartboost"));
		igra.reklame3();
		assertEquals("interstitial shown at napocetku", poslednjiLog("Chartboost"));
	}

	@Test
	public void obustaviReklame() {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		UnityHost.mreza(false);
		// reklame3 shows a Chartboost dialog offline. ObustaviReklame after reklame1 must close it
		// and keep reklame1 from opening another.
		igra.reklame3();
		Dialog oglas = ShadowDialog.getLatestDialog();
		igra.reklame1();
		igra.ObustaviReklame();
		idle();
		assertFalse(oglas.isShowing());
		assertEquals(oglas, ShadowDialog.getLatestDialog());
	}

	@Test
	public void nazadZatvaraOglasPaIgru() {
		UnityPlayerActivity igra = UnityHost.pokreni(null);
		igra.reklame3();
		// The first back press closes the ad and keeps the game; only the second finishes the
		// activity.
		igra.onBackPressed();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(igra.isFinishing());
		igra.onBackPressed();
		assertTrue(igra.isFinishing());
	}

	@Test
	public void flurrySesija() {
		// Built without an intent. The Flurry session id is expected from resources and cleared
		// once the activity is destroyed.
		ActivityController<UnityPlayerActivity> igra = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertEquals(igra.get().getString(R.string.flurryAnalyticsID), FlurryAgent.session);
		igra.pause().stop().destroy();
		assertEquals(null, FlurryAgent.session);
	}
}
