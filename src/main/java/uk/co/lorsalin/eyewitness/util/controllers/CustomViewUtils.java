/*
 * Plays a circular reveal from the centre of a button on API 21 and up, after toggling its
 * selected state, and only logs a warning on older versions.
 */
package uk.co.lorsalin.eyewitness.util.controllers;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewAnimationUtils;
import android.widget.Button;

import dk.nodes.utils.NLog;

public class CustomViewUtils
{
	@TargetApi(21)
	public static void makeRipple(Button button)
	{
		if(Build.VERSION.SDK_INT < 21)
		{
			NLog.w("Reveal-animations are only available from Lollipop");
		}
		else if(button != null && button.isAttachedToWindow())
		{
			// The selected state is flipped twice so that it ends true for an enabled button and
			// false for a disabled one.
			if(button.isEnabled())
			{
				button.setSelected(false);
				button.setSelected(true);
			}
			else
			{
				button.setSelected(true);
				button.setSelected(false);
			}

			// For a 200×80 button the reveal starts at (100, 40) and its radius grows from 0 to
			// 100.
			Animator anim = ViewAnimationUtils.createCircularReveal(button, button.getWidth() / 2, button.getHeight() / 2, 0, button.getWidth() / 2);
			anim.start();
		}
	}
}
