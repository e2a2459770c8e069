/*
 * Launches the player activity and requests DRM licenses for a calling screen. Each launcher
 * builds an explicit Intent for AngelPlayerAct that carries the content paths as a string list
 * plus a PLAYTYPE integer. The DRM launchers pass through getDrmPlayIntent, which adds the
 * DrmVideoInfo fields and the adPlay flag. The two license methods create a fresh WidevineDrm,
 * attach event and error listeners that reduce the outcome to a boolean callback, then start the
 * request. The ForResult, progressive and streaming launchers cast the held Context to Activity.
 * Two static helpers attach and detach a download receiver.
 */
package com.norvilix.angelplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmManagerClient;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineDrm;
import com.norvilix.angelplayer.widevine.WidevineUtil;

import java.util.ArrayList;

public class AngelPlayerManager {
    private final String TAG = "AngelPlayerManager";

    /**
     * Used both to build intents and to launch activities; wherever startActivityForResult is
     * needed it is cast to Activity, so those methods throw ClassCastException unless an Activity
     * was passed in.
     */
    private Context m_Context;

    /**
     * Package-private and false until setAdPlay changes it; only getDrmPlayIntent and
     * startPlayContentForResult copy it into the ad-play extra, so set it before calling a
     * launcher.
     */
    boolean adPlay;

    /**
     * Single-method callback for the license requests: true when the DRM info-processed event
     * arrives, false for each error event.
     */
    public interface OnSetLisenerDrmAcquireRights {
        public void onSetLisenerDrmAcquireRights(boolean bSuccess);
    }

	public AngelPlayerManager(Context context) {
        m_Context = context;
	}
	
	@SuppressLint("NewApi")
	public void drmAcquireLicense(String strDeviceId, 
			                      final DrmVideoInfo info, 
			                      final OnSetLisenerDrmAcquireRights listener) {
        // A new WidevineDrm is built for each request, keyed by the given device id, and both
        // listeners are attached before the rights request so its outcome has a receiver.
        WidevineDrm drmObject = new WidevineDrm(m_Context, strDeviceId);
		drmObject.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
		drmObject.setDrmEventListener( new DrmManagerClient.OnEventListener( ) {
			@Override
			public void onEvent(DrmManagerClient client, DrmEvent event) {
				// Only the info-processed event counts as success; every other event type is
				// ignored and produces no callback.
				switch( event.getType( ) ) {
		            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
					    listener.onSetLisenerDrmAcquireRights(true);
	                    break;
	   	            default:
		        }
			}
		});
		drmObject.setDrmErrorListener( new DrmManagerClient.OnErrorListener( ) {
			@Override
			public void onError(DrmManagerClient client, DrmErrorEvent errorEvent) {
				// Known error types are logged for diagnosis; unlisted types fall to the empty
				// default.
				switch( errorEvent.getType( ) ) {
		            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
		            	Log.e(TAG, "No Internet Connection\n");
	                    break;
		            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
		            	Log.e(TAG, "Out of Memory\n");
	                    break;
		            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
		            	Log.e(TAG, "Not Supported\n");
	                    break;
		            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
		            	Log.e(TAG, "Process DRM Info failed\n");
	                    break;
		            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
		            	Log.e(TAG, "Remove All Rights failed\n");
	                    break;
		            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
		            	Log.e(TAG, "Rights not installed\n");
	                    break;
		            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
		            	Log.e(TAG, "Rights renewal not allowed\n");
	                    break;
	   	            default:
		        }
				// Runs after the switch for every error type, listed or not, so each error event
				// yields exactly one false callback.
				listener.onSetLisenerDrmAcquireRights(false);
			}
		});

		// The request uses the assetUri of the info returned by WidevineUtil.changeDrmContentPath,
		// not the assetUri of the info passed in.
		drmObject.acquireRights(WidevineUtil.changeDrmContentPath(info).assetUri);
	}
	
