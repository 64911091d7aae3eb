/*
 * Compound view showing a contact avatar with a status icon, loading the contact's photo and
 * falling back to a generated image. updateContactImage hands ImageUtils either the photo URI plus
 * a backup drawable or, with no contact, only the backup. The backup is an initials bitmap colored
 * by the contact id and cached to storage via the contact's picture path, or a default icon
 * colored by the caller's id when no contact is set. Generated bitmaps are sized from the layout
 * params, so the view needs pixel width and height set before an image is built.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.util.AccountUtils;
import com.talravik.app.util.IconUtils;
import com.talravik.app.util.ImageUtils;

public class ContactImageView extends RelativeLayout {

    @Bind(R.id.iv_user_status) ImageView statusImage;
    @Bind(R.id.avatar) ImageView contactImage;
    /**
     * Null when no contact is set; getInitialBitMap, getImageURI and getNewBitmap read it
     * unchecked and need setContact first.
     */
    private Contact contact;

    public ContactImageView(Context context) {
        this(context, null);
    }

    public ContactImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setContact(Contact contact){
        this.contact = contact;
    }

    public void setStatusImageVisibility(boolean isVisible){
        if(isVisible) {
            statusImage.setVisibility(VISIBLE);
        }
        else{
            statusImage.setVisibility(GONE);
        }
    }

    public void setContactImageVisibility(boolean isVisible){
        if(isVisible) {
            contactImage.setVisibility(VISIBLE);
        }
        else{
            // INVISIBLE, unlike the GONE used for the status icon, keeps the avatar's space in the
            // layout.
            contactImage.setVisibility(INVISIBLE);
        }
    }

    public void setImage(int imageId){
        contactImage.setImageResource(imageId);
    }

    public ImageView getStatusImage(){
        return statusImage;
    }

    public ImageView getContactImage(){
        return contactImage;
    }

    public Drawable getBackupImage(int unique_id) {
        // unique_id only colors the default icon when no contact is set; the icon is half the
        // layout width, e.g. 48 for a 96-pixel view.
        return contact != null ? new BitmapDrawable(getResources(), getInitialBitMap()) : new BitmapDrawable(getResources(), ImageUtils.getBitMapFromDrawable(IconUtils.DEFAULT_CONTACT_ICON(getContext(), getLayoutWidth() / 2), getContactColor(unique_id), getLayoutWidth(), getLayoutHeight()));
    }

    public Bitmap getInitialBitMap() {
        Bitmap returnVal;
        // Rebuilds and persists the initials bitmap when the stored path is null or empty.
        if (contact.picture == null || contact.picture.equals("")) {
            returnVal = getNewBitmap();
            // The saved path is written back and the contact persisted so later calls load the
            // file instead.
            contact.picture = ImageUtils.saveBitMap(getContext(), contact.nativeContactId, returnVal);
            contact.save();
        } else {
            // Invalidates the cached picture path if the bitmap could not be loaded from it
            returnVal = ImageUtils.getBitmapWithPath(contact.picture);
            if (returnVal == null) {
                contact.picture = null;
                contact.save();
                // picture is now null, so this recursion takes the rebuild branch and goes at most
                // one level deep.
                returnVal = getInitialBitMap();
            } else if (returnVal.getWidth() != getLayoutWidth() || returnVal.getHeight() != getLayoutHeight()){
                // A cached bitmap of the wrong size, e.g. 64x64 for a 96x96 view, is replaced for
                // this call only; the stored file is not rewritten.
                returnVal = getNewBitmap();
            }
        }
        return returnVal;
    }

    public Contact getContact() {
        return contact;
    }

    public long getContactId(){
        return contact != null ? contact.getId() : 0;
    }

    public Uri getImageURI(){
        return ImageUtils.Loader.getPhotoUri(contact.nativeContactId);
    }

    public void updateContactImage(int unique_id) {
        if(contact != null) {
            ImageUtils.setImageView(getContext(), getImageURI(), getBackupImage(unique_id), contactImage);
        }else{
            ImageUtils.setImageView(getContext(), getBackupImage(unique_id), contactImage);
        }
    }

    public void updateContactImage() {
        // Id 0 only matters without a contact, where it picks the default icon's color.
        updateContactImage(0);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_contact_image_view, this);
        ButterKnife.bind(this);
    }

    public void clearImageView() {
        setContact(null);
        setStatusImageVisibility(false);
        setContactImageVisibility(false);
        setImage(android.R.color.transparent);
    }

    private int getLayoutWidth() {
        // Reads the requested layout size, not the measured one, so MATCH_PARENT or WRAP_CONTENT
        // yields a negative constant.
        return getLayoutParams().width;
    }

    private int getLayoutHeight() {
        return getLayoutParams().height;
    }

    private int getContactColor(int id){
        return ImageUtils.getContactBackgroundColor(getContext(), id);
    }

    private Bitmap getNewBitmap(){
        // Initials come from the contact name and the color from the contact's id narrowed to int.
        return ImageUtils.getBitMapFromString(AccountUtils.getInitials(contact.name), getContactColor(contact.getId().intValue()), getLayoutWidth(), getLayoutHeight());
    }

}
