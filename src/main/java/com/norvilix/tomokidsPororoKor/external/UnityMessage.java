/*
 * Names used with UnityPlayer.UnitySendMessage: NATIVE_MANAGER is the receiving Unity object, and
 * the other constants name messages for push, playback, purchase, app continuation and dialog
 * events.
 */
package com.norvilix.tomokidsPororoKor.external;

public class UnityMessage {
	public static final String NATIVE_MANAGER = "NativeManager";
	
	public static final String REG_PUSH_SERVER = "RegPushServer";

	public static final String CONTINUE_CONTENTS_PLAY = "ContinueContentsPlay";
	public static final String END_CONTENTS_PLAY = "EndContentsPlay";
	
	public static final String PURCHASE_SUCCESS = "PurchaseSuccess";
	public static final String PURCHASE_RESTORE = "PurchaseRestore";
	
	public static final String CONTINUE_APP = "ContinueApp";
	
	public static final String DIALOG_YES = "DialogYes";
	public static final String DIALOG_NO = "DialogNo";
	
}
