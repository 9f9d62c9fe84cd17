/*
 * Feeds the picture grid from two parallel lists, image URIs and picture names, supplied by
 * setData. Each bound row shows the URI and name at the same index. The item count follows the URI
 * list and is zero until setData is first called.
 */
package com.obdevex.kids.ui.oscardshowactivity;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PicturesAdapter extends RecyclerView.Adapter<PicturesAdapter.ViewHolder> {
    private LayoutInflater layoutInflater;

    public PicturesAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }


    /**
     * Both lists must be index-matched and at least as long as each other, since binding reads
     * position from both.
     */
    private List<Uri> uris;
    private List<String> picName;

    /**
     * Keeps the given lists and redraws the whole grid, because no per-item change information is
     * available.
     */
    public void setData(List<Uri> uris1,List<String > name  ) {
        uris = uris1;
        picName = name;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_oscard2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.simpleDraweeView.setImageURI(uris.get(position));
        holder.pic_name.setText(picName.get(position));
    }

    @Override
    public int getItemCount() {
        // Before the first setData there is no list, so the grid shows nothing instead of failing.
        return uris == null ? 0 : uris.size();
    }

    /**
     * Looks up the image and name views once per inflated item, so that binding does not search
     * the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView simpleDraweeView;
        public TextView pic_name;

        public ViewHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeView);
            pic_name = (TextView) itemView.findViewById(R.id.pic_name);
        }
    }
}
