/*
 * Shows an introduction page for an item, with its title, image and text taken from the intent
 * extras "name", "image" and "content". onCreate reads the extras, binds the views in initViews
 * and then fills them in initEvents. The image URL is AppApi.videoImageAddress followed by the
 * passed image name. Tapping the header closes the page.
 */
package com.ds.sm.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.HeaderLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoIntroduceActivity extends BaseActivity{
    private ImageView imageView;
    private HandyTextView handyTextView;
    private String title,content,imageUir;
    private HeaderLayout mHeaderLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored language, default "zh", is applied before the layout is inflated.
        String lange = (String) SPUtils.get(this, "language", "zh");
        Utils.updateActivity(this, lange);
        setContentView(R.layout.activity_introduce);
        title = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        imageUir = getIntent().getStringExtra("image");
        // initViews must run first because initEvents writes into the views it looks up.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.video_introduce);
        imageView = (ImageView)findViewById(R.id.introduce_image);
        handyTextView = (HandyTextView)findViewById(R.id.introduce_content);
    }

    @Override
    protected void initEvents() {
        // The second argument to setTitleText is passed as 1.
        mHeaderLayout.setTitleText(title,1);
        ImageLoader.getInstance().displayImage(AppApi.videoImageAddress+imageUir, imageView);
        handyTextView.setText(content);
        // The listener is set on the whole header layout, so a tap anywhere on it finishes the
        // activity.
        mHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
