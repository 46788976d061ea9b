/*
 * Lists coupons as rows showing the code, a description built from the discount type and its
 * conditions, and an expiry date, and sends row taps to CouponListener by position. The
 * description is put together as a small HTML string, with any extra restrictions separated by
 * <br>, and turned into display text by AppUtils.htmlToText. The context argument is not kept.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.Coupon;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    CouponListener listener;
    List<Coupon> coupons;

    public interface CouponListener {
        void onCouponSelected(int position);
    }

    public CouponAdapter(Context activity, List<Coupon> coupons, CouponListener listener) {
        this.coupons = coupons;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public Coupon getCoupon(int position) {
        if(position < coupons.size())
            return coupons.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, final int position) {

        // Any exception during binding is caught and ignored, leaving the holder's views as they
        // were last set.
        try {
            Coupon coupon = getCoupon(position);

            if (coupon != null) {

                holder.codeView.setText(coupon.getCouponCode());

                String details = "";
                // Type "v" is shown as a fixed amount off and "p" as a percentage with an optional
                // cap; any other type leaves the description without a discount phrase. For
                // example, "p" with value 10, maximum 100 and minimum order 500 reads "10% off
                // (max Rs.100) on min order of Rs.500", with the numbers as AppUtils formats them.
                if(coupon.getDiscountType().equalsIgnoreCase("v"))
                    details = "Rs."+AppUtils.formatGroupedNumber(coupon.getDiscountValue())+" off";
                else if(coupon.getDiscountType().equalsIgnoreCase("p")) {
                    details = ""+AppUtils.formatDouble(coupon.getDiscountValue())+"% off" + (coupon.getMaximumDiscount() > 0 ? " (max Rs."+AppUtils.formatGroupedNumber(coupon.getMaximumDiscount())+")":"");
                }

                if(coupon.getMinimumOrderValue() > 0) {
                    details += " on min order of Rs."+AppUtils.formatGroupedNumber(coupon.getMinimumOrderValue());
                }

                if(coupon.isForPreOrders()) {
                    // The <br> is added only when text already exists, so the description never
                    // starts with a line break.
                    if(details.length() > 0)
                        details += "<br>";
                    details += "Only for pre-orders";
                }
                if(coupon.isForFirstTimeOrder()) {
                    if(details.length() > 0)
                        details += "<br>";
                    details += "Only for first order";
                }

                // The details view is hidden when no part of the description applied.
                if(details.length() > 0) {
                    holder.detailsView.setVisibility(View.VISIBLE);
                    holder.detailsView.setText(AppUtils.htmlToText(details));
                }
                else {
                    holder.detailsView.setVisibility(View.GONE);
                }


                // The expiry is treated as a UTC timestamp and shown as, say, "Valid till Mar 05,
                // 2024"; a null or empty value hides the line.
                if(coupon.getExpiryDate() != null && coupon.getExpiryDate().length() > 0) {
                    holder.expiryView.setVisibility(View.VISIBLE);
                    holder.expiryView.setText("Valid till " + DateUtils.convertUtcToFormat(coupon.getExpiryDate(), "MMM dd, yyyy"));
                }
                else {
                    holder.expiryView.setVisibility(View.GONE);
                }


                if(listener != null) {
                    holder.selectorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCouponSelected(position);
                        }
                    });
                }
            }
        }
        catch (Exception e) {}
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_coupon, null);
        return new CouponViewHolder(view);
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder{

        View selectorView;
        TextView codeView, detailsView, expiryView;

        public CouponViewHolder(View convertView) {
            super(convertView);

            selectorView = convertView.findViewById(R.id.itemSelector);
            codeView = (TextView) convertView.findViewById(R.id.code);
            detailsView = (TextView) convertView.findViewById(R.id.details);
            expiryView = (TextView) convertView.findViewById(R.id.expiry_date);
        }
    }


    public void replaceCoupons(List<Coupon> newList) {
        // The coupons are copied into the existing list instead of keeping newList; a null or
        // empty newList leaves the list empty.
        coupons.clear();
        if (newList != null && newList.size() > 0) {
            for (int i = 0; i < newList.size(); i++)
                coupons.add(newList.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }
}
