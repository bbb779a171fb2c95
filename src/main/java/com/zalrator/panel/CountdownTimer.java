/*
 * Countdown with no work per tick; only the end matters.
 */
package com.zalrator.panel;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Shows the panel's button again when the countdown started by BendPanel.startCountdown is over.
 */
public class CountdownTimer extends CountDownTimer
{
	BendPanel	panel;

	public CountdownTimer( BendPanel panel , long millisInFuture , long countDownInterval )
	{
		super( millisInFuture , countDownInterval );
		this.panel = panel;
	}

	@Override
	public void onTick( long millisUntilFinished )
	{
	}

	@Override
	public void onFinish()
	{
		// onFinish runs on the thread that created the timer, so that thread has to be the UI
		// thread.
		panel.primaryButton.setVisibility( View.VISIBLE );
	}
}
