/*
 * Shows a list of items as a scrolling grid of thumbnails and fetches images only for the rows on
 * screen. setItems builds the grid: each thumbnail view is registered in a map keyed by its thumb
 * URL and carries its Item as tag for click handling. When the scroll view reports a finished
 * scroll, a posted runnable turns the offset into a visible row range and starts a background
 * thread that requests each visible thumbnail from Network and posts a UI-thread runnable to show
 * it from the cache. After a pass, thumbnails outside the range whose image has left the cache are
 * blanked; the shared thumbsLoading flag lets stopThumbLoad or a newer pass end a running loop.
 */
package com.ralrodor.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrodor.android.data.Image;
import com.ralrodor.android.data.Item;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThumbnailGalleryView extends LinearLayout implements View.OnClickListener, ObservableScrollListener
{
	
	/**
	 * Chooses which resource keys give thumbnail size and margin in setLayout.
	 */
	private String type;
	/**
	 * Must be positive, because setLayout takes thumbNo modulo this value.
	 */
	private int thumbsPerRow;
	/**
	 * Size and margin are percentages of screen width read from resources in setLayout.
	 */
	private int thumbSize;
	private int thumbMargin;
	private List<Item> items;
	/**
	 * Thumb URL to view; two items with the same URL share one key, so only the later view can be
	 * reached here.
	 */
	private Map<String, ImageView> imageViews = new HashMap<String, ImageView>();	
	private ObservableScrollView layoutScroll = null;
	private LinearLayout layoutScrollContent = null;
	private Network network;
	private GalleryItemClickListener itemClickListener;
	
	/**
	 * Visible row range, written by ScrollFinishedRunnable on the UI thread and read by the loader
	 * thread and clearThumbs; bottomVisibleRow is inclusive.
	 */
	private int topVisibleRow;
	private int bottomVisibleRow;
	/**
	 * True while a loader thread is in its loop; clearing it makes the loop exit at its next
	 * check.
	 */
	private boolean thumbsLoading;
	
	
    /**
     * Posted after each loading pass, so blanking runs once the pass's display runnables have run.
     */
    private Runnable thumbsLoaded = new Runnable() {
        public void run(){
            clearThumbs();
        }
    };
    
    
    /**
     * Neither constructor builds the grid; nothing appears until setItems is called.
     */
    public ThumbnailGalleryView(Context context, int thumbsPerRow, String type)
    {        
        super(context);
        this.thumbsPerRow = thumbsPerRow;
        this.type = type;
    }
    
    public ThumbnailGalleryView(Context context, AttributeSet attrs, int thumbsPerRow, String type){

        super(context, attrs);
        this.thumbsPerRow = thumbsPerRow;
        this.type = type;
        
    }
    
    /**
     * Always adds the scroll view and its vertical content layout; thumbnail rows are added only
     * when both type and items are set.
     */
    private void setLayout() {
    
        Resources resources = Resources.instance();
        network = Network.instance();
        
        layoutScroll = new ObservableScrollView(this.getContext());
        layoutScroll.setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        layoutScroll.setScrollListener(this);
        
        layoutScrollContent = new LinearLayout(this.getContext());
        layoutScrollContent.setOrientation(VERTICAL);
        layoutScrollContent.setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        layoutScroll.addView(layoutScrollContent);        
        addView(layoutScroll);        
        
        if (this.type != null && items != null) {
            
            this.setOrientation(VERTICAL);
            
            String itemSizePct;
            String itemMarginPct;
        
            if (this.type.equals(Types.ACTION_ITEMS_NEW)) {
                itemSizePct = resources.getString("ItemsNewItemSize");
                itemMarginPct = resources.getString("ItemsNewItemImageMargin");
            } else if (this.type.equals(Types.ACTION_ITEMS_POPULAR)) {
                itemSizePct = resources.getString("ItemsPopularItemSize");
                itemMarginPct = resources.getString("ItemsPopularItemImageMargin");
            } else if (this.type.equals(Types.ACTION_ITEMS_FAVORITES)) {
                itemSizePct = resources.getString("ItemsFavoritesItemSize");
                itemMarginPct = resources.getString("ItemsFavoritesItemImageMargin");
            } else {
                itemSizePct = resources.getString("ItemsCategoryItemSize");
                itemMarginPct = resources.getString("ItemsCategoryItemImageMargin");
            }
            
            // Both resource values must be integer text, or parseInt throws NumberFormatException.
            thumbSize = Integer.parseInt(itemSizePct);
            thumbMargin = Integer.parseInt(itemMarginPct);
            
            int thumbNo = 0;
        
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            int sWidth = wm.getDefaultDisplay().getWidth();
        
            LinearLayout rowLayout = new LinearLayout(this.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL );
        
            for (Item qxItem : items) {
                ImageView thumbItem = new ImageView(this.getContext());
                thumbItem.setBackgroundDrawable(resources.getDrawable("item_default_thumbnail"));
                // Pixels come from percent of screen width with integer division: 30% of 480 gives
                // 144 px, and a 2% margin gives 9 px.
                thumbItem.setLayoutParams(new LinearLayout.LayoutParams(thumbSize*sWidth/100, thumbSize*sWidth/100));
                LayoutParams lp = (LayoutParams) thumbItem.getLayoutParams();
                lp.setMargins((thumbMargin*sWidth/100), (thumbMargin*sWidth/100), (thumbMargin*sWidth/100), (thumbMargin*sWidth/100));
                thumbItem.setLayoutParams(lp);
                thumbItem.setPadding(1, 1, 1, 1);
                thumbItem.setOnClickListener(this);
                thumbItem.setTag(qxItem);
                // Id 0 marks a thumbnail without a loaded bitmap, 1 a loaded one
                thumbItem.setId(0);                     
                // MyRunnable and clearThumbs find this view again through the thumb URL.
                imageViews.put(qxItem.getThumbUrl(), thumbItem);    
                rowLayout.addView(thumbItem);
                
                thumbNo++;
                // Closes a full row and starts a new one; with 7 items and 3 per row, two rows of
                // 3 are added here and the last row holds 1.
                if (thumbNo % thumbsPerRow == 0) {
                    layoutScrollContent.addView(rowLayout);
                    rowLayout = new LinearLayout(this.getContext());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER_HORIZONTAL );
                }
            }
        
            // Fill the last row with empty placeholders
            if ((thumbNo % thumbsPerRow) != 0) {
                // Pads the partial last row, 2 placeholders in the example, so its thumbnails line
                // up with the columns above. Placeholders get no tag, listener or map entry, so
                // they are never clicked or loaded.
                while ((thumbNo % thumbsPerRow) != 0) {
                    ImageView thumbItem = new ImageView(this.getContext());
                    thumbItem.setLayoutParams(new LinearLayout.LayoutParams(thumbSize*sWidth/100, thumbSize*sWidth/100));
                    LayoutParams lp = (LayoutParams) thumbItem.getLayoutParams();
                    lp.setMargins((thumbMargin*sWidth/100), (thumbMargin*sWidth/100), (thumbMargin*sWidth/100), (thumbMargin*sWidth/100));
                    thumbItem.setLayoutParams(lp);
                    thumbItem.setPadding(1, 1, 1, 1);
                    rowLayout.addView(thumbItem);                
                    thumbNo++;
                }
            
                // Only a partial row reaches here; a full last row was already added inside the
                // loop.
                layoutScrollContent.addView(rowLayout);
            }
        
        }    
    }
    
    
    /**
     * Runs on the UI thread through thumbsLoaded. Requires items to be set and every item's thumb
     * URL to be present in imageViews.
     */
    private void clearThumbs()
    {
		for (int i = 0; i < items.size(); i++)
		{
			int index1 = topVisibleRow * thumbsPerRow;
			// One past the last loaded index: top row 2, bottom row 4 and 3 per row give 6 and 15,
			// so indices 6 to 15 are kept.
			int index2 = bottomVisibleRow * thumbsPerRow + thumbsPerRow;
			
			if (i < index1 || i > index2)
			{
				Item qxItem = items.get(i);
				String key = qxItem.getThumbUrl();
				ImageView thumbItem = imageViews.get(key);
				// Blanks the view and resets its id to 0 only when its image has left the Network
				// cache; cached images stay shown.
				if (network.getImageFromCache(key) == null)
				{
					thumbItem.setImageBitmap(null);
					thumbItem.setId(0);
				}
			}
		}

		System.gc();
    }
    
    
    private void loadThumbs()
    {
    	// Tells a running loader to leave its loop, so it releases the imageViews lock and the new
    	// thread can load the current range.
    	if (thumbsLoading)
    	{
    		thumbsLoading = false;
    	}
    	
		Thread thread =  new Thread()
		{
			@Override
			public void run() {

				// One loader runs at a time; a new thread waits here until the previous one exits.
				synchronized (imageViews)
				{
					thumbsLoading = true;

					int start = topVisibleRow * thumbsPerRow;
					int stop = bottomVisibleRow * thumbsPerRow + thumbsPerRow;

					if (items != null)
					{
						// Stops at the range end, at the list end, or when thumbsLoading is
						// cleared by stopThumbLoad or a newer pass.
						for (int i = start; i < stop && i < items.size() && thumbsLoading; i++)
						{
				        	Item qxItem = items.get(i);
				        	String key = qxItem.getThumbUrl();
				    		
			    			// Runs on this background thread; displaying is posted instead, since
			    			// views may be changed only on the UI thread.
			    			network.getSmallImage(key);
			
					        MyRunnable runDisplayItem = new MyRunnable(key);
					    	post(runDisplayItem);
				        }
					
					    // Posted after all of this pass's display runnables, which run first in
					    // post order.
					    post(thumbsLoaded);
					}
					
					thumbsLoading = false;
				}
			}
		};
		thread.start();
    }    
    
    
    public void setItemClickListener(GalleryItemClickListener listener)
    {
    	itemClickListener = listener;
    }
    
    
    public GalleryItemClickListener getItemClickListener()
    {
    	return itemClickListener;
    }
    
    
    public void onClick(View view)
    {
    	Item qxItem = (Item) view.getTag();
    	if (itemClickListener != null)
    	{
    		itemClickListener.onGalleryItemSelected(this.getContext(), qxItem);
    	}
    }
    
    
    /**
     * Shows one cached thumbnail on the UI thread; if the image is not cached or has no bitmap,
     * the view keeps its default background.
     */
    class MyRunnable implements Runnable {
    	
    	String key = null;

         public MyRunnable(String key)
         {
        	 this.key = key;
         }

         public void run() {
 			if (imageViews != null)
			{
				ImageView thumbItem = imageViews.get(key);
				if (thumbItem != null)
				{
			        Image img = network.getImageFromCache(key);
			        if ( img != null ) {
			        	Bitmap bitmap = img.getBitmap();
			        	if (bitmap != null)
			        	{
			        		thumbItem.setImageBitmap(bitmap);
			        		// Id 1 marks the view as holding a loaded bitmap, matching the 0 set
			        		// in setLayout and clearThumbs.
			        		thumbItem.setId(1);
			        	}
			        }					
				}
			}
         }
    }    
    
    
    /**
     * t is the vertical scroll offset; the range update is posted to run on the UI thread.
     */
    public void onScrollFinished(int l, int t, int oldl, int oldt)
    {
        ScrollFinishedRunnable scrollFinished = new ScrollFinishedRunnable(t);
    	this.post(scrollFinished);
    }
    
    
    private class ScrollFinishedRunnable implements Runnable
    {
    	private int topOffset;
    	
    	public ScrollFinishedRunnable(int offset)
    	{
    		this.topOffset = offset;
    	}
    	
		public void run()
		{
			int wHeight = getHeight();
			if (layoutScrollContent.getChildCount() > 0)
			{
				// The first row's height stands for every row, since all rows hold thumbnails of
				// the same size.
				int rowHeight = layoutScrollContent.getChildAt(0).getHeight();
				// A row height of 0, as before the first layout, skips the update and avoids
				// division by zero.
				if (rowHeight > 0)
				{
					// Top row is rounded and bottom row floored: offset 250, row height 100 and
					// view height 480 give top 3 and bottom 730 / 100 = 7.
					topVisibleRow = (int) Math.round((double) topOffset / (double) rowHeight);
					bottomVisibleRow = (topOffset + wHeight) / rowHeight;
					
					loadThumbs();
				}
			}
		}
    }
    
    public List<Item> getItems()
    {
    	return items;
    }
    
    /**
     * Keeps the caller's list without copying, so clear later empties that same list; the grid is
     * built at once.
     */
    public void setItems(List<Item> items)
    {
    	this.items = items;
    	setLayout();
    }
    
    /**
     * Ends the current loader's loop and stops the scroll view's timer task.
     */
    public void stopThumbLoad()
    {
    	thumbsLoading = false;
		if (layoutScroll != null)
		{
			layoutScroll.stopTimerTask();
		}
    }
    
    /**
     * Does nothing before setItems has built the scroll view; otherwise restarts the timer and
     * reloads the last known visible range.
     */
    public void resumeThumbLoad()
    {
		if (layoutScroll != null)
		{
			layoutScroll.resumeTimerTask();
			loadThumbs();
		}
    }
    
    
    /**
     * Drops every bitmap, empties the item list and view map, and detaches the scroll listener so
     * later scrolls start no loads.
     */
    public void clear() 
    {
    	Collection<ImageView> c = imageViews.values();
    	Iterator<ImageView> itr = c.iterator();

    	while(itr.hasNext()) 
    	{
    		ImageView iv = itr.next();
    		iv.setImageBitmap(null);
    	}

    	if (items != null)
    	{
    		items.clear();
    	}
    	imageViews.clear();
    	
    	if (layoutScroll != null)
    	{
    		layoutScroll.setScrollListener(null);
    	}
    	
    	System.gc();
    }

}
