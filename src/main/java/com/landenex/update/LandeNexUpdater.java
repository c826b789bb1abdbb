/*
 * Checks a fixed update endpoint for a newer build of the running app and, once the user accepts,
 * downloads and verifies the APK and hands it to the system installer. check starts a CheckTask,
 * which sends the package name and installed version code, validates the JSON metadata and then,
 * on the UI thread, either offers the update dialog or reports the outcome. Accepting the dialog
 * starts a DownloadTask, which streams the APK to a temporary file, compares its SHA-256 with the
 * advertised hash, renames it into place and calls installApk. Both tasks hold the activity weakly
 * and check it again before touching the UI.
 */
package com.landenex.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

public final class LandeNexUpdater {
    private static final String TAG = "LandeNexUpdater";
    private static final String UPDATE_URL =
            "https://updates.example/api/v1/update.php?app=player";
    /**
     * Set by the first automatic check so later automatic calls in the same process return early;
     * user-initiated checks neither read nor set it, so they can always run.
     */
    private static volatile boolean automaticCheckStarted;

    private LandeNexUpdater() {
        // Prevent creating instances of this class.
    }

    /**
     * userInitiated decides both whether the once-per-process guard applies and whether up-to-date
     * or failure results are shown; a null or finishing activity starts nothing.
     */
    public static void check(Activity activity, boolean userInitiated) {
        if (activity == null || activity.isFinishing()) return;
        if (!userInitiated) {
            if (automaticCheckStarted) return;
            automaticCheckStarted = true;
        }
        new CheckTask(activity, userInitiated).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Metadata parsed from the server response; sha256 is stored lowercase, and apkUrl has passed
     * the release prefix check before the object is attached to a result.
     */
    private static final class UpdateInfo {
        long versionCode;
        String versionName;
        String apkUrl;
        String sha256;
        String releaseNotes;
        boolean mandatory;
    }

    /**
     * Outcome of a check; every path in CheckTask sets state explicitly, so the zero default
     * (CURRENT) is never relied on. info is filled for both UPDATE and CURRENT.
     */
    private static final class CheckResult {
        static final int ERROR = -1;
        static final int CURRENT = 0;
        static final int UPDATE = 1;

        int state;
        UpdateInfo info;
        String error;
    }

    private static long getInstalledVersionCode(Activity activity)
            throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0);
        // From API 28 the long version code is read; older releases only expose the int
        // versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    /**
     * Joins lines without their line terminators, which JSON parsing tolerates, and aborts once
     * the accumulated text exceeds 131072 characters.
     */
    private static String readResponse(InputStream input) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
            if (response.length() > 131072) {
                throw new IllegalStateException("Update response is too large");
            }
        }
        reader.close();
        return response.toString();
    }

    /**
     * Builds the message from the version name plus any release notes; the positive button starts
     * the download on the shared thread pool.
     */
    private static void showUpdateDialog(final Activity activity, final UpdateInfo info) {
        if (activity.isFinishing()) return;

        StringBuilder message = new StringBuilder();
        message.append("Dostupna je nova verzija v")
                .append(info.versionName)
                .append(".");
        if (!TextUtils.isEmpty(info.releaseNotes)) {
            message.append("\n\n").append(info.releaseNotes);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Balkan Sky ažuriranje")
                .setMessage(message.toString())
                .setPositiveButton("PREUZMI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DownloadTask(activity, info)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton("KASNIJE", null)
                .setCancelable(!info.mandatory)
                .show();
    }

    private static void showMessage(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("U REDU", null)
                .show();
    }

    private static void installApk(Activity activity, File apk) {
        try {
            // FileProvider is looked up by reflection, so this compiles without a direct androidx
            // reference; if the class is absent, ClassNotFoundException lands in the catch below.
            Class<?> providerClass = Class.forName("androidx.core.content.FileProvider");
            Method getUriForFile = providerClass.getMethod(
                    "getUriForFile", Context.class, String.class, File.class);
            Uri uri = (Uri) getUriForFile.invoke(
                    null, activity, activity.getPackageName() + ".provider", apk);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception error) {
            Log.e(TAG, "Cannot start APK installer", error);
            showMessage(activity, "Instalacija nije pokrenuta",
                    "Provjerite dozvolu 'Install unknown apps' za Balkan Sky i pokušajte ponovo.");
        }
    }

    private static final class CheckTask extends AsyncTask<Void, Void, CheckResult> {
        /**
         * The weak reference lets the activity be collected while the request runs; each phase
         * fetches it again and stops if it is gone.
         */
        private final WeakReference<Activity> activityRef;
        private final boolean userInitiated;

        CheckTask(Activity activity, boolean userInitiated) {
            activityRef = new WeakReference<>(activity);
            this.userInitiated = userInitiated;
        }

        @Override
        protected CheckResult doInBackground(Void... params) {
            CheckResult result = new CheckResult();
            HttpURLConnection connection = null;
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    result.state = CheckResult.ERROR;
                    return result;
                }

                long currentVersionCode = getInstalledVersionCode(activity);
                String packageName = activity.getPackageName();
                // UPDATE_URL already carries a query string, so these parameters start with an
                // ampersand; for package com.x at version 42 the request ends in
                // app=player&package=com.x&version_code=42.
                String query = "&package=" + URLEncoder.encode(packageName, "UTF-8") +
                        "&version_code=" + currentVersionCode;
                URL url = new URL(UPDATE_URL + query);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("User-Agent", "LandeNex-Android-Updater");

                // Any status other than 200 becomes an exception and so an ERROR result.
                int statusCode = connection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + statusCode);
                }

                String payload = readResponse(connection.getInputStream());
                JSONObject json = new JSONObject(payload);
                // The server must report success and echo the caller's package name; getLong and
                // getString throw on missing fields, which also produces ERROR.
                if (!json.optBoolean("success", false)) {
                    throw new IllegalStateException(json.optString("message", "Invalid response"));
                }
                if (!packageName.equals(json.optString("package"))) {
                    throw new SecurityException("Package mismatch");
                }

                UpdateInfo info = new UpdateInfo();
                info.versionCode = json.getLong("version_code");
                info.versionName = json.getString("version_name");
                info.apkUrl = json.getString("apk_url");
                // Lowercasing first lets an uppercase hash pass the lowercase-only pattern below.
                info.sha256 = json.getString("sha256").toLowerCase(Locale.US);
                info.releaseNotes = json.optString("release_notes", "");
                info.mandatory = json.optBoolean("mandatory", false);

                // The APK location must start with the fixed HTTPS release prefix and the hash
                // must be exactly 64 hex digits; otherwise the metadata is rejected before
                // anything is downloaded.
                if (!info.apkUrl.startsWith("https://updates.example/releases/") ||
                        !info.sha256.matches("[0-9a-f]{64}")) {
                    throw new SecurityException("Unsafe update metadata");
                }

                result.info = info;
                // Only a strictly higher server version counts as an update; an equal or lower
                // one, e.g. 42 against 42, yields CURRENT.
                result.state = info.versionCode > currentVersionCode
                        ? CheckResult.UPDATE : CheckResult.CURRENT;
            } catch (Exception error) {
                Log.w(TAG, "Update check failed", error);
                result.state = CheckResult.ERROR;
                result.error = error.getMessage();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(CheckResult result) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            // An available update is offered even on automatic checks, while up-to-date and error
            // results are shown only when the user asked, so background checks stay silent.
            if (result.state == CheckResult.UPDATE) {
                showUpdateDialog(activity, result.info);
            } else if (userInitiated && result.state == CheckResult.CURRENT) {
                showMessage(activity, "Balkan Sky",
                        "Aplikacija je ažurirana na najnoviju verziju.");
            } else if (userInitiated && result.state == CheckResult.ERROR) {
                showMessage(activity, "Provjera nije uspjela",
                        "Nije moguće provjeriti ažuriranje. Provjerite internet vezu i pokušajte ponovo.");
            }
        }
    }

    private static final class DownloadTask extends AsyncTask<Void, Integer, String> {
        private final WeakReference<Activity> activityRef;
        private final UpdateInfo info;
        /**
         * progress stays null when onPreExecute bails out, hence the null checks in later
         * callbacks; destination is set in doInBackground and read in onPostExecute.
         */
        private ProgressDialog progress;
        private File destination;

        DownloadTask(Activity activity, UpdateInfo info) {
            activityRef = new WeakReference<>(activity);
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // Cancels before any dialog is created if the activity is already gone.
                cancel(true);
                return;
            }
            progress = new ProgressDialog(activity);
            progress.setTitle("Balkan Sky v" + info.versionName);
            progress.setMessage("Preuzimanje ažuriranja…");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            // Stays indeterminate until the first progress value arrives, which happens only when
            // the server sends a content length.
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            BufferedInputStream input = null;
            FileOutputStream output = null;
            File partFile = null;
            try {
                Activity activity = activityRef.get();
                if (activity == null) return "Aplikacija više nije aktivna.";

                // App-specific external directory; null means shared storage is unavailable, which
                // is reported as a preparation failure.
                File updateDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (updateDir == null || (!updateDir.exists() && !updateDir.mkdirs())) {
                    return "Nije moguće pripremiti folder za preuzimanje.";
                }
                destination = new File(updateDir, "LandeNex-update.apk");
                // Data goes to a .part file first and is renamed only after its hash matches, so
                // the final name is only given to a verified file.
                partFile = new File(updateDir, "LandeNex-update.apk.part");
                // A leftover part file from an earlier attempt is removed first; if it cannot be
                // deleted, the download stops.
                if (partFile.exists() && !partFile.delete()) {
                    return "Nije moguće očistiti prethodno preuzimanje.";
                }

                connection = (HttpURLConnection) new URL(info.apkUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(60000);
                connection.setInstanceFollowRedirects(true);
                connection.setUseCaches(false);

                int statusCode = connection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    return "Server je vratio HTTP " + statusCode + ".";
                }

                // getContentLengthLong exists from API 24; both return -1 when the length is
                // unknown, which turns off percentage updates.
                long total = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? connection.getContentLengthLong() : connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(partFile, false);
                byte[] buffer = new byte[16384];
                long downloaded = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (isCancelled()) return "Preuzimanje je prekinuto.";
                    output.write(buffer, 0, read);
                    downloaded += read;
                    if (total > 0) {
                        // Long arithmetic avoids overflow, and the cap holds at 100 when more
                        // bytes arrive than announced; e.g. 1,000,000 of 4,000,000 bytes gives 25.
                        publishProgress((int) Math.min(100L, downloaded * 100L / total));
                    }
                }
                // Streams are closed and nulled here so the file is complete before hashing and
                // the finally block does not close them again.
                output.flush();
                output.close();
                output = null;
                input.close();
                input = null;

                String downloadedHash = sha256(partFile);
                // A mismatch deletes the part file so no unverified APK is left behind.
                if (!info.sha256.equalsIgnoreCase(downloadedHash)) {
                    partFile.delete();
                    return "Sigurnosna provjera preuzetog APK-a nije prošla.";
                }
                // An older APK under the final name is removed before the rename.
                if (destination.exists() && !destination.delete()) {
                    return "Nije moguće zamijeniti prethodni APK.";
                }
                if (!partFile.renameTo(destination)) {
                    return "Nije moguće završiti preuzimanje APK-a.";
                }
                // null signals success; every other return value is a user-facing message shown by
                // onPostExecute.
                return null;
            } catch (Exception error) {
                Log.e(TAG, "Update download failed", error);
                return "Preuzimanje nije uspjelo. Pokušajte ponovo.";
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception closeError) {
                    Log.w(TAG, "Cannot close update stream", closeError);
                }
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progress == null || values.length == 0) return;
            progress.setIndeterminate(false);
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            Activity activity = activityRef.get();
            // The dialog is dismissed before the activity check, so it is closed whenever it is
            // still showing.
            if (progress != null && progress.isShowing()) progress.dismiss();
            if (activity == null || activity.isFinishing()) return;
            // A null error with destination set means the verified APK is in place and can be
            // installed.
            if (error == null && destination != null) {
                installApk(activity, destination);
            } else {
                showMessage(activity, "Ažuriranje nije uspjelo", error);
            }
        }
    }

    /**
     * Streams the file through SHA-256 in 16 KB chunks and returns 64 lowercase hex characters.
     */
    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        InputStream input = new BufferedInputStream(new FileInputStream(file));
        byte[] buffer = new byte[16384];
        int read;
        while ((read = input.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        input.close();
        StringBuilder hex = new StringBuilder(64);
        for (byte value : digest.digest()) {
            // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 becomes 255 and
            // prints as ff rather than a negative number.
            hex.append(String.format(Locale.US, "%02x", value & 0xff));
        }
        return hex.toString();
    }
}
