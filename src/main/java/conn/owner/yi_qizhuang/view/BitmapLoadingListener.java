/*
 * Hands each bitmap that the image loader finishes loading back to the share dialog, so the dialog
 * holds the image fetched for sharing.
 */
package conn.owner.yi_qizhuang.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BitmapLoadingListener extends SimpleImageLoadingListener {
    final WeChatShareDialog dialog;
    BitmapLoadingListener(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        dialog.setLoadedBitmap(loadedImage);
    }
}
