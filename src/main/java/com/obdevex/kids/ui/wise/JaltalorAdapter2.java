/*
 * Feeds news items into a load-more list whose adapter positions start one past the list indices,
 * drawing each row from a single layout with three alternative containers. setData replaces the
 * held page and addAll appends one, both reporting the change to the RecyclerView, while getT
 * exposes the last item's value for paging. onBindView maps a position back to a list index, picks
 * a container from the image count and show type, fills it, and attaches a ListenerWrapper that
 * hands clicks to the Listener held at that moment.
 */
package com.obdevex.kids.ui.wise;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Same rows and binding rules as JaltalorAdapter, except that list indices are shifted by one
 * position.
 */
public class JaltalorAdapter2  extends LoadMoreRecycleAdapter2<JaltalorAdapter2.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Stays null until data arrives; setData may keep the caller's own list object rather than a
     * copy, and later calls clear and refill that object.
     */
    private List<NewsItem> list;
    private Listener listener;

    public JaltalorAdapter2(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Yields "0" for an empty or unset list, otherwise the getT value of the last item, which is
     * the final entry of the newest appended page.
     */
    public String getT() {
        if (list == null || list.size() == 0) {
            return "0";
        }
        return list.get(list.size() - 1).getT();
    }

    public void setData(List<NewsItem> list) {
        // Skipping the clear when the same object comes back stops it from being emptied and then
        // refilled from itself, which would leave no items.
        if (this.list != list) {
            if (this.list != null) {
                // Copies into the object already held; a null argument leaves an empty list, not
                // null.
                this.list.clear();
                if (list != null) {
                    this.list.addAll(list);
                }
            } else {
                // The first list is stored by reference; a null one leaves the field null.
                this.list = list;
            }
        }
        // Issued unconditionally, so handing back the same list also triggers a full redraw.
        notifyDataSetChanged();
    }

    /**
     * Appends a page, and the argument must not be null. For example, 10 held plus 5 new announces
     * an insert of 5 starting at position 11.
     */
    public void addAll(List<NewsItem> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // Taken before appending, so it is the first new list index; the +1 below turns it into an
        // adapter position.
        int start = this.list.size();
        // A null page throws NullPointerException here.
        this.list.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());

    }

    @Override
    public int getDataSize() {
        // Counts list items only; the one-position shift used in binding is not added here.
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // One layout for all variants keeps holders interchangeable; binding toggles which
        // container shows.
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Position p binds list item p-1, so position 1 shows the first item and binding position 0
     * here would throw IndexOutOfBoundsException.
     */
    @Override
    public void onBindView(ViewHolder holder, int position) {
        // bound positions are offset by one relative to the list
        NewsItem data = list.get(position-1);
        // getImage() must be non-null. Each branch sets all three container visibilities so a
        // recycled holder drops its previous variant; an item without images gets the text-only
        // form of the three-picture container with pic31 to pic33 hidden.
        if (data.getImage().size() == 0) {
            holder.layout1.setVisibility(View.GONE);
            holder.layout3.setVisibility(View.VISIBLE);
            holder.layout_image.setVisibility(View.GONE);

            holder.title3.setText(data.getTitle());
            holder.web_name3.setText(data.getSource());
            // Keeps characters 5 to 15 of the time string, 11 in all; a string under 16 characters
            // throws StringIndexOutOfBoundsException.
            holder.time3.setText(data.getTime().substring(5,16));
            holder.pic31.setVisibility(View.GONE);
            holder.pic32.setVisibility(View.GONE);
            holder.pic33.setVisibility(View.GONE);
            holder.layout3.setOnClickListener(new ListenerWrapper(data, listener));
        } else if (data.getImage().size() > 0 && data.getImage().size() < 3) {
            if (!TextUtils.isEmpty(data.getShowType()) && data.getShowType().equals("fbigImage")) {
                holder.layout1.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.GONE);
                holder.layout_image.setVisibility(View.VISIBLE);

                holder.big_image_title.setText(data.getTitle());
                // Large pictures come from getLimage and thumbnails from getSimage; a null URL
                // skips the update.
                String source = data.getImage().get(0).getLimage();
                if (source != null) {
                    holder.big_image.setImageURI(Uri.parse(source));
                }
                holder.layout_image.setOnClickListener(new ListenerWrapper(data, listener));
            } else {
                holder.layout1.setVisibility(View.VISIBLE);
                holder.layout3.setVisibility(View.GONE);
                holder.layout_image.setVisibility(View.GONE);

                holder.title1.setText(data.getTitle());
                // Ad rows show the ad label and clear the description, source and time text;
                // non-ad rows hide the label and show source and time.
                if (data.getIsAd()) {
                    holder.textview_ad1.setVisibility(View.VISIBLE);
                    holder.desc_tv.setText("");
                    holder.web_name1.setText("");
                    holder.time1.setText("");
                } else {
                    holder.textview_ad1.setVisibility(View.GONE);
                    holder.web_name1.setText(data.getSource());
                    holder.time1.setText(data.getTime().substring(5,16));
                }

                String source = data.getImage().get(0).getSimage();
                // Here a null small-image URL leaves imageview1 unchanged, whereas JaltalorAdapter
                // passes a null Uri to it.
                if (source != null) {
                    holder.imageview1.setImageURI(Uri.parse(source));
                }
                holder.layout1.setOnClickListener(new ListenerWrapper(data, listener));
            }

        } else if (data.getImage().size() >= 3) {
            if (!TextUtils.isEmpty(data.getShowType()) && data.getShowType().equals("fbigImage")) {
                holder.layout1.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.GONE);
                holder.layout_image.setVisibility(View.VISIBLE);

                holder.big_image_title.setText(data.getTitle());
                String source = data.getImage().get(0).getLimage();
                if (source != null) {
                    holder.big_image.setImageURI(Uri.parse(source));
                }
                holder.layout_image.setOnClickListener(new ListenerWrapper(data, listener));
            } else {
                holder.layout1.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.VISIBLE);
                holder.layout_image.setVisibility(View.GONE);

                holder.title3.setText(data.getTitle());
                holder.web_name3.setText(data.getSource());
                holder.time3.setText(data.getTime().substring(5,16));
                // Made visible again because a holder last used for a no-image row has them gone.
                holder.pic31.setVisibility(View.VISIBLE);
                holder.pic32.setVisibility(View.VISIBLE);
                holder.pic33.setVisibility(View.VISIBLE);
                String source1 = data.getImage().get(0).getSimage();
                if (source1 != null) {
                    holder.pic31.setImageURI(Uri.parse(source1));
                }
                String source2 = data.getImage().get(1).getSimage();
                if (source2 != null) {
                    holder.pic32.setImageURI(Uri.parse(source2));
                }
                String source3 = data.getImage().get(2).getSimage();
                if (source3 != null) {
                    holder.pic33.setImageURI(Uri.parse(source3));
                }
                holder.layout3.setOnClickListener(new ListenerWrapper(data, listener));
            }
        }
    }

    /**
     * Each sub-view is found once per holder; binding then only assigns content and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout1, layout3;
        TextView title1, web_name1, time1, textview_ad1;
        SimpleDraweeView imageview1;
        TextView title3, web_name3, time3;
        SimpleDraweeView pic31, pic32, pic33;
        TextView desc_tv;
        RelativeLayout layout_image;
        SimpleDraweeView big_image;
        TextView big_image_title;

        public ViewHolder(View itemView) {
            super(itemView);
            layout1 = (LinearLayout) itemView.findViewById(R.id.layout1);
            layout3 = (LinearLayout) itemView.findViewById(R.id.layout3);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            web_name1 = (TextView) itemView.findViewById(R.id.web_name1);
            time1 = (TextView) itemView.findViewById(R.id.time1);
            textview_ad1 = (TextView) itemView.findViewById(R.id.textview_ad1);
            imageview1 = (SimpleDraweeView) itemView.findViewById(R.id.imageview1);

            title3 = (TextView) itemView.findViewById(R.id.title3);
            web_name3 = (TextView) itemView.findViewById(R.id.web_name3);
            time3 = (TextView) itemView.findViewById(R.id.time3);
            pic31 = (SimpleDraweeView) itemView.findViewById(R.id.pic31);
            pic32 = (SimpleDraweeView) itemView.findViewById(R.id.pic32);
            pic33 = (SimpleDraweeView) itemView.findViewById(R.id.pic33);

            // Searched within layout1 rather than the whole row.
            desc_tv = (TextView) layout1.findViewById(R.id.desc_tv);

            layout_image = (RelativeLayout) itemView.findViewById(R.id.layout_image);
            big_image = (SimpleDraweeView) itemView.findViewById(R.id.big_image);
            big_image_title = (TextView) itemView.findViewById(R.id.big_image_title);
        }
    }

    /**
     * Takes effect for rows bound after the call; visible rows keep the wrapper created with the
     * previous listener until rebound.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClick(NewsItem data);
    }

    /**
     * Holds the item and listener captured at bind time; rebinding attaches a fresh wrapper, so a
     * recycled row reports its current item.
     */
    static class ListenerWrapper implements View.OnClickListener {
        private NewsItem data;
        private Listener listener;

        public ListenerWrapper(NewsItem data, Listener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // A null listener makes the tap a no-op.
            if (listener != null) {
                listener.onClick(data);
            }
        }
    }
}
