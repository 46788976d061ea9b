/*
 * Binds a Banner into a list row. The row shows either a remote image or a text block of title and
 * details, never both. Taps on the selector view go to an optional BannerClickListener. Any
 * exception during binding is printed and ends the bind early.
 */
package com.belrinia.buyer.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Banner;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    View selectorView;
    ImageView imageView;
    View detailsLayout;
    TextView titleView, detailsView;

    public BannerViewHolder(View view) {
        super(view);


        selectorView = view.findViewById(R.id.itemSelector);
        imageView = (ImageView) view.findViewById(R.id.image);
        detailsLayout = view.findViewById(R.id.detailsView);
        titleView = (TextView) view.findViewById(R.id.title);
        detailsView = (TextView) view.findViewById(R.id.details);

    }

    /**
     * A non-null banner is required; with null the row's views are left exactly as a previous bind
     * set them.
     */
    public void bind(Banner banner, BannerClickListener listener) {

        if(banner!= null) {
            try {

                // The image takes priority: a non-blank URL hides the text layout even when a
                // title or details exist.
                if(banner.getImage()!=null && banner.getImage().trim().length()>0){
                    imageView.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);

                    // Picasso loads asynchronously, showing the default drawable while loading and
                    // again if the load fails. The callback's empty methods add no handling of
                    // their own.
                    RequestCreator requestCreator = Picasso.get().load(banner.getImage());
                    requestCreator.placeholder(R.drawable.image_default);
                    requestCreator.error(R.drawable.image_default);

                    requestCreator.into(imageView, new Callback() {
                        @Override
                        public void onError(Exception e) {   }
                        @Override
                        public void onSuccess() {  }
                    });
                }
                else if((banner.getTitle() !=null && banner.getTitle().trim().length()>0) || (banner.getDetails() !=null && banner.getDetails().trim().length()>0)){
                    detailsLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    // Each text line is hidden on its own when blank. For example, a title with
                    // empty details shows only the title. The stored text is HTML, converted by
                    // AppUtils.htmlToText.
                    if(banner.getTitle() !=null && banner.getTitle().trim().length()>0) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(AppUtils.htmlToText(banner.getTitle()));
                    }
                    else
                        titleView.setVisibility(View.GONE);

                    if(banner.getDetails() !=null && banner.getDetails().trim().length()>0) {
                        detailsView.setVisibility(View.VISIBLE);
                        detailsView.setText(AppUtils.htmlToText(banner.getDetails()));
                    }
                    else
                        detailsView.setVisibility(View.GONE);
                }

                // With a null listener no click handler is installed, so a recycled row keeps
                // whatever handler an earlier bind set.
                if(listener!=null) {
                    selectorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onBannerClick();
                        }
                    });
                }

            }
            catch (Exception e){  e.printStackTrace();  }
        }
    }

    /**
     * The callback receives no banner, so the implementer has to know which banner the row was
     * bound to.
     */
    public interface BannerClickListener{
        void onBannerClick();
    }

}
