/*
 * Runs the shared helper classes (clocking, date formatting, dialogs, the division tree and the
 * photo loader) against a Robolectric activity, seeding the same preference files the screens
 * write before each call. Each test writes the preference keys a helper reads, calls the helper as
 * a screen would, then checks the returned value, the stored preferences, or the state of views
 * and listeners. Preferences are written with apply() and read straight after, which works because
 * Robolectric commits them at once.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.DateFormatUtil;
import com.pelvedor.timetecandroid.object.ImageLoader;
import com.pelvedor.timetecandroid.object.ListEntry;
import com.pelvedor.timetecandroid.treeview.view.TreeViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import listitems.OrgNode;
import orgstructure.OrgTreeViewBinder;
import orgstructure.TreeItem;

/** The rules of the shared helper classes, through the calls the screens make. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /**
     * A bare activity that gives the helpers a context, a place for the tree's views and a window
     * for the dialog.
     */
    private FragmentActivity activity;
    /**
     * The app's main settings and its language file; the tests seed these two files because the
     * helpers read their formats and words from them.
     */
    private SharedPreferences prefs, langPrefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        prefs = activity.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = activity.getSharedPreferences("MobileTimetec_Language", 0);
    }

    @Test
    public void passwordHashIsLowercaseHexWithLeadingZeros() {
        ClockingHelper helper = new ClockingHelper(activity);
        // "a" hashes to a first byte below 0x10, "" to one holding a zero byte.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", helper.md5("a"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", helper.md5Hex(""));
    }

    @Test
    public void workCodesAreStoredWithTheirNestedCountAndCodeZeroLeftOut() {
        ClockingHelper helper = new ClockingHelper(activity);
        // Work codes 1→2→3 form one chain under the top level, 4 stands alone, and 5 has the
        // workcode "0".
        String reply = "[" + row("1", "A", "0") + "," + row("2", "B", "1") + "," + row("3", "C", "2") + ","
                + row("4", "D", "0") + "," + row("5", "0", "0") + "]";
        assertTrue(helper.parseWorkCodes(reply, false));
        List<ListEntry> stored = new Gson().fromJson(prefs.getString("workcodelist", ""),
                new TypeToken<List<ListEntry>>() {}.getType());
        StringBuilder seen = new StringBuilder();
        // Each stored entry is joined as ID, workcode, ParentID and nested count; for example, ID
        // 1 has 2 and 3 below it, so it reads "1A02", while ID 3 has nothing below it and reads
        // "3C20".
        for (ListEntry e : stored) seen.append(e.code).append(e.name).append(e.remark).append(e.position).append(' ');
        assertEquals("1A02 2B11 3C20 4D00 ", seen.toString());
        // A reply of only "0" work codes, or none at all, offers no work code.
        assertFalse(helper.parseWorkCodes("[" + row("5", "0", "0") + "]", false));
        assertFalse(helper.parseWorkCodes("[]", false));
    }

    /**
     * Builds one reply object; only ID, workcode and ParentID vary, and remark and Level stay
     * fixed, so the stored remark can only have come from ParentID.
     */
    private static String row(String id, String code, String parent) {
        return "{\"ID\":\"" + id + "\",\"workcode\":\"" + code + "\",\"remark\":\"r\",\"ParentID\":\"" + parent
                + "\",\"Level\":\"1\"}";
    }

    @Test
    public void isoDatesConvertInTheOrderOfTheDateSetting() {
        // Login stores DateFormat MDY as "0", DMY as "1", YMD as "2".
        String[][] cases = {{"0", "03/07/2024"}, {"1", "07/03/2024"}, {"2", "2024/03/07"}};
        // The same date goes both ways, so each format must survive a round trip back to ISO, with
        // the setting shown in any failure message.
        for (String[] c : cases) {
            assertEquals(c[0], c[1], LocalizedDateFormatter.convertFromIsoDate("2024-03-07", c[0]));
            assertEquals(c[0], "2024-03-07", LocalizedDateFormatter.convertToIsoDate(c[1], c[0]));
        }
    }

    @Test
    public void longDatesAndTimesFollowTheUserSettings() {
        // The formatter takes day, month and AM/PM names from the language file rather than from
        // the JVM locale, so these Malay words must appear in the output.
        langPrefs.edit().putString("thu", "Khamis").putString("mar", "Mac").putString("pm", "ptg")
                .putString("am", "pg").apply();
        String[][] dates = {{"0", "Khamis, Mac 07, 2024"}, {"1", "Khamis, 07 Mac, 2024"}, {"2", "Khamis, 2024, Mac 07"}};
        for (String[] d : dates) {
            prefs.edit().putString("date", d[0]).apply();
            // A new formatter is built after each change to "date", so the format is read when the
            // formatter is constructed rather than held from an earlier test.
            assertEquals(d[1], new LocalizedDateFormatter(activity).getLongDate("2024-03-07", "yyyy-MM-dd", true));
        }
        LocalizedDateFormatter formatter = new LocalizedDateFormatter(activity);
        // With "time" set to "false" the clock is 12-hour: 00:30 becomes 12:30 plus the stored
        // "am" word, and noon takes the "pm" word; the seconds stay only when the last argument is
        // true.
        prefs.edit().putString("time", "false").apply();
        assertArrayEquals(new String[]{"12:30", "pg"}, formatter.formatTime("00:30", "HH:mm", false));
        assertArrayEquals(new String[]{"12:05:09", "ptg"}, formatter.formatTime("12:05:09", "HH:mm:ss", true));
        prefs.edit().putString("time", "true").apply();
        // In 24-hour mode the hour is left as it is and the second slot holds an empty string
        // rather than a label.
        assertArrayEquals(new String[]{"00:30", ""}, formatter.formatTime("00:30", "HH:mm", false));
        assertArrayEquals(new String[]{"13:05", ""}, formatter.formatTime("13:05", "HH:mm", false));
    }

    @Test
    public void theApprovalMessagesDayIsNamedOnADeviceThatIsNotInEnglish() {
        langPrefs.edit().putString("thu", "Khamis").putString("mar", "Mac").apply();
        prefs.edit().putString("date", "0").apply();
        Locale device = Locale.getDefault();
        // A Malay default locale means an English day name parsed or formatted by the JVM would
        // not match, so the formatter has to find the day without it.
        Locale.setDefault(new Locale("ms"));
        try {
            Calendar day = Calendar.getInstance();
            day.set(2024, Calendar.MARCH, 7);
            assertEquals("Khamis, Mac 07, 2024 \t09:00 AM", new LocalizedDateFormatter(activity).formatCalendarDate(day, "09:00", "AM"));
        } finally {
            // Restored in finally so a failed assertion does not leave the Malay locale in place
            // for later tests.
            Locale.setDefault(device);
        }
    }

    @Test
    public void serverTimeIsReadInTheCompanysOffsetBehindUtc() {
        // Login stores the offset as the server sends it and the server's own clock time.
        SimpleDateFormat serverClock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The seeded server time is the current instant written as a clock at GMT-03:30, matching
        // the "-03.30" offset stored beside it.
        serverClock.setTimeZone(TimeZone.getTimeZone("GMT-03:30"));
        prefs.edit().putString("timezone", "-03.30").putString("currentserverdatetime", serverClock.format(new Date())).apply();
        // Built only for what it does on construction: it reads the seeded preferences, which the
        // static getServerDateTime then uses.
        new DateFormatUtil(activity);
        // One minute of slack covers the time that passes during the test and the whole seconds
        // the server format keeps.
        assertEquals(System.currentTimeMillis(), DateFormatUtil.getServerDateTime().getTime(), 60000);
    }

    @Test
    public void tickingADivisionTicksItsBranchAndUntickingOneClearsItsAncestors() {
        // Built as DivisionTreeController builds it: an "All" node (-1) under the invisible root.
        OrgNode top = OrgNode.createRoot();
        OrgNode all = node(-1), sales = node(10), east = node(11), west = node(12), hr = node(20);
        top.addChild(all);
        all.addChild(sales).addChild(hr);
        sales.addChild(east).addChild(west);
        // The tree needs its view created and set on the activity before expand and the checkbox
        // clicks can reach node rows.
        TreeViewController tree = new TreeViewController(activity, top);
        tree.setFilterEnabled(true);
        tree.setStyle(R.style.TreeNodeStyleDivided, true);
        activity.setContentView(tree.createView());
        tree.expand(all);

        // Sales is collapsed: its children have no rows yet but are ticked all the same.
        box(sales).performClick();
        assertEquals("[10, 11, 12]", ids(tree));
        tree.expand(sales);
        assertTrue(box(east).isChecked());
        box(east).performClick();
        // Unticking East leaves only West, and clears Sales and All above it, because neither has
        // every child ticked any more.
        assertEquals("[12]", ids(tree));
        assertFalse(box(sales).isChecked() || box(all).isChecked());
        // Ticking All selects every node, listed in tree order starting with All itself.
        box(all).performClick();
        assertEquals("[-1, 10, 11, 12, 20]", ids(tree));
    }

    private OrgNode node(int id) {
        // The binder supplies the row layout that holds the checkbox box() looks up.
        return new OrgNode(id, new TreeItem(R.string.treeview, "n" + id)).setBinder(new OrgTreeViewBinder(activity));
    }

    private static CheckBox box(OrgNode node) {
        // Works only after the node's row has been drawn, which is why the test expands Sales
        // before it touches East.
        return node.getViewHolder().getView().findViewById(R.id.cb_orgstructure);
    }

    private static String ids(TreeViewController tree) {
        List<Integer> ids = new ArrayList<>();
        for (OrgNode n : tree.getSelectedNodes()) ids.add(n.getId());
        return ids.toString();
    }

    @Test
    public void choiceListenersHearTheButtonsUnderEachOfTheirNames() {
        final StringBuilder calls = new StringBuilder();
        DialogHelper dialog = new DialogHelper(activity);
        DialogHelper.ChoiceListener yesNo = new DialogHelper.ChoiceListener() {
            public void onPositive() { calls.append("positive "); }
            public void onNegative() { calls.append("negative "); }
        };
        DialogHelper.ChoiceListener okCancel = new DialogHelper.ChoiceListener() {
            public void onConfirm() { calls.append("confirm "); }
            public void onCancel() { calls.append("cancel "); }
        };
        DialogHelper.RetryListener retry = new DialogHelper.RetryListener() {
            public void onRetry() { calls.append("retry "); }
        };
        // One dialog is reused for three listeners; a RetryListener counts as a ChoiceListener,
        // and the close icon is tapped after both buttons each time.
        for (DialogHelper.ChoiceListener listener : new DialogHelper.ChoiceListener[]{yesNo, okCancel, retry}) {
            dialog.showConfirmDialog("t", "m", DialogHelper.TYPE_YES_NO, listener);
            dialog.findViewById(R.id.btn_positive).performClick();
            dialog.findViewById(R.id.btn_negative).performClick();
            dialog.findViewById(R.id.ll_img_close).performClick();
        }
        // The close icon acts as the negative button, reaching onNegative or onCancel, and the
        // retry listener hears only the positive button, as onRetry.
        assertEquals("positive negative negative confirm cancel cancel retry ", calls.toString());
    }

    @Test
    public void userPhotosStartFromTheDefaultPictureOfTheirGender() {
        ImageLoader loader = new ImageLoader(activity);
        ImageView photo = new ImageView(activity);
        ProgressBar progress = new ProgressBar(activity);
        String[] genders = {"Female", "Male"};
        int[] pictures = {R.drawable.icn_ns_onlyme_female, R.drawable.icn_ns_onlyme};
        for (int i = 0; i < genders.length; i++) {
            // Set visible again before each load, so the GONE check proves this load hid the
            // progress bar.
            progress.setVisibility(View.VISIBLE);
            // An empty address loads no photo, so the picture shown must be the default chosen by
            // gender.
            loader.displayImageResetDefault("", photo, progress, genders[i]);
            assertEquals(genders[i], pictures[i], Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, progress.getVisibility());
        }
    }
}
