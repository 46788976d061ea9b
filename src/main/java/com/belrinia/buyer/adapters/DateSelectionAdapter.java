/*
 * Lists date options with labels, prices and availability, and sends taps on available dates to
 * DateSelectionListener by position. Today and tomorrow are worked out once, from the server time
 * stored in BuyerPrefs and not the device clock, and dates matching them get a "Today" or
 * "Tomorrow" prefix. An available date shows its price difference, with the original amount struck
 * through when it is higher. An unavailable date greys out its text, hides the selector and shows
 * the reason instead of a price.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.AttributeOption;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

public class DateSelectionAdapter extends RecyclerView.Adapter<DateSelectionAdapter.DateSelectionViewHolder> {

    Context context;
    DateSelectionListener listener;
    List<AttributeOption> dates;
    String todayKey, tomorrowKey;

    public interface DateSelectionListener {
        void onDateSelected(int position);
    }

    public DateSelectionAdapter(Context context, List<AttributeOption> dates, DateSelectionListener listener) {
        this.context = context;
        // Worked out only at construction, so an adapter kept across midnight keeps labelling the
        // old day as today.
        this.todayKey = DateUtils.formatDate(new BuyerPrefs(context).getServerTime());
        this.tomorrowKey = DateUtils.addDays(todayKey, 1);
        this.dates = dates;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public AttributeOption getDateOption(int position) {
        // There is no bounds check, so an out-of-range position throws instead of returning null.
        return dates.get(position);
    }

    @Override
    public void onBindViewHolder(final DateSelectionViewHolder holder, final int position) {
        AttributeOption dateOption = getDateOption(position);

        if(dateOption != null) {

            // A comparison result of 0 means the two date strings name the same day.
            if(DateUtils.compareDateStrings(todayKey, dateOption.getDate()) == 0) {// Today
                holder.dateView.setText("Today ("+DateUtils.reformatDate(dateOption.getDate(), "MMM dd, yyyy")+")");
            }
            else if(DateUtils.compareDateStrings(tomorrowKey, dateOption.getDate()) == 0) {// Tomorrow
                holder.dateView.setText("Tomorrow ("+DateUtils.reformatDate(dateOption.getDate(), "MMM dd, yyyy")+")");
            }
            else {
                holder.dateView.setText(DateUtils.reformatDate(dateOption.getDate(), "MMM dd, yyyy"));
            }

            // Holders are reused, so both branches reset the selector, text colour, price and info
            // views.
            if(dateOption.isAvailable() == true) {
                holder.selectorView.setVisibility(View.VISIBLE);
                holder.dateView.setTextColor(context.getResources().getColor(R.color.black));

                holder.priceView.setVisibility(View.VISIBLE);
                holder.infoView.setVisibility(View.GONE);
                holder.priceView.setText("₹ "+AppUtils.formatGroupedNumber(dateOption.getPriceDifference()));

                // When the original price is higher, the text is rebuilt: for example, an original
                // of 150 and an offer of 120 show " ₹ 150 " struck through, followed by " ₹ 120".
                // The strike span covers only the text set before the append, because
                // SPAN_EXCLUSIVE_EXCLUSIVE does not stretch over text added at its end.
                if(dateOption.getActualPriceDifference() > dateOption.getPriceDifference()) {
                    try {
                        holder.priceView.setText(" ₹ " + AppUtils.formatDouble(dateOption.getActualPriceDifference()) + " ", TextView.BufferType.SPANNABLE);
                        ((Spannable) holder.priceView.getText()).setSpan(new StrikethroughSpan(), 0, holder.priceView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.priceView.append(" ₹ " + AppUtils.formatDouble(dateOption.getPriceDifference()));
                    }catch (Exception e){}
                }
            }
            else {
                // Hiding the selector on unavailable dates means the click listener attached below
                // cannot be triggered for them.
                holder.selectorView.setVisibility(View.GONE);
                holder.dateView.setTextColor(context.getResources().getColor(R.color.disabled_color));

                holder.priceView.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(dateOption.getAvailabilityReason());
            }


            if(listener != null) {
                holder.selectorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDateSelected(position);
                    }
                });
            }
        }
    }

    @Override
    public DateSelectionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_date_selection_item, null);
        return new DateSelectionViewHolder(view);
    }

    public class DateSelectionViewHolder extends RecyclerView.ViewHolder{

        View selectorView;
        TextView dateView;
        TextView infoView;
        TextView priceView;

        public DateSelectionViewHolder(View convertView) {
            super(convertView);
            selectorView = convertView.findViewById(R.id.itemSelector);
            dateView = (TextView) convertView.findViewById(R.id.date);
            infoView = (TextView) convertView.findViewById(R.id.info);
            priceView = (TextView) convertView.findViewById(R.id.price);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }
}
