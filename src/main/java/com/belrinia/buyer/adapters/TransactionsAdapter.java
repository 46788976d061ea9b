/*
 * Binds wallet transactions to list rows showing type, date, a signed amount on a colored badge,
 * optional comments and link, and the closing balance. The adapter appends to or replaces the
 * caller's list and then redraws all rows. When a TransactionListener is given, a tap on the row
 * or on its link reports the row's position to it.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.model.WalletTransaction;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.TransactionViewHolder> {

    List<WalletTransaction> transactions;
    TransactionListener listener;

    public TransactionsAdapter(Context context, List<WalletTransaction> transactions, TransactionListener listener) {
        this.transactions = transactions;
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same position.
        return position;
    }


    public void replaceTransactions(List<WalletTransaction> newTransactions){
        // Clears first, so if addTransactions then fails on a null list the adapter is left empty.
        transactions.clear();
        addTransactions(newTransactions);
    }

    public void addTransactions(List<WalletTransaction> newTransactions){
        // A null list throws at size(); an empty one still triggers a full redraw.
        if(newTransactions.size()>0){
            for(int i=0; i<newTransactions.size(); i++)
                transactions.add( newTransactions.get(i) );
        }
        notifyDataSetChanged();
    }


    public WalletTransaction getTransaction(int position) {
        // Checks both ends, so an out-of-range position gives null and onBindViewHolder skips the
        // row.
        if(position>=0 && position < transactions.size())
            return transactions.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {

        // Failures anywhere in binding are caught and dropped, leaving the row partly filled.
        try {
            final WalletTransaction transaction = getTransaction(position);

            if (transaction != null) {

                try {
                    // mutate() gives this view its own background state, so recoloring does not
                    // change other views sharing that drawable. Negative amounts get one color,
                    // and zero and positive amounts the other. A background that is not a
                    // GradientDrawable fails the cast, and the inner catch skips the recoloring
                    // while the text below is still set.
                    if (transaction.getAmount() < 0)
                        ((GradientDrawable) holder.amountView.getBackground().mutate()).setColor(Color.parseColor("#F44336"));
                    else
                        ((GradientDrawable) holder.amountView.getBackground().mutate()).setColor(Color.parseColor("#4CAF50"));
                }catch (Exception e){}

                holder.typeView.setText(transaction.getTypeString());
                holder.dateView.setText(DateUtils.convertUtcToFormat(transaction.getCreatedDate(), "MMM dd yyyy, hh:mm a"));
                // The sign is written apart from the absolute value: -250 becomes "- ₹ " followed
                // by 250 formatted with grouping, while 0 gets no sign.
                holder.amountView.setText( (transaction.getAmount()<0?"- ":"") + "₹" + " " + AppUtils.formatGroupedNumber(Math.abs(transaction.getAmount())));

                // Comments that are blank after trimming hide the details view instead of showing
                // empty text.
                if(transaction.getComments()!=null && transaction.getComments().trim().length()>0 ) {
                    holder.detailsView.setVisibility(View.VISIBLE);
                    holder.detailsView.setText(transaction.getComments().trim());
                }else {
                    holder.detailsView.setVisibility(View.GONE);
                }

                // Any non-null link is shown, even an empty one.
                if(transaction.getLink()!=null) {
                    holder.linkView.setVisibility(View.VISIBLE);
                    holder.linkView.setText(transaction.getLink());
                }else {
                    holder.linkView.setVisibility(View.GONE);
                }

                holder.endingBalanceView.setText( AppUtils.htmlToText("Closing balance: <b>₹ "+ AppUtils.formatGroupedNumber(transaction.getEndingBalance()) + "</b>"));


                // Without a listener no click handlers are set here; the positions passed are
                // those captured at bind time.
                if (listener != null) {
                    holder.selectorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onTransactionSelected(position);
                        }
                    });
                    holder.linkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onLinkSelected(position);
                        }
                    });
                }
            }
        }catch (Exception e){}
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_transaction, null);
        return new TransactionViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return transactions.size();
    }


    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        View selectorView;
        TextView dateView, amountView, typeView, detailsView, linkView, endingBalanceView;

        public TransactionViewHolder(View view) {
            super(view);
            selectorView = view.findViewById(R.id.itemSelector);
            typeView = view.findViewById(R.id.type);
            dateView = view.findViewById(R.id.date);
            amountView = view.findViewById(R.id.amount);
            detailsView = view.findViewById(R.id.details);
            linkView = view.findViewById(R.id.link);
            endingBalanceView = view.findViewById(R.id.ending_balance);
        }
    }



    public interface TransactionListener {
        void onTransactionSelected(int position);
        void onLinkSelected(int position);
    }

}
