/*
 * A SeekBar whose seeking can be switched off: setSeekable swaps the thumb drawable, and touches
 * are swallowed while seeking is off.
 */
package com.norvilix.angelplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class AngelSeekBar extends SeekBar {

	/**
	 * Thumb offset in dp, converted to pixels in setSeekable; at density 2.0 it gives 2 px, and
	 * the int cast truncates 1.5 to 1.
	 */
	private final int SEEKBAR_THUMB_OFFSET = 1;
	boolean m_bSeekable;

    /**
     * Static, so shared by every instance; it only picks the seekable thumb at the next
     * setSeekable call.
     */
    public static boolean pororo_app = false;
	
	public AngelSeekBar(Context context) {
		super(context);
		init();
	}

	public AngelSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AngelSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		m_bSeekable = true;
		setSeekable(m_bSeekable);
	}
	
	public void setSeekable(boolean bSeekable) {
		m_bSeekable = bSeekable;
		if (bSeekable) {
            if(pororo_app)
                setThumb(getResources().getDrawable(R.drawable.angel_play_acroll));
            else
                setThumb(getResources().getDrawable(R.drawable.angel_play_acroll1));
        }
		else {
			setThumb(getResources().getDrawable(R.drawable.angel_play_acroll_1));
		}
		
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEEKBAR_THUMB_OFFSET, 
				getResources().getDisplayMetrics());
		setThumbOffset(px);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks the touch handled, so a non-seekable bar neither moves nor passes
		// the touch on.
		if (m_bSeekable)
			return super.onTouchEvent(event);
		else
			return true;
    }
}
