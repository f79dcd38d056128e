/*
 * Stand-in for the android-gif-drawable library's GifDrawable (the real one needs native code a JVM
 * cannot load): draws the picture's first frame (decoded with BitmapFactory) and keeps the
 * start/stop/isRunning, setSpeed and reset state; no animation is played, so the duration is 0.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean mIsRunning = false;
    private float mSpeed = 1.0f;

    /** Throws IOException when the file is missing or cannot be decoded. */
    public GifDrawable(String filePath) throws IOException {
        this(decodeFile(filePath));
    }

    /** Throws IOException when the resource cannot be decoded. */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decodeResource(res, id));
    }

    private GifDrawable(Bitmap bitmap) {
        super(Resources.getSystem(), bitmap);
    }

    private static Bitmap decodeFile(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException("no such file: " + filePath);
        }
        return decode(new FileInputStream(filePath), filePath);
    }

    private static Bitmap decodeResource(Resources res, int id) throws IOException {
        return decode(res.openRawResource(id), "resource 0x" + Integer.toHexString(id));
    }

    /** The first frame of a GIF (GIF87a/GIF89a header); IOException for anything else. */
    private static Bitmap decode(InputStream is, String name) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            data = bytes.toByteArray();
        } finally {
            is.close();
        }
        String header = new String(data, 0, Math.min(6, data.length), StandardCharsets.US_ASCII);
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            throw new IOException("not a GIF: " + name);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("cannot decode " + name);
        }
        return bitmap;
    }

    @Override
    public void start() {
        mIsRunning = true;
    }

    @Override
    public void stop() {
        mIsRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    public void setSpeed(float factor) {
        mSpeed = factor;
    }

    /** Back to the first frame (the only one drawn here). */
    public void reset() {
    }

    public int getDuration() {
        return 0;
    }
}
