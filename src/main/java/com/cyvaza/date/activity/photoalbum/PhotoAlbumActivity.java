/*
 * Lists every image album on the device and opens the chosen one in AlbumActivity. loadAlbums
 * queries MediaStore on the main thread during onCreate and groups rows into one PhotoAibum per
 * bucket id. The static selectedPaths list is shared with AlbumActivity, its adapter and the
 * listeners, and is cleared here on destroy. When AlbumActivity returns RESULT_OK, this screen
 * hands the same intent to its own caller and closes.
 */
package com.cyvaza.date.activity.photoalbum;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.photoalbum.adapter.AlbumListAdapter;
import com.cyvaza.date.activity.photoalbum.entities.PhotoAibum;
import com.cyvaza.date.activity.photoalbum.entities.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 界面出来后先加载这个界面的所有相册信息，点击将筛选出的相册照片加载
 */
public class PhotoAlbumActivity extends BaseActivity
{
    private ListView albumListView;
    /**
     * 已经选择的图片的路径集合,是path
     */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * The adapter and AlbumItemClickListener both use this list by position, so it must be the
     * same object the adapter was built with.
     */
    List<PhotoAibum> albums = new ArrayList<PhotoAibum>(); // 系统所有的相册

    // 事件监听：点击相册某一项时
    AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

    /**
     * Builds a new list and leaves the input untouched; for example ["a.jpg", "camera_default"]
     * yields ["a.jpg"], since any path containing "default" is skipped.
     */
    ArrayList<String> filterDefault(ArrayList<String> paths)
    {
        ArrayList<String> filtered = new ArrayList<String>();
        for (String path : paths)
        {
            if (path.contains("default"))
                continue;
            filtered.add(path);
        }
        return filtered;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 matches the call in AlbumItemClickListener; any other result code keeps
        // this screen open.
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    // 所示数据
    private static final String[] projection =
    { MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initListener()
    {

    }

    /**
     * 加載所有的相冊
     */
    private List<PhotoAibum> loadAlbums()
    {
        List<PhotoAibum> list = new ArrayList<PhotoAibum>();
        ContentResolver cr = getContentResolver();

        Cursor cursor = MediaStore.Images.Media.query(cr, // 使用MediaStore查询照片
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection);

        if (null != cursor)
        {
            // Keying by bucket id merges all rows of one album; because it is a HashMap, the
            // albums come out in hash order, not query order.
            Map<String, PhotoAibum> selectedMap = new HashMap<String, PhotoAibum>();
            while (cursor.moveToNext())
            {
                // 获取照片的存储路径
                String path = cursor.getString(1);
                // Column indices follow the projection array: 1 is the file path, 3 the image id,
                // 4 the bucket id and 5 the bucket name.
                String id = cursor.getString(3);
                String bucketId = cursor.getString(4);// 相册对应的Id
                String name = cursor.getString(5);// 相册名称
                if (selectedMap.containsKey(bucketId))
                {
                    PhotoAibum aibum = selectedMap.get(bucketId);
                    String countStr = aibum.getCount();
                    // The count is stored as a string, so it is parsed, incremented and
                    // re-formatted, e.g. "3" becomes "4".
                    aibum.setCount(String.valueOf(Integer.parseInt(countStr) + 1));
                    List<PhotoItem> bitList = aibum.getBitList();
                    bitList.add(new PhotoItem(Integer.valueOf(id), path));
                }
                else
                {
                    PhotoAibum selectedAlbum = new PhotoAibum();
                    selectedAlbum.setName(name);
                    // The first image seen in a bucket becomes the cover id that AlbumListAdapter
                    // uses to fetch the thumbnail.
                    selectedAlbum.setBitmap(Integer.parseInt(id));
                    selectedAlbum.setCount("1");
                    List<PhotoItem> bitList = selectedAlbum.getBitList();
                    bitList.add(new PhotoItem(Integer.valueOf(id), path));
                    selectedMap.put(bucketId, selectedAlbum);
                }
            }
            // A null cursor skips this block and the method returns an empty list.
            cursor.close();
            Set<String> keys = selectedMap.keySet();
            for (String key : keys)
            {
                list.add(selectedMap.get(key));
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoselect_album_activity);
        albumListView = (ListView) findViewById(R.id.album_gridview);
        // Albums must be loaded before the adapter is created, because the adapter keeps this list
        // reference.
        albums = loadAlbums();
        AlbumListAdapter albumListAdapter = new AlbumListAdapter(albums, this);
        albumListView.setAdapter(albumListAdapter);
        albumListView.setOnItemClickListener(itemClickListener);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        // Clearing here discards picks when the album list closes without a result being
        // forwarded.
        selectedPaths.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initViews()
    {
        findViewById(R.id.button_do).setVisibility(View.GONE);
        findViewById(R.id.rl_bt_back).setOnClickListener(new PhotoAlbumBackListener(this));
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText("选择相册");
    }

}
