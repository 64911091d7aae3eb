/*
 * Holds a caller-supplied list as the data behind a RecyclerView adapter and tells the view about
 * every change made through it. Each single-position edit changes the list first and then posts
 * the matching insert, remove or change notification. compareAndUpdate turns a whole new list into
 * such edits, position by position, and subclasses call it from update. getItemCount reads the
 * live list size, so the list should only change through these methods for the notifications to
 * match.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerViewAdaptor<DataType, ViewHolderType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolderType> {

    public BaseRecyclerViewAdaptor(Context context, List<DataType> data) {
        mContext = context;
        mData = data;
    }

    protected Context mContext;
    protected List<DataType> mData;

    @Override
    public abstract ViewHolderType onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(ViewHolderType holder, int position);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void addData(int position, DataType data) {
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void deleteData(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void changeData(int position, DataType data){
        mData.set(position, data);
        notifyItemChanged(position);
    }

    public abstract void update(List<DataType> data);

    /**
     * Items at shared indices are compared with equals, so newData must hold no null entry there.
     * Example: with 5 current items and 3 new ones, positions 0-2 are replaced where unequal, then
     * index 3 is removed twice. With 2 current and 4 new, newData[2] and newData[3] are appended.
     */
    protected void compareAndUpdate(List<DataType> newData){
        int currListSize;
        int newListSize;
        int maxCurrentIndex = mData.size();
        int maxIndex = newData.size();

        if(maxIndex > maxCurrentIndex){
            currListSize = maxCurrentIndex;
            newListSize = maxIndex;
        }else {
            newListSize = maxCurrentIndex;
            currListSize = maxIndex;
        }

        for(int i = 0; i < currListSize; i++){
            DataType newItem = newData.get(i);
            DataType currItem = mData.get(i);

            if(!newItem.equals(currItem)){
                changeData(i, newItem);
            }
        }


        // Equal sizes take this branch and remove nothing, because the list is already at the
        // shorter length.
        if(maxCurrentIndex == newListSize) {
            while (mData.size() > currListSize) {
                deleteData(currListSize);
            }
        }else{
            while (mData.size() < newListSize) {
                DataType dataToAdd = newData.get(mData.size());
                addData(mData.size(), dataToAdd);
            }
        }
    }

    public void deleteAll(){
        // The count is read before clearing, so the removed range spans every item that was shown.
        notifyItemRangeRemoved(0, getItemCount());
        mData.clear();
    }
}
