/*
 * Static helpers for an Android music player's UI. They check network connectivity, measure the
 * screen and action bar, adjust the window and soft keyboard, and query the configuration for
 * tablet, landscape or right-to-left. They also convert between dp and pixels, map a theme name to
 * a style resource, and send two app broadcasts. The methods do not depend on each other and share
 * no mutable state; the only shared data are the two action-string constants, which the broadcast
 * senders use as intent actions and which receivers must register with exactly. sendBroadcast
 * turns any object into JSON, so a receiver must use the accompanying int type to know which class
 * to parse it back into.
 */
package com.music.player.audiomp3.music.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.music.player.audiomp3.music.R;

/**
 * Holds only static members and keeps no instance state, so every method can be called without
 * creating a Util.
 */
public class Util {


    // for main broadcast method
    public static final String SENDBROADCAST = "send_broadcast";
    /**
     * Intent actions are matched exactly and case-sensitively, so receivers should reference this
     * constant rather than retype its value.
     */
    public static final String UPDAEPLAYSONGINDICATORBROADCAST = "update_plaY_song_indicator_broadcast";


    /**
     * Check if there is a network connection using phone network or wifi
     *
     * @param context
     * @return network status true or false
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService can return null for this service, which the next check turns into a
        // plain false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Walks every known network type and returns true as soon as any one is CONNECTED; a null
        // array or no connected entry gives false.
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * This method will return action bar size
     */
    public static int getActionBarSize(Context context) {
        // The TypedValue is fresh, so tv.data is 0 and no extra style is layered over the
        // context's own theme when the attribute is read below.
        TypedValue tv = new TypedValue();
        int actionBarHeight;
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray a = context.obtainStyledAttributes(tv.data, actionBarSizeAttr);
        // Returns -1 when the theme does not define actionBarSize, so callers should treat a
        // negative result as unknown.
        actionBarHeight = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        // The TypedArray is recycled after the single read and must not be used afterwards.
        a.recycle();
        return actionBarHeight;
    }

