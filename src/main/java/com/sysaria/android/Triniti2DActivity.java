/*
 * Hosts a native game engine inside an Activity. onCreate stacks a GL surface view and a splash
 * image in a resizable frame layout, builds the sound, music, accelerometer and event helpers,
 * works out the expansion file path, and hands paths to the GL view. Static methods give callers
 * without an instance access to those helpers and to UI dialogs, through the static acc and
 * handler fields that onCreate sets, so they need onCreate to have run first. In-app billing runs
 * setup, then an inventory query, then consumption, and reports results through
 * NotifyEvent.payResult and NotifyEvent.mPurchase. Storage permission is requested and then polled
 * from a background thread.
 */
package com.sysaria.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.util.IabBroadcastReceiver;
import com.sysaria.android.util.IabHelper;
import com.sysaria.android.util.IabResult;
import com.sysaria.android.util.IapConfig;
import com.sysaria.android.util.Inventory;
import com.sysaria.android.util.Purchase;
import com.sysaria.android.util.StorageUtils;
import com.trinitigames.mwsg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

 public class Triniti2DActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener, ActivityCompat.OnRequestPermissionsResultCallback {

	static {
	 	// Runs once when the class is initialized, before any instance exists, so the native
	 	// library is loaded and purchasedMap is usable by the billing callbacks whatever the
	 	// lifecycle state.
	 	System.loadLibrary("native-activity");
		 purchasedMap = new HashMap<String,Purchase>();
	}

	public static final int RQF_PAY 		= 2;
	public static final int RQF_LOGIN = 3;

	/**
	 * The current instance, set first in onCreate; every static method that builds a dialog or
	 * reads a system service goes through it, and getActivity returns it.
	 */
	private static Triniti2DActivity   acc;
	private static Triniti2DSound      soundPlayer;
	private static Triniti2DMusic      backgroundMusicPlayer;
	private static Triniti2DAccelermeter accelerometer;
	/**
	 * Records that the game turned the sensor on, so onPause and onResume only toggle the sensor
	 * when it was enabled.
	 */
	private static boolean accelerometerEnabled = false;
	private static NotifyEvent notifyEvent;

	/**
	 * Chooses the EditText input type in openKeyboard: "1" gives person-name text, "2" a signed
	 * number, "3" multi-line text, and any other value leaves the default type.
	 */
	public static String mInputType = "1";
	/**
	 * Written by the permission callback on the UI thread and by the polling thread in
	 * checkPermissions; volatile so each thread sees the other's write.
	 */
	public static volatile boolean hasPermission = false;
	/**
	 * True from the moment checkPermissions sends the storage request until its result arrives;
	 * while true, the poller does not ask a second time.
	 */
	private volatile boolean mAskingPermission = false;
	/**
	 * Maps a sku to a purchase that has finished but has not yet been consumed: the purchase
	 * callback adds it, successful consumption removes it, and the inventory query uses it to also
	 * consume owned skus that have no sku details.
	 */
	public static Map<String,Purchase> purchasedMap;

	public static Context getActivity() {
	return acc;
	}
	/**
	 * outputtext and complete are the state shared by openKeyboard: the dialog buttons write them
	 * on the UI thread while the caller polls complete; because complete is volatile, the text
	 * written before it is visible once the caller sees true.
	 */
	private static String outputtext ;
	private static volatile boolean complete = false ;
	private static final int HANDLER_SHOW_DIALOG = 1;
	public static NotificationManager nManager;
	/**
	 * True only while doPause has paused the GL view after a focus loss, so repeated focus events
	 * neither pause nor resume twice.
	 */
	private boolean mPaused;
	String TAG="triniti2d";

	public static IabResult state;
	IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Built in onCreate as <external
	 * storage>/Android/obb/<package>/main.<versionCode>.<package>.obb; for version 12 of package
	 * com.x that is .../Android/obb/com.x/main.12.com.x.obb. It stays null if the lookup throws.
	 */
	public static String expansionFile;
	public boolean m_purchasing = false;

	public Triniti2DViewerGLSurfaceView mGLView;
	private Triniti2DWebViewHelper mWebViewHelper = null;
	protected ResizeLayout mFrameLayout = null;
	ImageView splashView;
	ImageView splashViewTG;



	/**
	 * Both callbacks only log the outcome of mounting the expansion file.
	 */
	public ObbExpansionsManager.ObbListener mObbListener = new ObbExpansionsManager.ObbListener() {
	    @Override
	    public void onMountSuccess() {
	        Log.e("OBBS", "obb mount success");
	    }
	    @Override
	    public void onFilesNotFound() {
	        Log.e("OBBS", "obb mount not found");
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   // Set before any helper is built, so helpers given this and any static call made while
		   // they are constructed find the instance.
		   acc = this;
			ViewGroup.LayoutParams framelayout_params =
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
			// The layout is built before super.onCreate but is only attached by setContentView
			// below, after both children have been added.
			mFrameLayout = new ResizeLayout(this);

			mFrameLayout.setLayoutParams(framelayout_params);

	    super.onCreate(savedInstanceState);

		   // Locks the screen to landscape while letting the sensor pick between the two landscape
		   // directions.
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	 	if (mWebViewHelper == null) {
			mWebViewHelper = new Triniti2DWebViewHelper(mFrameLayout);
		}
		    accelerometer = new Triniti2DAccelermeter(this);
		    soundPlayer = new Triniti2DSound(this);
		    backgroundMusicPlayer = new Triniti2DMusic(this);
		    notifyEvent = new NotifyEvent(this);
	    	// The GL view is added before the splash image, and a FrameLayout draws later children
	    	// over earlier ones, so the splash covers the GL view.
	    	mGLView = new Triniti2DViewerGLSurfaceView(this);
		 	mFrameLayout.addView(mGLView);

			nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Exceptions are swallowed here, leaving expansionFile as it was, which is null on a first
		// launch.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int mainVersion = pInfo.versionCode;
			String path = getPackageName();
			File root = android.os.Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + "/Android/obb/" + path );
			expansionFile = expPath + File.separator + "main." + mainVersion + "." + path + ".obb";
		}
		catch (Exception e) {
		}


		splashView = new ImageView(this);
		splashView.setImageDrawable(getResources().getDrawable(R.drawable.a));

		// set layout
		ViewGroup.LayoutParams layoutparams =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		splashView.setLayoutParams(layoutparams);
		splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mFrameLayout.addView(splashView);
		setContentView(mFrameLayout);
		outputtext = "" ;



		// Created in onCreate on the UI thread, so every message and runnable the static methods
		// post through it runs on the UI thread; a static call made before onCreate finds it null.
		handler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
					case HANDLER_SHOW_DIALOG:
						// Messages of this kind carry a DialogMessage in obj and the two button
						// labels in the data bundle under "button1" and "button2", as
						// showMessageBox builds them.
						showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message,msg.getData().getString("button1"),
								msg.getData().getString("button2"));

						break;

					case 100:

						// Sets "3", the same value every failing billing path in this class
						// stores.
						NotifyEvent.payResult = "3";

						break;
				}
				super.handleMessage(msg);
			}
		};
		 // Must come after expansionFile is computed and mGLView is created, because the method
		 // passes the path to the GL view.
		 setPackageName(NotifyEvent.packageName);

}
   	public void runOnGLThread(Runnable pRunnable) {
        // Hands the runnable to the GL view's event queue; mGLView is created in onCreate, so this
        // can only be used after it.
        mGLView.queueEvent(pRunnable);
    }



 	protected void setPackageName(String packageName) {
	      String filePath = getFilesDir().getAbsolutePath();
    	  String cachePath =  StorageUtils.getCacheDirectory(this).getAbsolutePath(); 

    	try{

			Log.d("t2d","ex:"+expansionFile +" filePath"+filePath+" cachePath:"+cachePath);

			// checkPermissions only sends the request and starts a polling thread; it does not
			// wait, so SetPaths runs right away whether or not storage access has been granted
			// yet.
			checkPermissions();
    		mGLView.SetPaths(expansionFile,filePath,filePath);

    	}
    	catch(Exception e) {

    		e.printStackTrace();
    	}
    }



	
	public void enableAccelerometer() { 
		// The flag is set before enabling so the lifecycle methods turn the sensor back on after a
		// resume.
		accelerometerEnabled = true;  
		accelerometer.enable();
	}

  	
	public static void playBackgroundMusic(String path, boolean isLoop) { 		
		 // The static music methods below all delegate to the player built in onCreate and need it
		 // to exist.
		 backgroundMusicPlayer.playBackgroundMusic(path, isLoop);	

	}

	public static void stopBackgroundMusic() { 		
		 backgroundMusicPlayer.stopBackgroundMusic();		
	}

	public static void pauseBackgroundMusic() { 		
		 backgroundMusicPlayer.pauseBackgroundMusic();		
	}
	
	public static void resumeBackgroundMusic() { 		
		 backgroundMusicPlayer.resumeBackgroundMusic();		
	}

	public static void rewindBackgroundMusic() { 		
		 backgroundMusicPlayer.rewindBackgroundMusic();				
	}


	public static boolean isBackgroundMusicPlaying() { 		
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}
	
	public static float getBackgroundMusicVolume()  { 		
		return backgroundMusicPlayer.getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume)  { 		
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	public static void deleteBackgroundMusic(String path)  { 
		backgroundMusicPlayer.end();
	}

	public static void disableAccelerometer()  {
		accelerometerEnabled = false;
		accelerometer.disable();
	}

	public static int playEffect(String path, boolean isLoop) {
		// The returned id is the handle that pauseEffect, resumeEffect and stopEffect take.
		return soundPlayer.playEffect(path, isLoop);
	}

	public static void pauseEffect(int soundId)  {
		soundPlayer.pauseEffect(soundId);
	}
	
	public static void resumeEffect(int soundId)  {
		soundPlayer.resumeEffect(soundId);
	}

	public static void stopEffect(int soundId)  {
		soundPlayer.stopEffect(soundId);
	}
	

	public static float getEffectsVolume()  {
		return soundPlayer.getEffectsVolume();
	}
	
	public static void setEffectsVolume(String path, float volume)  {
		soundPlayer.setEffectsVolume(path, volume);	
		
	}

	public static void setSpeed(float speed)  {
		soundPlayer.setSpeed(speed);
	}
	
	public static int loadEffect (String path)  {
		return soundPlayer.preloadEffect(path); 
	}
	
	public static void unloadEffect (String filename) {
		soundPlayer.unloadEffect(filename);
	}
	
	public static void end() {
		soundPlayer.end();
	}
	public static String notifyEvent(String typeJson, String param) {
		// Delegates to the NotifyEvent instance built in onCreate and returns its string reply
		// unchanged.
		return notifyEvent.notify(typeJson, param);
	}

	public static byte[] readFile(String filePath ) {
		return notifyEvent.readFile(filePath);
	}

    	// Shows a text input dialog and blocks the calling thread until it is closed
    	public static String openKeyboard ( final String inputText ) {
	    	// Seeding the result with the input means Cancel returns the original text, unless
	    	// Enter has already copied new text.
	    	outputtext = inputText;
	    	// Reset before the dialog is shown so the wait loop below waits for this dialog and
	    	// not for one that closed earlier.
	    	complete = false;
	    	Runnable runnable = new Runnable () {

	     			@Override
	     			public void run () {

	      		 			// The worker thread only posts, so the dialog is built and shown on
	      		 			// the UI thread through the handler.
	      		 			handler.post ( new Runnable () {

	      		   				@Override
	      		   				public void run () {

	      		   					AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(acc, R.style.AlertDialogCustom));
	      		   					alert.setTitle ( "" );
	      		   					alert.setMessage ( "" );

	      		   					// Not cancelable, so back or an outside touch cannot close it;
	      		   					// only Ok or Cancel set complete and release the caller.
	      		   					alert.setCancelable(false);


	      		   					final EditText input = new EditText( acc );
	      		   					if("1".equals(mInputType))
                                    {
                                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                                    }
	      		   					else if("2".equals(mInputType))
	      		   					{
	      		   						input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	      		   					}
	      		   					else if("3".equals(mInputType)){

	      		   						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                    }

                                    input.setText(inputText);
	      		   					alert.setView ( input);


	      		   					input.setOnKeyListener(new View.OnKeyListener() {

	      		   	    				  public boolean onKey(View v, int keyCode, KeyEvent event) {
	      		   										   // On a key-down of "enter" or the D-pad center, take the text and hide the keyboard
	      		   										    if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
	      		   										      switch (keyCode) {
	      		   										        case KeyEvent.KEYCODE_DPAD_CENTER:
	      		   										        case KeyEvent.KEYCODE_ENTER:
	      		   										          
	      		   										        	// Enter or D-pad center copies the text and hides
	      		   										        	// the soft keyboard, consuming the key, but leaves
	      		   										        	// the dialog open and complete false; only a button
	      		   										        	// ends the wait.
	      		   										        	outputtext = input.getText().toString();

	      		   										        	InputMethodManager in = (InputMethodManager) acc.getSystemService(Context.INPUT_METHOD_SERVICE);
	      		   										        	in.hideSoftInputFromWindow(input.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	      		   										        	return true;
	      		   										        default:
	      		   										          break;
	      		   										      }
	      		   										   }
	      		   										   return false;

	      		   	    				  }
	      		   	    			   });


	      		   					alert.setPositiveButton ( "Ok", new DialogInterface.OnClickListener () {
	      		   						public void onClick ( DialogInterface dialog, int whichButton ) {


	      		   									// The text is stored before complete is set, so once
	      		   									// the caller sees complete it reads the new text.
	      		   									outputtext = input.getText().toString();	      		   									


	      		   									complete = true;		      		   									
	      		   								}
	      		   	       
	      		   					} );
	      		   					

	      		   					alert.setNegativeButton ( "Cancel", new DialogInterface.OnClickListener () {
	      		   						public void onClick ( DialogInterface dialog, int whichButton ) {


	      		   									// Leaves outputtext as it was: with inputText "abc",
	      		   									// typing "abcd" and pressing Enter, then Cancel,
	      		   									// returns "abcd"; pressing Cancel without Enter
	      		   									// returns "abc".
	      		   									complete = true;
								

	      		   								}

	      		   					} );



	      		   					alert.show ();

	      		   				}
	      		   			}
	      		   			 );
	     			}

	    	};

	    	new Thread ( runnable ).start () ;

	    	// Checks every 100 ms; an interrupt is ignored and the loop keeps waiting.
	    	while ( complete == false ) {
	     		try {
	      					Thread.sleep ( 100 ) ;
	     				}
	     		catch ( Exception e ) {
	     		}

	    	}

	    	Log.d ( "output", outputtext ) ;

	    	return outputtext;
    	}

    	 static private ProgressDialog progressDialog;
    	
    	public static void ShowActivityIndicator () {
       					handler.post ( new Runnable () {

       						@Override
       		   				public void run () {

       							// Each call replaces the stored dialog, so HideActivityIndicator
       							// only dismisses the most recent one.
       							progressDialog = new ProgressDialog ( acc ) ;
       	          				progressDialog.setCancelable ( false ) ;
       	          				progressDialog.setIndeterminate ( true ) ;
       	          				progressDialog.setMessage ( "" ) ;


       	          				progressDialog.show () ;

       		   				}
       					}
       					 );

        }
    	
    	// Posted after the show that came before it, so the dialog it dismisses is there
    	public static void HideActivityIndicator () {
    		handler.post ( new Runnable () {
    			public void run () {
    				// The null check covers a hide that arrives before any show.
    				if ( progressDialog != null ) progressDialog.dismiss () ;
    			}
    		} );
    	}

    public boolean isNetworkAvailable() {

        NetworkInfo[] networkInfo;
        // Returns true as soon as any network reports CONNECTED, and false when there is no
        // connectivity service, no network list, or no connected entry.
        ConnectivityManager connectivityManager = (ConnectivityManager) acc.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo tmp : networkInfo) {
                    if (tmp.getState() == NetworkInfo.State.CONNECTED) {
                        return true ;
                    }
                }
            }
        }

        return false ;
    }



	@Override
	protected void onPause() {
		Log.e("", "android onPause");
	    // Only a sensor the game enabled is turned off, and the flag is kept so onResume can turn
	    // it back on.
	    if(accelerometerEnabled)		
	    	accelerometer.disable();

		super.onPause();	    
	    // Both the view's onPause and its pause method are called, and background music is paused
	    // with them; onResume mirrors each step.
	    mGLView.onPause();
	    mGLView.pause();
	    backgroundMusicPlayer.pauseBackgroundMusic();
	}

	@Override
	public void onResume() {
		Log.e("", "android onResume");
		super.onResume();
	    if(accelerometerEnabled)
	    	accelerometer.enable();

	    mGLView.onResume();
	    mGLView.resume();
	    backgroundMusicPlayer.resumeBackgroundMusic();
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

  
	@Override
	protected void onDestroy()
	{

			    super.onDestroy();
						// The receiver exists only if billing setup succeeded, so it is
						// unregistered only then.
						if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			// Clearing mHelper after disposal makes each pending billing callback return early,
			// since each first checks mHelper == null.
			mHelper.disposeWhenFinished();
			mHelper = null;
		}

		mGLView.quit();

		// Ends the whole process after cleanup, so native state and every static field are gone
		// and the next launch starts from scratch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean res;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
				
				// Back is passed to native code by key code and name and reported as handled, so
				// the default back behavior never runs; any other key goes to the default
				// handling.
				mGLView.javatocppevent(keyCode, "KEYCODE_BACK");			
				res = true;
				break;	
			
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		
		return res;
	}


    /** Pauses or resumes the GL view when the window focus changes.
     *
     * @param pHasWindowFocus true if this application's window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);

        if(pHasWindowFocus) {
            // Resumes only if a focus loss paused the view, which mPaused records.
            if (mPaused) {
                doResume();
            }
            mHasWindowFocused = true;
        } else {
            // Lost focus, pause the GL view
            if (!mPaused) {
                doPause();
            }
            mHasWindowFocused = false;
        }
    }


	public static void showMessageBox(String title, String content, String buttonText0, String buttonText1)
	{

		Log.d("T2DActivity", "Show messageBox");

		// The dialog data is packed into a message so this can be called from any thread and the
		// dialog is still built on the UI thread.
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, content);

		Bundle b = new Bundle();

		b.putString("button1", buttonText0);
		b.putString("button2", buttonText1);

		msg.setData(b);

		handler.sendMessage(msg);
	}

	private void doResume() {
        // Only the view's onResume is called here, not its resume method as in onResume, so focus
        // changes touch less state than the lifecycle does.
        mPaused = false;
        mGLView.onResume();
    }

    private void doPause() {
        mPaused = true;
        mGLView.onPause();
    }

	public static Handler handler;

	private void showDialog(String title, String content, String buttontext0, String buttontext1)
	{
		// create a dialog with two buttons that only close it
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(buttontext0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(buttontext1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();

		// Runs on the UI thread, reached only through the handler message sent by showMessageBox.
		dialog.show();
	}

	protected boolean mHasWindowFocused;






	public static Object keyString(HashMap<Object,Object> h, Object v)
	{
		// Reverse lookup by linear scan: returns the first key whose value equals v, or null if
		// none does. HashMap order is unspecified, so when several keys share the value, which one
		// returns is unspecified; every value must be non-null because equals is called on each.
		Iterator<Object> i = h.keySet().iterator();
		Object key = null;

		while(i.hasNext()){
			key = i.next();
			if(h.get(key).equals(v))
			{
				return key;
			}
		}
		return null;
	}





	//------------ in App Purchase----------------


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Let the IAB helper handle results of requests it started
		if (mHelper != null) {
			// The helper returns true for requests it started; other results go to the default
			// handler. When mHelper is null, nothing handles the result, not even super.
			if (mHelper.handleActivityResult(requestCode,resultCode, data)) {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
			else {
				super.onActivityResult(requestCode, resultCode, data);

			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);

		final Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//--------------------

	public synchronized String getOrderNo()
	{
		// A random UUID string, used to fill an order id that comes back empty.
		return UUID.randomUUID().toString();
	}






	public void InitBilling(String key,  final ArrayList<String> data)
	{
		try {

			// Create the helper, passing it our context and the public key to verify signatures with
			mHelper = new IabHelper( this, key );

			// Setup runs asynchronously; on success it registers the purchase broadcast receiver
			// and queries details and ownership for the skus in data.
			mHelper.enableDebugLogging( true );

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) return;

					// Register for broadcasts about updated purchases once the helper is set up.
					mBroadcastReceiver = new IabBroadcastReceiver(Triniti2DActivity.this);
					// Purchase-update broadcasts for this action reach receivedBroadcast, which
					// queries the inventory again.
					IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					registerReceiver(mBroadcastReceiver, broadcastFilter);

					try {
						List<String> moreSkus = new ArrayList<String>();
						// The first argument asks for sku details as well as ownership; data lists
						// the in-app items and the empty list means no subscriptions.
						mHelper.queryInventoryAsync(true, data, moreSkus, mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						complain("Error querying inventory. Another async operation in progress.");
					}
				}
			});
		} catch (Exception error) {
			// Any exception thrown while creating or starting the helper is only logged by its
			// message.
			Log.d(TAG,error.getMessage());
		}
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Needs mHelper set; the receiver is only registered after setup and is unregistered
			// in onDestroy.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			complain("Error querying inventory. Another async operation in progress.");
		}
	}


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Cache the details of every known sku and consume owned or pending purchases, all in one go
			List<Purchase> owned = new ArrayList<Purchase>();
			// Iterates the sku list held by MiniWarriorsActivity, not the inventory itself, and
			// caches the details of each sku found into its skuInfos map.
			for(String sku : MiniWarriorsActivity.data){
				if (inventory.getSkuDetails(sku) != null){
					Log.e(TAG, "print sku:" + inventory.getSkuDetails(sku).toString());
					MiniWarriorsActivity.skuInfos.put(sku,inventory.getSkuDetails(sku));
				}

				// An owned sku is consumed if it has details, or if purchasedMap still holds a
				// purchase for it; the else-if adds each sku at most once.
				if (inventory.getSkuDetails(sku) != null && inventory.hasPurchase(sku)){
					Log.e(TAG, "print purchase:" + inventory.getPurchase(sku).toString());

					owned.add(inventory.getPurchase(sku));
				}
				else if (purchasedMap.get(sku)!=null && inventory.hasPurchase(sku))
				{
					Log.e(TAG, "print purchase:" + inventory.getPurchase(sku).toString());

					owned.add(inventory.getPurchase(sku));
				}
			}
			if (!owned.isEmpty()) {
				try {
					// Everything owned is consumed in one async call; if another billing operation
					// is running, the payment is reported as failed with "3".
					mHelper.consumeAsync(owned, mConsumeFinishedListener);
				}
				catch (IabHelper.IabAsyncInProgressException e) {
					NotifyEvent.payResult = "3";
					complain("Error consuming gas. Another async operation in progress.");
				}
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try {
				// Any exception in this callback, including one from logging a null purchase,
				// lands in the catch below and reports "3".
				Log.e(TAG, "Purchase 1 : " + result.getMessage() +  ", purchase: " + purchase.getOriginalJson() + " payResult:" + NotifyEvent.payResult);

				if (result.isFailure()) {
					NotifyEvent.payResult = "3";

					return;
				}
				// Always passes, since verifyDeveloperPayload returns true.
				if (!verifyDeveloperPayload(purchase)) {
					NotifyEvent.payResult = "3";

					return;
				}

				// Recorded before consumption starts, so a purchase whose consumption never
				// finishes is consumed again by the next inventory query.
				purchasedMap.put(purchase.getSku(),purchase);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}catch (Exception e)
			{
				NotifyEvent.payResult = "3";
			}
		}
	};

	// Called when consumption is complete
	public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isSuccess()) {
				// Success publishes "1" and the purchase to NotifyEvent for the caller to read.
				NotifyEvent.payResult = "1";
				NotifyEvent.mPurchase = purchase;
				if (NotifyEvent.mPurchase.getOrderId().isEmpty()) {
					// An empty order id is replaced with "GPA." followed by a random UUID from
					// getOrderNo.
					NotifyEvent.mPurchase.setmOrderId("GPA." + getOrderNo());
				}
				Log.d(TAG, "Consumption 2 successful. purchaseStutas:"+NotifyEvent.mPurchase.getPurchaseState() + " sku:"+ NotifyEvent.mPurchase.getSku() + " orderId:"+ NotifyEvent.mPurchase.getOrderId()
						+ "  purchseToken:" + NotifyEvent.mPurchase.getToken() + " signature:" + NotifyEvent.mPurchase.getSignature()
						+ " purchaseInfo:"+ NotifyEvent.mPurchase.getOriginalJson());
								// Removed only after successful consumption, so a failed
								// consumption leaves the sku for the next inventory query.
								purchasedMap.remove(purchase.getSku());

			} else {
				NotifyEvent.payResult = "3";
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow:"+NotifyEvent.payResult);
		}
	};


	/** Accepts every purchase; the developer payload is not checked. */
	public boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	public void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(acc);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Errors are only logged; nothing is shown to the player.
	 */
	public void complain(String message) {
		Log.e(TAG, "**** GooglePlay IAB Error: " + message);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				mAskingPermission = false;
				Log.e("triniti2d", "hasPPermission  callback 1:" + hasPermission);
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					hasPermission = true;

					Log.e("triniti2d", "hasPPermission  callback 1 true :" + hasPermission);

				} else {
					hasPermission = false;
				}
				return;
			}

			// On a grant, a device id is derived from phone identifiers; on a denial, a dialog
			// blocks play.
			case 2:
				Log.e("triniti2d", "set device id:" + hasPermission);
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Build a device id from the phone, SIM and Android ids
					TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
					final String tmDevice, tmSerial, androidId;
					// Concatenating with "" turns a null id into the text "null", which still
					// hashes.
					tmDevice = "" + tm.getDeviceId();
					tmSerial = "" + tm.getSimSerialNumber();
					androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
					// The high 64 bits come from the Android id's hash; the low 64 bits put the
					// device id's hash in the upper half and OR in the SIM serial's hash.
					UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
					NotifyEvent.userId = deviceUuid.toString();
					// Marks login as done with result 1 on the android_google platform, with an
					// empty user.
					NotifyEvent.loginStuta = "{\"result\":\"1\",\"user\":\"\",\"platform\":\"android_google\"}";
				}
				else {
					acc.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(acc, R.style.AlertDialogCustom ));
							alert.setTitle(IapConfig.title).setMessage(IapConfig.messagePhone);
							alert.setPositiveButton(IapConfig.buttonText_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									Intent exit = new Intent(Intent.ACTION_MAIN);
									exit.addCategory(Intent.CATEGORY_HOME);
									exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(exit);
									finish();
								}
							});
							// Cancelling re-shows the same dialog, so only OK, which goes to the
							// home screen and finishes the activity, closes it for good.
							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									Log.e("triniti2d", "phone Cannel");
									alert.show();
								}
							});
							alert.show();

						}
					});

				}


		}
	}

	@TargetApi(23)
	public void checkPermissions() {
		Log.e("triniti2d", "hasPermission 1 :" + hasPermission);
		// Both write and read storage permission must be granted for hasPermission to be true.
		if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
								Manifest.permission.READ_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED) {
			hasPermission = true;
		} else {
			hasPermission = false;
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {


				Log.e("triniti2d", " shouldShowRequestPermissionRationale :" + hasPermission);
			} else {
				// The flag is set before the request so the poller does not send a second one
				// while this one is open.
				mAskingPermission = true;
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						1);
			}
		}

		// Poll a few times for the grant off the UI thread, asking again on the fourth try unless the first ask is still open
		new Thread(new Runnable() {
			public void run() {
				int i = 0;
				// Up to five checks, each after a 900 ms sleep, stopping early once both
				// permissions are granted: about 4.5 seconds at most.
				while (!hasPermission && i < 5) {
					try {
						Thread.sleep(900);
						Log.e("triniti2d", " checkPermission :" + ContextCompat.checkSelfPermission(acc, Manifest.permission.WRITE_EXTERNAL_STORAGE));
						if(ContextCompat.checkSelfPermission(acc, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(acc, Manifest.permission.READ_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED)
						{
							hasPermission = true;
						}
						if(i==3 && !mAskingPermission){
							runOnUiThread(new Runnable() {
								public void run() {
									ActivityCompat.requestPermissions(Triniti2DActivity.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
											1);
								}
							});
						}

						i++;
					} catch (Exception e) {

					}
				}
			}
		}).start();
	}
}
