/*
 * Shows a vertical list of terminals in a RecyclerView inflated from a layout and routes each row
 * action either to a screen, passing the tapped terminal as the "terminal" extra, or to
 * CallManager for calls. setTerminal has to run first: it stores the list, builds each terminal's
 * group icon and hands the list to the adapter. setLocationResultData, onActivityStart and
 * onNewSingleMessage all work on that stored list. Location and message updates find a terminal by
 * id and refresh only its row.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.ui.map.MapActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.phonebook.PhoneBookActivity_;
import com.obdevex.kids.ui.pipi.PipiActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.ui.tool.ToolActivity_;
import com.obdevex.kids.utils.CombineBitmap;

import java.util.List;

public class MultiTerminalView2 extends LinearLayout {

    private TerminalAdapter2 mTerminalAdapter;
    private List<Terminal> terminals;
    private LocationResult.Data locaDta;



    public MultiTerminalView2(Context context) {
        super(context);
        init(context);
    }

    public MultiTerminalView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.color.color_greybackground);
        setVerticalScrollBarEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated content as children of this view, so findViewById
        // below can reach the RecyclerView.
        inflater.inflate(R.layout.include_terminal_3, this, true);

        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // skip a full relayout.
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        mTerminalAdapter = new TerminalAdapter2(inflater);
        recycler_view.setAdapter(mTerminalAdapter);

        mTerminalAdapter.setListener(new TerminalAdapter2.Listener() {


            @Override
            public void onPosition(Terminal terminal) {
                Intent intent = new Intent(getContext(), MapActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }

            @Override
            public void onClick(Terminal terminal) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }

            @Override
            public void onCall(Terminal terminal) {
                // No call is started here; the terminal goes to CallManager.checkVideoPayState.
                CallManager.checkVideoPayState(terminal);
            }

            @Override
            public void onClickPhoneBook(Terminal terminal) {
                Intent intent = new Intent(getContext(), PhoneBookActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }

            @Override
            public void onClickTools(Terminal terminal) {
                Intent intent = new Intent(getContext(), ToolActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }

            @Override
            public void onClickIcon(Terminal terminal) {
                Intent intent = new Intent(getContext(), PersonalInfoActivity_.class);
                intent.putExtra("terminal", terminal);
                // Unlike the other actions, this one also sets the home extra to true.
                intent.putExtra("home", true);
                getContext().startActivity(intent);
            }

            @Override
            public void onClickAssistant(Terminal terminal) {
                Intent intent = new Intent(getContext(), PipiActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }
        });

        getContext().getSharedPreferences("welfare_data", Context.MODE_PRIVATE);
    }


    public void setLocationResultData(LocationResult.Data data) {
        this.locaDta = data;
        // Needs the list from setTerminal; only the first terminal whose id equals data.terminalid
        // is updated, and an id not in the list changes nothing.
        if (mTerminalAdapter != null && !terminals.isEmpty()) {
            for (int i = 0; i < terminals.size(); i++) {
                Terminal terminal = terminals.get(i);
                if (data.terminalid.equals(terminal.terminalid)) {
                    // The data goes to the adapter as a change payload for that position and is
                    // also stored on the terminal, so later full binds see it.
                    mTerminalAdapter.notifyItemChanged(i, locaDta);
                    terminal.locationData = data;
                    break;
                }
            }
        }
    }

    public void setTerminal(List<Terminal> terminals) {
        this.terminals = terminals;
        for (Terminal terminal : terminals) {
            // Group icons are computed for every terminal before the adapter receives the list, so
            // rows can show them on first bind.
            terminal.groupIcon = CombineBitmap.getGroupIcon(terminal);
        }
        mTerminalAdapter.setData(terminals);
    }

    public void onActivityStart() {
        // Re-sends the stored list to refresh the rows; the list must already be set.
        mTerminalAdapter.setData(terminals);

    }

    public void onNewSingleMessage(String terminalid, int count) {
        // Only a terminal found in the current list is passed to the adapter's update.
        Terminal terminal = findTerminalById(terminalid);
        if (terminal != null) {
            mTerminalAdapter.update(terminal);
        }
    }

    public void onNewGroupMessage(String terminalid, int count) {
        findTerminalById(terminalid);
    }


    private Terminal findTerminalById(String terminalid) {
        // Returns null for a missing or empty list and when no id matches; the first match wins.
        if (terminals == null || terminals.size() == 0) {
            return null;
        }
        for (Terminal terminal : terminals) {
            if (terminal.terminalid.equals(terminalid)) {
                return terminal;
            }
        }
        return null;
    }

}
