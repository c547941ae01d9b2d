package com.lannenix.dave.angryturds;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// The host's part: a text toast as a device at the manifest's target SDK makes it, with the
// message view that Global.DoToast styles (Robolectric's own has none). Set in
// robolectric.properties.
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast
{
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		FrameLayout view = new FrameLayout(context);
		view.addView(new TextView(context));
		view.getChildAt(0).setId(android.R.id.message);
		toast.setView(view);
		return toast;
	}
}
