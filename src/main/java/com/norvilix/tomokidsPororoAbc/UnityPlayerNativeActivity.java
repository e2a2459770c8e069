/*
 * Hosts a UnityPlayer inside a NativeActivity and exposes public methods that take string
 * arguments for device info, app launching, store links, dialogs, purchases, email and push
 * registration; several of those arguments are split on AppAgent.Split. onCreate builds the window
 * and player view, then init caches locale, device ID and version in AppAgent's static fields,
 * which the getters return. Results go back to Unity through UnityPlayer.UnitySendMessage to the
 * NativeManager object, from dialog buttons, activity results and push registration. Lifecycle
 * callbacks forward pause, resume, focus, configuration and destroy events to the player, and
 * purchase calls and results go to the IPurchase chosen at creation.
 */
package com.norvilix.tomokidsPororoAbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gcm.GCMRegistrar;
import com.norvilix.tomokidsPororoKor.config.AppAgent;
import com.norvilix.tomokidsPororoKor.external.UnityMessage;
import com.norvilix.tomokidsPororoKor.purchase.BasePurchase;
import com.norvilix.tomokidsPororoKor.purchase.IPurchase;
import com.norvilix.tomokidsPororoKor.util.AppUtil;
import com.norvilix.tomokidsPororoKor.util.Constants;
import com.norvilix.tomokidsPororoKor.util.ContentsPlayer;
import com.norvilix.tomokidsPororoKor.util.DeviceUtil;
import com.norvilix.tomokidsPororoKor.util.IconBadgeUtils;
import com.norvilix.tomokidsPororoKor.util.ULog;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity {
	/**
	 * Created in onCreate and used by the lifecycle forwards below.
	 */
	protected UnityPlayer mUnityPlayer;
	
	/**
	 * Fetched lazily by IsInstalledApp and reused after that.
	 */
	PackageManager pkgManager;
	/**
	 * Purchase backend picked by BasePurchase.getPurchase; restore, purchase and purchase activity
	 * results all go through it.
	 */
	IPurchase purchase;
	
	// Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
       // Window features must be requested before content is added, so this comes before
       // super.onCreate and setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       super.onCreate(savedInstanceState);
       setContentView(R.layout.main_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        purchase = BasePurchase.getPurchase(this);

        // Passing null gives up the surface callback NativeActivity took in super.onCreate,
        // leaving drawing to the UnityPlayer view added below.
        getWindow().takeSurface(null);    
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // 16-bit pixel format, matching trueColor8888 being false below.
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // Player setting that defaults to true, so the window is fullscreen unless the build turns
        // it off.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Defaults to 1 when the setting is absent.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);
        
    	View playerView = mUnityPlayer.getView();
    	FrameLayout fl = (FrameLayout)findViewById(R.id.fl_unity_act);
    	fl.addView(playerView);
    	// Focus goes to the player view so key input reaches Unity.
    	playerView.requestFocus();
    	init();
    }
    
    void init(){
		// Fills the AppAgent statics read by the getters below; the icon badge is cleared here and
		// again in onResume.
		AppAgent.Locale = DeviceUtil.getLocale(this);
        AppAgent.DeviceId = DeviceUtil.getDeviceId(this);
        AppAgent.Version = DeviceUtil.getVersion(this);
        IconBadgeUtils.resetBadge(this);
    }
    
    /**
     * The argument is unused; the value comes from init.
     */
    public String getDeviceID(String arg){
    	return AppAgent.DeviceId;
    }
    
    /**
     * init does not set Market, so this returns AppAgent's starting value MARKET_GOOGLE unless the
     * field is reassigned.
     */
    public String getMarket(String arg){
    	return AppAgent.Market;
    }
    
    public String getVersion(String arg){
    	return AppAgent.Version;
    }
    
    public String getLocale(String arg){
    	return AppAgent.Locale;
    }
    
    public void playContents(String arg){
    	ContentsPlayer.startViewer(this, arg);
    }
    
    /**
     * Resolves a string resource ID to text before showing it as a toast.
     */
    public void showToastMessage(int message) {
		AppUtil.showToastMessage(this, getString(message));
	}
	
	public void showToastMessage(String message) {
		AppUtil.showToastMessage(this, message);
	}
	
	//문의하기
	public void sendEmail(String arg){
    	// The body is the two resource texts with the device ID between them, then the package
    	// name after three line breaks.
    	String bodyText = getString(R.string.send_email_body1);
    	bodyText += getDeviceID("") +  getString(R.string.send_email_body2);
    	bodyText += "\n\n\nPackageName:" + getPackageName();
		try{
			Intent i = new Intent(Intent.ACTION_SEND);  
			  
			i.setType("text/plain");  
			i.putExtra(android.content.Intent.EXTRA_EMAIL,   
					new String[] { getString(R.string.contact_email_address) });  
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.send_email_title));  
			i.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);  
			  
			// A chooser lets the user pick which app sends the message.
			this.startActivity(Intent.createChooser(i, getString(R.string.send_email_intent)));
		}catch(Exception e){
			Intent i = new Intent(Intent.ACTION_SEND);  
			  
			i.setType("text/plain");  
			i.putExtra(android.content.Intent.EXTRA_EMAIL,   
					new String[] { getString(R.string.contact_email_address) } );  
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.send_email_title));  
			i.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);  
			  
			this.startActivity(Intent.createChooser(i, getString(R.string.send_email_intent)));
		}
	}
	
	public void openApp(String infos){
		String[] info = infos.split(AppAgent.Split);
		if(IsInstalledApp(info[1])){
			executeApp(info[1], true);
		}else{
			goMarketLink(info[0]);	
		}
	}
	
	/**
	 * getPackageInfo throws when the package is absent, and any exception maps to false.
	 */
	public boolean IsInstalledApp(String pkgInfo){
		if(pkgManager == null){
			pkgManager = getPackageManager();
		}
		try{
			pkgManager.getPackageInfo(pkgInfo, PackageManager.GET_ACTIVITIES);
			return true;
		}catch (Exception e){
			return false;
		}
	}
	
	void executeApp(String packageName, boolean appChecked){
    	// Passing appChecked as true skips a second install lookup when the caller has already
    	// checked.
    	if(appChecked || IsInstalledApp(packageName)){
    		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
    		startActivity(intent);
    	}
    }
	
	//마켓 링크
	public void goMarketLink(String link){
		try{
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // The link is normalized first, so an empty string opens this app's own store page.
	        intent.setData(Uri.parse(getDefaultMarketLink(link)));
	        startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	String getDefaultMarketLink(String link){
			String[] info = link.split(AppAgent.Split);
    		if(info.length > 1)
    			link = info[0];
    		
			if(link == null || link.equalsIgnoreCase("")){
					link = "market://details?id=" + getPackageName();
			}else{
				if(link.startsWith("com")){
					link = "market://details?id=" + link;
				}
			}
		return link;
	}
	
	/**
	 * Set on the first escape press; while it is true, a second press quits.
	 */
	static boolean isfinish = false; 
	/**
	 * Any message it receives clears the flag, which closes the five-second window for a second
	 * press.
	 */
	static Handler hndFinish = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			isfinish = false;			
		}
	};
	
	/**
	 * The first call sets isfinish, schedules its reset 5000 ms later and shows the exit hint; a
	 * second call within that time quits. Example: presses at 0 s and 3 s quit; with presses at 0
	 * s and 6 s, the second press only sets the flag again.
	 */
	public void escapeKeyDown(String args){
		ULog.e("escapeKeyDown", "escapeKeyDown");
		if(isfinish){
			quit("");
		}else{
			isfinish = true;
			hndFinish.sendEmptyMessageDelayed(0, 5000);
			showToastMessage(R.string.msg_back_on_exit);
		}
	}
	
	public void quit(String args){
		// Drops the pending reset before the process is terminated.
		hndFinish.removeMessages(0);
		System.exit(0);
	}
	
	public void restore(String param){
		ULog.e(getClass().toString(), "restore");
		purchase.restore();
	}
	
	public void purchase(String param){
		ULog.e(getClass().toString(), "purchase : " + param);
		purchase.purchase(param);
	}
	
	public boolean useLog(String param){
		return AppAgent.FEATURE_USE_LOG;
	}

	//T스토어 결제
	public void tstorePurchase(boolean isConsumable, String productName, int purchaseAmount){
	}
	
	public void openPororoTV(String param){
		// The literal follows openApp's "link%package" form: the part before % is a market URI and
		// the part after it is the package to launch.
		openApp("market://details?id=kr.co.iconix.pororotv%kr.co.iconix.pororotv");
	}
	
	/**
	 * Splits on %. Three parts show title and message with Yes/No (the third part only selects the
	 * No button), two parts show title and message with OK only, and any other count uses the
	 * default title with the whole string as the message. String.split drops trailing empty parts,
	 * so "A%B%" counts as two.
	 */
	public void showMessage(String infos){
		String[] args = infos.split(AppAgent.Split);
		if(args.length == 3)
			showMessage(args[0], args[1], true);
		else if(args.length == 2)
			showMessage(args[0], args[1], false);
		else
			showMessage(getString(R.string.popup_info), infos, false);
	}
	
	void showMessage(final String title, final String message, final boolean useNegative){
		showMessage(title, message, useNegative, UnityMessage.DIALOG_YES, "", false);
	}
	
	void showMessage(final String title, final String message, final boolean useNegative,
			final String positiveMsg, final String negativeMsg, final boolean goToMarket){
		// Posting to the main looper builds and shows the dialog on the UI thread, whatever thread
		// calls this.
		Handler h = new Handler(this.getMainLooper());
		h.postDelayed(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(UnityPlayerNativeActivity.this);
				dialog.setTitle(title)
				 .setMessage(message)
				 .setCancelable(false)
				 .setPositiveButton(
				    		(!useNegative && !goToMarket) ? R.string.popup_ok : R.string.popup_yes, 
				    		new DialogInterface.OnClickListener() {
				         @Override
				        	 public void onClick(DialogInterface dialog, int which) {
				        		// An empty message name means no callback to Unity.
				        		if(positiveMsg.compareTo("") != 0)
				        			UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, positiveMsg, "");
				        		// Opens this app's store page, then exits the process.
				        		if(goToMarket){
				        			goMarketLink("");
				        			quit("");
				        		}
				         }
				});
				if(useNegative){
					dialog.setNegativeButton(
							R.string.popup_no, new DialogInterface.OnClickListener(){
			                  @Override
			                  public void onClick(DialogInterface dialog, int which) {
			                	  if(negativeMsg.compareTo("") != 0)
			                		  UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, negativeMsg, "");
			                  }
			              });
				}
				dialog.show();
			}
		}, 0);
	}
	
	/**
	 * Expects "flag%message", where flag "Y" forces the update. When forced, only a Yes button
	 * appears, and it opens the store and quits. Otherwise a No button sends ContinueApp to Unity,
	 * and Yes still goes to the store. Example: "N%New version" shows Yes/No.
	 */
	public void appUpdate(String infos){
		String[] info = infos.split(AppAgent.Split);
		boolean isForce = info[0].compareTo("Y") == 0;
		showMessage(getString(R.string.popup_update), info[1], !isForce,
				"", isForce ? "" : UnityMessage.CONTINUE_APP, true);
	}
	    
    @Override protected void onDestroy ()
    {
        // The player is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Constants.REQUESTCODE_WELRIREX_PLAYER
			|| requestCode == Constants.REQUESTCODE_ANGEL_PLAYER){ // returns from the contents player
			// Result 1004, or RESULT_OK from the angel player, continues playback. Any other result
			// ends it. Both paths call endPlay first.
			if(resultCode == 1004
					||(resultCode == Activity.RESULT_OK && requestCode == Constants.REQUESTCODE_ANGEL_PLAYER)){
				ContentsPlayer.endPlay();
				UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.CONTINUE_CONTENTS_PLAY, "");
			}else{
				ContentsPlayer.endPlay();
				UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.END_CONTENTS_PLAY, "");
			}
		}else if(requestCode == Constants.REQUEST_CODE_PURCHASE
				   || requestCode == Constants.REQUEST_CODE_SUBSCRIPTION
				   || requestCode == Constants.REQUEST_CODE_RESTORE){ // in-app purchase results
			// Purchase, subscription and restore results are handed to the purchase backend
			// unchanged.
			purchase.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    @Override protected void onPause ()
    {
        super.onPause();
        mUnityPlayer.pause();
    }
    
    @Override protected void onResume ()
    {
        super.onResume();
        // The badge is cleared on every return to the foreground, not only at creation.
        IconBadgeUtils.resetBadge(this);
        mUnityPlayer.resume();
    }
    
    @Override public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    
    @Override public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event) { return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event) : super.dispatchKeyEvent(event); }
    
    /**
     * checkDevice and checkManifest throw if the device or manifest cannot use GCM, and the catch
     * prints the error and stops. An empty stored registration ID starts registration with
     * SENDER_ID; otherwise the stored value is sent to Unity as RegPushServer.
     */
    public void registerGCM(String arg){
        try{
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            String regId = GCMRegistrar.getRegistrationId(this);
            if (regId != null && regId.equals("")){
                GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
            }else{
                UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.REG_PUSH_SERVER, regId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * There is no try block here, so exceptions from GCMRegistrar reach the caller.
     */
    public void unregisterGCM(){
        GCMRegistrar.unregister(this);
    }
}
