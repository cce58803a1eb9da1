// Stand-in for the RateThisApp library: asks for a store rating once enough days and launches have passed.
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateThisApp {

    private static final String PREFS = "rate_dialog";
    private static Config config = new Config(7, 10);

    public static class Config {
        private final int days;
        private final int launches;
        private int title;
        private int message;
        private int cancelText;
        private int noText;
        private int yesText;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public void setCancelButtonText(int cancelText) {
            this.cancelText = cancelText;
        }

        public void setNoButtonText(int noText) {
            this.noText = noText;
        }

        public void setYesButtonText(int yesText) {
            this.yesText = yesText;
        }
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    // Counts a launch; the first one stamps the install date.
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) editor.putLong("install_date", System.currentTimeMillis());
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Activity activity, int themeRes) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long daysSinceInstall = (System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis())) / 86400000L;
        // Here the dialog needs both enough days and enough launches. The library shows it once
        // either threshold is met, unless the user has opted out.
        if (prefs.getBoolean("opt_out", false) || daysSinceInstall < config.days
                || prefs.getInt("launch_times", 0) < config.launches) {
            return;
        }
        new AlertDialog.Builder(activity, themeRes)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("opt_out", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(config.noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("opt_out", true).apply();
                    }
                })
                // "Later" starts the count again.
                .setNeutralButton(config.cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong("install_date", System.currentTimeMillis()).putInt("launch_times", 0).apply();
                    }
                })
                .show();
    }
}