	/**
	 * Same listener wiring and callback contract as drmAcquireLicense; only the final request
	 * differs.
	 */
	@SuppressLint("NewApi")
	public void drmAcquireLicenseForMuf(String strDeviceId, 
						      final DrmVideoInfo info, 
						      final OnSetLisenerDrmAcquireRights listener) {
		WidevineDrm drmObject = new WidevineDrm(m_Context, strDeviceId);
		drmObject.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
		drmObject.setDrmEventListener( new DrmManagerClient.OnEventListener( ) {
			@Override
			public void onEvent(DrmManagerClient client, DrmEvent event) {
				switch( event.getType( ) ) {
		            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
					    listener.onSetLisenerDrmAcquireRights(true);
	                    break;
	   	            default:
		        }
			}
		});
		drmObject.setDrmErrorListener( new DrmManagerClient.OnErrorListener( ) {
			@Override
			public void onError(DrmManagerClient client, DrmErrorEvent errorEvent) {
				switch( errorEvent.getType( ) ) {
		            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
		            	Log.e(TAG, "No Internet Connection\n");
	                    break;
		            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
		            	Log.e(TAG, "Out of Memory\n");
	                    break;
		            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
		            	Log.e(TAG, "Not Supported\n");
	                    break;
		            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
		            	Log.e(TAG, "Process DRM Info failed\n");
	                    break;
		            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
		            	Log.e(TAG, "Remove All Rights failed\n");
	                    break;
		            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
		            	Log.e(TAG, "Rights not installed\n");
	                    break;
		            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
		            	Log.e(TAG, "Rights renewal not allowed\n");
	                    break;
	   	            default:
		        }
				listener.onSetLisenerDrmAcquireRights(false);
			}
		});

        // Hands the whole DrmVideoInfo to acquireRightsSupportMuf instead of a single asset URI.
        drmObject.acquireRightsSupportMuf(info);
	}

