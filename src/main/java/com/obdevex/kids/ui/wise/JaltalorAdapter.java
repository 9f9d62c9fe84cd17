/*
 * Feeds news items into a load-more list, drawing every row from one inflated layout that holds
 * three alternative containers and showing only the one that suits the item. Callers set the first
 * page with setData, append later pages with addAll, and read getT for the value the list screen
 * sends when it asks for the next page. onBindView picks a container from the image count and the
 * show type, fills it, and attaches a ListenerWrapper that forwards row clicks to the Listener
 * held at bind time.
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
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class JaltalorAdapter extends LoadMoreRecycleAdapter<JaltalorAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Null until the first setData or addAll; after setData it may be the very list object the
     * caller passed, not a copy.
     */
    private List<NewsItem> list;
    private Listener listener;

    public JaltalorAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Returns the getT value of the last held item, or the string "0" when nothing is held; the
     * list screen passes it as the tid of its next-page request, so it follows the newest appended
     * page.
     */
    public String getT() {
        if (list == null || list.size() == 0) {
            return "0";
        }
        return list.get(list.size() - 1).getT();
    }

    public void setData(List<NewsItem> list) {
        // The reference check matters: passing the list already held would otherwise clear it and
        // then copy nothing from the now-empty list.
        if (this.list != list) {
            // Once a list is held, later pages are copied into that same object, so the caller's
            // first list is cleared and refilled; a null argument here leaves it empty rather than
            // null.
            if (this.list != null) {
                this.list.clear();
                if (list != null) {
                    this.list.addAll(list);
                }
            } else {
                // The first list is adopted by reference without copying; a null argument keeps
                // the field null.
                this.list = list;
            }
        }
        // Issued even when the same list object is passed back, so edits the caller made to it in
        // place are also redrawn.
        notifyDataSetChanged();
    }

    public void addAll(List<NewsItem> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        int start = this.list.size();
        // A null argument throws NullPointerException here, after the field may already have been
        // created.
        this.list.addAll(list);
        // Announces the new rows at the old end of the data: with 10 held and 5 appended,
        // positions 10 to 14 are inserted.
        notifyItemRangeInserted(start, list.size());

    }

    @Override
    public int getDataSize() {
        // A list never set counts as zero items instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every row inflates the same item_category layout, so any holder can be reused for any
        // item; onBindView decides which part of it shows.
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, int position) {
        // getImage() must be non-null; each branch below sets the visibility of all three
        // containers, since a recycled holder may still show the container chosen for its previous
        // item.
        NewsItem data = list.get(position);
        // No images: the three-picture container is reused as a text-only row with all three
        // pictures hidden.
        if (data.getImage().size() == 0) {
            holder.layout1.setVisibility(View.GONE);
            holder.layout3.setVisibility(View.VISIBLE);
            holder.layout_image.setVisibility(View.GONE);

            holder.title3.setText(data.getTitle());
            holder.web_name3.setText(data.getSource());
            // substring(5,16) keeps the 11 characters at indices 5 through 15 of the time string
            // and throws StringIndexOutOfBoundsException when it is shorter than 16 characters;
            // the same cut is used in every layout below.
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
                // The large picture uses the first image's getLimage URL; a null URL skips the
                // call and leaves the image the view already had.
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
                // Only the thumbnail row consults the ad flag: an ad shows its label and blanks
                // the description, source and time, while a non-ad row hides the label and shows
                // source and time.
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
                // Unlike the other picture views, a null small-image URL is passed on as a null
                // Uri instead of skipping the call.
                holder.imageview1.setImageURI(source != null ? Uri.parse(source) : null);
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
                // Set visible explicitly because a holder last bound to a no-image row has these
                // three views gone.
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
     * Looks up every sub-view once when the holder is created, so binding only assigns content and
     * visibility.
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

            // desc_tv is searched for inside layout1 only, not the whole row.
            desc_tv = (TextView) layout1.findViewById(R.id.desc_tv);

            layout_image = (RelativeLayout) itemView.findViewById(R.id.layout_image);
            big_image = (SimpleDraweeView) itemView.findViewById(R.id.big_image);
            big_image_title = (TextView) itemView.findViewById(R.id.big_image_title);
        }
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep the wrapper built with the
     * earlier listener until they are rebound.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClick(NewsItem data);
    }

    /**
     * Pairs one item with the listener current at bind time; a new wrapper is attached on every
     * bind, so a recycled row never reports its previous item.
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
            // With no listener set, taps on a row are ignored.
            if (listener != null) {
                listener.onClick(data);
            }
        }
    }
}
