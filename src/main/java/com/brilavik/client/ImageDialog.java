/*
 * Dialog that shows one image in a 500 by 500 pixel view with no title bar. The image comes either
 * as a Bitmap or as encoded bytes decoded once in the constructor. onCreate sets the layout and
 * places the image if there is one.
 */
package com.brilavik.client;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageDialog extends Dialog{

	private Bitmap imageBitmap = null;
	private ImageView image;
	
    public ImageDialog(Context context, Bitmap imageData) {
        super(context);
        imageBitmap = imageData;
    }

    public ImageDialog(Context context, byte[] imageData) {
    	super(context);
    	// decodeByteArray returns null for bytes it cannot decode, which leaves the view empty; a
    	// null array throws here.
    	imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_dialog);

		getWindow().setBackgroundDrawableResource(R.drawable.dialogbackground);

		image = (ImageView) findViewById(R.id.mtc_imgdialog_imgview);
		
		image.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
		
		if(imageBitmap != null){
			image.setImageBitmap(imageBitmap);
		}
				
	}
}
