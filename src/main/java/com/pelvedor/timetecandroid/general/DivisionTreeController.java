/*
 * Loads the divisions for the stored username from the server and shows them as a checkable tree
 * inside the supplied container. Construction reads the server address, credentials and labels
 * from shared preferences and then calls fetchDivisions straight away. That method builds a JSON
 * request and hands it to an EncryptedRequest; the request's success callback starts a
 * DivisionFetchTask with the resulting link. The task posts the link through postRequest on a
 * worker thread. Back on the UI thread it either shows an error dialog, or parses the reply,
 * builds the tree and reports through the DivisionCallback. treeView stays null until a non-empty
 * reply has been parsed, so setCheckedIds and getSelectedNodes depend on that order.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.FiveFieldRecord;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.treeview.view.TreeViewController;

import listitems.OrgNode;
import orgstructure.OrgTreeViewBinder;
import orgstructure.TreeItem;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DivisionTreeController {

    /**
     * Both methods are called from the task on the UI thread. onLoadingChanged(true) comes from
     * onPreExecute. onDivisionsLoaded fires only after a reply parses as a JSON array, even an
     * empty one.
     */
    public interface DivisionCallback {
        void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisions);

        void onLoadingChanged(Boolean isLoading);
    }

    /**
     * Parsed divisions in level order, one entry per JSON object. This same list object is handed
     * to onDivisionsLoaded, and this class appends to it without clearing it.
     */
    private ArrayList<FiveFieldEntry> divisions = new ArrayList<>();
    /**
     * One record per division, in the same order as divisions. Each record holds the division id
     * and the [row][column] slot of its node in the level grid, so later children can find their
     * parent's node.
     */
    private ArrayList<FiveFieldRecord> divisionRows = new ArrayList<>();

    private final ViewGroup container;
    private final Context context;
    private DialogHelper dialogs;

    private SharedPreferences appPrefs;
    private SharedPreferences langPrefs;

    private final FragmentActivity activity;

    private String username;
    private String password;
    /**
     * Set in initialize to either the cloud host or ip:port. fetchDivisions compares it against
     * two cloud host names to decide whether serviceName goes into the path.
     */
    private String serverAddress;
    private String serviceName;

    private String allText;
    private String errorText;
    private String timeoutTitle;
    private String cantConnectText;
    private String cantFindHostText;
    private String timeoutMessage;
    /**
     * Invisible top of the tree model; rootNode, the visible node with id -1, is added under it.
     */
    private OrgNode treeModel;
    private OrgNode rootNode;
    /**
     * Null until onPostExecute parses a non-empty division list.
     */
    public TreeViewController treeView;
    private final DivisionCallback callback;

    /**
     * initialize reads preferences and starts the first fetch before the constructor returns, so
     * callback must be non-null here, because onPreExecute calls it as soon as the task runs.
     */
    public DivisionTreeController(Context ctx, FragmentActivity activity, ViewGroup container, DivisionCallback callback) {
        this.context = ctx;
        this.activity = activity;
        this.container = container;
        this.callback = callback;
        initialize();
    }

    /**
     * Walks the subtree under the given node depth first and sets the check state of every
     * descendant: checked when its id, as a decimal string, appears in ids, and unchecked
     * otherwise. The node passed in is not itself changed. For example, ids ["10"] with children
     * 10 and 20 checks 10 and unchecks 20.
     */
    private void checkNodes(OrgNode rootNode, List<String> ids) {
        for (OrgNode n : rootNode.getChildren()) {
            if (ids.contains(String.valueOf(n.getId()))) {
                treeView.setNodeChecked(n, true);
            } else {
                treeView.setNodeChecked(n, false);
            }
            if (n.getChildren().size() > 0) {
                checkNodes(n, ids);
            }
        }
    }

    private void initialize() {
        treeModel = OrgNode.createRoot();
        langPrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
        appPrefs = context.getSharedPreferences("MobileTimeTec", 0);
        dialogs = new DialogHelper(activity);
        String server = appPrefs.getString("server", "0");
        String cloudaddr = appPrefs.getString("CloudServer", context.getResources().getString(R.string.cloudserver));
        serviceName = appPrefs.getString("ServerService", context.getResources().getString(R.string.serverservice));
        String ip = appPrefs.getString("ip", context.getResources().getString(R.string.serverservice));
        String port = appPrefs.getString("port", context.getResources().getString(R.string.serverservice));
        // A "server" preference of "0", which is also the default, selects the cloud address. Any
        // other value joins ip and port, so ip h and port 80 give h:80.
        if (server.equalsIgnoreCase("0")) {
            serverAddress = cloudaddr;
        } else {
            serverAddress = ip + ":" + port;
        }

        username = appPrefs.getString("username", "");
        password = appPrefs.getString("password", "");

        // Labels are loaded before the fetch starts, because a timeout or error reply later shows
        // them in dialogs.
        loadLabels();
        fetchDivisions();
    }

    /**
     * Each label takes the language-preferences value for its key and falls back to the bundled
     * string resource when that key is absent.
     */
    private void loadLabels() {
        allText = langPrefs.getString("all", context.getResources().getString(R.string.all));
        langPrefs.getString("ok", context.getResources().getString(R.string.btn_ok));
        langPrefs.getString("btn_tryagain", context.getResources().getString(R.string.btn_tryagain));
        langPrefs.getString("no", context.getResources().getString(R.string.btn_no));
        errorText = langPrefs.getString("error", context.getResources().getString(R.string.error));
        timeoutTitle = langPrefs.getString("titletimeout", context.getResources().getString(R.string.titletimeout));
        cantConnectText = langPrefs.getString("conn_cantconnect_error", context.getResources().getString(R.string.conn_cantconnect_error));
        cantFindHostText = langPrefs.getString("conn_cantfindhost_error", context.getResources().getString(R.string.conn_cantfindhost_error));
        timeoutMessage = langPrefs.getString("msgtimeout", context.getResources().getString(R.string.msgtimeout));
    }

    /**
     * Only valid once onPostExecute has built the tree; before that treeView is null and this
     * throws NullPointerException. Ids matching no node are ignored, and nodes not listed are
     * unchecked.
     */
    public void setCheckedIds(List<String> ids) {
        checkNodes(treeView.getRoot(), ids);
    }

    /** The divisions ticked in the tree (same condition as setCheckedIds: only after onDivisionsLoaded). */
    public List<OrgNode> getSelectedNodes() {
        return treeView.getSelectedNodes();
    }

    /**
     * Returns the response body, or "" for a malformed URL or encoding error. A host that cannot
     * be found gives "wronghost". Any other I/O failure gives "timeout", including refused
     * connections and error statuses that make getInputStream throw. Other exceptions that carry
     * a message give "wronghost".
     */
    public String postRequest(String httpAddress) {
        // Stays empty unless the whole body is read, which is why the malformed-URL and encoding
        // handlers return "".
        String serverResponse = "";
        HttpURLConnection conn = null;
        DataOutputStream wr = null;

        try {
            // the part after "?link=" is sent as the POST body
            String[] parts = httpAddress.split("\\?link=");
            // An address without "?link=" yields one part, so parts[1] below throws
            // ArrayIndexOutOfBoundsException and lands in the generic Exception handler. Anything
            // after a second "?link=" is dropped.
            URL url = new URL(parts[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Allows 20 seconds to connect and 20 for each read. Expiry raises
            // SocketTimeoutException, an IOException, which is reported as "timeout".
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            String urlParameters = "link=" + parts[1];
            conn.setRequestMethod("POST");
            conn.setRequestProperty("USER-AGENT", System.getProperty("http.agent"));
            conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            // setDoOutput must be set before getOutputStream so the request can carry a body.
            conn.setDoOutput(true);

            wr = new DataOutputStream(
                    conn.getOutputStream());
            // writeBytes sends only the low byte of each char, so the link value has to be plain
            // ASCII to arrive intact.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String lines;
            // Lines are joined without separators, so a multi-line reply comes back as one line;
            // this suits the JSON parsed later.
            while ((lines = reader.readLine()) != null) {
                sb.append(lines);
            }
            serverResponse = new String(sb);
            int responseCode = conn.getResponseCode();
            String res = "Request URL " + parts[0];
            res += (System.getProperty("line.separator") + "Request Parameters " + urlParameters);
            res += (System.getProperty("line.separator") + "Response Code " + responseCode);
            res += (System.getProperty("line.separator") + "Response " + System.getProperty("line.separator") + System.getProperty("line.separator"));
            String str = new StringBuilder(res).append(serverResponse).toString();
            if (conn != null) {
                conn.disconnect();
            }

            return serverResponse;
        } catch (MalformedURLException e2) {
            e2.getLocalizedMessage();
            if (conn != null) {
                conn.disconnect();
            }
            return serverResponse;
        } catch (UnsupportedEncodingException e4) {
            e4.getLocalizedMessage();
            if (conn != null) {
                conn.disconnect();
            }
            return serverResponse;
        } catch (ConnectException ce) {
            ce.getMessage();
            return "timeout";
        } catch (UnknownHostException e) {
            e.getLocalizedMessage();
            return "wronghost";
        } catch (IOException e) {
            e.getLocalizedMessage();
            return "timeout";
        } catch (Exception e) {
            if (e.getMessage() != null) {
                e.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
                return "wronghost";
            }
            if (conn != null) {
                conn.disconnect();
            }
            return "timeout";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * IsSimplify is true only when neither isclockingremark nor isDistanceCalculator is set.
     * TimeZone is added only for isgroupsupvclocking and defaults to "0.00". The JSON goes to
     * EncryptedRequest, and the fetch continues only from its onSuccess result.
     */
    public void fetchDivisions() {

        new ClockingHelper(this.context);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("Username", username);
            dataObj.put("MD5Password", password);
            if (!appPrefs.getBoolean("isclockingremark", false) && !appPrefs.getBoolean("isDistanceCalculator", false)) {
                dataObj.put("IsSimplify", Boolean.valueOf(true));
            } else {
                dataObj.put("IsSimplify", Boolean.valueOf(false));
            }
            dataObj.put("IsStaffContact", Boolean.valueOf(appPrefs.getBoolean("isfromstaffcontact", false)));
            if (appPrefs.getBoolean("isgroupsupvclocking", false)) {
                dataObj.put("TimeZone", appPrefs.getString("timezone", "0.00"));
            }


            String data = dataObj.toString();

            EncryptedRequest enc = new EncryptedRequest(data, new DownloadCallback() {
                @Override
                public void onSuccess(String result) {

                    // Runs on the main thread because an AsyncTask has to be executed from there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (serverAddress.equalsIgnoreCase("mobile.cloudhost.example") || serverAddress.equalsIgnoreCase("mobiletest.cloudhost.example")) {
                                String https = "https://";
                                String cloudServer = serverAddress;
                                // result is appended without encoding; postRequest later splits it
                                // back out after "?link=" and sends it as the POST body.
                                String url = https + cloudServer + "/AdminV2/getDivision.aspx?link=" + result;
                                new DivisionFetchTask().execute(url);
                            } else {
                                String https = "https://";
                                String serverAddr = serverAddress;
                                String service = serviceName;
                                String url = https + serverAddr + "/" + service + "/AdminV2/getDivision.aspx?link=" + result;
                                new DivisionFetchTask().execute(url);
                            }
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
     * Posts one URL and turns the reply into divisions and the tree. Every result and
     * onCancelled report loading as false.
     */
    public class DivisionFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            callback.onLoadingChanged(true);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL is used.
            return postRequest(urls[0]);
        }

        @Override
        protected void onCancelled() {
            callback.onLoadingChanged(false);
        }

        @Override
        protected void onPostExecute(String result) {
            // Loading is turned off before any branch runs, so each dialog appears after the
            // indicator is gone.
            callback.onLoadingChanged(false);

            // The checks run in this order: exact "wronghost", then any reply containing "Service
            // Unavailable", then exact "timeout". Everything else, including "", is treated as
            // division JSON.
            if (result.equalsIgnoreCase("wronghost")) {
                dialogs.showErrorDialog(
                        errorText, cantFindHostText, DialogHelper.TYPE_KEY,
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialogs.dismiss();
                            }
                        });
            } else if (result.contains("Service Unavailable")) {
                dialogs.showErrorDialog(
                        errorText, cantConnectText, DialogHelper.TYPE_KEY,
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialogs.dismiss();
                            }
                        });
            } else if (result.equalsIgnoreCase("timeout")) {
                dialogs.showConfirmDialog(
                        timeoutTitle,
                        timeoutMessage,
                        new DialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                dialogs.dismiss();
                                // A retry reruns the whole fetch, with a new EncryptedRequest and
                                // a new task, because an AsyncTask instance can execute only once.
                                fetchDivisions();
                            }

                            @Override
                            public void onCancel2() {
                                dialogs.dismiss();
                            }
                        });
            } else {

                // An empty result, as from a malformed URL, fails parsing here. The exception is
                // swallowed and no divisions are delivered. Division_ID, Parent_ID and Division_Level
                // must be integer strings, or parseInt throws out of this method.
                try {
                    ArrayList<JSONObject> items = new ArrayList<>();
                    // The reply must be a top-level JSON array; an object or plain text throws
                    // JSONException into the catch below.
                    JSONArray jsonArr = new JSONArray(result);
                    JSONArray sortedJsonArray = new JSONArray();
                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();

                    for (int i = 0; i < jsonArr.length(); i++) {
                        jsonValues.add(jsonArr.getJSONObject(i));
                    }

                    // ascending by division level, so parents come before their children
                    Collections.sort(jsonValues, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject lhs, JSONObject rhs) {
                            int lid = 0;
                            int rid = 0;
                            try {
                                lid = lhs.getInt("Division_Level");
                                rid = rhs.getInt("Division_Level");
                            } catch (JSONException e) {

                            }
                            return lid - rid;
                        }
                    });

                    // jsonValues has one entry per element of jsonArr, so both loops cover the
                    // same count.
                    for (int i = 0; i < jsonArr.length(); i++) {
                        sortedJsonArray.put(jsonValues.get(i));
                    }

                    if (sortedJsonArray.length() > 0) {
                        String did = "";
                        String pid = "";
                        String did_dname = "";
                        String dname = "";
                        String dlevel = "";
                        String tdp = "";

                        // Every object needs all five keys. A missing key throws JSONException,
                        // which keeps the rows added so far in divisions but builds no tree and
                        // sends no callback.
                        for (int i = 0; i < sortedJsonArray.length(); i++) {
                            JSONObject division = sortedJsonArray.getJSONObject(i);
                            did = division.getString("Division_ID");
                            pid = division.getString("Parent_ID");
                            did_dname = division.getString("Division_Name");
                            dlevel = division.getString("Division_Level");
                            tdp = division.getString("TotalDivisionPerson");
                            FiveFieldEntry row = new FiveFieldEntry();
                            row.first = did;
                            row.second = pid;
                            row.third = did_dname;
                            row.fourth = dlevel;
                            row.fifth = tdp;
                            divisions.add(row);
                        }
                    }

                    if (divisions.size() > 0) {
                        // Create Node Tree
                        OrgNode[][] level = new OrgNode[divisions.size() + 1][divisions.size() + 1];
                        // Visible top node, labelled with allText and given id -1; every level-1
                        // division becomes its child.
                        rootNode = new OrgNode(-1, new TreeItem(R.string.treeview, allText));
                        rootNode.setBinder(new OrgTreeViewBinder(activity));
                        treeModel.addChild(rootNode);
                        // The view is created and added to container before the nodes are filled
                        // in; the expand call at the end shows them.
                        treeView = new TreeViewController(activity, treeModel);
                        treeView.setFilterEnabled(true);
                        treeView.setAnimated(false);
                        treeView.setStyle(R.style.TreeNodeStyleDivided, true);
                        container.addView(treeView.createView());
                        // Worked example in level order: A(10, level 1), B(20, level 1), C(30,
                        // parent 10, level 2), D(40, parent 30, level 3). A goes to [1][0] and B
                        // to [2][0], both under the root. C goes to [2][1] and finds A's record at
                        // slot [1][0]. D goes to [2][2] under C at [2][1].
                        int l = 0, k = 0;
                        String[] currentRow;
                        String[] parentRow;
                        for (int j = 0; j < divisions.size(); j++) {
                            FiveFieldEntry row = divisions.get(j);
                            currentRow = row.toArray();
                            // The parsed Division_ID becomes the node id that checkNodes later
                            // matches against.
                            int rowId = Integer.parseInt(currentRow[0].toString());

                            // a level-1 division starts a new row directly under the root
                            if (Integer.parseInt(currentRow[3].toString()) == 1) {
                                l = l + 1;
                                k = 0;
                                String levelLbl = "level[" + l + "][" + k + "]";

                                // A person count of exactly "0" shows the name alone; otherwise
                                // the count follows in brackets, so Sales with 12 gives "Sales
                                // (12)".
                                if (currentRow[4].equalsIgnoreCase("0")) {
                                    OrgNode node = new OrgNode(rowId, new TreeItem(R.string.treeview, currentRow[2]));
                                    node.setBinder(new OrgTreeViewBinder(activity));
                                    level[l][k] = node;
                                } else {
                                    OrgNode node = new OrgNode(rowId, new TreeItem(R.string.treeview, currentRow[2] + " (" + currentRow[4] + ")"));
                                    node.setBinder(new OrgTreeViewBinder(activity));
                                    level[l][k] = node;
                                }
                                String l1 = levelLbl + " : Division_ID " + currentRow[2];
                            }

                            // Recorded for every division, level 1 or not, so any later row can
                            // look it up as a parent; third and fourth hold the slot of this
                            // division's node.
                            FiveFieldRecord r = new FiveFieldRecord();
                            r.first = currentRow[0];
                            r.second = "level[" + +l + "][" + k + "]";
                            r.third = String.valueOf(l);
                            r.fourth = String.valueOf(k);
                            divisionRows.add(r);

                            if (Integer.parseInt(currentRow[3].toString()) != 1) {
                                // attach to every recorded row whose division id matches this row's parent id
                                int rowsSize = divisionRows.size();
                                // A child whose parent has not appeared earlier is never attached
                                // and is not shown, nor are its own children. The level sort puts
                                // parents before their children.
                                for (int e = 0; e < rowsSize; e++) {
                                    FiveFieldRecord row2 = divisionRows.get(e);
                                    parentRow = row2.toArray();
                                    // On each match a new node is built in this division's slot.
                                    // With duplicate Division_IDs the division is therefore
                                    // attached under every match, and the slot keeps the last node
                                    // built.
                                    if (Integer.parseInt(parentRow[0].toString()) == Integer.parseInt(currentRow[1].toString())) {
                                        String levelLbl = "level[" + +l + "][" + k + "]";
                                        if (currentRow[4].equalsIgnoreCase("0")) {
                                            OrgNode node = new OrgNode(rowId, new TreeItem(R.string.treeview, currentRow[2]));
                                            node.setBinder(new OrgTreeViewBinder(activity));
                                            level[l][k] = node;
                                        } else {
                                            OrgNode node = new OrgNode(rowId, new TreeItem(R.string.treeview, currentRow[2] + " (" + currentRow[4] + ")"));
                                            node.setBinder(new OrgTreeViewBinder(activity));
                                            level[l][k] = node;
                                        }
                                        String l1 = levelLbl + " : Division_ID " + parentRow[0];
                                        // Slot of the parent's node, read back from its record; it
                                        // is null when that parent was itself never placed.
                                        OrgNode parentNode = level[Integer.parseInt(parentRow[2].toString())][Integer.parseInt(parentRow[3].toString())];
                                        if (parentNode != null) {
                                            parentNode.addChild(level[l][k]);
                                        }
                                        String l2 = "level[" + +l + "][" + k + "] to level[" + parentRow[2] + "][" + parentRow[3] + "] : Division_ID " + currentRow[1];
                                    }
                                }
                            } else {
                                // Level-1 divisions attach straight to the visible root.
                                rootNode.addChild(level[l][k]);
                            }
                            // k advances for every division, level 1 included, so the first
                            // division after a level-1 node sits at column 1.
                            k++;
                        }
                        treeView.expand(rootNode);
                    }

                    // Reached whenever the array parsed and every row was read, even with zero
                    // divisions; in that case no tree is built and treeView stays null on a first
                    // fetch.
                    callback.onLoadingChanged(false);
                    callback.onDivisionsLoaded(divisions);
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        }
    }

}
