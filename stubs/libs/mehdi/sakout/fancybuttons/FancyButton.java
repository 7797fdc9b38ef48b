/*
 * Stand-in for mehdi.sakout.fancybuttons.FancyButton of the FancyButtons library, which no package
 * registry serves. Written from the app's calls (itinerary/DetailsView.createCmdButton and
 * createActionButtons): an icon button built in code, with a background colour, another
 * background colour while pressed or focused, layout params and a click listener.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A clickable LinearLayout showing one centred icon. Its background is the normal colour, or the
 * focus colour while it is pressed or focused.
 */
public class FancyButton extends LinearLayout {

	private final ImageView iconView;
	private int backgroundColor;
	private int focusBackgroundColor;

	/**
	 * Creates an empty, transparent button; set its icon with setIconResource.
	 */
	public FancyButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);
		iconView = new ImageView(context);
		iconView.setDuplicateParentStateEnabled(true);
		addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		updateBackground();
	}

	/**
	 * Sets the background colour shown while the button is pressed or focused.
	 */
	public void setFocusBackgroundColor(int color) {
		focusBackgroundColor = color;
		updateBackground();
	}

	/**
	 * Sets the icon drawable shown in the middle of the button.
	 */
	public void setIconResource(int resId) {
		iconView.setImageResource(resId);
	}

	/**
	 * Sets the background colour of the released button; the focus colour still shows while it is
	 * pressed or focused.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		updateBackground();
	}

	private void updateBackground() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(focusBackgroundColor));
		background.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(focusBackgroundColor));
		background.addState(new int[0], new ColorDrawable(backgroundColor));
		setBackground(background);
	}
}
