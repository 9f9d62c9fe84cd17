/*
 * Shows each Terminal as a row with avatar, unread badge, name, last single-chat message and a
 * location line, and turns taps on the row's views into Listener calls. createViewHolder inflates
 * item_terminal_single_chat, and ViewHolder looks up its views once; bindViewHolder then fills
 * them from a Terminal. The payload overload of onBindViewHolder lets a LocationResult.Data
 * refresh only the location line without touching the rest of the row. Each bind makes one
 * ListenerWrapper, shared by all seven clickable views, which dispatches on the clicked view's id
 * to whatever listener was set at that moment.
 */
package com.obdevex.kids.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.utils.Logger;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TerminalAdapter2 extends SimpleAdapter<Terminal, TerminalAdapter2.ViewHolder> {

    /**
     * Copied into each ListenerWrapper at bind time, so a change through setListener reaches a row
     * only when it is bound again; while null, taps do nothing.
     */
    private Listener listener;

    public TerminalAdapter2(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    protected TerminalAdapter2.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        View view = inflater.inflate(R.layout.item_terminal_single_chat, parent, false);
        return new TerminalAdapter2.ViewHolder(view);
    }


    @Override
    protected void bindViewHolder(Terminal terminal, TerminalAdapter2.ViewHolder holder, int position) {
        holder.icon_sdv.setImageURI(terminal.icon);
        holder.badge.setMessageCount(terminal.singleChatCount);
        holder.subject_tv.setText(terminal.name);
        // With no last message, the info line shows no_chat_log and the date is set to empty text,
        // so a recycled row never keeps an old date.
        if (TextUtils.isEmpty(terminal.lastSingleMessage)) {
            holder.info_tv.setText(R.string.no_chat_log);
            holder.date_tv.setText("");
        } else {
            holder.info_tv.setText(terminal.lastSingleMessage);
            holder.date_tv.setText(terminal.lastSingleMessageDatetime);
        }
        // One wrapper per bind ties this row's Terminal to every click target, so a recycled
        // holder never reports the Terminal it showed before.
        ListenerWrapper listenerWrapper = new ListenerWrapper(terminal, listener);
        holder.single_chat_rl.setOnClickListener(listenerWrapper);
        holder.position_view.setOnClickListener(listenerWrapper);
        holder.call_view.setOnClickListener(listenerWrapper);
        holder.phone_book_view.setOnClickListener(listenerWrapper);
        holder.tools_view.setOnClickListener(listenerWrapper);
        holder.icon_sdv.setOnClickListener(listenerWrapper);
        holder.btAssistant.setOnClickListener(listenerWrapper);

        // Location line order: status 2 first, then workmode "4@0", then time plus address, else a
        // fixed fallback text. The null check keeps a terminal without location data out of the
        // first branch.
        if(terminal.locationData != null && terminal.locationData.status==2){
            holder.location_tv.setText("手表已关机");
        }else if("4@0".equals(terminal.workmode)){
            holder.location_tv.setText("手动定位模式下，您需要点击定位按钮刷新，才可以看到最新的位置哦~");
        }else {
            // datetime is read only when an address is present, and it must then hold at least 12
            // characters or substring throws.
            if(terminal.locationData != null &&!TextUtils.isEmpty(terminal.locationData.address)){
                // datetime digits 8..12 are HHmm, shown as HH:mm
                StringBuilder sb = new StringBuilder(terminal.locationData.datetime.substring(8,12));
                String time = sb.insert(2,":").toString();
                holder.location_tv.setText(time+"   "+terminal.locationData.address);
            }else{
                holder.location_tv.setText("暂时定位不到手表");
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list asks for a full rebind of the row.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            // Only the first payload is looked at; a payload of any other type leaves the row as
            // it is.
            Object data = payloads.get(0);
            if(data instanceof LocationResult.Data){
                LocationResult.Data locationData = (LocationResult.Data) data;
                Terminal terminal = list.get(position);
                Logger.i("address: id is equals--> position:"+position+" " +terminal.terminalid.equals(locationData.terminalid));
                // A location whose terminalid differs from the item now at this position is
                // dropped; terminal.terminalid must be non-null here or equals throws.
                if(terminal.terminalid.equals(locationData.terminalid)){
                    // Unlike the full bind, workmode is checked before status 2. The status still
                    // comes from the stored terminal.locationData, while address and time come
                    // from the payload, which is not written back to the terminal.
                    if("4@0".equals(terminal.workmode)){
                        holder.location_tv.setText("手动定位模式下，您需要点击定位按钮刷新，才可以看到最新的位置哦~");
                    }else {
                        if(terminal.locationData != null && terminal.locationData.status==2){
                            holder.location_tv.setText("手表已关机");
                        }else{
                            if(!TextUtils.isEmpty(locationData.address)){
                                // As in the full bind, datetime is read only with an address. If
                                // characters 8..11 are 0930, the text is 09:30.
                                String time = new StringBuilder(locationData.datetime.substring(8,12)).insert(2,":").toString();
                                holder.location_tv.setText(time+"   "+locationData.address);
                            }else{
                                holder.location_tv.setText("暂时定位不到手表");
                            }

                        }

                    }
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClick(Terminal terminal);

        void onClickIcon(Terminal terminal);

        void onClickAssistant(Terminal terminal);

        void onPosition(Terminal terminal);

        void onCall(Terminal terminal);

        void onClickPhoneBook(Terminal terminal);

        void onClickTools(Terminal terminal);


    }

    static class ListenerWrapper implements View.OnClickListener {

        private Terminal terminal;

        private Listener listener;

        public ListenerWrapper(Terminal terminal, Listener listener) {
            this.terminal = terminal;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // A null listener makes every tap a no-op, and an id missing from the switch is
            // ignored as well.
            if (listener != null) {
                // Dispatch works only because bindViewHolder registers this same wrapper on views
                // whose ids match these cases.
                switch (v.getId()) {
                    case R.id.single_chat_rl:
                        listener.onClick(terminal);
                        break;
                    case R.id.icon_sdv:
                        listener.onClickIcon(terminal);
                        break;
                    case R.id.position_view:
                        listener.onPosition(terminal);
                        break;
                    case R.id.call_view:
                        listener.onCall(terminal);
                        break;
                    case R.id.phone_book_view:
                        listener.onClickPhoneBook(terminal);
                        break;
                    case R.id.tools_view:
                        listener.onClickTools(terminal);
                        break;
                    case R.id.bt_assistant:
                        listener.onClickAssistant(terminal);
                        break;

                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon_sdv;
        TextView subject_tv;
        TextView info_tv;
        View position_view;
        View call_view;
        View phone_book_view;
        View tools_view;
        BadgeView badge;

        ImageButton btAssistant;

        View single_chat_rl;

        TextView date_tv,location_tv;

        /**
         * Views are looked up once here so each bind reuses them; location_tv is taken from the
         * layout's position_tv id.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            icon_sdv = (SimpleDraweeView) itemView.findViewById(R.id.icon_sdv);
            badge = (BadgeView) itemView.findViewById(R.id.badge);
            subject_tv = (TextView) itemView.findViewById(R.id.subject_tv);
            info_tv = (TextView) itemView.findViewById(R.id.info_tv);
            position_view = itemView.findViewById(R.id.position_view);
            call_view = itemView.findViewById(R.id.call_view);
            phone_book_view = itemView.findViewById(R.id.phone_book_view);
            tools_view = itemView.findViewById(R.id.tools_view);
            single_chat_rl = itemView.findViewById(R.id.single_chat_rl);
            date_tv = (TextView) itemView.findViewById(R.id.date_tv);
            location_tv = (TextView)itemView.findViewById(R.id.position_tv);
            btAssistant = (ImageButton)itemView.findViewById(R.id.bt_assistant);
        }
    }
}
