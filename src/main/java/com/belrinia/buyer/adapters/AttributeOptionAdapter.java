/*
 * Backs a spinner-style list of attribute options, rendering each option's name, price difference
 * per unit and availability. getView and getDropDownView inflate different layouts, but both fill
 * them through bindOption. Only the drop-down layout holds an info view, so bindOption null-checks
 * it. The availability setters change the status of the option objects in the shared options list
 * and then redraw. Clicks on an option's disabled indicator are reported by position through
 * OptionClickListener.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.AttributeOption;

import java.util.ArrayList;
import java.util.List;

public class AttributeOptionAdapter extends ArrayAdapter<AttributeOption> {

    Context context;
    List<AttributeOption> options;

    /**
     * A second list holding the same option objects, filled once in the constructor; status
     * changes made through setOptionAvailable or setOptionUnavailable show here too.
     */
    List<AttributeOption> allOptions = new ArrayList<>();

    /**
     * Placed between the opening parenthesis and the rupee sign in price labels; it stays empty
     * until setPricePrefix is called.
     */
    String pricePrefix = "";
    String unitLabel = "";


    OptionClickListener listener;

    public AttributeOptionAdapter(Context context, List<AttributeOption> options, String unitLabel, OptionClickListener listener) {
        super(context, R.layout.view_list_item, options);
        this.context = context;
        this.options = options;

        for(int i=0;i<options.size();i++)
            allOptions.add(options.get(i));

        this.unitLabel = unitLabel;
        this.listener = listener;
    }

    /**
     * Null or empty ids are ignored; every option whose id equals optionId is marked unavailable.
     */
    public void setOptionUnavailable(String optionId) {

        if(optionId!=null && optionId.length()>0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i) != null && options.get(i).getID() != null && options.get(i).getID().equals(optionId)) {
                    options.get(i).setStatus(false);
                    notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Marks every option whose id matches the given option's id as available; the argument must be
     * non-null.
     */
    public void setOptionAvailable(AttributeOption attributeOption) {
        String optionId = attributeOption.getID();

        for (int i = 0; i < options.size(); i++) {
            if (options.get(i) != null && options.get(i).getID() != null && options.get(i).getID().equals(optionId)) {
                options.get(i).setStatus(true);
                notifyDataSetChanged();
            }
        }
        notifyDataSetChanged();
    }

    public List<AttributeOption> getOptions(){
        return options;
    }

    /**
     * Returns 0 when no option is available, which is the same answer as when the first option is,
     * so use hasAvailableOption to tell the two cases apart.
     */
    public int getFirstAvailableIndex(){
        for(int i=0;i<options.size();i++)
            if(options.get(i).isAvailable())
                return i;
        return 0;
    }

    /**
     * Positions at or past the end yield null instead of throwing.
     */
    @Override
    public AttributeOption getItem(int position) {
        if(options!=null && position<options.size())
            return options.get(position);
        return null;
    }

    public boolean hasAvailableOption() {
        boolean availableOptionExists = false;
        for (int i = 0; i < options.size(); i++) {
            if(options.get(i).isAvailable()) {
                availableOptionExists = true;
                break;
            }
        }
        return availableOptionExists;
    }

    public void setPricePrefix(String pricePrefix) {
        this.pricePrefix = pricePrefix;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder optionViewHolder;

        // A new row stores its views in a holder tag and recycled rows reuse that tag, so the tag
        // must always be an OptionViewHolder.
        if(convertView==null) {
            convertView =  LayoutInflater.from(context).inflate(R.layout.view_attribute_option_popup, parent, false);

            optionViewHolder = new OptionViewHolder();
            optionViewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
            optionViewHolder.infoView = (TextView)convertView.findViewById(R.id.info);
            optionViewHolder.disabledIndicator = convertView.findViewById(R.id.disabledIndicator);
            convertView.setTag(optionViewHolder);
        }
        else
            optionViewHolder = (OptionViewHolder) convertView.getTag();

        bindOption(position, optionViewHolder);


        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OptionViewHolder optionViewHolder;

        if(convertView==null){
            // This layout has no info view, so infoView stays null in holders created here.
            convertView =  LayoutInflater.from(context).inflate(R.layout.view_attribute_option, parent, false);

            optionViewHolder = new OptionViewHolder();
            optionViewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
            optionViewHolder.disabledIndicator = convertView.findViewById(R.id.disabledIndicator);
            convertView.setTag(optionViewHolder);
        }
        else
            optionViewHolder = (OptionViewHolder) convertView.getTag();


        bindOption(position, optionViewHolder);


        return convertView;
    }


    class OptionViewHolder {
        TextView nameView;
        TextView infoView;
        View disabledIndicator;
    }

    /**
     * The name text is built first and the availability step may overwrite it; the listener is
     * attached again on every bind so it carries the current position.
     */
    public void bindOption(final int position, final OptionViewHolder optionViewHolder) {
        AttributeOption option = getItem(position);

        if(option.getPriceDifference()>0){
            // With name "Large", prefix "+", unit "kg" and a difference of 20, the label reads
            // "Large (+₹", then the formatted 20, then "/kg)".
            optionViewHolder.nameView.setText(option.getName()+" ("+pricePrefix+"\u20B9"+ AppUtils.formatDouble(option.getPriceDifference())+"/"+unitLabel+")");

            if(option.getActualPriceDifference()>option.getPriceDifference()) {
                try {
                    // The text is set as SPANNABLE so it can be cast to Spannable below;
                    // priceLength marks where the struck-out actual price begins.
                    optionViewHolder.nameView.setText(option.getName() + " (" + pricePrefix + " ", TextView.BufferType.SPANNABLE);
                    int priceLength = optionViewHolder.nameView.getText().toString().length();
                    // With actual 30 and difference 20, the text becomes "Large (+ " followed by a
                    // struck-out "₹" with the formatted 30 and a space, then " ₹ " with the
                    // formatted 20 and "/kg)". If any step throws, the label keeps what was set up
                    // to that point.
                    optionViewHolder.nameView.append("\u20B9" + AppUtils.formatDouble(option.getActualPriceDifference()) + " ");
                    ((Spannable) optionViewHolder.nameView.getText()).setSpan(new StrikethroughSpan(), priceLength, optionViewHolder.nameView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionViewHolder.nameView.append(" \u20B9 " + AppUtils.formatDouble(option.getPriceDifference()) + "/" + unitLabel + ")");
                } catch (Exception e) {
                }
            }
        }
        else {
            optionViewHolder.nameView.setText(option.getName());
        }




        // Available options show in black, with the info view and the indicator hidden.
        if(option.isAvailable()){
            optionViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black));

            if(optionViewHolder.infoView!=null)
                optionViewHolder.infoView.setVisibility(View.GONE);
            if(optionViewHolder.disabledIndicator!=null)
                optionViewHolder.disabledIndicator.setVisibility(View.GONE);
        }
        else {
            optionViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.disabled_color));
            // Unavailable options drop the price and show only the name in the disabled colour;
            // the info view shows the disabled tag when one is set and is hidden otherwise.
            optionViewHolder.nameView.setText(option.getName());
            if(optionViewHolder.infoView!=null) {
                if(option.getDisabledTag() !=null && option.getDisabledTag().length()>0) {
                    optionViewHolder.infoView.setVisibility(View.VISIBLE);
                    optionViewHolder.infoView.setText(option.getDisabledTag());
                }
                else
                    optionViewHolder.infoView.setVisibility(View.GONE);
            }
            if(optionViewHolder.disabledIndicator!=null)
                optionViewHolder.disabledIndicator.setVisibility(View.VISIBLE);
        }


        // Only the disabled indicator is clickable, and it is visible only for unavailable
        // options, so listener clicks come from those options.
        if(listener!=null){
            if(optionViewHolder.disabledIndicator!=null)
                optionViewHolder.disabledIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOptionClick(position);
                    }
                });
        }

    }





    public interface OptionClickListener {
        void onOptionClick(int position);
    }
}
