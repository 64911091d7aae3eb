/*
 * A single Robolectric test that works as a scriptable run of the app. It clears the output
 * directory, boots the device, optionally signs a user up and launches. Then it plays each step
 * and records the screen after each one. play splits a step into a verb and its argument and maps
 * the verb to a device action. openStarted then opens whatever activities that action started, so
 * current() and view() always see the top screen. show idles the main looper and writes the
 * visible texts, any dialog and the latest toast to a numbered text file. It also draws the top
 * window into a PNG with the same number.
 */
package com.talravik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.sinch.verification.SinchVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (run by tools/start.sh): starts the app as Android would under Robolectric,
 * from the application and launcher activity of the manifest, against the backend replacement,
 * then plays the steps given in -Dstart.steps (separated by ';') as a user would, and writes
 * what the screen shows after each (visible texts and a PNG) under target/start/.
 *
 * -Dstart.user=name,email,phone  signs that user up first (a stored, logged-in user)
 * steps: facebook:name,email  click:id  longclick:id  text:id=value  smscode:id  page:id=n
 *        tab:n  drawer:id  menu:id (popup or options item)  ok  back  push:json
 *        screen:on|off  wait:ms
 *        row:text (the list row or option showing that text, on the dialog if one shows)
 *        broadcast:action (a system broadcast)  contact:name=number (a contact on the device)
 *        pull:id (pull a list down to refresh it)
 *        sync (the contact syncs the app has requested, as Android's sync manager runs them)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Set at the start of start() and used by show for every file it writes.
     */
    private File out;

    @Test
    public void start() throws Exception {
        out = new File(System.getProperty("start.dir", "target/start"));
        out.mkdirs();
        // Files from an earlier run are removed, so every numbered file belongs to this run.
        for (File old : out.listFiles()) {
            old.delete();
        }
        Device.boot();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            // The value is name,email,phone; the e-mail also forms the Facebook id, fb- followed
            // by the e-mail.
            String[] parts = user.split(",");
            Device.signUp("fb-" + parts[1], parts[0], parts[1], parts[2]);
        }
        Device.launch();
        openStarted();
        int n = 0;
        // Snapshot 00 is the launched screen, and each played step takes the next number.
        show(n++, "start");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            // Blank steps are skipped and do not use up a number.
            if (!step.trim().isEmpty()) {
                play(step.trim());
                show(n++, step.trim());
            }
        }
    }

    private void play(String step) throws Exception {
        // Splits at the first ':' and then the first '='; text:et_main_text=2025550147 gives verb
        // text, key et_main_text and value 2025550147, while back gives verb back with empty arg,
        // key and value.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "facebook":
                String[] profile = arg.split(",");
                // Only sets the profile the next sign-in returns, with id and token derived from
                // the e-mail; a later click on the login button uses it.
                FacebookSdk.setSignInProfile("fb-" + profile[1], "token-" + profile[1], profile[0], profile[1], "female", "12/10/1985");
                break;
            case "click":
                View target = view(key);
                // Refused rather than clicked, since a user cannot tap a disabled view.
                if (!target.isEnabled()) {
                    throw new IllegalStateException("view " + key + " is disabled: a user cannot tap it");
                }
                Device.click(target);
                break;
            case "longclick":
                view(key).performLongClick();
                break;
            case "text":
                Device.type(view(key), value);
                break;
            case "smscode":
                Device.type(view(key), SinchVerification.getLastSmsCode());
                break;
            case "page":
                View pager = view(key);
                // Called by reflection, so any pager with an int setCurrentItem works; the value
                // is the page index.
                pager.getClass().getMethod("setCurrentItem", int.class).invoke(pager, Integer.parseInt(value));
                break;
            case "tab":
                Device.tab(current(), Integer.parseInt(arg));
                break;
            case "drawer":
                Device.drawer(current(), id(key));
                break;
            case "row":
                View dialog = Device.dialog();
                // Looks in the showing dialog if there is one, otherwise in the whole top window.
                Device.click(Device.row(dialog != null ? dialog : current().getWindow().getDecorView(), arg));
                break;
            case "menu":
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                // A showing popup gets the item through its own click listener; otherwise the id
                // is clicked as an options-menu item of the top activity.
                if (popup != null && shadowOf(popup).isShowing()) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(arg)));
                } else {
                    shadowOf(current()).clickMenuItem(id(arg));
                }
                break;
            case "ok":
                // button1 is a dialog's positive button, so this step needs a showing dialog.
                Device.click(Device.dialog().findViewById(android.R.id.button1));
                break;
            case "back":
                current().onBackPressed();
                break;
            case "push":
                Device.push(arg);
                break;
            case "screen":
                // Any argument other than on sends screen off.
                Device.app().sendBroadcast(new Intent("on".equals(arg) ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
                break;
            case "broadcast":
                Device.app().sendBroadcast(new Intent(arg));
                break;
            case "contact":
                Device.addDeviceContact(key, value);
                break;
            case "pull":
                Device.pullDown(view(arg));
                break;
            case "sync":
                Device.runRequestedSyncs();
                break;
            case "wait":
                // Sleeps in real time, then advances the main looper by the same number of
                // milliseconds so delayed main-thread work comes due.
                Thread.sleep(Long.parseLong(arg));
                shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(arg), TimeUnit.MILLISECONDS);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Runs after every step, so the next step and the snapshot both see the screen that step
        // led to.
        openStarted();
    }

    /** Opens the activities the app has started, as Android does. */
    private void openStarted() {
        // Keeps opening until openNext returns null, when nothing started is left.
        while (Device.openNext() != null) {
            // each opens over the one before
        }
    }

    private Activity current() {
        if (Device.top() == null) {
            throw new IllegalStateException("the app shows no screen");
        }
        return Device.top();
    }

    private int id(String name) {
        // Resolves the name as an id resource of the app's own package; an unknown name gives 0.
        return Device.app().getResources().getIdentifier(name, "id", Device.app().getPackageName());
    }

    private View view(String name) {
        // A showing dialog is searched first, so an id found on both the dialog and the window
        // behind it resolves to the dialog's view.
        View dialog = Device.dialog();
        View view = dialog != null ? dialog.findViewById(id(name)) : null;
        if (view == null) {
            view = current().findViewById(id(name));
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    private void show(int n, String step) throws IOException {
        // a moment passes, as for a user looking at the screen: animations finish
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Activity activity = Device.top();
        String screen = activity == null ? "none (the app is closed)" : activity.getClass().getSimpleName();
        // Two-digit names such as 00 and 07 keep the files in step order when sorted by name.
        String name = String.format("%02d", n);
        try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            texts.println("step: " + step);
            texts.println("screen: " + screen);
            if (activity != null) {
                writeTexts(activity.getWindow().getDecorView(), texts);
            }
            View dialog = Device.dialog();
            if (dialog != null) {
                texts.println("dialog:");
                writeTexts(dialog, texts);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                texts.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        View root = activity == null ? null : activity.getWindow().getDecorView();
        // A window that has not been laid out has no size, so it gets only the text file.
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        System.out.println("start: " + name + " " + step + " -> " + screen);
    }

    private void writeTexts(View view, PrintWriter texts) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so empty inputs still show what they ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // Views without an id print -, and line breaks become spaces so each view takes
                // one line.
                String idName = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
                texts.println(idName + ": " + shown.toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
