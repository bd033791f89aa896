/*
 * Builds a full-screen dialog that shows one bitmap using the splashdialog layout. Set the image
 * on the Builder, then call create() and show the result.
 */
package com.netease.messiah;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.game.sdk.R;

public class SplashDialog extends Dialog {
	
	public SplashDialog(Context context) {
		super(context);
	}

	public SplashDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Bitmap image;
		

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * fullscreen true picks the black no-title theme and false the light one; both are
		 * full-screen. The layout is inflated without a parent and sized by the WRAP_CONTENT
		 * params. The image is read here, so setImage() must come first or the ImageView shows
		 * nothing.
		 */
		public SplashDialog create(boolean fullscreen) {
			SplashDialog dialog = null;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (fullscreen) {
				dialog = new SplashDialog(context,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen);		
			} else {
				dialog = new SplashDialog(context,
						android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			}
			View layout = inflater.inflate(R.layout.splashdialog, null);
			dialog.addContentView(layout, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			((ImageView) layout.findViewById(R.id.img_splash))
					.setImageBitmap(getImage());

			return dialog;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}
	}
}
