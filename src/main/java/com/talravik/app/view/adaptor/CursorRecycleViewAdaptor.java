/*
 * Holds the shared click handling and call/SMS actions for the list adaptors that extend it.
 * setUpViewHolderListeners attaches a long-click listener and a click listener to a holder's item
 * view. The long-click listener stores the pressed holder in currentHolder, and getCurrentHolder
 * exposes it to callers. The number-taking start methods post call or SMS events on the
 * application bus, using the context kept by the base adaptor.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.talravik.app.TalraVikApp;
import com.talravik.app.events.CallEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.view.view_holder.BaseViewHolder;

import java.util.List;

public abstract class CursorRecycleViewAdaptor<DataType,ViewHolderType extends RecyclerView.ViewHolder>
        extends BaseRecyclerViewAdaptor<DataType,ViewHolderType> {

    /**
     * The holder most recently long-pressed. It stays null until the first long press and is
     * replaced on each later one.
     */
    private BaseViewHolder currentHolder;

    public CursorRecycleViewAdaptor(Context context, List<DataType> data) {
        super(context, data);
    }

    public BaseViewHolder getCurrentHolder(){
        return currentHolder;
    }

    private void setCurrentHolder(BaseViewHolder vh){
        currentHolder = vh;
    }

    protected void setUpViewHolderListeners(final BaseViewHolder holder){
        // If either listener setup throws a NullPointerException, the exception is logged with the
        // holder's bound string and swallowed, so binding carries on.
        try {
            setHolderLongClickListener(holder);
            setHolderClickListener(holder);
        }
        catch(NullPointerException e){
            Log.d(CursorRecycleViewAdaptor.class.getSimpleName(), holder.mBoundString);
            e.printStackTrace();
        }
    }

    protected void setHolderLongClickListener(BaseViewHolder holder){
        holder.itemView.setLongClickable(true);
        // TODO override this
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view)
            {
                // Returning false leaves the long click unconsumed, so other long-click handling
                // on the view still runs after the holder is recorded.
                setCurrentHolder(holder);
                return false;
            }
        });
    }

    protected void setHolderClickListener(final BaseViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.startContactDetailActivity();
            }
        });
    }

    public void startOutboundCall(){

    }

    public void startOutboundCall(String number){
        // Hands an outgoing CallEvent for the given number to whatever is subscribed on the app
        // bus.
        TalraVikApp.bus().post(new CallEvent(
                mContext
                , CallEvent.OUTGOING
                , number));
    }

    public void startSMSMessage(){

    }

    public void startSMSMessage(String number, String name){
        // The SMSEvent is built with the OPEN action, then filled with the number and the display
        // name through its chained setters.
        TalraVikApp.bus().post(new SMSEvent(mContext, SMSEvent.OPEN)
                .setNumber(number)
                .setFrom(name));
    }
}
