/*
 * Edits the user's name, birthday and gender, prefilled from Preferences, and posts an
 * UpdateProfileEvent on the app bus when Save is pressed. The birthday is shown in the device date
 * format and converted to and from the database format through DateUtil. The date picker reports a
 * chosen date back through onConfirm. This screen writes nothing to Preferences itself.
 */
package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.UpdateProfileEvent;
import com.talravik.app.payments.views.dialog.DateDialogFragment;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.DateUtil;

import java.util.Arrays;
import java.util.Date;

public class ProfileActivity extends BaseActivity implements DateDialogFragment.DateDialogFragmentListener {

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.et_name) EditText name;
    @Bind(R.id.et_birthday) TextView birthday;
    @Bind(R.id.et_gender) Spinner gender;

    private DateDialogFragment dateDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Binding must happen before setSupportActionBar, because toolbar is a bound field and is
        // null until then.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile);

        initProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onConfirm(Date date) {
        setBirthday(date);
    }

    @OnClick(R.id.et_birthday)
    public void onBirthdayEditClicked() {
        // The picker fragment is created once and reused. updateInitialDate resets its start date
        // on every open, so it always starts from the field's current text.
        if (dateDialogFragment == null) {
            dateDialogFragment = DateDialogFragment.newInstance(getBirthday());
        }

        dateDialogFragment.updateInitialDate(getBirthday());
        dateDialogFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @OnClick(R.id.btn_save_profile)
    public void onSaveProfileButtonPressed() {
        // The birthday is sent in database format, parsed back from the device-format text the
        // field shows.
        UpdateProfileEvent event = new UpdateProfileEvent(this)
                .setName(getName())
                .setBirthday(getBirthday())
                .setGender(getGender());

        TalraVikApp.bus().post(event);
    }

    private void initProfile() {
        name.setText(Preferences.USER_NAME.get());
        setBirthday(DateUtil.getDatabaseFormattedDate(Preferences.USER_BIRTHDAY.get()));
        setGender();
    }

    private void setBirthday(String date) {
        birthday.setText(date);
    }

    private void setBirthday(Date date) {
        setBirthday(DateUtil.getDeviceFormattedDateString(this, date));
    }

    private void setGender() {
        String[] genderArray = getResources().getStringArray(R.array.gender_array);
        // Selects the array entry equal to the stored gender; with no match the first entry stays.
        int position = Arrays.asList(genderArray).indexOf(Preferences.USER_GENDER.get());
        // A negative index means no match, and the spinner then keeps its default selection.
        if (position >= 0) gender.setSelection(position);
    }

    private String getName() {
        return name.getText().toString();
    }

    /**
     * Round trip: the shown device-format text is parsed to a Date and then rewritten in database
     * format, so what gets saved follows what the field displays.
     */
    private String getBirthday() {
        Date date = DateUtil.getDeviceFormattedDate(this, birthday.getText().toString());
        return DateUtil.getDatabaseFormattedDateString(date);
    }

    private String getGender() {
        // The cast assumes the spinner's items are Strings.
        return (String) gender.getSelectedItem();
    }


}
