package com.talravik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.portsip.PortSipSdk;
import com.sinch.verification.SinchVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (run by tools/start.sh): starts the app as Android would under Robolectric,
 * from the application and launcher activity of the manifest, against the backend replacement,
 * then plays the steps given in -Dstart.steps (separated by ';') as a user would, and writes
 * what the screen shows after each (visible texts and a PNG) under target/start/.
 *
 * -Dstart.user=name,email,phone  signs that user up first (a stored, logged-in user)
 * steps: facebook:name,email  click:id  longclick:id  text:id=value  smscode:id  page:id=n
 *        tab:n  drawer:id  menu:id (popup or options item)  ok  back  push:json  invite:number
 *        screen:on|off  wait:ms
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final List<Activity> screens = new ArrayList<>();
    private File out;

    @Test
    public void start() throws Exception {
        out = new File(System.getProperty("start.dir", "target/start"));
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }
        Device.boot();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            String[] parts = user.split(",");
            Device.signUp("fb-" + parts[1], parts[0], parts[1], parts[2]);
        }
        screens.add(Device.launch());
        int n = 0;
        show(n++, "start");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                play(step.trim());
                show(n++, step.trim());
            }
        }
    }

    private void play(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "facebook":
                String[] profile = arg.split(",");
                FacebookSdk.setSignInProfile("fb-" + profile[1], "token-" + profile[1], profile[0], profile[1], "female", "12/10/1985");
                break;
            case "click":
                view(key).performClick();
                break;
            case "longclick":
                view(key).performLongClick();
                break;
            case "text":
                type(view(key), value);
                break;
            case "smscode":
                type(view(key), SinchVerification.getLastSmsCode());
                break;
            case "page":
                View pager = view(key);
                pager.getClass().getMethod("setCurrentItem", int.class).invoke(pager, Integer.parseInt(value));
                break;
            case "tab":
                ((TabLayout) view("tabs")).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "drawer":
                ((NavigationView) view("nav_view")).getMenu().performIdentifierAction(id(key), 0);
                break;
            case "menu":
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                if (popup != null && shadowOf(popup).isShowing()) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(arg)));
                } else {
                    shadowOf(current()).clickMenuItem(id(arg));
                }
                break;
            case "ok":
                ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
                break;
            case "back":
                current().onBackPressed();
                break;
            case "push":
                Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .addCategory(Device.app().getPackageName()).setPackage(Device.app().getPackageName())
                        .putExtra("payload", arg);
                Device.app().sendBroadcast(push);
                waitForPush();
                break;
            case "invite":
                TalraVikApp.sip();
                PortSipSdk.receiveInvite(arg);
                break;
            case "screen":
                Device.app().sendBroadcast(new Intent("on".equals(arg) ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
                break;
            case "wait":
                Thread.sleep(Long.parseLong(arg));
                shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(arg), TimeUnit.MILLISECONDS);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        Device.idle();
        Activity next;
        while ((next = Device.openNext()) != null) {
            screens.add(next);
        }
    }

    private void waitForPush() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Device.idle();
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            if (lock != null && !lock.isHeld()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return screens.get(screens.size() - 1);
    }

    private int id(String name) {
        return Device.app().getResources().getIdentifier(name, "id", Device.app().getPackageName());
    }

    private View view(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id(name)) : null;
        if (view == null) {
            view = current().findViewById(id(name));
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /**
     * A row of one-character fields (the confirmation code) takes one character per field.
     */
    private void type(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return;
        }
        List<EditText> fields = new ArrayList<>();
        collectFields(view, fields);
        for (int i = 0; i < fields.size() && i < text.length(); i++) {
            fields.get(i).setText(text.substring(i, i + 1));
        }
    }

    private void collectFields(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    private void show(int n, String step) throws IOException {
        // a moment passes, as for a user looking at the screen: animations finish
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Activity activity = current();
        String name = String.format("%02d", n);
        try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            texts.println("step: " + step);
            texts.println("screen: " + activity.getClass().getSimpleName());
            writeTexts(activity.getWindow().getDecorView(), texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.println("dialog:");
                writeTexts(dialog.getWindow().getDecorView(), texts);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                texts.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        System.out.println("start: " + name + " " + step + " -> " + activity.getClass().getSimpleName());
    }

    private void writeTexts(View view, PrintWriter texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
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
