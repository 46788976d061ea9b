/*
 * Lays out a collage of images as child views, sized from a grid that depends on the image count
 * and on the view's first laid-out size. On the first onLayout the width and height are captured
 * and calculateGrid picks rows and columns. One inflated item is then added per image, each loaded
 * by Picasso with defaultImage as both placeholder and error image. Only one source list is used:
 * app resource images first, then local files, then URLs. Setters must run before that first
 * layout, since later layouts neither rebuild the children nor reread the lists.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privaza.common.DimenIds;
import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class vCollageImageView extends BaseImageLayout{

    ArrayList<String> imageURLs;
    ArrayList<String> localImages;
    ArrayList<Integer> appImages;

    /**
     * -1 marks "not captured yet"; onLayout fills both once and never resets them, so item sizes
     * stay tied to the first layout.
     */
    int viewWidth = -1, viewHeight = -1;

    Context context;
    int defaultImage;

    public vCollageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        defaultImage = DimenIds.image_default;
    }

    /**
     * Chooses rows and columns whose product equals the item count rounded up to even, returned
     * under the keys "rows" and "columns". Factor pairs with rows below that count are tried with
     * rows rising, and the first pair is kept. A later pair replaces it when its shape suits the
     * view: rows at least columns for a tall view, rows at most columns for a wide one, and any
     * pair for a square one, so a square view ends with the last pair found. Zero items leave both
     * at -1.
     */
    private Map<String, Integer> calculateGrid(int numItems){
        // An odd count gets one extra cell, which onLayout covers by giving the first item double
        // width; e.g. 3 items become a 4-cell grid.
        if(numItems % 2 == 1){
            numItems = numItems+1;
        }

        int bestRows = -1;
        int bestColumns = -1;
        // Example: 5 items become 6, and the pairs (1,6), (2,3), (3,2) are found in that order; a
        // 600x400 view keeps (2,3), while a 400x600 view ends with (3,2).
        for(int rows=1; rows<numItems; rows++) {
            for(int columns=1; columns<=numItems; columns++) {
                if(rows*columns == numItems) {
                    if( (bestRows == -1 && bestColumns == -1) ||
                            ( (viewHeight>=viewWidth && rows>=columns) || (viewWidth>=viewHeight && rows<=columns) )
                    ) {
                        bestRows = rows;
                        bestColumns = columns;
                    }
                }
            }
        }

        Log.d("vCommonLogs", "Items: "+numItems+"  ==>  BEST ROWS = "+bestRows+", COLUMNS = "+bestColumns);
        Map<String, Integer> grids = new HashMap<>();
        grids.put("rows", bestRows);
        grids.put("columns", bestColumns);
        return grids;
    }

    /**
     * A null list is stored as empty, so unless another source is set, onLayout takes the URL
     * branch with zero items instead of logging "No Images".
     */
    public void setImageURLs(ArrayList<String> imageURLs) {
        if(imageURLs == null) imageURLs = new ArrayList<>();
        this.imageURLs = imageURLs;
    }

    public ArrayList<Integer> getAppImages() {
        return appImages;
    }

    public ArrayList<String> getImageURLs() {
        return imageURLs;
    }

    public ArrayList<String> getLocalImages() {
        return localImages;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout, whatever size that layout reports; later layouts, even
        // after a resize, skip child creation.
        if(viewWidth == -1 && viewHeight == -1) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            Log.d("vCommonLogs", "ViewWidth = "+viewWidth+", viewHeight = "+viewHeight);

            // Sources are checked in this order, so a non-null appImages hides the other two
            // lists.
            if(appImages != null) {
                int items = appImages.size();
                Map<String, Integer> grids = calculateGrid(items);
                // Cell size is the captured size divided evenly, e.g. 600x400 with 2 rows and 3
                // columns gives 200x200 cells.
                int itemWidth = viewWidth / grids.get("columns");
                int itemHeight = viewHeight / grids.get("rows");
                Log.d("vCommonLogs", "Items(aIs): " + appImages.size() + "  ==>  BEST itemWidth = " + itemWidth + ", itemHeight = " + itemHeight);
                for (int i = 0; i < appImages.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = inflater.inflate(LayoutIds.collageImageItem, null, false);
                    ImageView imageView = itemView.findViewById(ViewIds.collageImage);
                    // Each entry is loaded as a resource id; fit and centerCrop size the bitmap to
                    // the ImageView's laid-out bounds and crop the overflow.
                    RequestCreator requestCreator = Picasso.get().load(appImages.get(i));
                    requestCreator.placeholder(defaultImage);
                    requestCreator.error(defaultImage);
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(imageView);

                    // Items are one pixel narrower than a cell. With an odd count the first item
                    // spans two cells, covering the slot calculateGrid added; e.g. 3 items in
                    // 600x400 give 300x200 cells, a first item 598 wide and the others 299 wide.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth-1, itemHeight);
                    if(items%2 == 1 && i==0){
                        layoutParams = new LinearLayout.LayoutParams(2*(itemWidth-1), itemHeight);
                    }
                    imageView.setLayoutParams(layoutParams);
                    addView(itemView);
                }
            }else if(localImages != null){
                int items = localImages.size();
                Map<String, Integer> grids = calculateGrid(items);
                int itemWidth = viewWidth / grids.get("columns");
                int itemHeight = viewHeight / grids.get("rows");
                Log.d("vCommonLogs", "Items(lIs): " + items + "  ==>  BEST itemWidth = " + itemWidth + ", itemHeight = " + itemHeight);
                for (int i = 0; i < localImages.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = inflater.inflate(LayoutIds.collageImageItem, null, false);
                    ImageView imageView = itemView.findViewById(ViewIds.collageImage);
                    // Entries are file paths, each wrapped in a File for Picasso.
                    RequestCreator requestCreator = Picasso.get().load(new File(localImages.get(i)));
                    requestCreator.placeholder(defaultImage);
                    requestCreator.error(defaultImage);
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(imageView);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth-1, itemHeight);
                    if(items%2 == 1 && i==0){
                        layoutParams = new LinearLayout.LayoutParams(2*(itemWidth-1), itemHeight);
                    }
                    imageView.setLayoutParams(layoutParams);
                    addView(itemView);
                }
            }else if(imageURLs != null){
                int items = imageURLs.size();
                Map<String, Integer> grids = calculateGrid(imageURLs.size());
                int itemWidth = viewWidth / grids.get("columns");
                int itemHeight = viewHeight / grids.get("rows");
                Log.d("vCommonLogs", "Items(iUs): " + items + "  ==>  BEST itemWidth = " + itemWidth + ", itemHeight = " + itemHeight);
                for (int i = 0; i < imageURLs.size(); i++) {
                    Log.d("vCommonLogs", "Loading Image-"+i+" : "+imageURLs.get(i));
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = inflater.inflate(LayoutIds.collageImageItem, null, false);
                    ImageView imageView = itemView.findViewById(ViewIds.collageImage);
                    // Entries are URL strings, and the request is tagged with the context so
                    // Picasso can pause, resume or cancel every request carrying that tag.
                    RequestCreator requestCreator = Picasso.get().load(imageURLs.get(i));
                    requestCreator.placeholder(defaultImage);
                    requestCreator.error(defaultImage);
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.tag(context);
                    requestCreator.into(imageView);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth-1,itemHeight);
                    if(items%2 == 1 && i==0){
                        layoutParams = new LinearLayout.LayoutParams(2*(itemWidth-1), itemHeight);
                    }
                    imageView.setLayoutParams(layoutParams);
                    addView(itemView);
                }

                Log.d("vCommonLogs", "Added Images "+getChildCount()+"");
            }else{
                Log.d("vCommonLogs", "No Images");
            }
        }
    }

    /**
     * Affects only requests built after the call, which means it must be called before the first
     * layout.
     */
    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }
}
