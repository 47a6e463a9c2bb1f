/*
 * Runs the web package update off the main thread. onStartCommand reads code and url from an
 * ACTION_START intent and starts a thread that calls update and then stopSelf. update downloads to
 * a cache file and unpacks into the files dir, and it saves the version flags only when both steps
 * succeed. The zip is deleted and the completion broadcast is sent in every case. download sends a
 * progress broadcast only when the whole percent changes.
 */
package conn.owner.yi_qizhuang.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the web package zip at the "url" extra, unpacks it into the files dir and records its
 * version ("code") as versionCode with versionPage=true, so pages load from there afterwards.
 * Progress goes out as ACTION_PROGRESS broadcasts with "currentProgress" and "totalSize" in
 * bytes; ACTION_NAME is broadcast at the end, also after a failure.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action starts no work; START_NOT_STICKY keeps the system from
        // restarting the service with a null intent after it is killed.
        if (intent != null && "ACTION_START".equals(intent.getAction())) {
            final String code = intent.getStringExtra("code");
            final String url = intent.getStringExtra("url");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    update(code, url);
                    // Each worker thread stops the service once its update has ended.
                    stopSelf();
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void update(String code, String url) {
        File zip = new File(getCacheDir(), "web.zip");
        try {
            download(url, zip);
            unzip(zip, getFilesDir());
            // Reached only when download and unzip both finish without an IOException, so a failed
            // update keeps the previous versionCode and versionPage.
            SPUtils.put(this, "versionCode", code);
            SPUtils.put(this, "versionPage", true);
        } catch (IOException e) {
            L.e("web package update failed: " + e);
        }
        // Runs after success and failure alike, so no partial zip stays in the cache dir.
        zip.delete();
        sendBroadcast(new Intent(Constant.ACTION_NAME));
    }

    private void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getContentLength gives -1 when the server sends no length; percent then stays 0, so one
        // progress broadcast goes out, with totalSize "-1".
        int total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            // done is a long, so done * 100 cannot overflow for large files; for example 8192 of
            // 200000 bytes gives 819200 / 200000 = 4 percent.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            if (percent != lastPercent) {
                lastPercent = percent;
                Intent progress = new Intent(Constant.ACTION_PROGRESS);
                // Both values are byte counts sent as decimal strings, not percentages.
                progress.putExtra("currentProgress", String.valueOf(done));
                progress.putExtra("totalSize", String.valueOf(total));
                sendBroadcast(progress);
            }
        }
        out.close();
        in.close();
        connection.disconnect();
    }

    private void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            // Entry names resolve against dir, so "www/index.html" lands at
            // filesDir/www/index.html, and an existing file is overwritten.
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are created here because a zip need not list directory entries before
            // the files inside them.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int n;
            // read returns -1 at the end of the current entry, not of the whole archive, so the
            // outer loop goes on with the next entry.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        in.close();
    }
}
