/*
 * Provides the shared row holder for contact-style list items. It finds a text1 label and a
 * ContactImageView in the item view, and forwards contact, status and image calls to that image
 * view. Subclasses fill the label and mBoundString. startContactDetailActivity later reads the id,
 * image URI and fallback bitmap back from the image view to open the detail screen.
 */
package com.talravik.app.view.view_holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.view.activity.ContactDetailActivity;
import com.talravik.app.view.util.ContactImageView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public final TextView mTextView;
    public String mBoundString;
    public final ContactImageView contactImageView;
    private Context mContext;

    public BaseViewHolder(View view) {
        super(view);
        // The context is taken once from the item view and is used both to build the detail Intent
        // and to start it.
        this.mContext = view.getContext();
        mTextView = (TextView) view.findViewById(R.id.text1);
        contactImageView = (ContactImageView) view.findViewById(R.id.iv_contact);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mTextView.getText();
    }

    /**
     * mBoundString is kept apart from the label text. It is what startContactDetailActivity sends
     * as the contact name, so it should be set before that call or that extra will be null.
     */
    public void setmBoundString(String boundString) {
        mBoundString = boundString;
    }

    public void setMainText(String mainText) {
        mTextView.setText(mainText);
    }

    public void setContact(Contact contact) {
        contactImageView.setContact(contact);
    }


    public Bitmap getBackupImage() {
        return contactImageView.getInitialBitMap();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The id is read from contactImageView rather than from a field here, so it follows whatever
     * that view currently holds.
     */
    public long getId() {
        return contactImageView.getContactId();
    }

    public void setStatus(boolean visible) {
        contactImageView.setStatusImageVisibility(visible);
    }

    public ImageView getContactImage() {
        return contactImageView.getContactImage();
    }

    public Uri getImageURI() {
        return contactImageView.getImageURI();
    }

    public String getMainText() {
        return mTextView.getText().toString();
    }

    public void updateContactImage() {
        contactImageView.updateContactImage();
    }
    public void updateContactImage(int fakeID) {
        contactImageView.updateContactImage(fakeID);
    }

    public void startContactDetailActivity() {
        Intent intent = new Intent(getContext(), ContactDetailActivity.class);
        intent.putExtra("contact_id", getId());
        intent.putExtra("contact_name", mBoundString);
        intent.putExtra("profile_uri", getImageURI());
        intent.putExtra("profile_backup", getBackupImage());
        getContext().startActivity(intent);
    }
}
