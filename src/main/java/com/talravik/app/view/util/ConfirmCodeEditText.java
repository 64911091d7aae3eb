/*
 * Row of small edit fields for typing a verification code, whose combined text getText returns.
 * The field count and per-field length come only from XML attributes, so a view built without an
 * AttributeSet has no fields and getText returns an empty string. Each field gets a watcher that
 * moves focus forward when it fills and back when it empties; the last field uses the Done IME
 * action while the others use Next. maxEditTextLength must be read before fields are created,
 * because createEditText builds it into each field's length filter and width.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravik.app.R;

import java.util.ArrayList;
import java.util.List;

public class ConfirmCodeEditText extends LinearLayout {
    /**
     * Fields in on-screen order; watcher positions index into this list.
     */
    private List<EditText> editTextList;
    private int editTextLayout = R.layout.verification_code_edit_text;
    /**
     * Characters allowed per field; stays 0 until assignAttributes reads it.
     */
    private int maxEditTextLength;

    public ConfirmCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // init must run first because assignAttributes adds fields to the list init creates.
        assignAttributes(context, attrs);
    }

    public ConfirmCodeEditText(Context context) {
        this(context, null, 0);
    }

    public ConfirmCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getText() {
        // Joins fields in list order without padding, e.g. fields "1", "2", "" give "12".
        String sumText = "";
        for (EditText et : editTextList) {
            sumText += et.getText().toString();
        }
        return sumText;
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        editTextList = new ArrayList<>();
    }

    private void addEditTextCount(int count) {
        EditText et;
        for (int curPos = 0; curPos < count; curPos++) {
            et = createEditText();
            editTextList.add(et);

            // Only the last field gets Done and the editor action listener.
            if (curPos == count - 1) {
                et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                et.setOnEditorActionListener(new ConfirmEditorActionListener());
            } else {
                et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            // Neighbors are index plus and minus one; the first field's prevPos of -1 and the last
            // field's nextPos equal to count fall outside the list and are rejected by the
            // watcher's bounds checks.
            et.addTextChangedListener(new NextFieldWatcher(curPos, curPos + 1, curPos - 1));
            addView(et);
        }
        Log.d("ConfirmCodeEditText", "" + getChildCount());
    }

    private EditText createEditText() {
        EditText et;
        // Inflated with a null parent, so the root's XML layout params are dropped and set
        // explicitly below.
        et = (EditText) LayoutInflater.from(getContext()).inflate(editTextLayout, null);
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_8);
        params.setMargins(margin, margin, margin, margin);
        et.setLayoutParams(params);
        // LengthFilter caps input at maxEditTextLength characters and setEms widens the field to
        // that many ems.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxEditTextLength)});
        et.setEms(maxEditTextLength);
        return et;
    }

    private void assignAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsToHandle = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerificationCodeEditText, 0, 0);
            try {
                // Length is read before addEditTextCount, which applies it to every field;
                // defaults are 1 character and 6 fields.
                maxEditTextLength = attrsToHandle.getInteger(R.styleable.VerificationCodeEditText_codeFieldLength, 1);
                addEditTextCount(attrsToHandle.getInteger(R.styleable.VerificationCodeEditText_codeFieldCount, 6));
            } catch (Exception e) {
                // Failures are logged and leave any fields already added in place.
                e.printStackTrace();
                Log.e(ConfirmCodeEditText.class.getSimpleName(), "Error Assigning Attributes");
            } finally {
                attrsToHandle.recycle();
            }
        }
    }

    /**
     * Moves focus between neighboring fields as one field's text changes.
     */
    private class NextFieldWatcher implements TextWatcher {
        private int curPos;
        private int nextPos;
        private int prevPos;

        public NextFieldWatcher(int curPos, int nextPos, int prevPos) {
            this.curPos = curPos;
            this.nextPos = nextPos;
            this.prevPos = prevPos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(ConfirmCodeEditText.class.getSimpleName(), String.format("beforeText CharSequence s = %s, start = %s, after = %s, count = %s", s, start, after, count));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(ConfirmCodeEditText.class.getSimpleName(), String.format("onText CharSequence s = %s, start = %s, before = %s, count = %s", s, start, before, count));
            // Emptying a field, e.g. deleting its only character, hands focus to the previous
            // field; the first field has prevPos -1 and keeps focus.
            if (s.length() == 0 && prevPos >= 0) {
                editTextList.get(prevPos).requestFocus();
            }

            // Focus advances when an insertion fills the field to maxEditTextLength characters.
            // The last field has no next field.
            if (count > 0 && s.length() == maxEditTextLength && nextPos < editTextList.size()) {
                // With length 1 and six fields, typing into field 2 focuses field 3, while typing
                // into field 5 does nothing since nextPos 6 equals the list size.
                editTextList.get(nextPos).requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class ConfirmEditorActionListener implements TextView.OnEditorActionListener{
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId){
                case EditorInfo.IME_ACTION_DONE:
                    Log.d(ConfirmCodeEditText.class.getSimpleName(), "Action Done triggered");
                    break;
                default:
                    Log.d(ConfirmCodeEditText.class.getSimpleName(), "Default onEditorAction triggered");
                    break;
            }
            // Returning false leaves the action unconsumed so its default handling still runs.
            return false;
        }
    }

}
