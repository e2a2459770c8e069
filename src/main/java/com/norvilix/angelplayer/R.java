package com.norvilix.angelplayer;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int lock_top=0x7f050002;
        public static final int lock_right=0x7f050003;
        public static final int bluelight_top=0x7f050004;
        public static final int bluelight_right=0x7f050005;
        public static final int back_top=0x7f050006;
        public static final int back_left=0x7f050007;
        public static final int progressive_caption_padding_top=0x7f050008;
    }
    public static final class drawable {
        public static final int angel_back=0x7f020000;
        public static final int angel_back_bt_n=0x7f020001;
        public static final int angel_back_bt_s=0x7f020002;
        public static final int angel_bar=0x7f020003;
        public static final int angel_bluelight_bt_n=0x7f020004;
        public static final int angel_bluelight_bt_s=0x7f020005;
        public static final int angel_ffwd=0x7f020006;
        public static final int angel_intro_animation=0x7f020007;
        public static final int angel_loading_01=0x7f020008;
        public static final int angel_loading_02=0x7f020009;
        public static final int angel_loading_03=0x7f02000a;
        public static final int angel_loading_04=0x7f02000b;
        public static final int angel_loading_05=0x7f02000c;
        public static final int angel_loading_06=0x7f02000d;
        public static final int angel_loading_logo=0x7f02000e;
        public static final int angel_loading_text=0x7f02000f;
        public static final int angel_lock=0x7f020010;
        public static final int angel_lock_bt_=0x7f020011;
        public static final int angel_lock_bt_n=0x7f020012;
        public static final int angel_lock_bt_s=0x7f020013;
        public static final int angel_next=0x7f020014;
        public static final int angel_pause=0x7f020015;
        public static final int angel_play=0x7f020016;
        public static final int angel_play_acroll=0x7f020017;
        public static final int angel_play_acroll1=0x7f020018;
        public static final int angel_play_acroll_1=0x7f020019;
        public static final int angel_play_back=0x7f02001a;
        public static final int angel_play_bar=0x7f02001b;
        public static final int angel_play_bar_move=0x7f02001c;
        public static final int angel_play_bar_move_1=0x7f02001d;
        public static final int angel_play_button2_n=0x7f02001e;
        public static final int angel_play_button2_s=0x7f02001f;
        public static final int angel_play_button3_n=0x7f020020;
        public static final int angel_play_button3_s=0x7f020021;
        public static final int angel_play_button4_n=0x7f020022;
        public static final int angel_play_button4_s=0x7f020023;
        public static final int angel_play_button5_n=0x7f020024;
        public static final int angel_play_button5_s=0x7f020025;
        public static final int angel_play_button_n=0x7f020026;
        public static final int angel_play_button_s=0x7f020027;
        public static final int angel_prev=0x7f020028;
        public static final int angel_rew=0x7f020029;
        public static final int angel_seeclose_1=0x7f02002a;
        public static final int angel_seeclose_bt=0x7f02002b;
        public static final int angel_seeclose_textbox=0x7f02002c;
        public static final int angel_seekbar_progress=0x7f02002d;
        public static final int angel_stop_button_n=0x7f02002e;
        public static final int angel_stop_button_s=0x7f02002f;
        public static final int angel_time_bar=0x7f020030;
        public static final int angelplayer_preview=0x7f020031;
        public static final int ic_action_play_over_video=0x7f020045;
        public static final int tomokids_logo=0x7f0200c9;
    }
    public static final class id {
        public static final int video_container=0x7f090000;
        public static final int videoContainer=0x7f090001;
        public static final int videoPlayerWithAdPlayback=0x7f090002;
        public static final int videoPlayer=0x7f090003;
        public static final int adUiContainer=0x7f090004;
        public static final int playButton=0x7f090005;
        public static final int videoSurfaceContainer=0x7f090007;
        public static final int videoSurface=0x7f090006;
        public static final int rl_preview=0x7f090008;
        public static final int tv_preview=0x7f090009;
        public static final int txtSubtitles=0x7f09000a;
        public static final int progressiveloading=0x7f09000b;
        public static final int bluelight=0x7f09000c;
        public static final int time=0x7f09000f;
        public static final int time_current=0x7f09000e;
        public static final int sb_mediacontroller_progress=0x7f090010;
        public static final int prev=0x7f090011;
        public static final int rew=0x7f090012;
        public static final int pause=0x7f090013;
        public static final int ffwd=0x7f090014;
        public static final int next=0x7f090015;
        public static final int iv_tomo_logo=0x7f090016;
        public static final int mediacontroller_progress=0x7f090017;
        public static final int ll_controll_top=0x7f09000d;
        public static final int angelplayer_loading_top=0x7f090018;
        public static final int angelplayer_loading_bottom=0x7f09001a;
        public static final int angelplayer_loading_animation=0x7f090019;
    }
    public static final class layout {
        public static final int angel_back=0x7f030000;
        public static final int angel_bluelight=0x7f030001;
        public static final int angel_lock=0x7f030002;
        public static final int angelplayer=0x7f030003;
        public static final int angelplayer_controller=0x7f030004;
        public static final int angelplayer_controller_backup=0x7f030005;
        public static final int angelplayer_progressiveloading=0x7f030006;
    }
    public static final class string {
        public static final int action_settings=0x7f060000;
        /**
         * Common
         */
        public static final int app_name=0x7f060027;
        public static final int description=0x7f060029;
        public static final int error_message=0x7f060028;
        public static final int dlg_alert=0x7f06002a;
        public static final int dlg_ok=0x7f06002b;
        public static final int control_defaulttime=0x7f06002c;
        /**
         * Control
         */
        public static final int back_exit=0x7f06002d;
        public static final int back_exit_english=0x7f06002e;
        public static final int protect_eyes_exit=0x7f06002f;
        public static final int protect_eyes_exit_english=0x7f060030;
        /**
         * DRM
         */
        public static final int drm_expired=0x7f060031;
        public static final int not_enough_memory=0x7f060032;
        public static final int drm_not_acquired=0x7f060034;
        public static final int drm_not_supported=0x7f060035;
        public static final int drm_invalid=0x7f060033;
        public static final int angel_network_common=0x7f060037;
        public static final int angel_preview=0x7f060036;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        /** Application theme.
    */
        public static final int AppTheme=0x7f070001;
    }
}
