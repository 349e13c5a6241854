/*
 * Full-screen image viewer: decodes the byte array passed as the "bitmap" extra and shows it. If
 * decoding returns null, the image view stays empty.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.mivara.homemerchant.R;

/**
 * 展示大图的activity
 */
public class ShowImageActivity extends Activity
{
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    // On API 26 and above a separate theme is set, which must happen before super.onCreate to
	    // take effect.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.BaseThemeV26);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);
		imageView = (ImageView) findViewById(R.id.id_showImage);

		Intent intent = getIntent();

		byte[] bis = intent.getByteArrayExtra("bitmap");
		Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
	}
}
