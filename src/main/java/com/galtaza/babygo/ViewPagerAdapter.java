/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each view is its own page key, added
 * when its page is created and removed when it is destroyed. No state is saved or restored.
 */
package com.galtaza.babygo;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {  
    /**
     * Raw list of View objects; a null list yields zero pages.
     */
    private List views; 
    
    public ViewPagerAdapter(List views){  
        super();  
        this.views = views;  
    }
    
    /**
     * Removes the view at the position in the list, not the passed object, so the list must keep
     * its order while pages are live.
     */
    @Override  
    public void destroyItem(View container, int position, Object object) {  
           ((ViewPager)container).removeView((View) views.get(position));
    }  
      
    @Override  
    public void finishUpdate(View container) {  
    }  
      
    @Override  
    public int getCount() {  
           return (views != null)?views.size():0;
    }  
      
    @Override  
    public Object instantiateItem(View container, int position) {  
           ((ViewPager) container).addView((View) views.get(position), 0); 
           return views.get(position);
    }  
      
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
           return view == object;  
    }  
      
    @Override  
    public void restoreState(Parcelable state, ClassLoader loader) {  
    }  
      
    @Override  
    public Parcelable saveState() {  
            return null;  
    }  
      
    @Override  
    public void startUpdate(View container) {  
    } 
}
