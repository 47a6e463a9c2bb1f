/*
 * Photo picker that shows the "all" folder from AlbumHelper in a grid and tracks the checked
 * photos in the list AlbumHelper.getCheckedItems() returns. Each checkbox change in the adapter
 * comes back to onCheckedChanged, which adds or removes the photo tagged on the button and keeps
 * the count under the maxNum limit from the intent (default 9). Tapping the count label ends the
 * activity with RESULT_OK, and the back button ends it with the default result.
 */
package conn.owner.yi_qizhuang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.adapter.AlbumDetailAdapter;
import conn.owner.yi_qizhuang.util.AlbumHelper;

import java.util.List;

public class LocalAlbumActivity extends BaseActivity implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "LocalAlbumActivity";
    private GridView photoContainer;
    private TextView tvSelectedCount;
    private ImageButton btnBack;
    /**
     * Default limit, replaced in onCreate by the "maxNum" intent extra when one is given.
     */
    private int maxPhotoCount = 9;
    private List<AlbumHelper.AlbumPhotoFile> checkItems;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_activity);
        maxPhotoCount = getIntent().getIntExtra("maxNum", 9);
        initView();
    }
    
    private void initView() {
        btnBack = (ImageButton)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvSelectedCount = (TextView)findViewById(R.id.album_selecte_count);
        tvSelectedCount.setOnClickListener(this);
        
        photoContainer = (GridView)findViewById(R.id.album_gridview);
        checkItems = AlbumHelper.getInstance().getCheckedItems();
        // Clearing on each open makes every visit start at zero selections.
        checkItems.clear();
        // Passing this as the listener sends every checkbox change to onCheckedChanged; the cast
        // there expects each button's tag to be an AlbumPhotoFile.
        photoContainer.setAdapter(new AlbumDetailAdapter(this,
            AlbumHelper.getInstance().getFolderMap().get("all"), this));
        tvSelectedCount.setText(getResources().getString(R.string.localalbum_count) + "(" + checkItems.size() + "/" + maxPhotoCount + ")");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
                
            case R.id.album_selecte_count:
                // No result data is attached; back instead leaves the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
                
            default:
                break;
        }
        
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The limit is checked before adding: with a limit of 9 and 9 already checked, a tenth
            // check shows a toast and unchecks the box.
            if (checkItems.size() >= maxPhotoCount) {
                Toast.makeText(this, "最多选择" + maxPhotoCount + "张图片", Toast.LENGTH_SHORT).show();
                // Unchecking fires this method again with isChecked false; the tag is not in the
                // list, so nothing is removed.
                buttonView.setChecked(false);
                return ;
            }
            checkItems.add((AlbumHelper.AlbumPhotoFile)buttonView.getTag());
        } else {
            if (checkItems.contains(buttonView.getTag())) {
                checkItems.remove(buttonView.getTag());
            }
        }
        // The label reads like "(3/9)": the current selection count over the limit.
        tvSelectedCount.setText(getResources().getString(R.string.localalbum_count) + "(" + checkItems.size() + "/" + maxPhotoCount + ")");
    }
}
