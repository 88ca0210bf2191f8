/*
 * Fills the language preferences with translated texts, keyed by textkey, for the language set in
 * the app preferences. downloadLanguage fetches a JSON array for that language and the stored
 * language version. On an empty reply or any caught error it falls back to loadLocalLanguage,
 * which reads the same file name from the app assets. fetchLanguageAsync runs the download on a
 * worker thread through LanguageFetchTask, which calls onLoadStart first and offers a retry dialog
 * when the result is "timeout".
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.pelvedor.timetecandroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageLoader {

    private DialogHelper dialogs;
    private SharedPreferences langPrefs;
    private SharedPreferences prefs;

    /**
     * The URL joins the stored version and language, so version v and language fr give
     * .../language/v/lang-fr.json.
     */
    public LanguageLoader(Context ctx) {
        this.dialogs = new DialogHelper(ctx);
        this.prefs = ctx.getSharedPreferences("MobileTimeTec", 0);
        this.langPrefs = ctx.getApplicationContext().getSharedPreferences("MobileTimetec_Language", 0);
        this.assets = ctx.getAssets();
        String language = this.prefs.getString("language", "en");
        this.language = language;
        String langversion = this.prefs.getString("languageversion", "");
        StringBuilder sb = new StringBuilder();
        sb.append("https://cdn.cloudhost.example/app/language/");
        sb.append(langversion);
        sb.append("/lang-");
        sb.append(language);
        sb.append(".json");
        this.languageUrl = sb.toString();
        // Of these labels, only those kept in fields are used later, by the dialogs in
        // onPostExecute.
        this.errorText = this.langPrefs.getString("error", ctx.getResources().getString(R.string.error));
        this.cantConnectText = this.langPrefs.getString("conn_cantconnect_error", ctx.getResources().getString(R.string.conn_cantconnect_error));
        this.langPrefs.getString("conn_cantfindhost_error", ctx.getResources().getString(R.string.conn_cantfindhost_error));
        this.timeoutTitle = this.langPrefs.getString("titletimeout", ctx.getResources().getString(R.string.titletimeout));
        this.timeoutMessage = this.langPrefs.getString("msgtimeout", ctx.getResources().getString(R.string.msgtimeout));
        this.langPrefs.getString("msg_file_not_supported", ctx.getResources().getString(R.string.msg_file_not_supported));
        this.langPrefs.getString("employeeHandbook", ctx.getResources().getString(R.string.employeehandbook));
    }

    private String language;
    private String languageUrl;

    /**
     * Optional; every call on it is null-checked. onLoadFinished runs on whichever thread performs
     * the load.
     */
    public LanguageLoadListener listener;

    private AssetManager assets;
    private String cantConnectText;
    private String errorText;
    private String timeoutMessage;
    private String timeoutTitle;

    public interface LanguageLoadListener {
        void onLoadFinished();

        void onLoadStart();
    }

    /**
     * Clears every language preference before reading the asset, so a missing or unreadable asset
     * leaves them empty and readers fall back to their resource defaults. Each entry is written
     * with its own apply, and a JSON error partway through keeps the entries already written.
     */
    public String loadLocalLanguage() {
        this.langPrefs.edit().clear().apply();
        InputStream is = null;
        try {
            is = this.assets.open("lang-" + this.language + ".json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = reader.readLine();
                String line = readLine;
                if (readLine == null) {
                    break;
                }
                sb.append(line);
            }
            JSONArray languages1 = new JSONArray(sb.toString());
            for (int i = 0; i < languages1.length(); i++) {
                JSONObject entry = languages1.getJSONObject(i);
                this.langPrefs.edit().putString(entry.getString("textkey"), entry.getString("description")).apply();
            }
            // An empty array counts as failure and returns "timeout".
            if (languages1.length() > 0) {
                if (this.listener != null) {
                    this.listener.onLoadFinished();
                }
                return "success";
            }
            return "timeout";
        } catch (IOException e) {
            e.getLocalizedMessage();
            return "timeout";
        } catch (JSONException e2) {
            e2.printStackTrace();
            return "timeout";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the downloaded entries over the existing preferences without clearing them, so a key
     * missing from the download keeps its old text. An empty array or any caught exception ends in
     * loadLocalLanguage, whose clear also drops entries already written here.
     */
    public String downloadLanguage() {
        HttpURLConnection httpConn = null;
        try {
            // A plain GET with 20 seconds each for connect and read. An error status makes
            // getInputStream throw an IOException, which is handled by the local fallback.
            httpConn = (HttpURLConnection) new URL(this.languageUrl).openConnection();
            httpConn.setConnectTimeout(20000);
            httpConn.setReadTimeout(20000);
            httpConn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = reader.readLine();
                String line = readLine;
                if (readLine == null) {
                    break;
                }
                sb.append(line);
            }
            reader.close();
            JSONArray languages = new JSONArray(sb.toString());
            for (int i = 0; i < languages.length(); i++) {
                JSONObject entry = languages.getJSONObject(i);
                this.langPrefs.edit().putString(entry.getString("textkey"), entry.getString("description")).apply();
            }
            if (languages.length() > 0) {
                if (this.listener != null) {
                    this.listener.onLoadFinished();
                }
                return "success";
            }
            return loadLocalLanguage();
        } catch (MalformedURLException e) {
            String loadLocalLanguage = loadLocalLanguage();
            e.printStackTrace();
            return loadLocalLanguage;
        } catch (UnsupportedEncodingException e2) {
            String loadLocalLanguage2 = loadLocalLanguage();
            e2.printStackTrace();
            return loadLocalLanguage2;
        } catch (IOException e3) {
            String loadLocalLanguage3 = loadLocalLanguage();
            e3.printStackTrace();
            return loadLocalLanguage3;
        } catch (JSONException e4) {
            String loadLocalLanguage4 = loadLocalLanguage();
            e4.printStackTrace();
            return loadLocalLanguage4;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can execute only once; it has
     * to be called from the main thread.
     */
    public void fetchLanguageAsync() {
        new LanguageFetchTask().execute();
    }

    public class LanguageFetchTask extends AsyncTask<Void, Void, String> {
        public LanguageFetchTask() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread, so the preference writes and onLoadFinished happen off the
            // UI thread, while onLoadStart and the dialogs run on it.
            return LanguageLoader.this.downloadLanguage();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LanguageLoadListener languageLoadListener = LanguageLoader.this.listener;
            if (languageLoadListener != null) {
                languageLoadListener.onLoadStart();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // 0 = timeout, 1 = server error, anything else is ignored
            char c = 65535;
            if (s.contains("Service Unavailable")) {
                s = "servererror";
            }
            // c stays 65535, meaning no dialog, unless s passes a hash test and then the matching
            // equals check: "timeout" in the first branch, "servererror" in the second.
            int hashCode = s.hashCode();
            if (hashCode != -1313911455) {
                if (hashCode == -753093467 && s.equals("servererror")) {
                    c = 1;
                }
            } else if (s.equals("timeout")) {
                c = 0;
            }
            if (c == 0) {
                LanguageLoader.this.dialogs.showConfirmDialog(LanguageLoader.this.timeoutTitle, LanguageLoader.this.timeoutMessage, new DialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {
                        LanguageLoader.this.dialogs.dismiss();
                        // A retry starts a fresh task, which calls onLoadStart again.
                        LanguageLoader.this.fetchLanguageAsync();
                    }

                    @Override
                    public void onCancel2() {
                        LanguageLoader.this.dialogs.dismiss();
                    }
                });
            } else if (c == 1) {
                LanguageLoader.this.dialogs.showErrorDialog(LanguageLoader.this.errorText, LanguageLoader.this.cantConnectText, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LanguageLoader.this.dialogs.dismiss();
                    }
                });
            }
        }
    }
}
