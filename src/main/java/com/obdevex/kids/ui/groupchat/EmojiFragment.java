/*
 * Shows one page of an emoji grid. A page index and a system-defaults flag arrive as arguments and
 * select a slice of up to 20 entries from EmojiData.DATA, which feeds an EmojiconAdapter. Grid
 * clicks are forwarded to a listener taken from the host activity's view delegate when the
 * fragment attaches, and the listener is dropped at detach.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.EmojiData;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_EMOJICONS = "emojicons";
    private static final String ARG_USE_SYSTEM_DEFAULTS = "useSystemDefaults";


    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    private int mPageIndex;
    private boolean mUseSystemDefault = false;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * Page indexes start at 0; page n covers DATA entries n*20 through n*20+19.
     */
    protected static EmojiFragment newInstance(int pageIndex, boolean useSystemDefault) {
        EmojiFragment emojiGridFragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_EMOJICONS, pageIndex);
        args.putBoolean(ARG_USE_SYSTEM_DEFAULTS, useSystemDefault);
        emojiGridFragment.setArguments(args);
        return emojiGridFragment;
    }

    public EmojiFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        GridView gridView = (GridView) view.findViewById(R.id.gridview);

        Bundle bundle = getArguments();
        mPageIndex = bundle.getInt(ARG_EMOJICONS);
        mUseSystemDefault =bundle.getBoolean(ARG_USE_SYSTEM_DEFAULTS);

        // 21 slots: 20 emoji and a final slot left null, which onItemClick handles separately.
        Emojicon[] data = new Emojicon[21];

        // On a short last page only the remaining entries are copied; e.g. with 45 entries, page 2
        // gets len = min(20, 45 - 40) = 5, leaving slots 5 to 19 null.
        int len = Math.min(20, EmojiData.DATA.length - mPageIndex * 20);
        System.arraycopy(EmojiData.DATA, mPageIndex *20, data, 0, len);

        gridView.setAdapter(new EmojiconAdapter(view.getContext(), data, mUseSystemDefault));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_EMOJICONS, mPageIndex);
        outState.putBoolean(ARG_USE_SYSTEM_DEFAULTS, mUseSystemDefault);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mOnEmojiconClickedListener != null) {
            // The 21st cell reports null to the listener instead of an emoji, so the listener must
            // accept null.
            if(position == 20){
                mOnEmojiconClickedListener.onEmojiconClicked(null);
            }else{
                Object object = parent.getItemAtPosition(position);
                // Empty slots on a short page hold null, and clicks on them are ignored.
                if (object != null) {
                    mOnEmojiconClickedListener.onEmojiconClicked((Emojicon) object);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity. The listener is set only if its delegate implements
        // OnEmojiconClickedListener; otherwise clicks go nowhere.
        ViewDelegate viewDelegate = ((BaseActivity) context).getViewDelegate();
        if(viewDelegate instanceof OnEmojiconClickedListener){
            mOnEmojiconClickedListener = (OnEmojiconClickedListener) viewDelegate;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to the delegate after it leaves the activity.
        mOnEmojiconClickedListener = null;
        super.onDetach();
    }
}
