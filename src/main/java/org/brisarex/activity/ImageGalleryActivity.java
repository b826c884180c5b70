/*
 * Full-screen image viewer. The "_images" extra is a comma-separated list of image addresses, and
 * each becomes a zoomable PhotoView page in a ViewPager that opens at the "_position" extra. A
 * counter such as "2/5" follows the selected page through onPageSelected, and tapping an image or
 * the close button finishes the activity.
 */
package org.brisarex.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.R;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.util.ArrayUtil;
import org.brisarex.widget.salvage.RecyclingPagerAdapter;

public class ImageGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    
    public ViewPager mViewPager;
    
    public TextView positionText;
    
    /**
     * Built in initData as "%1$s/" plus the image count. For example, 5 images give "%1$s/5",
     * which formats page index 1 as "2/5". It stays null when no images were passed.
     */
    public String pageFormat;
    
    @Override
    public int getLayoutId() {
        return R.layout.act_image_gallery;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so they are in place before the base
        // class inflates the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        // Detaches this activity from the pager before teardown so no page callback reaches it
        // afterwards.
        mViewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }
    
    @Override
    public void initData() {
        mViewPager = findViewById(R.id.image_gallery);
        positionText = findViewById(R.id.tv_image_position);
        mViewPager.addOnPageChangeListener(this);
        if (this.getIntent().hasExtra("_images")) {
            String baseIamge = this.getIntent().getStringExtra("_images");
            if (!TextUtils.isEmpty(baseIamge)) {
                // For example, "a,b,c" yields three pages; String.split drops trailing empty
                // entries.
                String[] images = baseIamge.split(",");
                ImagePaperAdapter <String> adapter = new ImagePaperAdapter <>(images);
                mViewPager.setAdapter(adapter);
                pageFormat = "%1$s/" + ArrayUtil.length(images);
                int position = this.getIntent().getIntExtra("_position", 0);
                // The pager already sits on page 0, and setCurrentItem to the current page raises
                // no onPageSelected, so page 0 sets the counter directly. Any other position goes
                // through onPageSelected. For example, _position 2 of 5 images shows "3/5".
                if (position == 0) {
                    positionText.setText(String.format(pageFormat, position + 1));
                } else {
                    mViewPager.setCurrentItem(position, false);
                }
            }
        }
        
        findViewById(R.id.iv_btn_close).setOnClickListener(v -> finish());
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    
    }
    
    @Override
    public void onPageSelected(int position) {
        positionText.setText(String.format(pageFormat, position + 1));
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    
    }
    
    /**
     * Wraps the array in a list and serves one PhotoView per page, reusing views that
     * RecyclingPagerAdapter passes back.
     */
    private final class ImagePaperAdapter <T> extends RecyclingPagerAdapter implements View.OnClickListener {
        
        public List <T> items;
        
        public ImagePaperAdapter(T[] array) {
            items = new ArrayList <>(array.length);
            Collections.addAll(items, array);
        }
        
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            PhotoView photoView;
            // A new PhotoView is created when no recycled view is offered, and it gets this
            // adapter as click listener so a tap closes the gallery. A recycled view is simply
            // loaded with the new page's image.
            if (convertView == null) {
                photoView = new PhotoView(container.getContext());
                photoView.setOnClickListener(this);
            } else {
                photoView = (PhotoView) convertView;
            }
            // The activity fills items with Strings, so the cast holds here.
            ImageLoadFactory.loadImage(ImageGalleryActivity.this, (String) items.get(position), photoView);
            return photoView;
        }
        
        @Override
        public void onClick(View v) {
            ImageGalleryActivity.this.finish();
        }
    }
    
}
