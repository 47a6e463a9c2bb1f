package conn.owner.yi_qizhuang.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's photos from MediaStore, by folder and under "all", newest first, and the photos the
 * user has checked in the album screen.
 */
public class AlbumHelper {
    private static final String[] COLUMNS = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static AlbumHelper instance;

    private Context mContext;
    private Map<String, List<AlbumPhotoFile>> folderMap;
    private List<AlbumPhotoFile> checkedItems = new ArrayList<AlbumPhotoFile>();

    public static AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().mContext = context.getApplicationContext();
    }

    /**
     * Reads the photos on first use.
     */
    public Map<String, List<AlbumPhotoFile>> getFolderMap() {
        if (folderMap == null) {
            folderMap = new HashMap<String, List<AlbumPhotoFile>>();
            folderMap.put("all", new ArrayList<AlbumPhotoFile>());
            read(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }
        return folderMap;
    }

    /**
     * Adds the photo at uri, a new row of the media store, in front of its folder and of "all".
     */
    public void update(Context context, Uri uri) {
        getFolderMap();
        read(context, uri, null);
    }

    public List<AlbumPhotoFile> getCheckedItems() {
        return checkedItems;
    }

    /**
     * Adds the photos of the query at the end of their lists in the given order, or, with no
     * order (one new row), in front of them. A path already listed is not added again.
     */
    private void read(Context context, Uri uri, String order) {
        Cursor cursor = context.getContentResolver().query(uri, COLUMNS, null, null, order);
        if (cursor == null) {
            return;
        }
        boolean front = order == null;
        List<AlbumPhotoFile> all = folderMap.get("all");
        int at = front ? 0 : all.size();
        while (cursor.moveToNext()) {
            AlbumPhotoFile photo = new AlbumPhotoFile(cursor.getString(0), cursor.getString(1));
            if (photo.originalpath == null || all.contains(photo)) {
                continue;
            }
            List<AlbumPhotoFile> folder = folderMap.get(photo.folder);
            if (folder == null) {
                folder = new ArrayList<AlbumPhotoFile>();
                folderMap.put(photo.folder, folder);
            }
            folder.add(front ? 0 : folder.size(), photo);
            all.add(at++, photo);
        }
        cursor.close();
    }

    public static class AlbumPhotoFile {
        private String originalpath;
        private String folder;

        AlbumPhotoFile(String originalpath, String folder) {
            this.originalpath = originalpath;
            this.folder = folder == null ? "" : folder;
        }

        public String getOriginalpath() {
            return originalpath;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AlbumPhotoFile && originalpath.equals(((AlbumPhotoFile) o).originalpath);
        }

        @Override
        public int hashCode() {
            return originalpath.hashCode();
        }
    }
}
