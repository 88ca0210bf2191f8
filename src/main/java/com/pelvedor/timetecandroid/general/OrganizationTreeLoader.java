/*
 * Fetches the organization hierarchy for the saved account and shows it as a checkable tree inside
 * a given container. The constructor reads settings and localized strings, then encrypts a login
 * request with EncryptedRequest. Its success callback switches to the UI thread and starts
 * OrgFetchTask, which calls fetchResponse in the background. onPostExecute maps error results to
 * dialogs; otherwise it parses the JSON, stores orgControl and isfullhierarchyright in settings,
 * builds OrgNode objects level by level and reports the entries through OrgTreeCallback.
 * applySelection reads treeView, which is assigned only after a non-empty organization list has
 * been parsed.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.FiveFieldRecord;
import com.pelvedor.timetecandroid.treeview.view.TreeViewController;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import listitems.OrgNode;
import orgstructure.OrgTreeViewBinder;
import orgstructure.TreeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry state from load() through the encrypted request to OrgFetchTask, and those the task
 * reads are set before the task is started.
 */
public class OrganizationTreeLoader {

    private final Context context;
    private final FragmentActivity activity;
    private final ViewGroup container;
    /**
     * Told when loading starts and stops, and given the final organization list.
     */
    private final OrgTreeCallback listener;

    /**
     * Both preference handles are null until load() runs. languagePrefs overrides the bundled
     * strings, and settingsPrefs holds server settings, credentials and the results written back
     * after parsing.
     */
    private SharedPreferences languagePrefs;
    private SharedPreferences settingsPrefs;

    public interface OrgTreeCallback {
        void onOrganizationsLoaded(ArrayList<FiveFieldEntry> list);

        void onLoadingChanged(Boolean val);
    }

    private String allLabel;

    /**
     * Dialog texts, read by loadStrings() before any request is sent.
     */
    private String errorTitle, timeoutTitle;
    private String cantConnectMessage, cantFindHostMessage, timeoutMessage;
    private String serverService;
    /**
     * Either the saved cloud host or "ip:port", depending on the server mode.
     */
    private String serverAddress;
    private String username;
    private String password;
    private String orgId;
    private DialogHelper dialog;

    /**
     * Invisible root given to TreeViewController. topNode, labelled with allLabel, hangs under it
     * and holds the level-1 organizations.
     */
    private OrgNode treeRoot;
    private OrgNode topNode;
    /**
     * Filled in Level order by onPostExecute and handed to the callback; only an empty server
     * reply clears it.
     */
    private ArrayList<FiveFieldEntry> organizations;
    /**
     * One record per processed row: its id, its slot label, and the levelPos and sublevelPos of
     * its slot in the folder grid, so a child can find its parent's node.
     */
    private ArrayList<FiveFieldRecord> treeRows;
    /**
     * Scratch arrays for the row being placed and the record being compared. The loop reads a
     * row's index 0 as the id, 1 as the parent id, 2 as the name, 3 as the level and 4 as the
     * person count, and a record's indexes 2 and 3 as its slot.
     */
    private String[] currentRow;
    private String[] parentRow;

    /**
     * Null until a non-empty organization list has been parsed.
     */
    public TreeViewController treeView;

    public OrganizationTreeLoader(Context context,
                                  FragmentActivity activity,
                                  ViewGroup container,
                                  OrgTreeCallback listener) {

        // Lists are created before load() because the fetch started from it appends to them.
        this.organizations = new ArrayList<>();
        this.treeRows = new ArrayList<>();
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.listener = listener;

        load();
    }

    // Load Strings
    private void loadStrings() {
        // Each text prefers the saved language preference under its key and falls back to the
        // bundled resource.
        allLabel = languagePrefs.getString("all", context.getResources().getString(R.string.all));
        languagePrefs.getString("ok", context.getResources().getString(R.string.btn_ok));
        languagePrefs.getString("btn_tryagain", context.getResources().getString(R.string.btn_tryagain));
        languagePrefs.getString("no", context.getResources().getString(R.string.btn_no));
        errorTitle = languagePrefs.getString("error", context.getResources().getString(R.string.error));
        timeoutTitle = languagePrefs.getString("titletimeout", context.getResources().getString(R.string.titletimeout));
        cantConnectMessage = languagePrefs.getString("conn_cantconnect_error", context.getResources().getString(R.string.conn_cantconnect_error));
        cantFindHostMessage = languagePrefs.getString("conn_cantfindhost_error", context.getResources().getString(R.string.conn_cantfindhost_error));
        timeoutMessage = languagePrefs.getString("msgtimeout", context.getResources().getString(R.string.msgtimeout));
    }

