/*
 * Binds a list of NewsItem objects into rows that all use one layout with three alternative
 * sub-layouts: text or three thumbnails, image with text, and a big image. onCreateViewHolder
 * inflates the row and records the parent's context. onBindView picks one sub-layout from the
 * image count and show type, fills it, loads images through the shared ImageLoaderUtil and hides
 * the other two. A click on the visible sub-layout reaches the listener given to
 * setOnItemClickListener, so that listener must be set before the user taps a row.
 */
package com.obdevex.kids.ui.jaltalor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.jaltalor.bean.ImageItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter;

import java.util.List;

/**
 * 分类列表适配器
 *
 */
public class CategoryRecycleAdapter extends LoadMoreRecycleAdapter<CategoryRecycleAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder, not from the constructor, so it stays null
     * until the first row is created.
     */
    private Context mContext;
    /**
     * Kept by reference, so changes made to the caller's list show up in later size and bind
     * calls.
     */
    private List<NewsItem> mDataList;
    ImageLoaderUtil imageLoaderUtil;
    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener<NewsItem> mClickListener;

    /**
     * The context is used only to obtain the image loader and is not stored.
     */
    public CategoryRecycleAdapter(Context context, List<NewsItem> data) {
        this.mDataList = data;
        imageLoaderUtil = ImageLoaderUtil.getInstance(context);
    }

    @Override
    public int getDataSize() {
        // A null list counts as zero rows instead of failing.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        this.mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Views are recycled, so every branch sets the visibility of all three sub-layouts. Zero
     * images gives text only, one or two give either the big image or image with text, and three
     * or more give either the big image or three thumbnails.
     */
    @Override
    public void onBindView(final ViewHolder viewHolder, final int position) {
        // The item's image list must not be null, because its size is read right away.
        final NewsItem data = mDataList.get(position);  //获取数据
        if (data.getImage().size() == 0) {                  //纯文字显示
            viewHolder.layout1.setVisibility(View.GONE);
            viewHolder.layout3.setVisibility(View.VISIBLE);
            viewHolder.layout_image.setVisibility(View.GONE);
            viewHolder.title3.setText(data.getTitle());
            viewHolder.web_name3.setText(data.getSource());
            // The time must have at least 16 characters or substring throws. For a value shaped
            // "yyyy-MM-dd HH:mm:ss", characters 5 to 15 give "MM-dd HH:mm".
            viewHolder.time3.setText(data.getTime().substring(5, 16));
            // The thumbnails share layout3 with the three-image case, so they are hidden here to
            // clear any images left from a recycled row.
            viewHolder.pic31.setVisibility(View.GONE);
            viewHolder.pic32.setVisibility(View.GONE);
            viewHolder.pic33.setVisibility(View.GONE);
            // The listener is attached to the visible sub-layout, not to the whole item view.
            viewHolder.layout3.setOnClickListener(new MyOnClick(data, position));
        } else if (data.getImage().size() > 0 && data.getImage().size() < 3) {
            // The emptiness check rules out null before the string comparison, and only
            // "fbigImage" selects the big layout.
            if (!TextUtils.isEmpty(data.getShowType()) && data.getShowType().equals("fbigImage")) {       //大图显示
                viewHolder.layout1.setVisibility(View.GONE);
                viewHolder.layout3.setVisibility(View.GONE);
                viewHolder.layout_image.setVisibility(View.VISIBLE);
                viewHolder.big_image_title.setText(data.getTitle());
                // The big layout shows the first image's getLimage value, while the other layouts
                // use getSimage.
                imageLoaderUtil.displayImage(viewHolder.big_image, ((ImageItem) data.getImage().get(0)).getLimage());
                viewHolder.layout_image.setOnClickListener(new MyOnClick(data, position));
            } else {  //图文显示
                viewHolder.layout1.setVisibility(View.VISIBLE);
                viewHolder.layout3.setVisibility(View.GONE);
                viewHolder.layout_image.setVisibility(View.GONE);
                viewHolder.title1.setText(data.getTitle());
                // Ad rows blank the source, time and description, and show the ad marker instead.
                if (data.getIsAd()) {
                    viewHolder.textview_ad1.setVisibility(View.VISIBLE);
                    viewHolder.desc_tv.setText("");
                    viewHolder.web_name1.setText("");
                    viewHolder.time1.setText("");
                } else {
                    viewHolder.textview_ad1.setVisibility(View.GONE);
                    viewHolder.web_name1.setText(data.getSource());
                    viewHolder.time1.setText(data.getTime().substring(5, 16));
                }
                imageLoaderUtil.displayImage(viewHolder.imageview1, ((ImageItem) data.getImage().get(0)).getSimage());
                viewHolder.layout1.setOnClickListener(new MyOnClick(data, position));
            }

        } else if (data.getImage().size() >= 3) {
            if (!TextUtils.isEmpty(data.getShowType()) && data.getShowType().equals("fbigImage")) {      //大图显示
                viewHolder.layout1.setVisibility(View.GONE);
                viewHolder.layout3.setVisibility(View.GONE);
                viewHolder.layout_image.setVisibility(View.VISIBLE);
                viewHolder.big_image_title.setText(data.getTitle());
                imageLoaderUtil.displayImage(viewHolder.big_image, ((ImageItem) data.getImage().get(0)).getLimage());
                viewHolder.layout_image.setOnClickListener(new MyOnClick(data, position));
            } else {   //多张图显示
                viewHolder.layout1.setVisibility(View.GONE);
                viewHolder.layout3.setVisibility(View.VISIBLE);
                viewHolder.layout_image.setVisibility(View.GONE);
                viewHolder.title3.setText(data.getTitle());
                viewHolder.web_name3.setText(data.getSource());
                viewHolder.time3.setText(data.getTime().substring(5, 16));
                // These views are shown again because the text-only branch may have hidden them on
                // this recycled holder.
                viewHolder.pic31.setVisibility(View.VISIBLE);
                viewHolder.pic32.setVisibility(View.VISIBLE);
                viewHolder.pic33.setVisibility(View.VISIBLE);
                // Only the first three images are displayed, and any further images are ignored.
                imageLoaderUtil.displayImage(viewHolder.pic31, ((ImageItem) data.getImage().get(0)).getSimage());
                imageLoaderUtil.displayImage(viewHolder.pic32, ((ImageItem) data.getImage().get(1)).getSimage());
                imageLoaderUtil.displayImage(viewHolder.pic33, ((ImageItem) data.getImage().get(2)).getSimage());
                viewHolder.layout3.setOnClickListener(new MyOnClick(data, position));
            }


        }
    }

    /**
     * Holds the item that was bound when the listener was created, and a click passes only that
     * item to the adapter's listener.
     */
    class MyOnClick implements View.OnClickListener {
        private int position;
        private NewsItem data;

        public MyOnClick(NewsItem data, int position) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Fails if no listener has been set.
            mClickListener.onItemClick(data);
        }
    }

    /**
     * Looks up every child view once, so binding does not repeat findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout1, layout3;   //layout1图文显示的布局，layout3显示纯文字或多图的布局
        TextView title1, web_name1, time1, textview_ad1, title3, web_name3, time3;
        ImageView imageview1, pic31, pic32, pic33;
        TextView desc_tv;

        RelativeLayout layout_image;
        ImageView big_image;
        TextView big_image_title;

        ViewHolder(View itemView) {
            super(itemView);
            layout1 = (LinearLayout) itemView.findViewById(R.id.layout1);
            layout3 = (LinearLayout) itemView.findViewById(R.id.layout3);

            title1 = (TextView) itemView.findViewById(R.id.title1);
            web_name1 = (TextView) itemView.findViewById(R.id.web_name1);
            time1 = (TextView) itemView.findViewById(R.id.time1);
            textview_ad1 = (TextView) itemView.findViewById(R.id.textview_ad1);
            imageview1 = (ImageView) itemView.findViewById(R.id.imageview1);

            title3 = (TextView) itemView.findViewById(R.id.title3);
            web_name3 = (TextView) itemView.findViewById(R.id.web_name3);
            time3 = (TextView) itemView.findViewById(R.id.time3);
            pic31 = (ImageView) itemView.findViewById(R.id.pic31);
            pic32 = (ImageView) itemView.findViewById(R.id.pic32);
            pic33 = (ImageView) itemView.findViewById(R.id.pic33);
            // Looked up within layout1 rather than the whole row.
            desc_tv = (TextView) layout1.findViewById(R.id.desc_tv);


            layout_image = (RelativeLayout) itemView.findViewById(R.id.layout_image);
            big_image = (ImageView) itemView.findViewById(R.id.big_image);
            big_image_title = (TextView) itemView.findViewById(R.id.big_image_title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<NewsItem> listener) {
        // Replaces any earlier listener, and every existing MyOnClick uses the new one because it
        // reads this field at click time.
        this.mClickListener = listener;
    }

}
