/*
 * A phone-number input made of an EditText and a backspace image. It takes text from the field's
 * own keyboard and from KeyPadEvent posts on the app bus, which it receives only while attached to
 * a window and shown. Construction inflates and binds the layout, adds a watcher that shows
 * backspace only while there is text, reads the keyboardEnabled attribute, and then hides the soft
 * keyboard if that attribute is false. Digits go in at the cursor or replace a selection.
 * Backspace removes the selection or the character before the cursor, and a long press clears
 * everything.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.KeyPadEvent;
import com.talravik.app.util.IconUtils;
import com.talravik.app.util.UiUtil;
import com.squareup.otto.Subscribe;

public class KeyPadEditText extends LinearLayout {

    //region UI
    @Bind(R.id.et_main_text) EditText etMainText;
    @Bind(R.id.ib_dialpad_backspace) ImageView backspace;
    //endregion

    //region Private Variables
    private boolean keyboardEnabled = true;
    /**
     * Holds the last value passed to setText, which updateText copies into the field only when it
     * is non-null; getText reads the field, not this.
     */
    private String text;
    //endregion

    //region Initializers

    public KeyPadEditText(final Context context) {
        this(context, null);
    }

    public KeyPadEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPadEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The order matters: init binds etMainText, assignAttributes sets keyboardEnabled, and
        // updateKeyboard needs both.
        init(context);
        assignAttributes(context, attrs);
        updateKeyboard();
    }

    /**
     * Disabling also makes the field non-focusable and sets its input type to TYPE_NULL so it
     * takes no keyboard input; enabling restores the phone input type.
     */
    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        etMainText.setEnabled(enabled);
        etMainText.setFocusableInTouchMode(enabled);
        etMainText.setFocusable(enabled);
        backspace.setEnabled(enabled);
        if(enabled) {
            etMainText.setInputType(InputType.TYPE_CLASS_PHONE);
        }else{
            etMainText.setInputType(InputType.TYPE_NULL);
        }

    }




    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering only while attached means bus events reach this view between attach and
        // detach; unregistering on detach stops the bus from holding a removed view.
        TalraVikApp.bus().register(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        TalraVikApp.bus().unregister(this);
    }


    //endregion

    //region OnClickListeners

    @OnClick(R.id.ib_dialpad_backspace) public void onBackspaceClicked(View v) {
        backspaceDigit();
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @OnLongClick(R.id.ib_dialpad_backspace) public boolean onBackspaceLongClicked(View v) {
        // A long press wipes all text, and returning true consumes the press so no tap is
        // delivered after it.
        etMainText.getEditableText().clear();
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    //endregion

    //region Event Handlers

    /**
     * KeyPadEvent Handler. Handles number pad button clicks.
     * @param keyPadEvent input event
     */
    @Subscribe public void receiveKeyPadEvent(KeyPadEvent keyPadEvent) {
        // isShown requires this view and all its ancestors to be visible, so a hidden field
        // ignores keypad events while still registered; statuses other than ADD_DIGIT and
        // BACKSPACE are ignored.
        if (isShown()) {
            if (keyPadEvent.getStatus() == KeyPadEvent.ADD_DIGIT) {
                addDigit(keyPadEvent.getKey());
            }else if (keyPadEvent.getStatus() == KeyPadEvent.BACKSPACE){
                backspaceDigit();
            }
        }
    }

    //endregion

    //region Public Methods

    /**
     * Text setter
     * @param newText number input
     */
    public void setText(String newText){
        text = newText;
        updateText();
    }

    /**
     * Hides the soft keyboard when keyboard input is disabled
     */
    public void updateKeyboard() {
        // This acts only when the keyboard is disabled; turning the flag back on does not bring
        // the keyboard back here.
        if (!keyboardEnabled) {
            UiUtil.hideSoftInputKeyboard(getContext(), etMainText);
            UiUtil.disableSoftInputFromAppearing(etMainText);
        }
    }

    /**
     * Delete character
     */
    public void backspaceDigit(){
        int endIndex = etMainText.getSelectionEnd();
        int startIndex = etMainText.getSelectionStart();

        // endIndex > 0 rules out a cursor at position 0, where nothing precedes it, and the -1
        // that means no selection.
        if(etMainText.length() > 0 && startIndex >= 0 && endIndex > 0) {

            // if no selection, delete the previous character
            if(startIndex == endIndex) {
                // For example, with text "123" and the cursor at 3, start becomes 2 and
                // delete(2,3) removes "3"; a selection from 1 to 3 deletes "23" unchanged.
                startIndex --;
            }

            etMainText.getEditableText().delete(startIndex, endIndex);
        }

    }

    public String getText() {
        return etMainText.getText().toString();
    }

    /**
     * This only stores the flag; call updateKeyboard afterwards for it to take effect.
     */
    public void setKeyboardEnabled(boolean keyboardEnabled) {
        this.keyboardEnabled = keyboardEnabled;
    }

    /**
     * Adds a {@link TextWatcher} to the text field
     * @param textWatcher implementor
     */
    public void addTextChangedListener(TextWatcher textWatcher){
        etMainText.addTextChangedListener(textWatcher);
    }

    public void removeTextChangedListener(TextWatcher textWatcher){
        etMainText.removeTextChangedListener(textWatcher);
    }

    //endregion

    //region Private Methods

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.key_pad_edit_text, this);
        // Binding must come after inflation because the bound views come from the inflated layout,
        // and the next two lines use them.
        ButterKnife.bind(this);
        backspace.setImageDrawable(IconUtils.BACKSPACE_ICON(getContext()));
        addComponentListeners();
        // text is still null during construction, so this call leaves the field untouched.
        updateText();
    }

    private void addComponentListeners() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged fires for every edit, including setText, bus digits and
                // backspace, so the backspace's visibility always follows the content.
                toggleBackspace(editable.toString());
            }
        };

        etMainText.addTextChangedListener(textWatcher);
    }

    private void toggleBackspace(String number) {
        if (number != null && number.length()>0) {
            backspace.setVisibility(View.VISIBLE );
        } else {
            backspace.setVisibility(View.GONE );
        }
    }

    private void updateText() {
        if(text != null) {
            etMainText.setText(text);
            // Placing the cursor at the end makes later keypad digits follow the set text rather
            // than go before it.
            etMainText.setSelection(etMainText.length());
        }
    }

    private void addDigit(String digit) {
        // startIndex holds the selection end and stopIndex the selection start. With "1234"
        // selected from 1 to 3, the digit "9" gives "194". With no selection, both are -1 and the
        // digit is appended.
        int startIndex = etMainText.getSelectionEnd();
        int stopIndex = etMainText.getSelectionStart();

        if (stopIndex != -1) {
            if (startIndex != stopIndex) {
                etMainText.getText().replace(stopIndex, startIndex, digit);
            }else{
                etMainText.getText().insert(stopIndex, digit);
            }
        }else{
            etMainText.append(digit);
        }
    }


    //endregion

    //region Custom Attributes

    private void assignAttributes(Context context, AttributeSet attrs){
        if(attrs != null) {
            // Reads keyboardEnabled from the EnableKeyboard styleable, defaulting to true; recycle
            // in finally releases the TypedArray whether or not reading fails.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EnableKeyboard, 0, 0);
            try {
                setKeyboardEnabled(a.getBoolean(R.styleable.EnableKeyboard_keyboardEnabled, true));
            } catch (Exception e) {
                Log.e(PhoneNumberEditText.class.getSimpleName(), "Error Assigning Attributes");
            } finally {
                a.recycle();
            }
        }
    }

    //endregion

}
