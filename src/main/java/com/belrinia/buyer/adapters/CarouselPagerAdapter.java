/*
 * Supplies one order-item feedback fragment per page to a ViewPager and, as that pager's
 * page-change listener, scales and fades neighbouring pages to give a carousel look. getItem
 * builds each fragment with a starting scale: full for the first page, reduced for the rest. As a
 * page is dragged, onPageScrolled blends the scale of the current and next page, and
 * onPageSelected hides the fader overlay on the chosen page, shows it on its neighbours and
 * reports the position. Both callbacks find pages by the tag FragmentPagerAdapter gives its
 * fragments, so pagerId must be the ViewPager's view id and those fragments must already have
 * views.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privaza.common.widgets.vLinearLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.fragments.OrderItemFeedbackFragment;
import com.belrinia.buyer.model.PlacedOrderItem;

import java.util.List;

public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private FragmentManager fragmentManager;
    private float maxScale = 1f;
    private float minScale = .7f;
    /**
     * Worked out once from the initial values, 1 - 0.7 = 0.3; it is the amount a page's scale can
     * shrink or grow over one full swipe.
     */
    private float scaleRange = maxScale - minScale;
    private int pagerId;
    private List<PlacedOrderItem> items;
    PageChangeListener listener;

    public interface PageChangeListener {
        void onPageChanged(int position);
    }

    public CarouselPagerAdapter(Context context, FragmentManager fm, int pagerId, List<PlacedOrderItem> items, PageChangeListener listener) {
        super(fm);
        this.context = context;
        this.fragmentManager = fm;
        this.pagerId = pagerId;
        this.items = items;
        this.listener = listener;
    }

    private String getSwitcherTag(int position) {
        // Matches the tag FragmentPagerAdapter assigns to fragments it adds, built from the
        // container id and the item id, which equals the position with the default getItemId; for
        // example, pagerId 42 and position 3 give "android:switcher:42:3".
        return "android:switcher:" + pagerId + ":" + position;
    }

    private vLinearLayout getCarouselHolder(int position) {
        Fragment f = fragmentManager.findFragmentByTag(getSwitcherTag(position));
        // The fragment at this position must already be added and its view created, and its
        // carouselHolder view must be a vLinearLayout for the cast to succeed.
        return (vLinearLayout) f.getView().findViewById(R.id.carouselHolder);
    }

    // Called when scrolling between two pages
    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        if (getCount() > 0) {
            if (offset >= 0 && offset <= 1) {
                vLinearLayout cur = getCarouselHolder(position);
                // Scales move linearly in opposite directions; at offset 0.4 the current page
                // becomes 1 - 0.3 × 0.4 = 0.88 and the next 0.7 + 0.12 = 0.82, so at offset 1 they
                // have fully swapped sizes.
                cur.setScaleBoth(maxScale - scaleRange * offset);

                // The last page has no following page to grow.
                if (position < getCount() - 1) {
                    vLinearLayout next = getCarouselHolder(position+1);
                    next.setScaleBoth(minScale + scaleRange * offset);
                }
            }
        }
    }
    // Highlights the page at the given position and notifies the listener
    @Override
    public void onPageSelected(int position) {
        if (getCount() > 0) {
            // Only the selected page and its two direct neighbours are touched; pages further away
            // keep whatever fader state they last had.
            getCarouselHolder(position).findViewById(R.id.fader).setVisibility(View.GONE);
            if (position < getCount() - 1) {
                getCarouselHolder(position+1).findViewById(R.id.fader).setVisibility(View.VISIBLE);
            }
            if(position > 0) {
                getCarouselHolder(position-1).findViewById(R.id.fader).setVisibility(View.VISIBLE);
            }
            if(listener != null)
                listener.onPageChanged(position);
        }
    }
    @Override public void onPageScrollStateChanged(int state) {
    }

    // Gives the number of items in this pager
    @Override
    public int getCount() {
        return items.size();
    }

    // Creates and returns a new item in the pager
    @Override
    public Fragment getItem(int position) {
        // Starting the first page at full size and the others at minimum matches what
        // onPageScrolled produces when the pager rests on page 0.
        return OrderItemFeedbackFragment.newInstance(context, position == 0 ? maxScale : minScale, items.get(position));
    }

}