    // Method to select nodes
    private void markSelected(OrgNode node, List<String> dbMysql) {
        for (OrgNode childNode : node.getChildren()) {
            if (dbMysql.contains(String.valueOf(childNode.getId()))) {
                treeView.setNodeChecked(childNode, true);
            } else {
                treeView.setNodeChecked(childNode, false);
            }
            if (childNode.getChildren().size() > 0) {
                markSelected(childNode, dbMysql);
            }
        }
    }

    // Get Shared Preferences
    private void load() {
        // A new invisible root for each load; the tree view is later built on it.
        treeRoot = OrgNode.newRoot();
        // Mode 0 is Context.MODE_PRIVATE.
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
        settingsPrefs = context.getSharedPreferences("MobileTimeTec", 0);
        dialog = new DialogHelper(activity);

        settingsPrefs.edit();

        String servermode = settingsPrefs.getString("server", "0");
        String cloudDefaultAddress = settingsPrefs.getString("CloudServer",
                context.getResources().getString(R.string.cloudserver));
        String cloudAddress;

        serverService = settingsPrefs.getString("ServerService",
                context.getResources().getString(R.string.serverservice));
        String localIp = settingsPrefs.getString("ip",
                context.getResources().getString(R.string.serverservice));
        String times = settingsPrefs.getString("port",
                context.getResources().getString(R.string.serverservice));

        // "0" selects the saved or bundled cloud host; any other value joins ip and port, so ip
        // "host1" and port "8080" give "host1:8080".
        if (servermode.equalsIgnoreCase("0")) {
            cloudAddress = cloudDefaultAddress;
        } else {
            cloudAddress = localIp + ":" + times;
        }

        serverAddress = cloudAddress;

        // Empty strings when nothing is saved; they go into the request body as they are.
        username = settingsPrefs.getString("username", "");
        password = settingsPrefs.getString("password", "");
        orgId = settingsPrefs.getString("orgid", "");

        // Strings and server values must be ready first, since the request and the result dialogs
        // read them.
        loadStrings();
        loadOrganizations();
    }

    /**
     * Checks the tree nodes whose ids are listed and unchecks all others. treeView must already
     * exist, which happens only after organizations have loaded.
     */
    public void applySelection(List<String> orgIds) {
        OrgNode root = treeView.getRoot();
        markSelected(root, orgIds);
    }