	/**
	 * Opens the player for content downloaded while it plays, tagged PLAYTYPE 4; strDir and
	 * strFileName go through as the progressive directory and file name, and the result returns to
	 * the calling Activity under nResultCode.
	 */
	public void startProgressiveDownload(DrmVideoInfo info,
                                                String strContentUri, 
                                                String strDir, 
                                                String strFileName, 
			 					                        int nResultCode) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The single URI is wrapped in a one-element list because every launcher sends the content
		// path extra as a list, whether it holds one path or many.
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentUri);

        // getDrmPlayIntent adds extras to this same Intent and returns it, so the reassignment
        // keeps the same object.
        intent = getDrmPlayIntent(intent, info, 4);

		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", strDir);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", strFileName);
		((Activity)m_Context).startActivityForResult(intent, nResultCode);
	}

    /**
     * Identical to startProgressiveDownload except that the play type sent is 5.
     */
    public void startProgressiveDownloadForPreview(DrmVideoInfo info,
                                                String strContentUri,
                                                String strDir,
                                                String strFileName,
			 					                        int nResultCode) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentUri);

        intent = getDrmPlayIntent(intent, info, 5);

		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", strDir);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", strFileName);
		((Activity)m_Context).startActivityForResult(intent, nResultCode);
	}

	/**
	 * Starts DRM playback of one path with PLAYTYPE 1 without waiting for a result.
	 */
	public void drmStartPlayContent(DrmVideoInfo info,
                                            String strContentPath) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentPath);

        intent = getDrmPlayIntent(intent, info, 1);
		
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		m_Context.startActivity(intent);
	}

	public void drmStartPlayContentForResult(DrmVideoInfo info,
                                                String strContentPath, 
			                              int nResultCode, boolean continuousPlay) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentPath);

		// The continuous-play extra is added only when true, so otherwise it is absent rather than
		// false; putting it before getDrmPlayIntent is harmless because the keys differ.
		if(continuousPlay)
			intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", true);

        intent = getDrmPlayIntent(intent, info, 1);
		
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		((Activity)m_Context).startActivityForResult(intent, nResultCode);
	}

    /**
     * Affects only intents built after the call; launches already started keep the value they were
     * given.
     */
    public void setAdPlay(boolean flag){
        adPlay = flag;
    }
	
	/**
	 * Passes the caller's list itself as the content path extra, with PLAYTYPE 2 and no result
	 * expected.
	 */
	public void drmStartPlayContentBunch(DrmVideoInfo info,
                                                ArrayList<String> strBunchOfContentPath) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent = getDrmPlayIntent(intent, info, 2);
		
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
		m_Context.startActivity(intent);
	}

    public void drmStartPlayContentBunchForResult(DrmVideoInfo info,
                                                ArrayList<String> strBunchOfContentPath,
                                                    int nResultCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent = getDrmPlayIntent(intent, info, 2);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
        ((Activity)m_Context).startActivityForResult(intent, nResultCode);
    }

    /**
     * Copies seven DrmVideoInfo fields, the play type and the current adPlay value into the given
     * Intent and returns that same Intent; a null info throws NullPointerException on the first
     * field read.
     */
    Intent getDrmPlayIntent(Intent intent, DrmVideoInfo info, int playType) {
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_APPID", info.appId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_CONTENTID", info.contentId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_TYPE", info.type);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_STORE", info.store);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_PURCHASEDITEM", info.isPurchasedItem);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", info.deviceId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_LOCALE", info.locale);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", playType);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", adPlay);
        return intent;
    }

	/**
	 * Non-DRM single-path launch with PLAYTYPE 1; unlike the DRM launchers it sends no DRM fields
	 * and no ad-play extra.
	 */
	public void startPlayContent(String strContentPath) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentPath);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
		m_Context.startActivity(intent);
	}

	public void startPlayContent(String strContentPath, int nIntentFlags) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		// setFlags replaces all flags, so the no-animation flag used elsewhere is kept only if the
		// caller includes it in nIntentFlags.
		intent.setFlags(nIntentFlags);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentPath);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
		m_Context.startActivity(intent);
	}

	public void startPlayContentForResult(String strContentPath, int nResultCode, boolean continuousPlay) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentPath);
		if(continuousPlay)
			intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", true);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
		// The only non-DRM launcher that forwards adPlay.
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", adPlay);
		((Activity)m_Context).startActivityForResult(intent, nResultCode);
	}
	
	/**
	 * Non-DRM multi-path launch with PLAYTYPE 2 and no result expected.
	 */
	public void startPlayContentBunch(ArrayList<String> strBunchOfContentPath) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);
		m_Context.startActivity(intent);
	}

	public void startPlayContentBunch(ArrayList<String> strBunchOfContentPath, int nIntentFlags) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(nIntentFlags);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);
		m_Context.startActivity(intent);
	}
	
	public void startPlayContentBunchForResult(ArrayList<String> strBunchOfContentPath, int nResultCode) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strBunchOfContentPath);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);
		((Activity)m_Context).startActivityForResult(intent, nResultCode);
	}

	/**
	 * Launches one streaming URI with PLAYTYPE 3 and waits for a result, so the held Context must
	 * be an Activity even though the name lacks ForResult.
	 */
	public void startPlayStreamingContent(String strContentUri, int nResultCode) {
		Intent intent = new Intent(m_Context, AngelPlayerAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ArrayList<String> arrContent = new ArrayList<String>();
		arrContent.add(strContentUri);
		intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", arrContent);
		intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 3);

		((Activity)m_Context).startActivityForResult(intent, nResultCode);
	}
	
	/**
	 * Registers the receiver on the app-local broadcast bus for the download listener action, so
	 * it hears only in-process broadcasts with that action; pair each call with
	 * cancelListenDownload using the same listener instance.
	 */
	public static void listenDownload(Context context, ProgressiveDownloadListener listner) {
        IntentFilter intentFilter = new IntentFilter("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER");
        LocalBroadcastManager.getInstance(context).registerReceiver(listner, intentFilter);
    }

	public static void cancelListenDownload(Context context, ProgressiveDownloadListener listner) {
        // Unregisters by instance, so the object passed must be the one given to listenDownload.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listner);
    }
}
