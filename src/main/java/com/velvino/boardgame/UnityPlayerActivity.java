/*
 * Runs the Unity game inside an Android activity and connects it to Facebook login, friend lists
 * and challenge requests, to Google Play billing for a single upgrade item, and to interstitial
 * ads from AdMob with Chartboost as a fallback. Unity calls the public methods (facebook,
 * Challenge, KupiPrvi, reklame1/2/3, ObustaviReklame, RateGame, MoreApps), and results go back
 * through UnityPlayer.UnitySendMessage to named game objects. Small flags are kept across launches
 * as one-value files in private storage, handled by read and write. Lifecycle events are forwarded
 * to the Unity player, Chartboost and Flurry. onCreate starts billing setup, and the connection
 * flag it sets gates every purchase. A Facebook request link in the launching intent is parsed in
 * onCreate or onResume, and facebook(3) then fetches the challenge colors it carries.
 */
package com.velvino.boardgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.master.igra.util.IabHelper;
import com.master.igra.util.IabResult;
import com.master.igra.util.Inventory;
import com.master.igra.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements AdListener{
	
	/**
	 * Unity player that owns the game view; created in onCreate, and from then on it receives
	 * every lifecycle, focus, configuration and key event.
	 */
	private UnityPlayer mUnityPlayer;
	/**
	 * AdMob interstitial with this activity as its listener, so onReceiveAd, onDismissScreen and
	 * onFailedToReceiveAd drive the load-and-show cycle in ZoviOglas.
	 */
	private InterstitialAd interstitial;
	
	/**
	 * True while ZoviOglas may start a new AdMob load. A load clears it; a show, dismiss or
	 * failure sets it again, so at most one load is outstanding.
	 */
	private boolean dozvoljenoPonovnoPozivanje = true;
	/**
	 * Gates showing an already loaded AdMob ad in ZoviOglas; cleared by ObustaviReklame and
	 * onDestroy, set again by reklame1, reklame2 and reklame3.
	 */
	private boolean dozvoljenPrikazAdmob = true;
	/**
	 * Chartboost location used when AdMob fails; only "napocetku" and "nagameover" lead to a
	 * fallback ad.
	 */
	private String lokacijaReklame = "napocetku";
	//prvi kupljen
	public boolean uspostavljenaKonekcija = false;
	/**
	 * Set from the inventory query at startup and from a successful purchase of prvi_item_SKU.
	 */
	public boolean prviKupljen = false;
    /**
     * Product id compared with purchase.getSku() and looked up in the inventory; it must match the
     * product id in the store exactly.
     */
    public static String prvi_item_SKU = "upgrade_version1.";
	/**
	 * KupiPrvi sets this to the empty string before passing it as the purchase payload, so its
	 * initial value never reaches the purchase flow.
	 */
	public String kodZaKupovinuPrvogItem_a = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pg";
	
	/**
	 * Derived in onCreate from the "pomocna" file: true only when that file was empty at launch.
	 */
	private boolean disclamer = true;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set to true by publishStory when it asks for missing permissions instead of posting.
	 */
	private boolean pendingPublishReauthorization = false;
	
	/**
	 * publishStory posts only when the session already holds every one of these permissions.
	 */
	private static final List<String> PERMISSIONS =
			Arrays.asList("publish_actions","read_friendlists","email","user_photos","friends_photos");

    public static final String TAG = UnityPlayerActivity.class.getSimpleName();

	/**
	 * friendsID and friendsNames are read with the same index in PosaljiPrijatelje, so
	 * friendsNames must be at least as long as friendsID.
	 */
	public boolean pozivi = true;
	public List<String> friendsID = new ArrayList<String>();
	public  List<String> friendsNames = new ArrayList<String>();
	public boolean logovan = false;
	public boolean prijatelji = false;
	Uri intentUri = null;
	
	public boolean chall = false;
	/**
	 * Shared Chartboost instance, configured in onCreate before onStart, onBackPressed or any ad
	 * call can reach it.
	 */
	private Chartboost cb;
	
	/**
	 * Returned by the Chartboost delegate's shouldDisplayInterstitial, so Chartboost ads appear
	 * only while this is true.
	 */
	private boolean dozvoljenPrikazReklama = true;
	
	/**
	 * Mirrors the "prihvatio" file: "5" means true, and "0" or an empty file means false.
	 */
	public boolean prihvatio;
	
	/**
	 * First id taken from the intent's request_ids parameter; getRequestData reads it when
	 * facebook(3) completes.
	 */
	private String requestId;
	
	// FBIDBROJ
	String facebookId;
	String imeKorisnika;
	
	//OBOJENERECI
	public int bboja1;
	public int bboja2;
	public int bboja3;
	public int bboja4;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The theme and requestWindowFeature must come before setContentView below, or the window
		// feature request throws.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// A launch from a Facebook request carries request_ids in its data URI, such as
		// "...?request_ids=111,222".
		String podaci = intent.getDataString();
		Uri intentUri = intent.getData();
		if (intentUri != null)
			Log.i("fbid", " idi u picku materinu   "+podaci);
		
		if(intentUri!=null){
			String requestId = intentUri.getQueryParameter("request_ids");

				if (requestId != null) {
					// Only the first id is used: "111,222" gives "111".
					this.requestId = requestId.split(",")[0];
					Log.i("fbid", this.requestId+" ");
					
					facebook(3);
					// Clears the data on the same intent object that onResume reads right after
					// onCreate, so one link triggers facebook(3) only once.
					intent.setData(null);
				}

			}else{
				Log.i("fbid", " naravno da je null ");
			}

		//Ovo je vezano za prvi kupljen, vidim da li je kupljen pri ulasku u aplikaciju
        String kljucAplikacije = generisiKljuc();
        mHelper = new IabHelper(this, kljucAplikacije);
        // Setup finishes asynchronously; until its callback runs, uspostavljenaKonekcija stays
        // false and KupiPrvi refuses to buy.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
           
                // Set to true first and reset on failure, so the flag ends true only after a
                // successful setup.
                uspostavljenaKonekcija = true;
                
                if (!result.isSuccess()) {
                    Log.i("inapp_kupovina","Problem setting up In-app Billing: " + result);
                    uspostavljenaKonekcija = false;
                }
                else
                {
                	Log.i("inapp_kupovina","Prosao kroz listener za set up IAB-a: " + result);
                	// The inventory is queried only after a successful setup, because the helper
                	// cannot query before that.
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                	Log.i("inapp_kupovina","Uspesno uspostavljena konekcija u on create, provera sta je kupljeno");
                }
            }
        });
		
		// An empty file means the first launch: "0" is written and the field is false. "5" sets
		// true. Any other content, such as "0", leaves the field at its default of false.
		String prihvatioUpisano = read("prihvatio");
		if(prihvatioUpisano.equals("")){
			write("0","prihvatio");
			prihvatio = false;
		}
		else if(prihvatioUpisano.equals("5")){
			write("5","prihvatio");
			prihvatio = true;
		}
		
		// The first launch writes "0" and every later launch writes "5", so reading it back tells
		// the first session from the rest.
		if(read("pomocna").equals("")){
			write("0","pomocna"); // upisuje ako je prazan u prvoj sesiji
		}
		else{
			write("5","pomocna"); //ili 5 ako nije u prvoj sesiji
		}
		
		String discValue = read("pomocna");
		// Integer.valueOf throws on content that is not a number; after the writes above this is
		// always "0" or "5".
		int discValueInt = Integer.valueOf(discValue);
		
		if (discValueInt == 0) {
			disclamer = true;
		} else {
			disclamer = false;
		}
		
		if(disclamer){
			Log.i("chartB", "disclamer je true");
		}
		
		// The ad unit id comes from the ad_mob_id string resource.
		interstitial = new InterstitialAd(UnityPlayerActivity.this, getResources().getString(R.string.ad_mob_id));
		interstitial.setAdListener(this);	
		
		mUnityPlayer = new UnityPlayer(this);
		// Unity's hide_status_bar setting, with a default of true, decides whether the window goes
		// fullscreen.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		// gles_mode defaults to 1 when Unity stores no value, and 32-bit color is not requested.
		mUnityPlayer.init(glesMode, trueColor8888);

		View playerView = mUnityPlayer.getView();
		// The Unity view becomes the whole content and takes focus so key events reach it.
		setContentView(playerView);
		playerView.requestFocus();
		
		brojac=  1;
		
		// Set up Chartboost sdk
		String appId = getResources().getString(R.string.cb_app_id);
		String appSignature = getResources().getString(R.string.cb_app_signature);

		// Configure Chartboost
		cb = Chartboost.sharedChartboost();
		// chartBoostDelegate is a field initializer, so it is already set when onCreate runs.
		cb.onCreate(this, appId, appSignature, chartBoostDelegate);
	}
	
	@Override protected void onDestroy ()
	{
		super.onDestroy();
		// Stops any AdMob show that a pending ZoviOglas runnable might attempt after destruction.
		dozvoljenPrikazAdmob = false;

		cb.onDestroy(this);
		
		mUnityPlayer.quit();
		// The billing helper is disposed and cleared so no listener touches it later.
		if (mHelper != null) mHelper.dispose();
	    mHelper = null;
	}
	
	@Override public void onBackPressed()
	{
		// Chartboost gets the back press first and returns true when it used it; only otherwise
		// does the activity handle it.
		if (!cb.onBackPressed())
	        super.onBackPressed();

	}
	
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		if(isFinishing() ){
			// When the activity is finishing, the Unity player is shut down here rather than
			// waiting for onDestroy.
			mUnityPlayer.quit();
		}
	}
	
	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();

		// Repeats the request-link parsing from onCreate; since onCreate cleared the data, this
		// handles only a link that is still on the intent.
		Intent intent = getIntent();
		String podaci = intent.getDataString();
		Uri intentUri = intent.getData();
		if (intentUri != null)
			Log.i("fbid", " idi u picku materinu   "+podaci);
		
		if(intentUri!=null){
			String requestId = intentUri.getQueryParameter("request_ids");

				if (requestId != null) {
					this.requestId = requestId.split(",")[0];
					Log.i("fbid", this.requestId+" ");
					
					facebook(3);
					intent.setData(null);
				}

			}else{
				Log.i("fbid", " naravno da je null ");
			}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	/**
	 * Key events go to the Unity player, and its return value decides whether Android treats them
	 * as handled.
	 */
	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Pass on the activity result to the helper for handling
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled, so handle it ourselves

			super.onActivityResult(requestCode, resultCode, data);
		    // The Facebook session gets the result only when a session exists and the result code
		    // is RESULT_OK.
		    if (Session.getActiveSession() != null && resultCode == RESULT_OK)
		    {
		    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		   
		    }
	    }
	    else {
	            // The billing helper claimed this result, so the session is not given it.
	            Log.i("onActivityResult","onActivityResult handled by IABUtil.");
	    }
	}
	
	/**
	 * Logs in and sends the user's id and name to Unity, then acts on kod: 1 loads friends, 2
	 * opens the challenge dialog, 3 reads the pending request, 6 sends the name to
	 * HolderSubmitScore. Any other value only logs in.
	 */
	public void facebook(final int kod){
		// Offline, nothing is opened and only a toast is shown.
		if(isOnline()){
		// Session opening can show login UI, so it is posted to the UI thread; Unity calls arrive
		// on another thread.
		runOnUiThread(new Runnable(){
		    @Override
		    public void run() {	
		    	Session.openActiveSession(UnityPlayerActivity.this, true, new Session.StatusCallback() {
					
					public void call(Session session, SessionState state, Exception exception) {

						if (session.isOpened()) {

							Request.executeMeRequestAsync(session, new Request.GraphUserCallback(){

								
								public void onCompleted(GraphUser user, Response response) {
									
									if(user!=null){
										
										// A successful login is stored as "5" so the next launch
										// starts with prihvatio true.
										if(!prihvatio){
											write("5","prihvatio");
											prihvatio = true;
										}
										
										Log.i("fbid","zove funkciju");
										facebookId = user.getId();
										imeKorisnika = user.getName();
										
										// Unity gets the id before the name, both on the Risiver
										// object.
										UnityPlayer.UnitySendMessage("Risiver","GetUserID",facebookId);
										UnityPlayer.UnitySendMessage("Risiver","GetUserName",imeKorisnika);
										
										if( kod == 1){
											Prijatelji();
										}
										else if(kod == 2)
										{
											sendRequestDialog();
										}
										else if(kod == 3)
										{
											
											// Uses the requestId stored by onCreate or onResume
											// from the launch link.
											getRequestData(requestId);
										}
										else if(kod == 6)
										{
											
											UnityPlayer.UnitySendMessage("HolderSubmitScore", "Loggg", imeKorisnika);
										}
									}
								}
								
								
							});

						} else if (state.isClosed()) {

							Log.i("fbid", "Close connection");
							// Both branches leave prihvatio false; only a user who never accepted
							// also has "0" written to the file.
							if(prihvatio==true)
							{
								Log.i("fbid", "prethodno prihvatio permisije i logovao se");
								
							}
							else
							{
								Log.i("fbid", "nije prihvatio permisije ili se nije logovao");
								write("0","prihvatio");
							}

							prihvatio = false;


						}

					}
				});	
		    }
		});
		}
		else
		{
			runOnUiThread(new Runnable(){
			    @Override
			    public void run() {	
			    
			    	Toast.makeText(getApplicationContext(), 
			    			"No internet connection. Please connect to the internet to login to Facebook",Toast.LENGTH_LONG).show();
			    }}
			);
					
		}
	}
	
	/**
	 * With an active session the friend list is fetched. Otherwise only the prijatelji and chall
	 * flags are set and Unity gets no friend messages.
	 */
	public void Prijatelji(){
	
		Session session = Session.getActiveSession();
		if(session != null)
		{
			requestMyAppFacebookFriends();
		}
		else
		{
			prijatelji = true;
			chall = false;
		}
	}
	
	/**
	 * Stores a four-color code for a later facebook(2) call and tells HolderChallenge with "Kraj"
	 * that the code is ready.
	 */
	public void Challenge(int boja1,int boja2,int boja3,int boja4){
		
		bboja1 = boja1;
		bboja2 = boja2;
		bboja3 = boja3;
		bboja4 = boja4;

		UnityPlayer.UnitySendMessage("HolderChallenge", "Kraj", "");
		
	}
	
	/**
	 * Stores the first request id from the current intent, like onCreate, but fetches nothing.
	 */
	public void checkRequests() {
	    Intent intent = getIntent();
	    Uri intentUri = intent.getData();
	    if (intentUri != null) {
	        String requestId = intentUri.getQueryParameter("request_ids");
	        if (requestId != null) {
	            this.requestId = requestId.split(",")[0];
	            Log.i("fbid", this.requestId);
	        }
	    }
	}
	
	/**
	 * Decodes the image at the given path and uploads it as a photo of the active session's user;
	 * the callback ignores the response, so Unity hears nothing about the result.
	 */
	public void postavljanjeSlike(String putanjaSlike){
		
		Session session = Session.getActiveSession();
		if(session != null)
		{		
			Bitmap bitmap = BitmapFactory.decodeFile(putanjaSlike);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		   
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, new Request.Callback() {
				
				
				public void onCompleted(Response response) {
				}
			});
			request.executeAsync();
		}
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true. Example:
	 * ["email"] in ["email","user_photos"] is true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	} 

	private boolean hasPublishPermission()
	{
		Session session = Session.getActiveSession();
		// False with no active session, otherwise true only when "publish_actions" is granted.
		return session != null && session.getPermissions().contains("publish_actions");
	}
	
	private void publishStory() {
	    
		Session session = Session.getActiveSession();

	    if (session != null){

	        // Checking for publish permissions
	        List<String> permissions = session.getPermissions();
	        // If any permission is missing, it is requested and the method returns without
	        // posting, so a later call must do the actual post.
	        if (!isSubsetOf(PERMISSIONS, permissions)) { 
	            pendingPublishReauthorization = true;         
	            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
	            session.requestNewPublishPermissions(newPermissionsRequest);
	            return;
	        }

	        // The post's caption, picture, link and name are fixed.
	        Bundle postParams = new Bundle();
	        postParams.putString("caption", "Mastermind!");
	        postParams.putString("picture", "http://2.bp.blogspot.com/-1BR9P9qMi8k/UTb_8fKThaI/AAAAAAAAAcg/4pYml50ni_U/s1600/512x512.png");
	        postParams.putString("link", "https://play.google.com/store/apps/details?id= <https://play.google.com/store/apps/details?id=com.superherogame.makemeasuperhero>com.superherogame.makemeasuperhero <https://play.google.com/store/apps/details?id=com.superherogame.makemeasuperhero>");
	        postParams.putString("name", "Make ME a Superhero");
	            
	        // The callback reads the new post's id from the response and logs only a JSON error.
	        Request.Callback callback= new Request.Callback() {
	            public void onCompleted(Response response) {
	                JSONObject graphResponse = response
	                                           .getGraphObject()
	                                           .getInnerJSONObject();
	                try {
	                    graphResponse.getString("id");
	                } catch (JSONException e) {
	                    Log.i(TAG,
	                        "JSON error "+ e.getMessage());
	                }
	                response.getError();
	            }
	        };

	        // The story goes to the user's feed with a POST on "me/feed".
	        Request request = new Request(session, "me/feed", postParams, 
	                              HttpMethod.POST, callback);
	        RequestAsyncTask task = new RequestAsyncTask(request);
	        task.execute();
	    }

	}				

	//InterNet_Test
	
	public boolean isOnline() {
		// True when any network of type WIFI or MOBILE is both connected and available; other
		// types are ignored, and an empty list gives false.
		boolean status=false;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm!=null){
			
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI")){
					if (ni.isConnected() && ni.isAvailable()){
						status=true;
							
					}
				
				}
				

				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					
					if (ni.isConnected() && ni.isAvailable())
						
						status=true;

			}
			
			return status;

		}else{
			// With no ConnectivityManager the device counts as offline.
			return false;
		}
	}

	/**
	 * Fetches the user's friends and only logs each one's id and names; nothing is sent to Unity.
	 */
	private void requestFacebookFriends(){
		
		Log.i("fbid","uso u funkciju request friends");
		Session session = Session.getActiveSession();

		Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {
			
					public void onCompleted(List<GraphUser> users, Response response) {
						
						Log.i("fbid","uso u on Completed");
						for(GraphUser user: users){
							String fbid = "id: "+user.getId()+" name: "+user.getName()+" cisto da probam : "+user.getUsername();
							Log.i("fbid", fbid);
							
							String ime = user.getFirstName()+" "+user.getLastName();
							Log.i("fbid", ime);
							
							String ime2 = user.getName()+" ";
							Log.i("fbid", ime2);
						}
					}
				});
	}
	
	/**
	 * Builds a "me/friends" request that asks only for id, name, picture and installed. The
	 * HashSet drops duplicates and may join the field names in any order.
	 */
	private Request createRequest() {
		Request request = Request.newGraphPathRequest(Session.getActiveSession(), "me/friends", null);
		
		Set<String> fields = new HashSet<String>();
		String[] requiredFields = new String[] {   "id", "name",  "picture", "installed"};
		fields.addAll(Arrays.asList(requiredFields));
		
		Bundle parameters = request.getParameters();
		parameters.putString("fields", TextUtils.join(",", fields));
		request.setParameters(parameters);
		
		return request;
	}
	
	
	/**
	 * Sends every friend with a non-null installed property to HolderLeaderBoard as an id followed
	 * by a name. Then it appends the logged-in user and sends an end marker, so Unity must read
	 * the messages in pairs until KrajCitanjaPrijatelja.
	 */
	private void requestMyAppFacebookFriends(){
		
		final Request friendsRequest = createRequest();
		friendsRequest.setCallback(new Request.Callback()
		{
			
			
			public void onCompleted(Response response) {
				List<GraphUser> friends = getResults(response);
				for(GraphUser user: friends){

					// only friends who have the app installed are sent to Unity
					if(user.getProperty("installed") != null )
					{
						((Boolean)user.getProperty("installed")).booleanValue();

						String fbid = "id: "+user.getId()+" name: "+user.getName()+" cisto da probam : "+user.getUsername();
						Log.i("fbid", fbid);
						UnityPlayer.UnitySendMessage("HolderLeaderBoard","IDprijatelja",user.getId());
						UnityPlayer.UnitySendMessage("HolderLeaderBoard","ImePrijatelja",user.getName());
					}
				}
				// The logged-in user is always added last, so the list is never empty even when no
				// friend has the app.
				UnityPlayer.UnitySendMessage("HolderLeaderBoard","IDprijatelja",facebookId);
				UnityPlayer.UnitySendMessage("HolderLeaderBoard","ImePrijatelja",imeKorisnika);
				
				UnityPlayer.UnitySendMessage("HolderLeaderBoard","KrajCitanjaPrijatelja","");
			}
		});
		
		// The request is started on the UI thread; the callback above then sends the results.
		runOnUiThread(new Runnable(){

		    public void run() {

		    	friendsRequest.executeAsync();

		    }
		});
	}
	
	/**
	 * Sends HolderLeaderBoard only the end marker, which closes the friend list.
	 */
	private void PosaljiPrijatelje(){
		
		for(int i = 0; i < friendsID.size();i++ )
		{
			String friendId = friendsID.get(i);
			String friendName = friendsNames.get(i);
		}
		UnityPlayer.UnitySendMessage("HolderLeaderBoard","KrajCitanjaPrijatelja","");
		
	}
	
	/**
	 * A response with no multi-result, such as an error, gives an empty list, so callers can loop
	 * without a null check.
	 */
	private List<GraphUser> getResults(Response response) {
        GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
        if (multiResult == null) return new ArrayList<GraphUser>();
        GraphObjectList<GraphObject> data = multiResult.getData();
        return data.castToListOf(GraphUser.class);
    }

	private void sendRequestDialog() {
		
	    Bundle params = new Bundle();
	    params.putString("title", "guess the code");
	    params.putString("message", "I challenge you to guess the code");
	    // Colors travel as JSON strings; for colors 1,2,3,4 the data is
	    // {"boja1":"1","boja2":"2","boja3":"3","boja4":"4"}.
	    params.putString("data", "{\"boja1\":\""+bboja1+"\",\"boja2\":\""+bboja2+"\",\"boja3\":\""+bboja3+"\",\"boja4\":\""+bboja4+"\"}");
	    Log.i("fbid",params.toString());

	    // Opens Facebook's apprequests dialog with the active session; facebook(2) calls this only
	    // after login has succeeded.
	    WebDialog.Builder requestsDialogBuilder = new WebDialog.Builder(this, Session.getActiveSession(), "apprequests", params);


	    requestsDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

	        
	        public void onComplete(Bundle values, FacebookException error) {
	            if (error != null) {
	                // Cancelling shows "Challenge cancelled"; any other error shows "Network
	                // Error".
	                if (error instanceof FacebookOperationCanceledException) {
	                    Toast.makeText(UnityPlayerActivity.this, 
	                        "Challenge cancelled", 
	                        Toast.LENGTH_SHORT).show();
	                }
	                else {
	                    Toast.makeText(UnityPlayerActivity.this, 
	                        "Network Error", 
	                        Toast.LENGTH_SHORT).show();
	                }
	            }
	            else {
	                // A request id in the result means the challenge was sent; without one the
	                // dialog closed without sending.
	                final String requestId = values.getString("request");
	                
	                if (requestId != null) {
	                    Toast.makeText(UnityPlayerActivity.this, 
	                        "Challenge sent", 
	                        Toast.LENGTH_SHORT).show();
	                    
	                    // Only a sent challenge notifies Unity; cancels and errors produce toasts
	                    // only.
	                    UnityPlayer.UnitySendMessage("HolderChallenge","PoslaoChallenge","");
	                }
	                else {
	                    Toast.makeText(UnityPlayerActivity.this, 
	                    "Challenge cancelled", 
	                        Toast.LENGTH_SHORT).show();
	                }
	            }   
	        }

	    });


	    WebDialog dialog = requestsDialogBuilder.build();
	    dialog.show();
		
	}
	
	/**
	 * Reads the request's data JSON with a GET on its id, passes the four colors to Unity, then
	 * deletes the request. If the response has no graph object or no data, nothing is sent.
	 */
	private void getRequestData(String inRequestId) {
	    
	    Request request = new Request(Session.getActiveSession(), 
	                inRequestId, null, HttpMethod.GET, new Request.Callback() {
	        
	        
	        public void onCompleted(Response response) {
	            GraphObject graphObject = response.getGraphObject();
	            Log.i("fbid", response.toString());
	            response.getError();

	            if (graphObject != null) {
	                String nameString;

	                if (graphObject.getProperty("data") != null) {

	                    try {
	                    	
	                    	Log.i("fbid", " a do 100 kurca ");
	                    	JSONObject dataObject = 
	                                new JSONObject((String)graphObject.getProperty("data"));
	                    	
	                        String boja1 = dataObject.getString("boja1");
	                        String boja2 = dataObject.getString("boja2");
	                        String boja3 = dataObject.getString("boja3");
	                        String boja4 = dataObject.getString("boja4");

	                        JSONObject fromObject = (JSONObject) graphObject.getProperty("from");
	                        String fromName = fromObject.getString("name");
	                        
	                        nameString = fromName + " sent you a gift";
	                        
	                        // The colors are joined with no separator: "1","2","3","4" becomes
	                        // "1234".
	                        UnityPlayer.UnitySendMessage("HolderZaSkriptu","PrimaChallenge",boja1+boja2+boja3+boja4);

	                        // Deleting after a successful read keeps the same challenge from being
	                        // delivered again.
	                        deleteRequest(inRequestId);


	                    } catch (JSONException e) {

	                        // On a JSON error Unity gets no message, and the request is not
	                        // deleted.
	                        nameString = "Error getting request info od Dzejsona";
	                        Log.i("fbid", e.toString());

	                    }
	                }
	            }
	        }
	    });
	    
	    Request.executeBatchAsync(request);
	}
	
	/**
	 * Deletes the request with HttpMethod.DELETE; the empty callback means the outcome is never
	 * checked.
	 */
	private void deleteRequest(String inRequestId) {
	    
	    Request deleteRequest = new Request(Session.getActiveSession(), 
	            inRequestId, null, HttpMethod.DELETE, new Request.Callback() {
				
				
				public void onCompleted(Response response) {
				}
			});
	    Request.executeBatchAsync(deleteRequest);
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // when the session is opened, extract the request data.
	    if (state.isOpened() && requestId != null) {
	        getRequestData(requestId);
	        requestId = null;
	    }
	}

	
	//********KUPOVINA
	//ovaj dole je listener za kada je zavrsen postupak kupovine, vidi dal je uspesna ili je greska
    IabHelper mHelper;

    /**
     * On failure, sends "Greska" to the Kupi object and shows a toast. On success for
     * prvi_item_SKU, sets prviKupljen, writes "kupljen", and sends "Kupljeno". A successful
     * purchase of any other SKU does nothing. isFailure is checked first, so getSku is not called
     * after a failed purchase.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
    = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.i("listener_za_kupovinu","Listener za kupovinu: greska " + result);
                UnityPlayer.UnitySendMessage("Kupi","Greska","");
                runOnUiThread(new Runnable() {
          
                        
                        public void run() {
                    Toast.makeText(getApplicationContext(), "Error occured! Buying wasn't successful. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
            }
            else if (purchase.getSku().equals(prvi_item_SKU)) {
                // ako smo kupili prvi item
            	Log.i("listener_za_kupovinu","Listener za kupovinu: Prvi Kupljen!!!!!");
            	prviKupljen = true;
            	write("0","kupljen");
            	UnityPlayer.UnitySendMessage("Kupi","Kupljeno","");
            	
            	runOnUiThread(new Runnable() {
                    
                        
                        public void run() {
                Toast.makeText(getApplicationContext(), "Congratulations, you are now a premium user", Toast.LENGTH_LONG).show();
            }
        });
            	
            }
        }
    };
    
    
    //ovo je listener da se proveri sta je sve kupljeno, on gleda sve proizvode, proverava nasu konkretnu sifru i boolean kupljen je true ako je item kupljen
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener 
    = new IabHelper.QueryInventoryFinishedListener() {
    // On failure nothing changes and prviKupljen keeps its value. Unity gets "Kupljeno" here only
    // when the item is owned and the "kupljen" file is still empty, for example after a reinstall;
    // once written, later launches stay silent.
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            
            // Is it a failure?
            if (result.isFailure()) {
                    Log.i("Listener_da_li_je_kupljen","lisener za proveru da li je kupljen, greska!!!!");
                    return;
            }
            else{
                 // Do we have the first?
                prviKupljen = inventory.hasPurchase(prvi_item_SKU);

                if(prviKupljen) {
                	Log.i("Listener_da_li_je_kupljen","Provera na pocetku: Prvi Kupljen!!!!!");
                	
                	if(read("kupljen").equals("")){
                		write("0","kupljen"); // upisuje ako je prazan u prvoj sesiji
                		UnityPlayer.UnitySendMessage("Kupi","Kupljeno","");
                		
                	}
                }
                else{
                	Log.i("Listener_da_li_je_kupljen","Provera na pocetku: Prvi Nije Kupljen!!!!!");
                }
            }
       
    }
    };
    
    /**
     * Kupljeno sets this to 100.
     */
    int zaproveru = 2;

	/**
	 * Starts the game-over ad cycle through reklame2.
	 */
	public void inicijalizacija()
	{
		Log.i("filter","reklame");
		reklame2();
	}
	
	/**
	 * Turns ads off through ObustaviReklame.
	 */
	public void reklame(){
		
		ObustaviReklame();

	}
	
	public void MoreApps(){

		  String author_id = getResources().getString(R.string.author_id);
		  // Opens a store search for the author_id string resource with the market scheme, which
		  // needs an app that handles that scheme.
		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+author_id));
		  startActivity(browserIntent);
		  Log.i("chartB","More Apps pozvan");
		
	}
	
	public void KlikNaKupi(){
		
		  Log.i("chartB","KlikNaKupi pozvan");

		KupiPrvi();
	}
	
	/**
	 * Returns the whole content of a private file, or "" when it does not exist; callers treat ""
	 * as "never written". The buffer is sized by available(), which suits these one-value files.
	 */
	public String read(String fileName){
	    String data = "";
	    try {
	        FileInputStream fis = openFileInput(fileName);
	        byte[] b = new byte[fis.available()];
	        while(fis.read(b) > 0){}
	        fis.close();
	        data += new String(b);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	   
	    return data;
	}
	/**
	 * MODE_PRIVATE replaces the whole file, so each write leaves exactly the given content. Errors
	 * are only printed.
	 */
	public void write(String content, String fileName){
	 
	FileOutputStream fos;
	try {
	    fos = openFileOutput(fileName, Context.MODE_PRIVATE);
	    fos.write(content.getBytes());
	    fos.close();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}

	 
	}
	/**
	 * Opens the game's store page and tells HolderZaRate with "Rate" that the page was opened.
	 */
	public void RateGame(){
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velvino.boardgame"));
		    	startActivity(browserIntent);
		    	
		    	UnityPlayer.UnitySendMessage("HolderZaRate", "Rate", "");
		    }
		    
		});
	}
	
	/**
	 * Purchases are attempted only after billing setup has succeeded. onActivityResult offers
	 * every result to mHelper first, so the purchase result reaches mPurchaseFinishedListener.
	 */
	public void KupiPrvi(){
		if(uspostavljenaKonekcija){
			Log.i("kupi_prvi", "Konekcija uspesna, Kupi prvi proizvod pritisnuto");
			kodZaKupovinuPrvogItem_a = "";
			mHelper.launchPurchaseFlow(this, prvi_item_SKU, 10001, mPurchaseFinishedListener,kodZaKupovinuPrvogItem_a);
		}
		else{
			Log.i("kupi_prvi", "Konekcija  nije uspesna !!!! , Kupi prvi proizvod pritisnuto");
			// Without a connection Unity gets the same "Greska" message as a failed purchase.
			UnityPlayer.UnitySendMessage("Kupi","Greska","");
			runOnUiThread(new Runnable() {
		   
		            
		                public void run() {
		        Toast.makeText(getApplicationContext(), "There was an error while trying to connect to server. Please try again later", Toast.LENGTH_LONG).show();
		    }
		});
		}
	}
	
	// the in-app billing public key is assembled from three parts
	public String generisiPrviDeo()
	{
			return "YOUR_BILLING_KEY_PART1";
		
	}

	public String generisiZadnjiDeo()	{	
		return "YOUR_BILLING_KEY_PART3";
	}
	/**
	 * The key is part one, then part two, then part three, in that order; onCreate passes it to
	 * IabHelper.
	 */
	public String generisiKljuc(){


		return generisiPrviDeo() + "YOUR_BILLING_KEY_PART2" + generisiZadnjiDeo();

	}

    private int brojac ;

	/**
	 * Chartboost always requests ads, shows its loading view, and shows More Apps; only
	 * interstitial display depends on dozvoljenPrikazReklama.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate(){

	    /*
	     * Whether the Chartboost SDK requests interstitials in the very first session.
	     */
	    public boolean shouldRequestInterstitialsInFirstSession(){
	        // Interstitials are requested even in the first session.
	        return true;
	    }

	    /*
	     * Interstitials are shown only while ads are allowed.
	     */
	    public boolean shouldDisplayInterstitial(String location) {    
	        return dozvoljenPrikazReklama ;
	    }

	    public boolean shouldRequestInterstitial(String location) {
	        return true;
	    }

	    public void didCacheInterstitial(String location) {
	    }

	    public void didFailToLoadInterstitial(String location) {
	    }

	    public void didDismissInterstitial(String location) {
	    }

	    public void didCloseInterstitial(String location) {
	    }

	    public void didClickInterstitial(String location) {
	    }

	    public void didShowInterstitial(String location) {
	       Log.i("interstitial_reklame","prikazan_chartboost");
	    }

	    public boolean shouldDisplayLoadingViewForMoreApps() {
	        return true;
	    }

	    public boolean shouldRequestMoreApps() {
	        return true;
	    }

	    public boolean shouldDisplayMoreApps() {
	        return true;
	    }

	    public void didFailToLoadMoreApps() {
	    }

	    public void didCacheMoreApps() {
	    }

	    public void didDismissMoreApps() {
	    }
	    
	    public void didCloseMoreApps() {
	    }
	    
	    public void didClickMoreApps() {
	    }

	    public void didShowMoreApps() {
	    }

	};
    
    /**
     * Turns ads off through ObustaviReklame.
     */
    public void SmartWall(){
    	Log.i("filter","smartwall");
    	ObustaviReklame();

    }
    /**
     * Allows both ad networks, chooses the game-over location for the fallback, and starts the
     * AdMob cycle.
     */
    public void reklame2(){

    	Log.i("filter","drugereklame");
    	dozvoljenPrikazReklama = true;
    	dozvoljenPrikazAdmob = true;
    	lokacijaReklame = "nagameover";
    	ZoviOglas();
    }
    /**
     * Blocks both networks, then asks Chartboost to handle a back press on the UI thread, the same
     * call onBackPressed uses to let Chartboost close a visible ad.
     */
    public void ObustaviReklame(){
    	Log.i("filter","Prekinireklame");
    	dozvoljenPrikazReklama = false;
    	dozvoljenPrikazAdmob = false;
    	runOnUiThread(new Runnable() {

    	      @Override
    	      public void run() {
    	        cb.onBackPressed();
    	      }

    	    });
    	Log.i("chartB","Obustavi reklame");
    	
    	runOnUiThread(new Runnable() {

  	      @Override
  	      public void run() {
  	        inicijalizujInMobi();
  	      }

  	    });
    	

    }
    /**
     * Same as reklame2, but the fallback location is "napocetku".
     */
    public void reklame1(){
    	Log.i("filter","reklame");
    	Log.i("chartB","Reklame na pocetku");
    	dozvoljenPrikazReklama = true;
    	dozvoljenPrikazAdmob = true;
    	lokacijaReklame = "napocetku";
    	ZoviOglas();

    }
    /**
     * Allows ads and shows a Chartboost interstitial at "napocetku" directly, without AdMob.
     */
    public void reklame3(){
    	Log.i("filter","reklame");
    	Log.i("chartB","Reklame na pocetku");
    	dozvoljenPrikazReklama = true;
    	dozvoljenPrikazAdmob = true;
    	lokacijaReklame = "napocetku";
    	cb.showInterstitial("napocetku");

    }
    
    public void Kupljeno(){
    	
    	zaproveru = 100;
    	
    }

    protected void onStart()
    {
    	//Flurry
    	String flurryAnalyticsID = getResources().getString(R.string.flurryAnalyticsID);
    	// A Flurry session starts only when the device is online.
    	if(isOnline()){
        	FlurryAgent.onStartSession(this, flurryAnalyticsID );
        	Log.i("chartB","Flurry pozvan");
    	}

    	// startSession is called before onStart; super.onStart is called last.
    	cb.startSession();
    	
    	cb.onStart(this);
    	
    	super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
       	// Ends the Flurry session and tells Chartboost the activity stopped.
       	FlurryAgent.onEndSession(this);
       	cb.onStop(this);
    }
    public void inicijalizujInMobi(){
    }
    public void ugasiAppNext(){
    }
	
	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");
		// A finished load calls ZoviOglas again, which now finds the ad ready and shows it,
		// provided AdMob display is still allowed.
		if (ad == interstitial) {
			ZoviOglas();
		}

	}

	
	public void onDismissScreen(Ad ad) {


		if (ad == interstitial) {
			// Once the ad is closed, a new load is allowed.
			dozvoljenoPonovnoPozivanje = true;
		}

	}

	
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

		if (ad == interstitial) {
			// A failed load allows the next load, and the current location gets a Chartboost
			// interstitial instead.
			dozvoljenoPonovnoPozivanje = true;
		}

		// fall back to a Chartboost interstitial for the current location
		  runOnUiThread(new Runnable() {

		      @Override
		      public void run() {
		        // A location other than "nagameover" or "napocetku" gets no fallback ad.
		        if(lokacijaReklame.equals("nagameover")){
		        	
		        	cb.showInterstitial("nagameover");

		        }
		        else if(lokacijaReklame.equals("napocetku")){
		        	
		        	
		        	  cb.showInterstitial("napocetku");

		        }
		      }

		    });
	}

	
	public void onLeaveApplication(Ad ad) {

	}

	
	public void onPresentScreen(Ad ad) {

	}

	  /**
	   * Shows the interstitial if it is loaded and allowed; otherwise starts one load if none is
	   * pending. Trace: the first call finds no ad and loads it (flag false), onReceiveAd calls
	   * again and shows it (flag true). If display was blocked meanwhile, the second call does
	   * nothing.
	   */
	  public void ZoviOglas()
	  {
		  runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  if ((interstitial.isReady()) && (dozvoljenPrikazAdmob)) {

					  interstitial.show();
					  dozvoljenoPonovnoPozivanje = true;
				  } else if (dozvoljenoPonovnoPozivanje) {

					  interstitial.loadAd(new AdRequest());
					  dozvoljenoPonovnoPozivanje = false;

				  }
			  }
		  });
	  }
	  
}
