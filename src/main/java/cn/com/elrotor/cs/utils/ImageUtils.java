package cn.com.elrotor.cs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    private static final int UPLOAD_SIZE = 800;

    /** Downloads and decodes the image, or returns null. */
    public static Bitmap readBitmapFromNetwork(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the picture scaled down by powers of two to about the upload size and writes it as
     * JPEG. The input may be the output file: it is decoded whole before writing.
     */
    public static void resampleImageAndSaveToNewLocation(String pathInput, String pathOutput) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathInput, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= UPLOAD_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(pathInput, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + pathInput);
        }
        FileOutputStream out = new FileOutputStream(pathOutput);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
    }
}
