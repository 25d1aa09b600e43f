/*
 * Shows the photos of one album as a grid where the user ticks pictures, storing picks in the
 * static PhotoAlbumActivity.selectedPaths list shared with the album list screen. onCreate reads
 * the album from the "aibum" extra, initViews binds an AlbumGridAdapter to the still-empty
 * photoPaths list and starts AlbumLoadTask, which fills that list later and refreshes the grid.
 * setListeners must run after initViews, since it needs both the adapter and okButton.
 */
package com.cyvaza.date.activity.photoalbum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.photoalbum.adapter.AlbumGridAdapter;
import com.cyvaza.date.activity.photoalbum.entities.PhotoAibum;

import java.util.ArrayList;

/**
 * 相册的详细界面
 */
public class AlbumActivity extends BaseActivity
{
    private GridView gridView;
    AlbumGridAdapter adapter;
    Button okButton;
    PhotoAibum album;
    /**
     * The adapter holds this same list object and AlbumLoadTask refills it in place, so
     * reassigning the field would detach the grid from its data.
     */
    ArrayList<String> photoPaths = new ArrayList<String>(); // 当前相册下所有照片的路径
    ProgressBar progressBar;

    /**
     * Removes only the first entry equal to item; if none matches, the list is left unchanged.
     */
    private void removeItem(ArrayList<String> list, String item)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).equals(item))
            {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Returns true only if item was selected, after removing it and refreshing the count on the OK
     * button; PhotoCheckListener uses the result at the five-photo limit to tell an untick from a
     * new pick.
     */
    boolean showTypeOneTip(final String item)
    {
        if (PhotoAlbumActivity.selectedPaths.contains(item))
        {
            removeItem(PhotoAlbumActivity.selectedPaths, item);
            okButton.setText("确定(" + PhotoAlbumActivity.selectedPaths.size() + ")");
            
            return true;
        }
        return false;
    }

    private void initViews()
    {
        findViewById(R.id.button_do).setVisibility(View.GONE);
        findViewById(R.id.rl_bt_back).setOnClickListener(new AlbumBackListener(this));
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText("选择照片");
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.myGrid);
        // Passing the shared selectedPaths lets cells show as ticked for photos chosen on an
        // earlier visit to this or another album.
        adapter = new AlbumGridAdapter(this, photoPaths, PhotoAlbumActivity.selectedPaths);
        gridView.setAdapter(adapter);
        loadPhotos();
        okButton = (Button) findViewById(R.id.ok_button);
    }

    // 设置事件监听
    private void setListeners()
    {
        adapter.setToggleListener(new PhotoCheckListener(this));
        // 确定按钮
        okButton.setOnClickListener(new OkButtonListener(this));
    }

    // 加载当前相册的所有照片,耗时操作，放入异步线程
    private void loadPhotos()
    {
        new AlbumLoadTask(this).execute(new Void[0]);
    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initListener()
    {

    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoselect_album_detail_activity);
        Bundle bundle = getIntent().getExtras();
        // AlbumLoadTask reads this field in the background, so it must be set before initViews
        // starts the task.
        album = (PhotoAibum) bundle.get("aibum");
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy()
    {
        // clearData empties the shared lists in place, so leaving this screen also clears
        // PhotoAlbumActivity.selectedPaths and releases the photo loader.
        adapter.clearData();
        super.onDestroy();
    }
}
