/*
 * Lets the page pick photos from the camera or the album, shrink them and upload them one at a
 * time, then returns the server's photo IDs. execute stores the callback and the maximum count and
 * shows a source chooser. The choice starts the camera or LocalAlbumActivity for a result, and
 * onActivityResult hands the files to BitmapUtil for compression into compreFiles. mHandler then
 * drives the upload chain: each response from uploadResponseHandler posts the next message until
 * compreFiles is empty, and the last message joins the IDs and sends them. Dismissing the wait
 * dialog cancels requests and clears the queue.
 */
package conn.owner.yi_qizhuang.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.LocalAlbumActivity;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.util.AlbumHelper;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPicker extends CordovaPlugin {

    public static final String ACTION_PICK = "pick";

    public PhotoPicker() {
    }

    /**
     * Message codes for mHandler's upload loop. Each upload response posts one of them, so the
     * next step runs through the handler rather than inside the response callback.
     */
    public final static int MSG_START_SEND_ALBUM_PHOTOES = 55;        //压缩任务结束，开始上传照片
    public final static int MSG_CONTINU_SEND_ALBUM_PHOTOES = 56;        //循环上传照片
    public final static int MSG_COMPLETE_SEND_ALBUM_PHOTOES = 57;        //上传完成
    public final static int MSG_ERRO_SEND_ALBUM_PHOTOES = 58;            //上传错误

    /**
     * Wait dialog that is rebuilt on every execute call. Its dismiss listener is the cancel path
     * for the whole upload.
     */
    private AlertDialog mDialog;

    /**
     * 选择照片返回码
     */
    public static final int REQUEST_CODE_CAPTURE_CAMERA = 100;
    public static final int REQUEST_CODE_CAPTURE_ALBUM = 101;

    /**
     * Queue of compressed files still to upload. Each upload removes the head, so the queue's size
     * is the count left.
     */
    private List<File> compreFiles;
    private String strNotice;                            //提示当前上传进度

    /**
     * Callback from the latest "pick" call; the joined IDs are sent to it.
     */
    private CallbackContext mCallbackContext;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_START_SEND_ALBUM_PHOTOES:
                    // totalPhotos is fixed from the full queue before the first file is removed.
                    // With 3 files the first upload shows (1/3), since 3 - 2 = 1.
                    if (compreFiles != null && compreFiles.size() > 0) {
                        totalPhotos = compreFiles.size();
                        // IDs from any earlier batch are cleared, so only this batch is returned.
                        photoIdS.clear();
                        YiQiZhuangApi.uploadPhotoFile(cordova.getActivity(), compreFiles.remove(0), uploadResponseHandler);
                    }
                    break;

                case MSG_CONTINU_SEND_ALBUM_PHOTOES:
                    // This message is posted only after the response handler has seen a non-empty
                    // queue, so remove(0) always has a head to take.
                    YiQiZhuangApi.uploadPhotoFile(cordova.getActivity(), compreFiles.remove(0), uploadResponseHandler);
                    break;

                case MSG_COMPLETE_SEND_ALBUM_PHOTOES:
                    if (mDialog != null && mDialog.isShowing()) {
                        // The listener is dropped first, so dismissing after a normal finish
                        // cancels nothing.
                        mDialog.setOnDismissListener(null);
                        mDialog.dismiss();
                    }
                    StringBuilder strPhotoes = new StringBuilder();
                    // Joins the IDs with commas: ["a","b","c"] becomes "a,b,c", and an empty list
                    // gives "".
                    for (int i = 0; i < photoIdS.size(); i++) {
                        if (i != 0) {
                            strPhotoes.append(',');
                            strPhotoes.append(photoIdS.get(i));
                        } else {
                            strPhotoes.append(photoIdS.get(i));
                        }
                    }

                    L.d("photoIdS:" + photoIdS.toString() + "  string: " + strPhotoes.toString());

                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, strPhotoes.toString());
                    // setKeepCallback(true) leaves the callback registered on the page side after
                    // this OK result.
                    pluginResult.setKeepCallback(true);
                    mCallbackContext.sendPluginResult(pluginResult);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Upper bound on album selections, passed to LocalAlbumActivity; it defaults to 9.
     */
    private int maxNum = 9;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        L.d("args: " + args.toString());

        // This is read before the action check, so every call resets maxNum and the dialog. A
        // missing or non-numeric first argument gives 9.
        maxNum = args.optInt(0, 9);

        strNotice = cordova.getActivity().getResources().getString(R.string.notice_uploading);
        mDialog = DialogHelp.getWaitDialog(cordova.getActivity(), strNotice);
        // The dialog's dismiss listener is what stops an upload when the user closes the dialog.
        mDialog.setOnDismissListener(dismissListener);
        if (action.equals(ACTION_PICK)) {
            mCallbackContext = callbackContext;
            showPhotoSourceDialog();
            result = true;
        } else {
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }

    private void showPhotoSourceDialog() {
        String[] items = cordova.getActivity().getResources().getStringArray(R.array.photo_selector_items);
        AlertDialog mAlertDialog = DialogHelp.getItemsDialog(cordova.getActivity(), items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the camera and item 1 the album, following the order of
                // R.array.photo_selector_items. Any other position does nothing.
                switch (which) {

                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                    default:
                        break;
                }
            }
        });
        mAlertDialog.show();
    }

    public void openAlbum() {
        // Stores true under "resumeActivity" before control passes to another activity.
        SPUtils.put(cordova.getActivity(), "resumeActivity", true);
        Intent intent = new Intent(cordova.getActivity(), LocalAlbumActivity.class);
        intent.putExtra("maxNum", maxNum);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_CAPTURE_ALBUM);
    }

    /**
     * 开启相机
     */
    public void openCamera() {  // 启动系统相机
        SPUtils.put(cordova.getActivity(), "resumeActivity", true);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes straight to the path from getCameraPhotoFile, and uploadCameraPhoto
        // reads the same path afterwards. Each capture overwrites the previous image.jpg.
        Uri imageUri = Uri.fromFile(getCameraPhotoFile(cordova.getActivity()));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        cordova.startActivityForResult(this, openCameraIntent, REQUEST_CODE_CAPTURE_CAMERA);
    }

    private int totalPhotos = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK starts an upload. A cancelled camera or album leaves the queue and the
        // dialog untouched.
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CAMERA:                        //相机返回结果
                if (Activity.RESULT_OK == resultCode) {
                    uploadCameraPhoto(cordova.getActivity());
                }
                break;
            case REQUEST_CODE_CAPTURE_ALBUM:                        //相册返回结果
                if (Activity.RESULT_OK == resultCode) {
                    uploadAlbumPhotoes(cordova.getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传相机照片
     */
    private void uploadCameraPhoto(Activity activity) {
        List<File> cameraPhotoes = new LinkedList<File>();
        // The photo is read back from the fixed path the camera wrote to, not from the returned
        // intent.
        cameraPhotoes.add(getCameraPhotoFile(cordova.getActivity()));
        compreFiles = BitmapUtil.getSmallCompressFiles(cordova.getActivity(), cameraPhotoes);

        mHandler.sendEmptyMessage(MSG_START_SEND_ALBUM_PHOTOES);
    }

    /**
     * 获取存储照片地址
     */
    private File getCameraPhotoFile(Context context) {
        String cachePath;
        // The external cache is used when storage is mounted or is not removable; otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + "image.jpg");
    }

    /**
     * 上传相册照片
     */
    private void uploadAlbumPhotoes(Activity context) {
        // The album's selections come from the AlbumHelper singleton, not from the result intent.
        // With nothing selected, nothing is uploaded.
        List<AlbumHelper.AlbumPhotoFile> checkItems = AlbumHelper.getInstance().getCheckedItems();
        if (checkItems == null || checkItems.size() == 0) {
            return;
        }
        List<File> fileList = new LinkedList<File>();
        for (AlbumHelper.AlbumPhotoFile photoFile : checkItems) {
            fileList.add(new File(photoFile.getOriginalpath()));
        }
        compreFiles = BitmapUtil.getSmallCompressFiles(cordova.getActivity(), fileList);
        mHandler.sendEmptyMessage(MSG_START_SEND_ALBUM_PHOTOES);
    }

    /**
     * 上传回调
     */
    private TextHttpResponseHandler uploadResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            mDialog.show();
            // Example: with totalPhotos 3 and 1 file left after removal, the message reads "(2/3)"
            // followed by the notice and "0%".
            mDialog.setMessage("(" + (totalPhotos - compreFiles.size()) + "/" + totalPhotos + ")" + strNotice + "0%");
            super.onStart();
        }

        ;

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            if (mDialog != null && mDialog.isShowing()) {

                // The percentage uses integer arithmetic: 51200 of 204800 bytes shows 25%.
                mDialog.setMessage("(" + (totalPhotos - compreFiles.size()) + "/" + totalPhotos + ")" + strNotice + (bytesWritten * 100) / totalSize + "%");
            }
        }

        ;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {

            try {
                // A reply that is not JSON or lacks "photoId" adds nothing, so the result lists
                // only uploads that returned an ID.
                photoIdS.add(new JSONObject(responseBody).getString("photoId"));
            } catch (JSONException e) {
                L.d("onSuccess JSONException: " + e);
                e.printStackTrace();
            }

            // An empty queue means this was the last file, so completion is posted instead of
            // another upload.
            if (compreFiles == null || compreFiles.size() == 0) { // 结束了
                mHandler.sendEmptyMessage(MSG_COMPLETE_SEND_ALBUM_PHOTOES);
                return;
            }
            mHandler.sendEmptyMessage(MSG_CONTINU_SEND_ALBUM_PHOTOES);
        }

        ;

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            L.d("onFailure statusCode:" + statusCode + " responseBody:" + responseBody + " error:" + error);
            // A failed upload is skipped rather than retried. The loop moves on, and the final
            // string simply lacks that ID.
            if (compreFiles == null || compreFiles.size() == 0) { // 结束了
                mHandler.sendEmptyMessage(MSG_COMPLETE_SEND_ALBUM_PHOTOES);
                return;
            }
            mHandler.sendEmptyMessage(MSG_CONTINU_SEND_ALBUM_PHOTOES);
        }

        ;
    };

    /**
     * IDs from successful uploads, kept in upload order and cleared when a new batch starts.
     */
    private ArrayList<String> photoIdS = new ArrayList<String>();

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // When the user dismisses the dialog, this stops the request in flight, empties the
            // queue and drops pending messages, so no completion result is sent. A normal finish
            // avoids this because the listener is removed first.
            YiQiZhuangApi.cancelRequest(cordova.getActivity());
            compreFiles.clear();
            mHandler.removeCallbacksAndMessages(null);
        }
    };
}
