/*
 * Shows a list of Operation items as RecyclerView rows, each a single TextView with an icon drawn
 * above its text. The base SimpleAdapter calls createViewHolder to inflate a row and
 * bindViewHolder to style it. The first three positions get a large icon from img in the primary
 * color, and every later position gets a small icon from img2 in black.
 */
package com.obdevex.kids.ui.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Operation;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.view.SimpleAdapter;

public class OperationAdapter extends SimpleAdapter<Operation, OperationAdapter.ViewHolder> {
    public OperationAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * Returns the item at the given adapter position straight from the list held by the base
     * adapter; no bounds check is done here.
     */
    public Operation getDateAt(int pos) {
        return list.get(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView operation_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            operation_tv = (TextView) itemView.findViewById(R.id.operation_tv);
        }
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_tool_operation, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Both branches set every style property, because a recycled holder may come from the other
     * branch and would otherwise keep its icon size, padding or color.
     */
    @Override
    protected void bindViewHolder(Operation operation, ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Drawable drawable;
        int wh;
        if (position < 3) {
            drawable = ContextCompat.getDrawable(context, operation.img);
            wh = DensityUtil.dip2px(context, 50.0F);
            // Bounds must be set by hand because setCompoundDrawables draws a drawable at its
            // current bounds, not its intrinsic size; here it is a 50 dp square converted to
            // pixels.
            drawable.setBounds(0, 0, wh, wh);
            holder.operation_tv.setCompoundDrawablePadding(DensityUtil.dip2px(context, 10.0F));
            holder.operation_tv.setPadding(0, DensityUtil.dip2px(context, 12.0F), 0, 0);
            holder.operation_tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        } else {
            drawable = ContextCompat.getDrawable(context, operation.img2);
            wh = DensityUtil.dip2px(context, 28.0F);
            drawable.setBounds(0, 0, wh, wh);
            holder.operation_tv.setCompoundDrawablePadding(DensityUtil.dip2px(context, 12.0F));
            holder.operation_tv.setPadding(0, DensityUtil.dip2px(context, 24.0F), 0, 0);
            holder.operation_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        holder.operation_tv.setCompoundDrawables(null, drawable, null, null);
        holder.operation_tv.setText(operation.text);
    }
}
