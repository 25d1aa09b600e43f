/*
 * Shows one dynamic passed as the Serializable "data" extra. The title bar shows its time, the
 * image area the first image, and the body its text. Only the back button reacts to clicks, and it
 * finishes the activity.
 */
package com.cyvaza.date.activity.center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.R;
import com.cyvaza.date.entity.center.OwnerUpdateImg;
import com.cyvaza.date.entity.center.PersonDynamicCell;
import com.cyvaza.date.utils.DateUtils;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.StringUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

public class PersonDynamicDetail extends BaseActivity implements View.OnClickListener{

    private EmojiconTextView contentView;
    private ImageView imageView;
    private TextView timeView;
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.action_back:
            finish();
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keeper_dynamic_detail);
        
        timeView = (TextView) findViewById(R.id.action_text);
        findViewById(R.id.action_right).setVisibility(View.GONE);
        contentView = (EmojiconTextView) findViewById(R.id.content);
        imageView = (ImageView) findViewById(R.id.image);
        // A square image view, imageSize on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(params);
        
        findViewById(R.id.action_back).setOnClickListener(this);
        
        // The "data" extra must be present; every line below dereferences cell.
        PersonDynamicCell cell = (PersonDynamicCell) getIntent().getSerializableExtra("data");
        
        timeView.setText(DateUtils.formatTime(cell.getUntreatedTime()));
        ImageLoader imageLoader = new ImageLoader(getApplication());
        if(cell.getImgs() != null && cell.getImgs().size() > 0){
          String url = ((OwnerUpdateImg) cell.getImgs().get(0)).getUrl();
          // Drops the two characters that come just before the last four. For example, "abcXY.jpg"
          // becomes "abc.jpg". The url needs at least six characters.
          String newUrl = url.substring(0,url.length() - 6) + url.substring(url.length()-4);
          imageLoader.display(imageView, newUrl, null);
        }else{
          // With no images the image view is hidden, so the text takes its space.
          imageView.setVisibility(View.GONE);
        }
        // Empty content leaves whatever text the layout defines.
        if(StringUtils.isNotEmpty(cell.getContent())){
            contentView.setText(cell.getContent());
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
