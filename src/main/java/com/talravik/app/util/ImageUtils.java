/*
 * Produces contact images: placeholder bitmaps with a colored background and centered text or a
 * centered drawable, photos from the contacts provider, and PNG files in app-private storage. It
 * also loads images into ImageViews through Glide. Bitmaps of the default 80x80 ARGB_8888 size can
 * be borrowed from Glide's bitmap pool and returned to it. Contact lookups use ContentResolver
 * queries, and on failure the methods fall back to a default icon, a backup bitmap, an empty path
 * or null.
 */
package com.talravik.app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talravik.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final int DEFAULT_BITMAP_SIZE = 80;
    private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Background palette that is picked by contact id modulo the number of colors.
     */
    private static final int CONTACT_COLORS[] = {
            R.color.contact_green,
            R.color.contact_purple,
            R.color.contact_orange,
            R.color.contact_red
    };

    private ImageUtils() {
    }

    public static int getContactBackgroundColor(Context context, final int id) {
        int color;
        try {
            // For example, id 6 gives 6 % 4 = 2, which is contact_orange, and id -5 gives 5 % 4 =
            // 1, which is contact_purple.
            color = CONTACT_COLORS[Math.abs(id) % CONTACT_COLORS.length];
        } catch (ArrayIndexOutOfBoundsException ignored) {
            color = CONTACT_COLORS[3];
        }
        return context.getResources().getColor(color);
    }

    public static Bitmap getBitMapFromPool(Context context) {
        // Returns an 80x80 ARGB_8888 bitmap from Glide's pool. It is meant to be paired with
        // putBitMapInPool so the bitmap gets reused.
        return Glide.get(context).getBitmapPool()
                .get(DEFAULT_BITMAP_SIZE, DEFAULT_BITMAP_SIZE, DEFAULT_CONFIG);
    }

    public static void putBitMapInPool(Context context, Bitmap bitmap) {
        // Erases the bitmap to fully transparent before pooling, so the next borrower does not see
        // the old image.
        bitmap.eraseColor(0);
        Glide.get(context).getBitmapPool().put(bitmap);
    }

    public static Bitmap getBitMapFromString(Context context, final String string,
                                             final int backgroundColor) {
        // Draws at the default 80x80 size.
        return getBitMapFromString(string, backgroundColor, DEFAULT_BITMAP_SIZE,
                DEFAULT_BITMAP_SIZE);
    }

    public static Bitmap getBitMapFromString(final String string, final int backgroundColor,
                                             final int width, final int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, DEFAULT_CONFIG);
        Canvas c = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text height is half the bitmap height, for example 40 px on an 80 px bitmap.
        int textSize = height / 2;

        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        c.drawPaint(paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int xPos = width / 2;
        // Centers the text vertically. Ascent is negative, so subtracting the mean of descent and
        // ascent pushes the baseline below the middle by about half the glyph height.
        int yPos = (int) (height / 2 - ((paint.descent() + paint.ascent()) /
                2));
        c.drawText(string, xPos, yPos, paint);
        return bm;
    }

    public static Bitmap getBitMapFromDrawable(Drawable drawable, final int backgroundColor,
                                               final int width, final int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, DEFAULT_CONFIG);
        Canvas c = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        c.drawPaint(paint);

        int xPos = width / 2;
        int yPos = height / 2;
        // Centers the drawable at its intrinsic size without scaling, so a drawable larger than
        // the bitmap is clipped. An intrinsic size of -1 halves to 0 in integer division, which
        // gives empty bounds.
        int halfDrawableWidth = drawable.getIntrinsicWidth() / 2;
        int halfDrawableHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(xPos - halfDrawableWidth, yPos - halfDrawableHeight, xPos + halfDrawableWidth,
                yPos + halfDrawableHeight);
        drawable.draw(c);
        return bm;
    }

    public static String saveBitMap(Context mContext, long bitmap_id, Bitmap bitmap) {
        File bitmapFile;
        // getDir opens the private ContactBitmapImages directory, creating it if needed. The file
        // is named after the id plus .png, so saving the same id again overwrites the earlier
        // file.
        File internalStorage = mContext.getDir("ContactBitmapImages", Context.MODE_PRIVATE);
        bitmapFile = new File(internalStorage, bitmap_id + ".png");
        String picturePath = bitmapFile.toString();
        try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception ex) {
            Log.e("ImageUtils DATABASE", "Problem updating picture", ex);
            // Any failure gives an empty path instead of a path to a file that may be missing or
            // partial.
            picturePath = "";
        }
        return picturePath;
    }

    public static Bitmap getBitmapWithPath(String picturePath) {
        Bitmap bitmap = null;
        // A null or empty path returns null without touching the file system. decodeFile also
        // yields null when the file cannot be decoded.
        if (picturePath != null && picturePath.length() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(picturePath, options);
        }
        return bitmap;
    }

    public static Drawable getDrawableFromUri(Context context, Uri imageUri,
                                              Bitmap backup) {
        Drawable drawable;
        try {
            // openInputStream can throw FileNotFoundException, which is an IOException, and that
            // sends control to the backup bitmap.
            InputStream image_stream = context.getContentResolver().openInputStream(imageUri);
            drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(image_stream));
            assert image_stream != null;
            image_stream.close();
        } catch (IOException e) {
            drawable = new BitmapDrawable(context.getResources(), backup);
        }
        return drawable;
    }

    public static void setImageView(Context context, Uri imageURI, Drawable backup,
                                    ImageView imageView) {
        // Glide loads the image asynchronously and shows backup as the error drawable when the
        // load fails.
        Glide.with(context).load(imageURI).error(backup).fitCenter().into(imageView);
    }

    public static void setImageView(Context context, Drawable backup,
                                    ImageView imageView) {
        setImageView(context, null, backup, imageView);
    }

    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        // The number is URI-encoded before it is appended, so characters such as # stay inside the
        // path segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[] {
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup._ID
        };

        Cursor cursor =
                contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            // When several contacts match, the id from the last row is kept.
            while (cursor.moveToNext()) {
                contactId =
                        cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
            }

            cursor.close();
        }

        // The default icon is decoded first. It is returned when no contact matches or the contact
        // has no photo stream.
        Bitmap photo =
                BitmapFactory.decodeResource(context.getResources(), R.drawable.contacts_icon);

        // No matching contact: keep the default icon
        if (contactId == null) {
            return photo;
        }

        try {
            // The looked-up _ID string is parsed to a long to build the contact's URI.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return photo;
    }

    public static Uri getContactPhotoUri(Context context, long contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // The selection matches this contact's data rows whose MIMETYPE is the photo item
            // type.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=" + contactId + " AND "

                                    + ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                            null);
            if (cursor == null) {
                return null;
            }
            // Only whether a row exists matters here. The URI returned is the contact's photo
            // directory, not the data row itself.
            boolean hasPhoto = cursor.moveToFirst();
            cursor.close();
            if (hasPhoto) {
                return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class Loader {
        /**
         * Builds the same photo-directory URI as getContactPhotoUri, without checking that a photo
         * exists.
         */
        public static Uri getPhotoUri(long id) {
            return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        }
    }
}