    /**
     * This method will return screen size
     *
     * @param context
     * @return Point object with point size screen width and height
     */
    public static Point getScreenSize(Context context) {
        // The cast assumes the window service is present; the size is in pixels for the default
        // display.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * Let the content draw under the status bar.
     */
    public static void setAllowDrawUnderStatusBar(Window window) {
        View decorView = window.getDecorView();
        // Calling setSystemUiVisibility() with a value of SYSTEM_UI_FLAG_LAYOUT_STABLE
        // and SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN will cause the content to be rendered
        // as if the status bar was visible, even if the status bar is hidden
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    /**
     * Method for hide key board.
     */
    public static void hideSoftKeyboard(Activity activity) {
        // A null activity, or an activity with no focused view, makes this a no-op because there
        // is no window token to hand to the input manager.
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The focused view's window token identifies which window's keyboard to hide; the
                // 0 flags value adds no conditions to hiding.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Check if app is running on tablet or not
     */
    public static boolean isTablet(Resources resources) {
        // Uses smallest width, so the answer does not change on rotation: a 360dp phone gives
        // false, and a device whose smaller side is 600dp or more gives true.
        return (resources.getConfiguration().smallestScreenWidthDp >= 600);
    }

    /**
     * Check if app is running on landscape or not
     */
    public static boolean isLandscape(Resources resources) {
        // Any orientation other than landscape, including portrait and undefined, gives false.
        return (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Reads one attribute from the context's current theme at index 0 and returns its pixel size,
     * or 0 if the theme does not define it, unlike getActionBarSize, which uses -1.
     */
    public static int resolveDimensionPixelSize(Context context, int attribute) {
        int[] attrs = new int[]{attribute};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int dimensionPixelSize = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        return dimensionPixelSize;
    }

    /**
     * @return true if the current layout direction is right to left.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isRTL(Context context) {
        // The && short-circuits, so below API 17 the method returns false without calling
        // getLayoutDirection, which those versions lack.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }


    /**
     * This method will return distance between two coordinates
     *
     * @return distance
     */
    public static float getDistance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance: from (0,0) to (3,4) gives x=3, y=4, sqrt(9+16)=5; swapping the
        // two points gives the same result because the differences are squared.
        float x = x2 - x1; // calculating number to square in next step
        float y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * This method will convert dp to pixel
     *
     * @return float value of pixels
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi/160; the float cast avoids integer division, which would turn
        // 240/160 into 1 instead of 1.5. At 480 dpi, 10dp becomes 10 * 3.0 = 30px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * This method will convert px to dp
     *
     * @return float value of pixels to dp
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi the factor is 3.0, so 30px becomes 10dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * This method will return the style resource for a theme name
     */
    public static int getTheme(String theme) {
        // Matching is exact and case-sensitive from "theme1" to "theme85"; a null name throws
        // NullPointerException here, because switching on a String dereferences it.
        switch (theme) {
            case "theme1":
                return R.style.theme1;

            case "theme2":
                return R.style.theme2;

            case "theme3":
                return R.style.theme3;

            case "theme4":
                return R.style.theme4;

            case "theme5":
                return R.style.theme5;

            case "theme6":
                return R.style.theme6;

            case "theme7":
                return R.style.theme7;

            case "theme8":
                return R.style.theme8;

            case "theme9":
                return R.style.theme9;

            case "theme10":
                return R.style.theme10;

            case "theme11":
                return R.style.theme11;

            case "theme12":
                return R.style.theme12;

            case "theme13":
                return R.style.theme13;

            case "theme14":
                return R.style.theme14;

            case "theme15":
                return R.style.theme15;

            case "theme16":
                return R.style.theme16;

            case "theme17":
                return R.style.theme17;

            case "theme18":
                return R.style.theme18;

            case "theme19":
                return R.style.theme19;

            case "theme20":
                return R.style.theme20;

            case "theme21":
                return R.style.theme21;

            case "theme22":
                return R.style.theme22;

            case "theme23":
                return R.style.theme23;

            case "theme24":
                return R.style.theme24;

            case "theme25":
                return R.style.theme25;

            case "theme26":
                return R.style.theme26;

            case "theme27":
                return R.style.theme27;

            case "theme28":
                return R.style.theme28;

            case "theme29":
                return R.style.theme29;

            case "theme30":
                return R.style.theme30;

            case "theme31":
                return R.style.theme31;

            case "theme32":
                return R.style.theme32;

            case "theme33":
                return R.style.theme33;

            case "theme34":
                return R.style.theme34;

            case "theme35":
                return R.style.theme35;

            case "theme36":
                return R.style.theme36;

            case "theme37":
                return R.style.theme37;

            case "theme38":
                return R.style.theme38;

            case "theme39":
                return R.style.theme39;

            case "theme40":
                return R.style.theme40;

            case "theme41":
                return R.style.theme41;

            case "theme42":
                return R.style.theme42;

            case "theme43":
                return R.style.theme43;

            case "theme44":
                return R.style.theme44;

            case "theme45":
                return R.style.theme45;

            case "theme46":
                return R.style.theme46;

            case "theme47":
                return R.style.theme47;

            case "theme48":
                return R.style.theme48;

            case "theme49":
                return R.style.theme49;

            case "theme50":
                return R.style.theme50;

            case "theme51":
                return R.style.theme51;

            case "theme52":
                return R.style.theme52;

            case "theme53":
                return R.style.theme53;

            case "theme54":
                return R.style.theme54;

            case "theme55":
                return R.style.theme55;

            case "theme56":
                return R.style.theme56;

            case "theme57":
                return R.style.theme57;

            case "theme58":
                return R.style.theme58;

            case "theme59":
                return R.style.theme59;

            case "theme60":
                return R.style.theme60;

            case "theme61":
                return R.style.theme61;

            case "theme62":
                return R.style.theme62;

            case "theme63":
                return R.style.theme63;

            case "theme64":
                return R.style.theme64;

            case "theme65":
                return R.style.theme65;

            case "theme66":
                return R.style.theme66;

            case "theme67":
                return R.style.theme67;

            case "theme68":
                return R.style.theme68;

            case "theme69":
                return R.style.theme69;

            case "theme70":
                return R.style.theme70;

            case "theme71":
                return R.style.theme71;

            case "theme72":
                return R.style.theme72;

            case "theme73":
                return R.style.theme73;

            case "theme74":
                return R.style.theme74;

            case "theme75":
                return R.style.theme75;

            case "theme76":
                return R.style.theme76;

            case "theme77":
                return R.style.theme77;

            case "theme78":
                return R.style.theme78;

            case "theme79":
                return R.style.theme79;

            case "theme80":
                return R.style.theme80;

            case "theme81":
                return R.style.theme81;

            case "theme82":
                return R.style.theme82;

            case "theme83":
                return R.style.theme83;

            case "theme84":
                return R.style.theme84;

            case "theme85":
                return R.style.theme85;

        }

        // Any name not matched above, such as an empty string or "Theme1", falls back to the first
        // style.
        return R.style.theme1;
    }


    /**
     * This method will send a broadcast carrying the object as JSON and its type
     */
    public static void sendBroadcast(Context context, Object object, int type) {
        // The action is the shared SENDBROADCAST constant; only receivers registered for that
        // action get the intent.
        Intent intent = new Intent(SENDBROADCAST);

        // Gson serializes the object's fields to a JSON string; a null object becomes the text
        // "null".
        Gson gson = new Gson();
        // The extra keys "Object" and "type" must match what the receiver reads, and the receiver
        // picks the target class for the JSON from the int type.
        intent.putExtra("Object", gson.toJson(object));
        intent.putExtra("type", type);
        context.sendBroadcast(intent);

    }

    /**
     * This method will send a broadcast to update the playing song indicator
     */
    public static void updatePlaySongIndicatorBroadcast(Context context) {
        // The intent carries no extras; the action alone tells receivers to refresh the
        // playing-song indicator.
        Intent intent = new Intent(UPDAEPLAYSONGINDICATORBROADCAST);
        context.sendBroadcast(intent);
    }


}