    public String fetchResponse(String Url) {
        String generatedUrl;
        String parameters;
        HttpURLConnection connection = null;
        String responseText = "";

        try {
            //set connection
            String[] arr = Url.split("\\?link=");
            generatedUrl = arr[0];
            URL url = new URL(generatedUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each wait up to 20 seconds; running out throws a
            // SocketTimeoutException, which the IOException branch turns into "timeout".
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            parameters = "link=" + arr[1];

            //post data
            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", System.getProperty("http.agent"));
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            connection.setDoOutput(true);

            // writeBytes keeps only the low byte of each char, which is enough for ASCII text.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(parameters);
            wr.flush();
            wr.close();

            //get the response
            InputStream in = connection.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined without separators.
            while ((line = r.readLine()) != null) {
                response.append(line);
            }
            responseText = new String(response);
            int responsecode = connection.getResponseCode();

            String result = new StringBuilder()
                    .append("Request URL " + generatedUrl)
                    .append(System.getProperty("line.separator") + "Request Parameters " + parameters)
                    .append(System.getProperty("line.separator") + "Response Code " + responsecode)
                    .append(System.getProperty("line.separator") + "Response " + System.getProperty("line.separator") + System.getProperty("line.separator") + responseText).toString();
            String.valueOf(result);

        } catch (MalformedURLException exception) {
            exception.getLocalizedMessage();
            return "wronghost";
        } catch (UnsupportedEncodingException encodingException) {
            // There is no return here, so this path falls through to return responseText, which is
            // still empty when the reader cannot be created; onPostExecute treats that as an empty
            // list.
            encodingException.getLocalizedMessage();
        } catch (ConnectException connectException) {
            connectException.getMessage();
            return "timeout";
        } catch (UnknownHostException unknownHostException) {
            unknownHostException.getLocalizedMessage();
            return "wronghost";
        } catch (IOException ioException) {
            ioException.getLocalizedMessage();
            return "timeout";
        } catch (Exception ex) {
            // Any other exception counts as a host problem if it carries a message, otherwise as a
            // timeout.
            if (ex.getMessage() != null) {
                ex.printStackTrace();
                return "wronghost";
            } else {
                return "timeout";
            }
        } finally {
            // Runs on every path, including the early returns above.
            if (connection != null) connection.disconnect();
        }

        return responseText;
    }

    /**
     * Builds the JSON request, encrypts it and, once it is encrypted, starts OrgFetchTask; the
     * timeout dialog's retry also calls this.
     */
    public void loadOrganizations() {
        new ClockingHelper(context);
        JSONObject reqBody = new JSONObject();

        try {
            reqBody.put("Username", username);
            reqBody.put("MD5Password", password);
            reqBody.put("OrganizationId", orgId);
            reqBody.put("IsSimplify", true);

            String toEncrypt = reqBody.toString();

            // EncryptedRequest calls back from inside its constructor, on this same thread.
            new EncryptedRequest(toEncrypt, new DownloadCallback() {
                @Override
                public void onSuccess(String data) {
                    // AsyncTask.execute must be called on the main thread, so the task is started
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String url;

                            if (serverAddress.equalsIgnoreCase("mobile.service.example")
                                    || serverAddress.equalsIgnoreCase("mobiletest.service.example")) {
                                url = "https://" + serverAddress
                                        + "/AdminV2/getOrganization.aspx"
                                        + "?link=" + data;
                            } else {
                                url = "https://" + serverAddress
                                        + "/" + serverService
                                        + "/AdminV2/getOrganization.aspx"
                                        + "?link=" + data;
                            }

                            new OrgFetchTask().execute(url);
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and only the network call runs in the
     * background.
     */
    public class OrgFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return fetchResponse(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Loading is turned off before any branch, so dialogs and JSON errors also end the
            // loading state.
            listener.onLoadingChanged(false);

            // The two markers from fetchResponse are compared case-insensitively before the reply
            // is read as data. The Service Unavailable check matches the phrase anywhere in the
            // reply text.
            if (result.equalsIgnoreCase("wronghost")) {
                dialog.showConfirmDialog(errorTitle,
                        cantFindHostMessage,
                        DialogHelper.TYPE_KEY,
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
            } else if (result.contains("Service Unavailable")) {
                dialog.showConfirmDialog(errorTitle,
                        cantConnectMessage,
                        DialogHelper.TYPE_KEY,
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
            } else if (result.equalsIgnoreCase("timeout")) {
                // Retry starts the whole chain again, with a new encrypted body and a new task.
                dialog.showRetryDialog(timeoutTitle,
                        timeoutMessage,
                        new DialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                dialog.dismiss();
                                loadOrganizations();
                            }

                            @Override
                            public void onCancel2() {
                                dialog.dismiss();
                            }
                        });
            } else if (result.isEmpty()) {
                // An empty reply resets the stored control ids and hierarchy flag, clears the list
                // and reports it empty without building a tree.
                settingsPrefs.edit().putString("orgControl", "").apply();
                settingsPrefs.edit().putBoolean("isfullhierarchyright", false).apply();
                organizations.clear();
                listener.onLoadingChanged(false);
                listener.onOrganizationsLoaded(organizations);
            } else {
                try {
                    JSONArray jsonList = new JSONArray();
                    // Expected shape: a top-level array whose element 0 is the array of
                    // organization objects and whose element 1 is an object with
                    // ChildOrganizationID.
                    JSONArray mainDbArr = new JSONArray(result);
                    JSONArray dbArr = mainDbArr.getJSONArray(0);
                    JSONObject orgControlArr = mainDbArr.getJSONObject(1);
                    String controlId = orgControlArr.getString("ChildOrganizationID");

                    settingsPrefs.edit().putString("orgControl", controlId).apply();

                    // apply() updates the in-memory preferences at once, so this reads back
                    // controlId.
                    String orgControlStart = settingsPrefs.getString("orgControl", "");
                    String[] controlId_arrStart = orgControlStart.split(",");
                    int totalLengthArrStart = controlId_arrStart.length;
                    int jsonVenueLength = dbArr.length();

                    // The flag is true when the count of comma-separated ids equals the number of
                    // organizations, so "3,7,9" with three entries gives true. Splitting an empty
                    // string still yields one element.
                    if (totalLengthArrStart == jsonVenueLength) {
                        settingsPrefs.edit().putBoolean("isfullhierarchyright", true).apply();
                    } else {
                        settingsPrefs.edit().putBoolean("isfullhierarchyright", false).apply();
                    }

                    List<JSONObject> returnItems = new ArrayList<>();
                    for (int i = 0; i < dbArr.length(); i++) {
                        returnItems.add(dbArr.getJSONObject(i));
                    }
                    // Sorted by ascending Level so parents are placed before their children.
                    // Collections.sort is stable, so rows with equal Level keep server order. If a
                    // Level read fails, any value not yet read stays 0.
                    Collections.sort(returnItems, new Comparator<JSONObject>() {

                        @Override
                        public int compare(final JSONObject jsonObject, final JSONObject t1) {
                            int value1 = 0;
                            int value2 = 0;

                            try {
                                value1 = jsonObject.getInt("Level");
                                value2 = t1.getInt("Level");
                            } catch (JSONException e) {
                            }

                            return value1 - value2;
                        }
                    });
                    // Copies the sorted objects back into a JSONArray for the conversion loop.
                    for (int j = 0; j < dbArr.length(); j++) {
                        jsonList.put(returnItems.get(j));
                    }

                    if (jsonList.length() > 0) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject jsonDetail = jsonList.getJSONObject(i);

                            FiveFieldEntry entry = new FiveFieldEntry();
                            // getString returns numbers in string form and throws on a missing
                            // key, which ends the whole parse without calling the listener.
                            entry.first = jsonDetail.getString("ID");
                            entry.second = jsonDetail.getString("ParentID");
                            entry.third = jsonDetail.getString("OrganizationName");
                            entry.fourth = jsonDetail.getString("Level");
                            entry.fifth = jsonDetail.getString("TotalOrgPerson");

                            String formattedEntry = entry.third + " | " + entry.fourth;
                            organizations.add(entry);
                        }
                    }

                    if (organizations.size() > 0) {
                        // Grid of nodes indexed by levelPos and sublevelPos. levelPos counts
                        // level-1 rows from 1, and sublevelPos counts rows since the last level-1
                        // row from 0, so with n rows neither index exceeds n. First index 0 is
                        // used only by rows that come before any level-1 row.
                        OrgNode[][] folder = new OrgNode[organizations.size() + 1][organizations.size() + 1];

                        // The "All" node, with id -1, above every level-1 organization.
                        topNode = new OrgNode(-1, new TreeItem(R.string.treeview, allLabel));
                        topNode.setViewBinder(new OrgTreeViewBinder(activity));

                        treeRoot.addChild(topNode);

                        // The tree view is built and added to the container before the nodes are
                        // filled in.
                        treeView = new TreeViewController(activity, treeRoot);
                        treeView.setFilterEnabled(true);
                        treeView.setAnimated(false);
                        treeView.setStyle(R.style.TreeNodeStyleDivided, true);
                        container.addView(treeView.createView());

                        String levelName;
                        int levelPos = 0;
                        int sublevelPos = 0;

                        // Worked example, with rows sorted as A (id 1, level 1), B (id 2, level 1)
                        // and C (id 3, level 2, parent 1): A goes to [1][0] under topNode and B to
                        // [2][0]. C goes to [2][1], where the scan finds id 1 recorded at slot
                        // [1][0] and adds C under A.
                        for (int count = 0; count < organizations.size(); count++) {
                            FiveFieldEntry entry = organizations.get(count);
                            currentRow = entry.toArray();

                            // IDs, levels and parent ids must parse as integers.
                            int id = Integer.parseInt(currentRow[0]);

                            if (Integer.parseInt(currentRow[3]) == 1) {
                                levelPos += 1;
                                sublevelPos = 0;
                                levelName = "level[" + levelPos + "][" + sublevelPos + "]";

                                // show the personnel count only when it is not zero
                                if (currentRow[4].equalsIgnoreCase("0")) {
                                    folder[levelPos][sublevelPos] = new OrgNode(id, new TreeItem(R.string.treeview, currentRow[2]));
                                    folder[levelPos][sublevelPos].setViewBinder(new OrgTreeViewBinder(activity));
                                } else {
                                    folder[levelPos][sublevelPos] = new OrgNode(id, new TreeItem(R.string.treeview, currentRow[2] + " (" + currentRow[4] + ")"));
                                    folder[levelPos][sublevelPos].setViewBinder(new OrgTreeViewBinder(activity));
                                }

                                levelName = currentRow[2];
                            }

                            // Recorded before the parent search so that later rows can find this
                            // row's slot.
                            FiveFieldRecord fiveFieldRecord = new FiveFieldRecord();
                            fiveFieldRecord.first = currentRow[0];
                            fiveFieldRecord.second = "level[" + levelPos + "][" + sublevelPos + "]";
                            fiveFieldRecord.third = String.valueOf(levelPos);
                            fiveFieldRecord.fourth = String.valueOf(sublevelPos);
                            treeRows.add(fiveFieldRecord);
                            String currentLevel = currentRow[3];

                            if (Integer.parseInt(currentRow[3]) != 1) {
                                int usi = treeRows.size();
                                // Compares the parent id with every recorded row; a row whose
                                // parent has no record gets no node and is not shown.
                                for (int k = 0; k < usi; k++) {
                                    FiveFieldRecord record = treeRows.get(k);
                                    parentRow = record.toArray();
                                    if (Integer.parseInt(parentRow[0]) == Integer.parseInt(currentRow[1])) {
                                        levelName = "level[" + levelPos + "][" + sublevelPos + "]";
                                        if (currentRow[4].equalsIgnoreCase("0")) {
                                            folder[levelPos][sublevelPos] = new OrgNode(id, new TreeItem(R.string.treeview, currentRow[2]));
                                            folder[levelPos][sublevelPos].setViewBinder(new OrgTreeViewBinder(activity));
                                        } else {
                                            folder[levelPos][sublevelPos] = new OrgNode(id, new TreeItem(R.string.treeview, currentRow[2] + " (" + currentRow[4] + ")"));
                                            folder[levelPos][sublevelPos].setViewBinder(new OrgTreeViewBinder(activity));
                                        }
                                        levelName = currentRow[2];
                                        // Indexes 2 and 3 of the record are the parent's levelPos
                                        // and sublevelPos. The slot is null when the parent itself
                                        // was never placed, and the child is then left out.
                                        OrgNode parentNode = folder[Integer.parseInt(parentRow[2])][Integer.parseInt(parentRow[3])];
                                        if (parentNode != null) {
                                            parentNode.addChild(folder[levelPos][sublevelPos]);
                                        }
                                        String relationship = "level[" + levelPos + "][" + sublevelPos + "] to level[" + parentRow[2] + "][" + parentRow[3] + "] : Division_ID " + currentRow[1];
                                    }
                                }
                            } else {
                                // Level-1 rows hang directly under the All node.
                                topNode.addChild(folder[levelPos][sublevelPos]);
                            }
                            // Every row takes a new slot in the current column, even one that was
                            // not placed.
                            sublevelPos += 1;
                        }

                        // Opens the All node and then every node.
                        treeView.expand(topNode);
                        treeView.expandAll();
                    }

                    // Reported only when parsing succeeds; a JSONException skips both calls.
                    listener.onLoadingChanged(false);
                    listener.onOrganizationsLoaded(organizations);

                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        }

        @Override
        protected void onCancelled() {
            listener.onLoadingChanged(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch starts.
            listener.onLoadingChanged(true);
        }
    }
}
