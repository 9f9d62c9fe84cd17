/*
 * RecyclerView adapter for contacts, filled through the SimpleAdapter hooks. Each row shows the
 * relation, the device name if there is one, and the number. A tap on a row goes to the listener
 * with that row's contact.
 */
package com.obdevex.kids.ui.phonebook;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.view.SimpleAdapter;

public class Phonebook_Adapter extends SimpleAdapter<Contact, Phonebook_Adapter.ViewHolder> {
    public interface Listener {
        void onDelete(Contact data);

        void onClick(Contact data);
    }

    /**
     * May be null; taps are then ignored.
     */
    private Listener listener;

    public Phonebook_Adapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(inflater.inflate(R.layout.item_phone_book, parent, false));
    }

    @Override
    protected void bindViewHolder(final Contact item, ViewHolder holder, int position) {
        holder.bindData(item);
        // Reset on every bind because holders are reused. The listener captures the contact bound
        // now, not the one first shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(item);
            }
        });
    }

    /** Binds one contact; also used for the admin row, which holds the same ids. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView relation;
        final TextView number;

        public ViewHolder(View itemView) {
            super(itemView);
            relation = (TextView) itemView.findViewById(R.id.pb_item_relation);
            number = (TextView) itemView.findViewById(R.id.pb_item_number);
        }

        public void bindData(Contact contact) {
            // With no displayName the row shows only the relation; otherwise a relation R and a
            // name N read "R (N)".
            relation.setText(TextUtils.isEmpty(contact.displayName) ? contact.relation : contact.relation + " (" + contact.displayName + ")");
            number.setText(contact.phonenumber);
        }
    }
}
