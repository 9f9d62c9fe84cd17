/*
 * Binds the products of one group (data.productpay) into rows, each showing an image, a free,
 * bought or price badge, a picture count, a description and a name. The adapter is the click
 * listener for every inflated row. Binding stores the row position in the view's tag, and onClick
 * reads it back and forwards it to MyOnItemClickListener. setData swaps the group and redraws all
 * rows.
 */
package com.obdevex.kids.ui.oscardactivity;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.OscardProductsResult;
import com.facebook.drawee.view.SimpleDraweeView;

public class OscardAdapter extends RecyclerView.Adapter<OscardAdapter.ViewHolder> implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Null until setData is called; getItemCount reports 0 while it is null.
     */
    private OscardProductsResult.Data data;

    public OscardAdapter(LayoutInflater layoutInflater, Context context) {
        this.layoutInflater = layoutInflater;
        this.context = context;
    }

    public void setData(OscardProductsResult.Data data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_oscard_new, parent, false);
        // One listener serves all rows; the row is identified by the tag set in onBindViewHolder.
        v.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OscardProductsResult.Product product = data.productpay.get(position);
        holder.simpleDraweeView.setImageURI(Uri.parse(product.producturl));
        // iffree "1" takes priority over ifbuy "1". Otherwise the price is shown, for example
        // money "6" gives "6￥".
        if ("1".equals(product.iffree)) {
            //免费
            holder.state_tv.setText("免费");
            holder.state_tv.setBackground(context.getResources().getDrawable(R.drawable.oscard_for_free));
        } else if ("1".equals(product.ifbuy)) {
            //已购
            holder.state_tv.setText("已购");
            holder.state_tv.setBackground(context.getResources().getDrawable(R.drawable.oscard_have_brought));
        } else {
            // 需购买
            holder.state_tv.setText(product.money + "￥");
            holder.state_tv.setBackground(context.getResources().getDrawable(R.drawable.oscard_need_pay));
        }
        // For example, productpicnum "3" shows "3张".
        holder.num_tv.setText(String.format("%s张", product.productpicnum));
        // productpicnum must parse as an int. At 2 or fewer, the last three characters of
        // productdec are dropped, for example "abcdefg" becomes "abcd", so productdec needs at
        // least 3 characters.
        if (Integer.valueOf(product.productpicnum) <= 2) {
            holder.desc_tv.setText(product.productdec.substring(0, product.productdec.length() - 3));
        } else {
            holder.desc_tv.setText(product.productdec);
        }
        holder.title_tv.setText(product.productname);

        // The tag is rewritten on every bind because recycled views move between positions.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return data == null || data.productpay == null ? 0 : data.productpay.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView simpleDraweeView;
        public TextView state_tv, num_tv, desc_tv, title_tv;


        public ViewHolder(View itemView) {
            super(itemView);

            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeView);
            state_tv = (TextView) itemView.findViewById(R.id.state_tv);
            num_tv = (TextView) itemView.findViewById(R.id.num_tv);
            desc_tv = (TextView) itemView.findViewById(R.id.desc_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }

    //******** click **********
    public interface MyOnItemClickListener {
        public void OnItemClick(View view, int position);
    }

    /**
     * Null until setMyListener is called; taps are ignored while it is null.
     */
    OscardAdapter.MyOnItemClickListener myOnItemClickListener = null;

    public void setMyListener(OscardAdapter.MyOnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (myOnItemClickListener != null) {
            // Unboxes the Integer tag, which is the position from the row's most recent bind.
            myOnItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }
}
