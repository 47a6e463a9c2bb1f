package conn.owner.yi_qizhuang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import conn.owner.yi_qizhuang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BitmapUtil {
    /** Longest side of an uploaded photo, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static DisplayImageOptions iconOption;

    /**
     * Options for small icons and thumbnails: placeholder while loading and on failure, cached.
     */
    public static DisplayImageOptions getIconOption() {
        if (iconOption == null) {
            iconOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.occupying_imageview)
                    .showImageForEmptyUri(R.drawable.occupying_imageview)
                    .showImageOnFail(R.drawable.occupying_imageview)
                    .cacheInMemory(true).cacheOnDisc(true).build();
        }
        return iconOption;
    }

    public static void recycleImg(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Scales each photo down to at most MAX_SIDE pixels and writes it as a JPEG in the cache
     * dir. Photos that cannot be read are left out, so the result may be shorter.
     */
    public static List<File> getSmallCompressFiles(Context context, List<File> files) {
        List<File> result = new LinkedList<File>();
        for (int i = 0; i < files.size(); i++) {
            File source = files.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), options);
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                L.d("cannot read photo " + source);
                continue;
            }
            File target = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(target);
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                out.close();
                result.add(target);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                recycleImg(bitmap);
            }
        }
        return result;
    }
}
