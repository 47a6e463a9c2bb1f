/*
 * Backs the album picker grid with the list of photos it is given and reuses cell views. Each
 * getView call loads the photo from its local path through ImageLoader and sets the check box from
 * AlbumHelper's shared checked list, so checked state survives scrolling. The listener finds out
 * which photo changed by reading the box's tag.
 */
package conn.owner.yi_qizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.util.AlbumHelper;
import conn.owner.yi_qizhuang.util.BitmapUtil;

import java.util.List;

/**
 * Album grid: each cell shows a photo with a check box whose tag is that photo; checking goes to
 * the listener.
 */
public class AlbumDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AlbumHelper.AlbumPhotoFile> photos;
    private CompoundButton.OnCheckedChangeListener listener;

    public AlbumDetailAdapter(Context context, List<AlbumHelper.AlbumPhotoFile> photos,
            CompoundButton.OnCheckedChangeListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes made by the caller show after
        // notifyDataSetChanged.
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_photo_item, parent, false);
        }
        AlbumHelper.AlbumPhotoFile photo = photos.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
        ImageLoader.getInstance().displayImage("file://" + photo.getOriginalpath(), image, BitmapUtil.getIconOption());
        // The listener is detached while a recycled box takes this photo's state.
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setTag(photo);
        // contains relies on AlbumPhotoFile.equals, which compares paths, so another instance with
        // the same path still counts as checked.
        checkBox.setChecked(AlbumHelper.getInstance().getCheckedItems().contains(photo));
        checkBox.setOnCheckedChangeListener(listener);
        return convertView;
    }
}
