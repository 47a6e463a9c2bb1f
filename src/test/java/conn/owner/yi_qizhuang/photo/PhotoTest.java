/*
 * Tests photo picking and upload started from the project profile page's JavaScript bridge, plus
 * the album, image pager and gallery screens. A Media provider under the "media" authority plays
 * the phone's media store, and addPhotos writes solid-colour JPEGs into it. Each test resets the
 * AlbumHelper singleton so it reads that provider afresh. Uploads go through HttpUtil's shared
 * AsyncHttpClient, and onRequest replaces its thread pool so a test can count requests and hold
 * some back. Ids reach the page as the last JavaScript call to 'cb1', which ids parses. stored
 * decodes what the server store received, so colours can be checked with near.
 */
package conn.owner.yi_qizhuang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.GalleryActivity;
import conn.owner.yi_qizhuang.activity.ImagePagerActivity;
import conn.owner.yi_qizhuang.activity.LocalAlbumActivity;
import conn.owner.yi_qizhuang.activity.ProFileActivity;
import conn.owner.yi_qizhuang.util.AlbumHelper;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photo upload from the camera or the album, the image pager, new photos of the phone, and the gallery. */
public class PhotoTest extends AppTestBase {
    /**
     * Three far-apart colours, so near, with its tolerance of 40 summed over channels, tells them
     * apart after JPEG compression.
     */
    private static final int RED = Color.rgb(220, 30, 30), GREEN = Color.rgb(30, 200, 60), BLUE = Color.rgb(40, 60, 220);

    /** The phone's media store (the host's part): a row for each photo a test adds, row id n for the n-th. */
    public static class Media extends ContentProvider {
        /**
         * File paths in the order added; the path at index n-1 is row id n.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor uses the caller's own projection, so any requested column set works.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Walking from the end returns rows newest first.
            for (int i = paths.size() - 1; i >= 0; i--) { // newest first
                // A query on the whole images table returns every row; a row uri returns only the
                // row whose id is its last segment, e.g. .../media/2 matches index 1.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + (i + 1))) {
                    Object[] row = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        // Only DATA carries the file path; every other requested column reads
                        // "Camera".
                        row[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? paths.get(i) : "Camera";
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /** The media scanner: adds the file at arg. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Registers arg as the newest photo and returns its row uri, e.g. the third path added
            // yields .../media/3; addPhotos instead appends to paths directly and gets no uri.
            paths.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + paths.size()));
            return out;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * The provider this test registered; tests add paths to it directly.
     */
    private Media media;
    /**
     * Requests submitted since onRequest was installed, numbered from 1.
     */
    private int requests;
    /**
     * Every runnable submitted through the replaced pool, in order.
     */
    private final List<Object> kept = new ArrayList<Object>();
    /**
     * Requests the predicate refused; a test can run one later to stand for a late network answer.
     */
    private final List<FutureTask<Object>> held = new ArrayList<FutureTask<Object>>();

    @Before
    public void phone() throws Exception {
        // Registers Media for the "media" authority, the one in the MediaStore uris the app
        // queries.
        media = Robolectric.setupContentProvider(Media.class, "media");
        // Clearing the private static instance makes init build a fresh helper over this test's
        // provider instead of reusing one from an earlier test.
        Field instance = AlbumHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AlbumHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void serverUp() {
        // Restores the upload endpoint after each test, even when one fails with it marked down.
        store.unavailable.remove("uploadPhoto.do");
    }

    /** Writes a photo of one colour as a camera would, at file. */
    private static File write(File file, int color, int width, int height) throws Exception {
        // A full ARGB_8888 bitmap filled with one colour, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Adds photos of these colours to the phone, the last one newest. */
    private void addPhotos(int... colors) throws Exception {
        for (int color : colors) {
            // Names come from the current path count, so each photo in a test gets its own file:
            // photo0.jpg, photo1.jpg, and so on.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + media.paths.size() + ".jpg");
            media.paths.add(write(file, color, 400, 300).getPath());
        }
    }

    /**
     * Calls pass with the number of each request the app sends from now on, before it runs; a
     * request it does not pass is held, as by a network that has not answered yet.
     */
    private void onRequest(IntPredicate pass) throws Exception {
        // The client is a private static field, so reflection is the only way to reach it from
        // here.
        Field field = HttpUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        ((AsyncHttpClient) field.get(null)).setThreadPool(
                new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
                    @Override
                    public Future<?> submit(Runnable task) {
                        // Wrapping the task lets a held request be run later through held.
                        FutureTask<Object> future = new FutureTask<Object>(task, null);
                        kept.add(task);
                        // requests is incremented before the test, so the first request passes 1.
                        if (pass.test(++requests)) {
                            execute(future);
                        } else {
                            held.add(future);
                        }
                        // The same future is returned whether the task runs or is held.
                        return future;
                    }
                });
    }

    private Activity page() {
        // The profile page for project 101, which hosts the JavaScript bridge.
        return launch(ProFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProFileActivity.class).putExtra("projectId", "101")).get();
    }

