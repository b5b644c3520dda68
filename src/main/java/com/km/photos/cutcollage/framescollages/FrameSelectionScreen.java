/*
 * Shows the frame images listed in the intent's filePathList in a looping ViewPager, with
 * thumbnails of the previous and next frames beside it. A touch that ends without any page scroll
 * counts as a click and opens an edit screen for the current page. The edit screen is portrait or
 * landscape depending on the dimensions of the CategoryData frame at the same index. The pager
 * wraps between its first and last pages when it comes to rest, and the next and previous buttons
 * wrap the same way. After a pause, resuming rebuilds the pager and returns to the last opened
 * index.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.flickr.FlickrActivity;
import com.km.photos.cutcollage.freecollage.data.CategoryData;

import com.dexati.adclient.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FrameSelectionScreen extends AppCompatActivity {

    FramePagerAdapter pagerAdapter;
    int selectedIndex;
    private ViewPager viewPager;
    private ImageView prevImage;
    private ImageLoader imageLoader;
    private ImageView nextImage;
    /**
     * Page reported by onPageSelected; wrapToEdge reads it when scrolling stops.
     */
    private int lastSelectedPage;
    private int scrollState;
    boolean resumedFromPause;
    /**
     * Set by any page scroll and cleared on ACTION_DOWN, so ACTION_UP can tell a tap from a swipe.
     */
    private boolean userScrolling;
    private boolean isCollage;
    private boolean isForPaste = false;
    private int frameCategory;
    private List<FrameItem> frames;
    ArrayList<String> filePaths;

    /**
     * A new adapter is built each time, so onResume picks up any change to filePaths.
     */
    private void setupPager() {
        pagerAdapter = new FramePagerAdapter(this, filePaths);
        pagerAdapter.refresh();
        viewPager.setAdapter(pagerAdapter);
        updatePreviewImages();
    }

    /**
     * The index is checked against frames only; filePaths must have at least as many entries. A
     * frame that is not taller than it is wide, including a square one, opens the landscape
     * screen.
     */
    public void openSelectedFrame() {
        selectedIndex = viewPager.getCurrentItem();
        if (selectedIndex <= frames.size() - 1) {
            Intent intent;
            if (frames.get(selectedIndex).getWidth() < frames.get(selectedIndex).getHeight()) {
                intent = new Intent(this, EditScreen.class);
            } else {
                intent = new Intent(this, EditLandscapeScreen.class);
            }
            intent.putExtra("frameindex", selectedIndex);
            intent.putExtra("isCollage", isCollage);
            intent.putExtra("filePath", filePaths.get(selectedIndex));
            intent.putStringArrayListExtra("filePathList", filePaths);
            startActivity(intent);
        }
    }

    /**
     * Previous thumbnail: the preceding path, or the last one on page 0. Next thumbnail: the
     * following path, or the first on the last page. With 5 paths on page 4, prev shows index 3
     * and next shows index 0. With a single path, index size - 2 is -1; the exception is caught
     * and the thumbnails stop updating.
     */
    public void updatePreviewImages() {
        try {
            if (filePaths != null && filePaths.size() > 0) {
                if (viewPager.getCurrentItem() == 0) {
                    imageLoader.displayImage("file://" + filePaths.get(filePaths.size() - 1), prevImage);
                } else if ((viewPager.getCurrentItem() - 1) < filePaths.size())
                    imageLoader.displayImage("file://" + filePaths.get(viewPager.getCurrentItem() - 1), prevImage);
                if (viewPager.getCurrentItem() >= filePaths.size() - 1) {
                    // Clears the old next image before the first path loads into it.
                    nextImage.setImageResource(0);
                    imageLoader.displayImage("file://" + filePaths.get(filePaths.size() - 2), prevImage);
                    imageLoader.displayImage("file://" + filePaths.get(0), nextImage);
                } else if ((viewPager.getCurrentItem() + 1) < filePaths.size()) {
                    imageLoader.displayImage("file://" + filePaths.get(viewPager.getCurrentItem() + 1), nextImage);
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        if(AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        isForPaste = intent.getBooleanExtra("paste_photo", false);
        isCollage = intent.getBooleanExtra("isCollage", false);
        // The category is only forwarded to the search screen; 101 is used when the extra is
        // absent.
        frameCategory = intent.getIntExtra("frame_category", 101);
        viewPager = (ViewPager) findViewById(R.id.pager);
        nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
        prevImage = (ImageView) findViewById(R.id.imgView_prevImage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll callback marks the gesture as a swipe, so its ACTION_UP will not open
                // a frame.
                userScrolling = true;
                updatePreviewImages();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                handleScrollState(state);
                scrollState = state;

            }

            @Override
            public void onPageSelected(int position) {
                lastSelectedPage = position;
            }

            private void handleScrollState(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    checkWrapAround();
                }
            }

            private void checkWrapAround() {
                if (!isSettling()) {
                    wrapToEdge();
                }
            }

            // Jumps between the first and the last page to make the pager loop.
            private void wrapToEdge() {
                int lastItem = viewPager.getAdapter().getCount() - 1;
                if (lastSelectedPage == 0) {
                    viewPager.setCurrentItem(lastItem, false);
                } else if (lastSelectedPage == lastItem) {
                    viewPager.setCurrentItem(0, false);
                }
            }

            private boolean isSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }
        });

        // Returns false so the pager still receives every event and can swipe normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        userScrolling = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // A touch with no scroll calls performClick, which reaches the click
                        // listener and opens the current frame.
                        if (!userScrolling) {
                            v.performClick();
                            userScrolling = false;
                        }
                        break;
                }
                return false;
            }
        });
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectedFrame();
            }
        });
        // getExtras must be non-null here, since the list is read from the launching intent's
        // extras.
        filePaths = getIntent().getExtras().getStringArrayList("filePathList");
        frames = CategoryData.frames;
        setupPager();
        if(AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumedFromPause = true;
    }

    /**
     * Only a resume that follows a pause rebuilds the pager; selectedIndex changes only when a
     * frame is opened.
     */
    @Override
    protected void onResume() {
        if (resumedFromPause) {
            resumedFromPause = false;
            setupPager();
            viewPager.setCurrentItem(selectedIndex);
        }
        super.onResume();
    }

    /**
     * Wraps from the last path to index 0; onPrevious mirrors this from index 0 to the last. Both
     * show an ad when one is ready.
     */
    public void onNext(View arg0) {
        if (viewPager.getCurrentItem() == filePaths.size() - 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        if(AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onPrevious(View arg0) {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(filePaths.size() - 1);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
        if(AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onClickSearch(View v) {
        Intent i = new Intent(this, FlickrActivity.class);
        i.putExtra("isCollage", isCollage);
        i.putExtra("frame_category", frameCategory);
        i.putExtra("isForPaste", isForPaste);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Empties the path list received from the intent extras.
        if (filePaths.size() > 0) {
            filePaths.clear();
        }
        super.onDestroy();
    }

}
