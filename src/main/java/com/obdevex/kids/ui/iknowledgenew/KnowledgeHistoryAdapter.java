/*
 * Adapter for the history list of a terminal's knowledge questions. Each row's question text,
 * answer and media file name are cut out of the record's askinfo string by getStrings. Rows with
 * completestate 0 hide the answer and route clicks to the make-up listener; other rows show the
 * answer. The adapter builds its own QusetionPresenter and attaches itself as that presenter's
 * IChildQuestionView, then uses it to play and stop row audio. stopVoiceAnimation resets the last
 * clicked audio icon, and most other view callbacks do nothing.
 */
package com.obdevex.kids.ui.iknowledgenew;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.obdevex.kids.R;
import com.obdevex.kids.network.response.QueryKnowledgeHistoryResult;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter;
import com.obdevex.kids.ui.iknowledge.IChildQuestionView;
import com.obdevex.kids.ui.iknowledge.QusetionPresenter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KnowledgeHistoryAdapter extends LoadMoreRecycleAdapter<KnowledgeHistoryAdapter.ViewHolder> implements IChildQuestionView {
    /**
     * Stays null until setData or addAll supplies items; getDataSize counts a null list as 0.
     */
    List<QueryKnowledgeHistoryResult.Result> list;

    LayoutInflater inflater;
    Context context;
    QusetionPresenter presenter;
    /**
     * The audio icon clicked most recently. It is null until the first audio click, and
     * stopVoiceAnimation draws into it.
     */
    ImageView frame_anim_iv;

    public KnowledgeHistoryAdapter(LayoutInflater inflater, Context context, String terminalid) {
        this.inflater = inflater;
        this.context = context;
        // The presenter is tied to this adapter's terminalid, attached with this adapter as its
        // view, and asked for blackboard data at once.
        presenter = new QusetionPresenter(context, terminalid);
        presenter.attach(this);
        presenter.getBlackboardData();

    }

    @Override
    public int getDataSize() {
        return list == null ? 0 : list.size();
    }

    /**
     * If the same list object is passed again, nothing is copied. If a list already exists, it is
     * cleared and refilled in place, so a null argument just empties it. If there is no list yet,
     * the argument is kept by reference, and from then on the adapter and the caller share that
     * list object.
     */
    public void setData(List<QueryKnowledgeHistoryResult.Result> list) {
        if (this.list != list) {
            if (this.list != null) {
                this.list.clear();
                if (list != null) {
                    this.list.addAll(list);
                }
            } else {
                this.list = list;
            }
        }
        notifyDataSetChanged();
    }


    public void addAll(List<QueryKnowledgeHistoryResult.Result> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }

        // The old size marks where the insert starts. For example, 5 existing items plus 3 new
        // ones gives notifyItemRangeInserted(5, 3).
        int start = this.list.size();

        this.list.addAll(list);

        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_knowledge_history, null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindView(final ViewHolder holder, final int position) {
        final QueryKnowledgeHistoryResult.Result data = list.get(position);
        holder.date.setText(data.askdate);
        holder.title.setText(data.ctype);
        holder.content.setText(getStrings(data.askinfo, 1));
        holder.answer.setText(getStrings(data.askinfo, 2));
        // Clicking answer_tv toggles the answer's visibility, and the text colour and selected
        // state change with it.
        holder.answer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.answer.isShown()) {
                    holder.answer.setVisibility(View.GONE);
                    holder.answer_tv.setTextColor(context.getResources().getColor(R.color.knowledge_color1));
                    holder.answer_tv.setSelected(false);
                } else {
                    holder.answer.setVisibility(View.VISIBLE);
                    holder.answer_tv.setTextColor(context.getResources().getColor(R.color.white));
                    holder.answer_tv.setSelected(true);
                }
            }
        });
        // A completestate of 0 means both the praise view and the make-up view call the listener
        // with this row's asklistid and position. Any other value shows the answer, and praise
        // only shows a toast.
        if (data.completestate == 0) {
            holder.answer.setVisibility(View.GONE);
            holder.makeup.setVisibility(View.VISIBLE);

            holder.answer_tv.setTextColor(context.getResources().getColor(R.color.knowledge_color1));
            holder.answer_tv.setSelected(false);


            holder.current_praise.setBackgroundResource(R.drawable.knowledge_praised_not);
            holder.current_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMakeUpClick(data.asklistid, position);
                }
            });

            holder.makeup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMakeUpClick(data.asklistid, position);
                }
            });
        } else {
            holder.answer.setVisibility(View.VISIBLE);
            holder.makeup.setVisibility(View.GONE);

            holder.answer_tv.setTextColor(context.getResources().getColor(R.color.white));
            holder.answer_tv.setSelected(true);


            holder.current_praise.setBackgroundResource(R.drawable.knowledge_praised);
            holder.current_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, context.getResources().getString(R.string.knowledge_click_not), Toast.LENGTH_SHORT).show();
                }
            });
        }
        String[] array = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        List<String> lists = Arrays.asList(array);
        // The && operators bind tighter than ||, so the image shows only when part 3 contains .png
        // or .jpg and its first character is a digit. For example, "12.png" loads picurl+"12.png",
        // while "a.png" hides the image. An empty part fails contains first, so substring is never
        // reached.
        if (getStrings(data.askinfo, 3).contains(".png") && lists.contains(getStrings(data.askinfo, 3).substring(0, 1)) || getStrings(data.askinfo, 3).contains(".jpg") && lists.contains(getStrings(data.askinfo, 3).substring(0, 1))) {
            holder.content_iv.setVisibility(View.VISIBLE);
            holder.content_iv.setImageURI(Uri.parse(data.picurl + getStrings(data.askinfo, 3)));
        } else {
            holder.content_iv.setVisibility(View.GONE);
        }
        // If ".mp3" appears anywhere in part 3, the audio icon shows. A click stops playback and
        // reloads the gif with a loop count of 0 if the presenter is already playing; otherwise it
        // animates the gif and plays vicurl plus part 3.
        if (getStrings(data.askinfo, 3).contains(".mp3")) {
            holder.frame_anim_iv.setVisibility(View.VISIBLE);
            holder.frame_anim_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved here so that stopVoiceAnimation can reach the icon of the row that was
                    // clicked.
                    frame_anim_iv = holder.frame_anim_iv;
                    if (presenter.isPlayingVoice()) {
                        presenter.stopVoicePlay();
                        Glide.with(context).load("file:///android_asset/knowledge_voice_gif.gif").diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(holder.frame_anim_iv, 0));
                    } else {
                        Glide.with(context).load("file:///android_asset/knowledge_voice_gif.gif").asGif().into(holder.frame_anim_iv);
                        presenter.playVoiceAgain(data.vicurl + getStrings(data.askinfo, 3));
                    }
                }
            });
        } else {
            holder.frame_anim_iv.setVisibility(View.GONE);
            // Holders are recycled, so the listener is cleared; without this, a row with no audio
            // could keep an earlier row's playback handler.
            holder.frame_anim_iv.setOnClickListener(null);
        }

    }

    /**
     * Draws into the saved icon with the same gif and a loop count of 0, matching the stop branch
     * of the click handler.
     */
    @Override
    public void stopVoiceAnimation() {
        Glide.with(context).load("file:///android_asset/knowledge_voice_gif.gif").diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(frame_anim_iv, 0));
    }

    @Override
    public void startVoiceAnimation() {

    }

    /**
     * Holds the views of item_knowledge_history, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView title;
        TextView content;
        TextView praise_tv;
        TextView praise_stare;
        TextView answer;
        TextView answer_tv;
        TextView makeup;

        SimpleDraweeView content_iv;
        ImageView frame_anim_iv;
        TextView current_praise;

        public ViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            praise_tv = (TextView) itemView.findViewById(R.id.praise_tv);
            praise_stare = (TextView) itemView.findViewById(R.id.praise_star);
            answer = (TextView) itemView.findViewById(R.id.answer);
            answer_tv = (TextView) itemView.findViewById(R.id.answer_tv);
            makeup = (TextView) itemView.findViewById(R.id.makeup);
            content_iv = (SimpleDraweeView) itemView.findViewById(R.id.content_iv);
            frame_anim_iv = (ImageView) itemView.findViewById(R.id.frame_anim_iv);
            current_praise = (TextView) itemView.findViewById(R.id.current_praise);
        }
    }


    // Strips the outer brackets and trailing suffix, then returns the i-th "][" separated part; "" on failure.
    private String getStrings(String s, int i) {
        String question = "";
        try {
            // This drops the first character and the last five, then splits on "][". For example,
            // "[t][q][a][m]ABCD" becomes "t][q][a][m", which splits into [t, q, a, m], so i=1
            // gives "q", i=2 gives "a" and i=3 gives "m". Part 0 is never returned, and any other
            // i gives "".
            String inner = s.substring(1, s.length() - 5);
            if (i == 1) {
                question = inner.split("]\\[")[1];
            } else if (i == 2) {
                question = inner.split("]\\[")[2];
            } else if (i == 3) {
                question = inner.split("]\\[")[3];
            }

        } catch (Exception e) {
            // Strings that are too short, or have too few parts, throw here. The exception is
            // printed and "" is returned.
            e.printStackTrace();
        }

        return question;

    }

    /**
     * These interface callbacks are left empty, so presenter messages, questions, pictures,
     * blackboard data and progress never reach the list.
     */
    @Override
    public void showMessage(String errorMsg) {

    }

    @Override
    public void showQuestion(String ct, int currentnum) {

    }

    @Override
    public void showPicture(Drawable drawable) {

    }

    @Override
    public void setImageViewUnvisiable() {

    }

    @Override
    public void setBlackboard(int currentProgress, String reward) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    public interface OnMakeUpClassClickListener {
        void onMakeUpClick(String asklistid, int position);
    }

    /**
     * Bind handlers call this without a null check, so it must be set before a row with
     * completestate 0 is clicked.
     */
    private OnMakeUpClassClickListener listener;

    public void setMakeUpListener(OnMakeUpClassClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the row at position as complete only in local data and then rebinds every row.
     * position must be within the list.
     */
    public void refresh(String asklistid, int position) {
        list.get(position).completestate = 1;
        notifyDataSetChanged();
    }

    /**
     * Stops the presenter and then detaches this adapter from it; nothing in this adapter attaches
     * it again.
     */
    public void stopPlay() {
        presenter.onStop();
        presenter.detach();
    }
}