    /** The page calls PhotoPicker.pick(max) and the user chooses item which (0 camera, 1 album). */
    private static Activity pick(Activity page, int max, int which) throws Exception {
        // Calls the page's PhotoPicker bridge with max as the only argument.
        exec(page, "PhotoPicker", "pick", "[" + max + "]");
        Dialog items = ShadowDialog.getLatestDialog();
        ((ViewGroup) items.findViewById(R.id.items_dialog_items_layout)).getChildAt(2 * which).performClick();
        assertFalse(items.isShowing());
        return page;
    }

    private static CheckBox box(Activity album, int position) {
        // Grid positions follow the provider's newest-first order, so position 0 is the last photo
        // added.
        return (CheckBox) ((GridView) album.findViewById(R.id.album_gridview)).getChildAt(position).findViewById(R.id.checkbox);
    }

    private static String count(Activity album) {
        return ((TextView) album.findViewById(R.id.album_selecte_count)).getText().toString();
    }

    /** Hands the album screen's result back to the page's screen, as the system does. */
    private static void returnResult(Activity page, Activity album) {
        // The album's own start intent is the one the page started it with, which lets
        // receiveResult deliver the result to the right request.
        shadowOf(page).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    /** The photo ids the page got, once it got them. */
    private static List<String> ids(Activity page) {
        // Matches a successful cb1 call whose array holds one comma-separated string, e.g. ["7,8"]
        // gives ids 7 and 8, and "" gives none.
        Pattern result = Pattern.compile("callbackFromNative\\('cb1',true,1,\\[\"([^\"]*)\"\\]");
        // String.valueOf keeps the check from failing while the page has run no JavaScript yet.
        waitFor("the photo ids", () -> result.matcher(String.valueOf(js(page))).find());
        Matcher matcher = result.matcher(js(page));
        matcher.find();
        return matcher.group(1).isEmpty() ? new ArrayList<String>() : Arrays.asList(matcher.group(1).split(","));
    }

    private static String js(Activity page) {
        try {
            return lastJs(page);
        } catch (Exception e) {
            // Turns checked exceptions into assertion errors, so js can be called inside lambdas.
            throw new AssertionError(e);
        }
    }

    private static boolean sentNothing(Activity page) {
        // Looks only at the last JavaScript call, so it holds while that call is not to cb1.
        return !String.valueOf(js(page)).contains("'cb1'");
    }

    /** Whether the bitmap is near the colour (JPEG shifts it a little). */
    private static boolean near(int color, Bitmap bitmap) {
        // Compares the centre pixel by the sum of channel differences; e.g. (225,28,33) against
        // RED (220,30,30) sums 5+2+3=10, under 40.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Whether one of the image views in views shows a photo of the colour "#RRGGBB". */
    private static boolean shows(ViewGroup views, String color) {
        for (int i = 0; i < views.getChildCount(); i++) {
            Drawable image = ((ImageView) views.getChildAt(i)).getDrawable();
            // Views without a bitmap drawable, such as images not yet loaded, are skipped.
            if (image instanceof BitmapDrawable && near(Color.parseColor(color), ((BitmapDrawable) image).getBitmap())) {
                return true;
            }
        }
        return false;
    }

    private Bitmap stored(String id) {
        // Decodes the bytes the server store received under this id.
        byte[] bytes = store.photos.get(id).bytes();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void albumPhotosAreCompressedUploadedAndTheirIdsGoToThePage() throws Exception {
        addPhotos(RED, GREEN);
        // The 2600×1000 blue photo is added last, so it is newest and sits at position 0.
        media.paths.add(write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.jpg"), BLUE, 2600, 1000).getPath());
        Activity page = pick(page(), 3, 1);
        Activity album = launchNext(page).get();
        // The counter reads selected count over the page's max of 3.
        assertEquals("完成(0/3)", count(album));
        box(album, 0).performClick(); // blue, the newest
        box(album, 2).performClick(); // red
        assertEquals("完成(2/3)", count(album));
        album.findViewById(R.id.album_selecte_count).performClick();
        assertTrue(album.isFinishing());
        // Handing back the result is what starts the uploads.
        returnResult(page, album);

        List<String> ids = ids(page);
        assertEquals(2, ids.size());
        // The first id belongs to the photo checked first, the blue one.
        Bitmap big = stored(ids.get(0));
        assertEquals("image/jpeg", store.photos.get(ids.get(0)).contentType());
        // A width between 640 and 1280 shows the 2600-wide photo was scaled down before upload.
        assertTrue(big.getWidth() + " wide", big.getWidth() <= 1280 && big.getWidth() >= 640);
        assertTrue(near(BLUE, big));
        assertTrue(near(RED, stored(ids.get(1))));
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView);
        // The dialog's last text starts with (2/2), so it counted both photos; it is checked to be
        // closed next.
        assertTrue(progress.getText().toString(), progress.getText().toString().startsWith("(2/2)图片上传中…"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        Activity page = pick(page(), 3, 0);
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output uri is a media row, so its id n picks paths.get(n-1), e.g. .../media/1 is the
        // first path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the scanned file's row
        // The green photo is written where the camera would save it.
        write(new File(media.paths.get(Integer.parseInt(output.getLastPathSegment()) - 1)), GREEN, 640, 480);
        // The result carries no data, so the page must take the photo from the output uri it gave.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);

        List<String> ids = ids(page);
        assertEquals(1, ids.size());
        assertTrue(near(GREEN, stored(ids.get(0))));
    }

    @Test
    public void theAlbumTakesNoMoreThanTheCountThePageGave() throws Exception {
        addPhotos(RED, GREEN, BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalAlbumActivity.class).putExtra("maxNum", 2);
        Activity album = launch(LocalAlbumActivity.class, intent).get();
        box(album, 0).performClick();
        box(album, 1).performClick();
        box(album, 2).performClick();
        // The third check is refused with a toast and its box is left unchecked.
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(box(album, 2).isChecked());
        assertEquals("完成(2/2)", count(album));
        assertEquals(2, AlbumHelper.getInstance().getCheckedItems().size());
        // Unchecking position 0 frees a slot, which checking position 2 then takes.
        box(album, 0).performClick();
        box(album, 2).performClick();
        assertEquals("完成(2/2)", count(album));
        // The checked items are the tags of boxes 1 and 2, in the order they were checked.
        assertEquals(Arrays.asList(box(album, 1).getTag(), box(album, 2).getTag()), AlbumHelper.getInstance().getCheckedItems());
        // A new visit starts with nothing checked.
        assertEquals("完成(0/2)", count(launch(LocalAlbumActivity.class, intent).get()));
    }

    @Test
    public void aBatchGoesOnPastAFailedUploadAndAReplyWithoutPhotoId() throws Exception {
        // Four photos, so BLACK is newest at position 0 and RED oldest at position 3.
        addPhotos(RED, GREEN, BLUE, Color.BLACK);
        Activity page = pick(page(), 9, 1);
        Activity album = launchNext(page).get();
        for (int i = 0; i < 4; i++) {
            box(album, i).performClick();
        }
        album.findViewById(R.id.album_selecte_count).performClick();
        List<String> progress = new ArrayList<String>();
        onRequest(n -> {
            // From request 2 on the dialog text is recorded; request n finds it at (n-1)/4, as
            // asserted below.
            if (n > 1) {
                progress.add(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView)).getText().toString().substring(0, 5));
            }
            if (n == 2) { // the server is down for the second photo, and the third is empty when it is sent
                store.unavailable.add("uploadPhoto.do");
                // Cutting the cached copy ending in _2.jpg to zero bytes makes that upload send an
                // empty file.
                for (File file : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
                    if (file.getName().endsWith("_2.jpg")) {
                        try {
                            new FileOutputStream(file).close();
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            } else {
                // Every other request finds the endpoint up again.
                store.unavailable.remove("uploadPhoto.do");
            }
            return true;
        });
        returnResult(page, album);

        List<String> ids = ids(page);
        assertEquals(Arrays.asList("(1/4)", "(2/4)", "(3/4)"), progress);
        // All four uploads were sent, yet only the first and last got ids: BLACK and RED.
        assertEquals(4, requests);
        assertEquals(2, ids.size());
        assertTrue(near(Color.BLACK, stored(ids.get(0))));
        assertTrue(near(RED, stored(ids.get(1))));
    }

    @Test
    public void dismissingTheWaitDialogCancelsTheRest() throws Exception {
        addPhotos(RED, GREEN, BLUE);
        Activity page = pick(page(), 9, 1);
        Activity album = launchNext(page).get();
        for (int i = 0; i < 3; i++) {
            box(album, i).performClick();
        }
        album.findViewById(R.id.album_selecte_count).performClick();
        int before = store.photos.size();
        // Request 2 is held; every other request passes.
        onRequest(n -> n != 2);
        returnResult(page, album);
        // Polls until the second upload has been submitted and held.
        waitFor("the second upload", () -> held.size() == 1);

        // Cancels the wait dialog while request 2 is still unanswered.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The held upload then runs; its reply must not carry the batch on.
        held.get(0).run(); // the network answers late
        shadowOf(Looper.getMainLooper()).idle();
        // No third request was sent, and the store grew by just one photo.
        assertEquals(2, requests);
        assertEquals(before + 1, store.photos.size());
        assertTrue(sentNothing(page));
    }

    @Test
    public void aCancelledCameraOrAlbumSendsNothing() throws Exception {
        addPhotos(RED);
        onRequest(n -> true);
        Activity page = pick(page(), 3, 0);
        // The camera is cancelled, so nothing may be uploaded.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        pick(page, 3, 1);
        Activity album = launchNext(page).get();
        box(album, 0).performClick();
        // Leaving the album by its back button must discard the checked photo.
        album.findViewById(R.id.btn_back).performClick();
        returnResult(page, album);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither cancelled path sent any request.
        assertEquals(0, requests);
        assertTrue(sentNothing(page));
    }

    @Test
    public void theImagePagerOpensAtTheCurrentImage() throws Exception {
        Activity page = page();
        // Urls in the form the page sends, ending in photo ids.
        String url = Constant.IMG_URL + "photoId=";
        exec(page, "ImagesSee", "seeImg",
                "[{\"current\":\"" + url + "9002\",\"urls\":[\"" + url + "9001\",\"" + url + "9002\",\"" + url + "9003\"]}]");
        Activity pager = launchNext(page).get();
        assertTrue(pager instanceof ImagePagerActivity);
        TextView indicator = (TextView) pager.findViewById(R.id.indicator);
        ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
        // The current url, 9002, is index 1 of three, shown as "2/3".
        assertEquals(1, view.getCurrentItem());
        assertEquals("2/3", indicator.getText().toString());
        view.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        // Pages load their images asynchronously, so the check polls until pages 2 and 3 show
        // their colours.
        waitFor("pages 2 and 3", () -> shows(view, "#5CB85C") && shows(view, "#5BC0DE"));

        exec(page, "ImagesSee", "seeImg", "[{\"current\":\"" + url + "9009\",\"urls\":[\"" + url + "9001\"]}]");
        // A current url not among urls opens the pager at index 0.
        assertEquals(0, shadowOf(page).getNextStartedActivity().getIntExtra("image_index", -1));
    }

    @Test
    public void aNewPhotoOfThePhoneComesFirstInTheAlbum() throws Exception {
        addPhotos(RED);
        // This is the helper's own "all" list; the later checks read it without asking again, so
        // it must be updated in place.
        List<AlbumHelper.AlbumPhotoFile> all = AlbumHelper.getInstance().getFolderMap().get("all");
        assertEquals(1, all.size());
        addPhotos(GREEN);
        Uri added = Uri.parse("content://media/external/images/media/2");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(added, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same change is reported twice; the size of 2 below shows the second report added no
        // duplicate.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(added, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, all.size());
        // The photo added second is now first in the list.
        assertEquals(media.paths.get(1), all.get(0).getOriginalpath());
    }

    @Test
    public void theGalleryShowsAServerPhotoAndClosesOnBack() throws Exception {
        Activity gallery = launch(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("imgId", "9004")).get();
        // The photo loads asynchronously, so the check polls the frame's image views.
        waitFor("photo 9004", () -> shows((ViewGroup) gallery.findViewById(R.id.frameLayout), "#F0AD4E"));
        // A back key press finishes the gallery.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gallery.isFinishing());
    }
}
