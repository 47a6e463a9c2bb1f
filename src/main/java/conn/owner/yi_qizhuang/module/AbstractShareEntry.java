/*
 * Base for share entries that build WeChat SendMessageToWX requests. A subclass is set up through
 * init with a context and URL, checks a URL with canShare, and builds a request per share way
 * (TYPE_CIRCLE or TYPE_FREIND). isReady, mContext, originUrl and logo are state that subclasses
 * share with this class, and logo is filled by imageLoadingListener when an image load finishes.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 分享的实体
 */
public abstract class AbstractShareEntry {

	/**
	 * 分享到朋友圈
	 * */
	public static final int TYPE_CIRCLE = 5;

	/**
	 * 分享到好友
	 * */
	public static final int TYPE_FREIND = 6;

	protected boolean isReady;

	protected Context mContext = null;

	protected String originUrl;

	public abstract void init(Context context, String url);

	public abstract SendMessageToWX.Req getRequest(int shareWay);

	/**
	 * 分享前检测
	 */
	public abstract boolean canShare(String url);

	/**
	 * Stays null until imageLoadingListener receives a finished load, so a request built earlier
	 * has no bitmap from it.
	 */
	protected Bitmap logo;

	public boolean isReady() {
		return isReady;
	}

	protected abstract String getRedirectURL(String url, int shareWay);

	/**
	 * Appends the current millisecond time to make a transaction id, so "img" at 12345 ms gives
	 * "img12345", and a null type gives "12345" alone.
	 */
	protected String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Only the completion callback is overridden, so a failed or cancelled load leaves logo as it
	 * was.
	 */
	protected SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			logo = loadedImage;
		}
	}; 

}
