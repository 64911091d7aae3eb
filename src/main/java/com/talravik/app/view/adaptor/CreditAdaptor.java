/*
 * Shows earn-credit actions as a list in which entries without an action class act as section
 * headers and all others as tappable rows. Binding copies the icon, texts and target class into a
 * CreditViewHolder and attaches a click listener chosen by entry kind. Purchase entries open their
 * class with title and type extras, the offer wall class triggers an offer wall request, and any
 * other class is started directly. The offer wall callback opens the returned intent only when
 * offers are available.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fyber.ads.AdFormat;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.talravik.app.R;
import com.talravik.app.view.EarnActionDataObject;
import com.talravik.app.view.PurchaseActionDataObject;
import com.talravik.app.view.util.BaseSectionDividerView;

import java.util.List;

public class CreditAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header rows are those whose actionIntentClass is null.
     */
    private static final int
            NO_HEADER_TYPE = 0,
            ADD_HEADER_TYPE = 1;

    private List<EarnActionDataObject> earnActionDataObjectList;
    protected Context mContext;

    public CreditAdaptor(Context context, List<EarnActionDataObject> earnActionDataObjectList) {
        mContext = context;
        this.earnActionDataObjectList = earnActionDataObjectList;
    }

    @Override
    public int getItemViewType(int position) {
        if(earnActionDataObjectList.get(position).actionIntentClass != null){
            return NO_HEADER_TYPE;
        }else{
            return ADD_HEADER_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Headers use a divider view built in code; other rows inflate the credit item layout.
        if(viewType == ADD_HEADER_TYPE) {
            ViewGroup itemView = new BaseSectionDividerView(parent.getContext());
            viewHolder = new SectionDividerViewHolder(itemView);
        }else{
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.credit_list_item, parent, false);
            viewHolder = new CreditViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EarnActionDataObject earnActionDataObject = earnActionDataObjectList.get(position);

        if(holder.getItemViewType() == NO_HEADER_TYPE) {
            CreditViewHolder creditHolder = (CreditViewHolder) holder;

            creditHolder.setActionIcon(earnActionDataObject.actionIconId);
            creditHolder.setMainActionText(earnActionDataObject.actionText);
            creditHolder.setSubTextView(earnActionDataObject.actionTextDescription);
            creditHolder.setActionIntentClass(earnActionDataObject.actionIntentClass);

            // The listener is set on every bind, replacing the one left by a previous item,
            // because holders are reused for other entries.
            if(earnActionDataObject instanceof  PurchaseActionDataObject){
                setUpPurchaseViewHolderListeners(creditHolder, ((PurchaseActionDataObject) earnActionDataObject).getType());
            }else{
                setUpViewHolderListeners(creditHolder);
            }
        }else if (holder.getItemViewType() == ADD_HEADER_TYPE) {
            SectionDividerViewHolder divider = (SectionDividerViewHolder) holder;
            // For headers, the action text serves as the section title.
            divider.setSectionTitle(earnActionDataObject.actionText);
        }
    }

    @Override
    public int getItemCount() {
        return earnActionDataObjectList.size();
    }

    protected void setUpViewHolderListeners(final CreditViewHolder holder){
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> intentClass = holder.getActionIntentClass();
                // The class is read from the holder when tapped, so it is the class bound to that
                // row at that moment.
                if(intentClass.equals(OfferWallActivity.class)){

                    RequestCallback callback = createOfferwallResponseCallback();
                    // The callback decides what happens once the request's result arrives.
                    OfferWallRequester.create(callback).request(mContext);
                }else {

                    Intent intent = new Intent(mContext, intentClass);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    protected void setUpPurchaseViewHolderListeners(final CreditViewHolder holder, final String type){
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> intentClass = holder.getActionIntentClass();
                Intent intent = new Intent(mContext, intentClass);
                // The title extra is the text shown in the row at tap time, not a value read from
                // the data object.
                intent.putExtra("title", holder.getTitle());
                intent.putExtra("type", type);
                mContext.startActivity(intent);

            }
        });
    }

    private RequestCallback createOfferwallResponseCallback(){
        // Errors and missing ads are only logged, so in those cases the tap opens nothing.
        RequestCallback requestCallback = new RequestCallback() {
            String TAG = "Offerwall";

            @Override
            public void onRequestError(RequestError requestError) {
                Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
            }

            @Override
            public void onAdAvailable(Intent intent) {
                Log.d(TAG, "Offers are available");
                // Starts the intent the offer wall supplied, from the adapter's context.
                mContext.startActivity(intent);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Log.d(TAG, "No ad available");
            }



        };
        return requestCallback;
    }

    /**
     * Static, so it holds no reference to the adapter; its own context comes from the inflated
     * view.
     */
    public static class CreditViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mImageView;
        public final TextView mTextView;
        public View mView;
        public TextView subTextView;
        private Context mContext;

        private Class<?> actionIntentClass;

        public CreditViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.iv_action_icon);
            mTextView = (TextView) view.findViewById(R.id.tv_main_action);
            subTextView = (TextView) view.findViewById(R.id.tv_description);
        }

        @Override
        public String toString() {
            // Appends the main text to the default holder description.
            return super.toString() + " '" + mTextView.getText();
        }

        protected Context getContext() {
            return mContext;
        }

        public void setMainActionText(String mainText) {
            mTextView.setText(mainText);
        }

        public void setSubTextView(String subTextView) {
            this.subTextView.setText(subTextView);
        }

        public void setActionIcon(int drawableId) {
            // Glide loads the drawable id into the image view using the view's context.
            Glide.with(mContext).load(drawableId).into(mImageView);
        }

        public void setActionIntentClass(Class<?> actionIntentClass){
            this.actionIntentClass = actionIntentClass;
        }

        public Class<?> getActionIntentClass(){
            return actionIntentClass;
        }

        public String getTitle(){
            return mTextView.getText().toString();
        }
    }



}
