/*
 * Fills a single text view with a day's header. The text is the formatted date, an optional item
 * count and an optional rupee amount, for example "<date> - 3 items (₹ <amount>)".
 */
package com.belrinia.buyer.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.DaySummary;

public class DateViewHolder extends RecyclerView.ViewHolder {

    TextView dateView;

    public DateViewHolder(View view) {
        super(view);

        dateView = (TextView) view.findViewById(R.id.date);

    }


    public void bind(Context context, int position, DaySummary dateItem) {

        // A null dateItem leaves the previous text in place on a recycled row.
        if(dateItem!= null) {

            String dateText = dateItem.getFormattedDate();

            // A count of 1 gives "item", and any larger count gives "items". A zero count adds
            // nothing.
            if(dateItem.getCount() > 0) {
                if(dateItem.getCount() == 1)
                    dateText += " - " + dateItem.getCount()+" item";
                else
                    dateText += " - " + dateItem.getCount()+" items";
            }

            // An amount of zero or less is left out entirely.
            if(dateItem.getAmount()>0){
                dateText += " (\u20B9 "+ AppUtils.formatGroupedNumber(dateItem.getAmount()) +")";
            }

            dateView.setText(dateText);
        }


    }

}
