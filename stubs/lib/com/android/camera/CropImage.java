// Stand-in for the android-cropimage library's CropImage screen, with no UI: it takes the largest
// centred part of the source image (the intent's data) with the output's aspect ratio, scales it to
// outputX x outputY, writes it to the EXTRA_OUTPUT uri (PNG for a ".png" name, JPEG otherwise) and
// finishes RESULT_OK with that uri, or RESULT_CANCELED when any step fails.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int width = intent.getIntExtra("outputX", 0);
        int height = intent.getIntExtra("outputY", 0);
        Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // The source is read in full before the output is opened: both may be the same file.
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            int cropWidth = Math.min(source.getWidth(), source.getHeight() * width / height);
            int cropHeight = cropWidth * height / width;
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                    (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            scaled.compress(saveUri.toString().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(saveUri));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
