package com.norvilix.tomokidsPororoAbc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.norvilix.tomokidsPororoKor.external.UnityMessage;
import com.norvilix.tomokidsPororoKor.util.IconBadgeUtils;
import com.norvilix.tomokidsPororoKor.util.ULog;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * {@link GCMBaseIntentService} 클래스 상속
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * The no-argument constructor passes this sender ID to the base class for push registration.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * All connected types share the value 1, so callers can only tell connected from disconnected.
	 */
	private static final int NETWORK_DISCONNECTED = 0;
	private static final int NETWORK_CONNECTED_WIFI = 1;
	private static final int NETWORK_CONNECTED_3G = 1;
	private static final int NETWORK_CONNECTED_ETC = 1;
	private static final int BIG_TEXT_STYLE = 1;
	private static final int BIG_PICTURE_STYLE = 2;
	
	/**
	 * 기본 생성자
	 */
	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * 일반 생성자.
	 * 
	 * @param senderId
	 *            구글에서 발행한 Sender ID 숫자
	 */
	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * 디바이스에서 등록이 성공적으로 끝난 경우 호출.
	 * 
	 * @param context
	 *            Context 객체
	 * @param regId
	 *            구글에서 발행한 registration ID
	 */
	@Override
	protected void onRegistered(Context context, String regId) {
		ULog.e(this.getClass().toString(), regId);		 
		// Sends the registration ID to the Unity object NativeManager through its RegPushServer
		// method. The line above also logs it at error level.
		UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.REG_PUSH_SERVER, regId);
	}

	/**
	 * 디바이스에서 등록 해지가 성공적으로 끝난 경우 호출.
	 * 
	 * @param context
	 *            Context 객체
	 * @param regId
	 *            구글에서 발행한 registration ID
	 */
	@Override
	protected void onUnregistered(Context context, String regId) {

	}

	/**
	 * 푸시 메시지가 도착하는 경우 호출.
	 * 
	 * @param context
	 *            Context 객체
	 * @param intent
	 *            Push 메시지 수신에 의해 broadcasted intent
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		showNotificationPush(intent);
	}

	/**
	 * 심각한 에러가 발생한 경우 호출.
	 * 
	 * @param context
	 *            Context 객체
	 * @param errorId
	 *            에러 타입
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}

	/**
	 * 에러 회복이 가능한 경우 수행할 동작 정의<br>
	 * 디바이스가 push 메시지를 수신할 수 있는 상태가 아니라면 서버에서 push 메시지 전송을 위해 회복시도를 구현할 필요가 있다.
	 * 
	 * @param context
	 *            Context 객체
	 * @param errorId
	 *            에러 타입
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	String getHttpUrl(String url)
	{
		String http_url = url.startsWith("https://") ? "" : "http://";
		http_url += url.replace("http://", "");
		return http_url;
	}

	/**
	 * Reads the extras "msg", "pictureURL" and "target", and any of them may be null. If
	 * pictureURL is missing or empty, the notification uses big-text style.
	 */
	private void showNotificationPush(Intent intent)
	{
		String msg = intent.getStringExtra("msg");
		String bigPictureURL = intent.getStringExtra("pictureURL");
		String url = intent.getStringExtra("target");
		
		IconBadgeUtils.updateIconBadgeCount(this, 1); 

		PendingIntent contentIntent = null;
		Bitmap remote_picture = null;
		// The ID is fixed, so each new push replaces the previous notification instead of adding
		// another.
		int mNotificationId = -65535;
		int Style = BIG_TEXT_STYLE;
		
		ULog.e("GCMBaseIntentService", msg + " : " + bigPictureURL + " : " + url);
		
		// 이미지가 있는 경우, 네트워크 상태 체크, BigPictureStyle로 설정
		if(bigPictureURL != null && !bigPictureURL.equalsIgnoreCase(""))
		{
			bigPictureURL = getHttpUrl(bigPictureURL);
			try {
				// The download runs synchronously on the service thread. An IOException keeps the
				// big-text style.
				InputStream picture = (InputStream) new URL(bigPictureURL).getContent();
				try {
					remote_picture = BitmapFactory.decodeStream(picture);
				} finally {
					picture.close();
				}
				// Big-picture style needs both a finished download and an active network.
				int networkState = checkNetworkState(getBaseContext());
				if (networkState != NETWORK_DISCONNECTED) {

					Style = BIG_PICTURE_STYLE;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//	타겟이 앱인 경우, 타겟의 http 여부에 따라 멀티 처리
		if(url != null && !url.equalsIgnoreCase(""))
		{
			// A target containing "com.norvilix" is treated as a package name. The installed app is
			// launched if present, otherwise its market page opens.
			if (url.contains("com.norvilix")) {
				Intent packageappIntent = null;
				try {
					getBaseContext().getPackageManager().getPackageInfo(url,PackageManager.GET_ACTIVITIES);
					packageappIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(url);
				} catch (PackageManager.NameNotFoundException e) {
					String url_market = "market://details?id="+url;
					packageappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_market));  
				}
				contentIntent = PendingIntent.getActivity(getBaseContext(), 0, packageappIntent, 0);
			}
			else
			{
				// Any other target is opened as a web address.
				url = getHttpUrl(url);
				Intent packageappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				contentIntent = PendingIntent.getActivity(getBaseContext(), 0, packageappIntent, 0);
			}
		}
		else
		{
			//	디폴트 작업 처리 구현.
			contentIntent = PendingIntent.getActivity(this,	0,new Intent(getBaseContext(), UnityPlayerNativeActivity.class), 0);
		}
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(	this)
				.setSmallIcon(R.drawable.push_icon_48x)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(msg)
				.setContentIntent(contentIntent)
				.setTicker(getResources().getString(R.string.app_name))
				.setAutoCancel(true);
		
		if(Style == BIG_PICTURE_STYLE)
		{
			NotificationCompat.BigPictureStyle notiStyle_bigpicture = new NotificationCompat.BigPictureStyle();
			notiStyle_bigpicture.bigPicture(remote_picture);
			notiStyle_bigpicture.setSummaryText(msg);
			mBuilder.setStyle(notiStyle_bigpicture);
		}
		else
		{
			NotificationCompat.BigTextStyle notiStyle_bigtext = new NotificationCompat.BigTextStyle();
			notiStyle_bigtext.bigText(msg);
			mBuilder.setStyle(notiStyle_bigtext);
		}

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
	
	/**
	 * Returns NETWORK_DISCONNECTED when there is no active network or it is not connected.
	 * Otherwise it returns 1 for every network type.
	 */
	int checkNetworkState(Context mCtx)
	{
		int result = NETWORK_DISCONNECTED;
		ConnectivityManager cm = (ConnectivityManager)mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);     
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info!=null && info.isConnected()){
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				result = NETWORK_CONNECTED_3G;
				break;
			case ConnectivityManager.TYPE_WIFI:
				result = NETWORK_CONNECTED_WIFI;
				break;
			default:
				result = NETWORK_CONNECTED_ETC;
				break;
			}
		}
		else{
			result = NETWORK_DISCONNECTED;
		}
		return result;
	}
}
