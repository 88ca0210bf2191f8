/*
 * Builds an animated expandable list of profile sections: each group is a section header, and each
 * child is one field row. Child rows are looked up through the section's header name in
 * childrenByGroup. Each row's value is displayed according to its field type: date, date-time,
 * date range, URL, attachment or plain text. Section headers show an expand arrow or, for sections
 * with no fields, a dash. They also offer an edit action that opens SubContentActivity with the
 * section's data bundled. The static rowsByGroup map collects the labels rendered per group and
 * decides each row's background.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.fragment.ProfileFragment;
import com.pelvedor.timetecandroid.object.Profile.AnimatedExpandableListView;
import com.pelvedor.timetecandroid.object.Profile.PickListGroup;
import com.pelvedor.timetecandroid.object.Profile.ProfileField;
import com.pelvedor.timetecandroid.object.Profile.ProfileGroup;
import com.pelvedor.timetecandroid.object.DateFormatUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ProfileExpandableAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter
{
    private Context context;
    private FragmentActivity activity;
    private List<Object> groups;
    /**
     * Maps a section header name to that section's fields. getChild and getChildItemCount look it
     * up by the group's header name, so every group's header name must be a key here.
     */
    private HashMap<String, ArrayList<Object>> childrenByGroup;
    /**
     * Maps a header name to the section's entries. This list is handed to the edit screen and may
     * have a -1 appended to it there.
     */
    private HashMap<String, ArrayList<Object>> sectionData;
    private ArrayList<PickListGroup> dataSource;
    /**
     * Maps a header name to the template handed to the edit screen alongside the section data.
     */
    private LinkedHashMap<String, ArrayList<Object>> templateData;
    private SharedPreferences prefs;
    private String language;
    // Used to parse the stored date values
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses stored DateTime values. Plain Date values and each end of a DateFromTo range use
     * dateFormat instead.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // To prevent multiple clicks
    private long lastClickTime = 0;
    /**
     * Static, so one map is shared by all instances; each constructor replaces it with an empty
     * one. Every bind of a child row appends that row's label under its group position.
     */
    public static HashMap<Integer, ArrayList<String>> rowsByGroup;
    private ItemIconListener listener;
    DateFormatUtil formatter;

    /**
     * The callback that ProfileItemHolder invokes when a row's icon container is tapped. It
     * receives the section name and the field's stored value.
     */
    public interface ItemIconListener
    {
        /*
         * Method will be called when the user click the attachment icon
         */
        void onIconClick(String groupName, String fileName);
    }

    public ProfileExpandableAdapter(Context context, View portal,
                                    FragmentActivity activity, AVLoadingIndicatorView progressBar, List<Object> groups, HashMap<String, ArrayList<Object>> childrenByGroup,
                                    HashMap<String, ArrayList<Object>> sectionData, ArrayList<PickListGroup> dataSource,
                                    LinkedHashMap<String, ArrayList<Object>> templateData,
                                    ItemIconListener listener)
    {
        this.context = context;
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.sectionData = sectionData;
        this.dataSource = dataSource;
        this.templateData = templateData;
        this.listener = listener;
        // Resetting the map here clears the labels collected by any earlier adapter instance.
        rowsByGroup = new HashMap<>();

        activity.getSupportFragmentManager();
        context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // The language is read once here. Header and row layouts, and the order of dates, follow
        // this value for the adapter's whole lifetime.
        language = prefs.getString("language", "en");

        //Format date
        formatter = new DateFormatUtil(context);

        // Reset the VM policy
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public View getChildItemView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored. The layout depends on
        // the field type (Label or not) as well as the language, so a recycled row could have the
        // wrong structure.
        final ProfileField field = (ProfileField) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ProfileItemHolder holder;

        if (field.getFieldType().equals("Label")) {
            if (language.equals("ar") || language.equals("fa"))// get the Current Language //RTL
            {
                convertView = inflater.inflate(R.layout.profile_item_label_rtl, null);
            } else {
                convertView = inflater.inflate(R.layout.profile_item_label, null);
            }
        } else {
            if (language.equals("ar") || language.equals("fa"))// get the Current Language //RTL
            {
                convertView = inflater.inflate(R.layout.profile_item_rtl, null);
            } else {
                convertView = inflater.inflate(R.layout.profile_item, null);
            }
        }

        // Get section name
        ProfileGroup profileGroup = (ProfileGroup) this.getGroup(groupPosition);
        // The holder receives the section name and the raw value, which it reports to the icon
        // listener when the attachment icon is tapped.
        holder = new ProfileItemHolder(convertView, listener, profileGroup.getSectionName(), field.getValue());

        holder.titleView.setText(field.getLabel());
        if (!field.getFieldType().equals("Label")) {
            holder.titleView.setAllCaps(true);
        }
        // Check null or empty for description
        if (field.getValue() == null || field.getValue().equals("")) {
            holder.descriptionView.setText("-");
        } else {
            if (field.getFieldType().equals("Attachment")) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.iconContainer.setVisibility(View.GONE);
                holder.descriptionView.setText(field.getValue());
                // The extension is the text after the last dot, or the whole value when there is
                // no dot. The match is case-sensitive. For example, "report.pdf" gives "pdf", so
                // the name is hidden and the icon shown; "PHOTO.JPG" gives "JPG", so the text
                // stays visible.
                String[] imgSupportedExt = {"pdf", "png", "jpg", "jpeg", "bmp", "docx", "doc"};
                for (int i = 0; i < imgSupportedExt.length; i++) {
                    String fieldName = field.getValue().substring(field.getValue().lastIndexOf(".") + 1);
                    if (fieldName.equals(imgSupportedExt[i])) {
                        holder.descriptionView.setVisibility(View.GONE);
                        holder.iconContainer.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.iconContainer.setVisibility(View.GONE);
                holder.descriptionView.setText(field.getValue());

                // Date field
                if (field.getFieldType().equals("Date")) {
                    try {
                        Date tempDate;

                        // Parse the stored date
                        tempDate = dateFormat.parse(field.getValue());
                        Calendar c = Calendar.getInstance();
                        c.setTime(tempDate);

                        String dateR = DateFormatUtil.formatDate(c.getTime());
                        // Only the formatted text from its sixth character onward is displayed.
                        // The first five characters are dropped.
                        dateR = dateR.substring(5);

                        holder.descriptionView.setText(dateR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (field.getFieldType().equals("DateTime")) {
                    try {
                        Date tempDate;

                        tempDate = dateTimeFormat.parse(field.getValue());
                        Calendar c = Calendar.getInstance();
                        c.setTime(tempDate);

                        Date date = c.getTime();
                        String dateTime = "";

                        // For right-to-left languages, the clock time is placed before the
                        // shortened date. Otherwise the shortened date comes first, followed by
                        // the AM/PM time.
                        if (language.equals("ar") || language.equals("fa")) {
                            dateTime = DateFormatUtil.formatClockTime(date) + " " + DateFormatUtil.formatDate(date).substring(5);
                        } else {
                            dateTime = DateFormatUtil.formatDate(date).substring(5);
                            dateTime += " " + DateFormatUtil.formatAmPm(date);
                        }

                        holder.descriptionView.setText(dateTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (field.getFieldType().equals("DateFromTo")) {
                    Date date1 = null;
                    Date date2 = null;
                    if (field.getValue() == null) {
                        holder.descriptionView.setText("");
                    } else if (field.getValue().equals("") || field.getValue().equals(",")) {
                        holder.descriptionView.setText("");
                    } else {
                        // The value holds the start and end dates separated by a comma.
                        // String.split drops a trailing empty piece, so "A," yields just ["A"].
                        // stringDate2 then falls back to "", parsing it throws, and date2 stays
                        // null.
                        String l = field.getValue();
                        String[] splited = l.split(",");

                        String stringDate1 = splited[0];
                        String stringDate2 = splited.length > 1 ? splited[1] : "";

                        try {
                            date1 = dateFormat.parse(stringDate1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            date2 = dateFormat.parse(stringDate2);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // When only the start date parsed, only that date is shown. Otherwise both
                        // dates are shown, with the end date first for right-to-left languages.
                        if (date2 == null && date1 != null) {
                            holder.descriptionView.setText(DateFormatUtil.formatDate(date1).substring(5));
                        } else if (language.equals("ar") || language.equals("fa")) {
                            holder.descriptionView.setText(DateFormatUtil.formatDate(date2).substring(5) + " - " + DateFormatUtil.formatDate(date1).substring(5));
                        } else {
                            holder.descriptionView.setText(DateFormatUtil.formatDate(date1).substring(5) + " - " + DateFormatUtil.formatDate(date2).substring(5));
                        }
                    }
                } else if (field.getFieldType().equals("URL")) {
                    // The text shown is the value rendered through Html.fromHtml, and the whole
                    // span is made clickable.
                    SpannableString linkText = new SpannableString(Html.fromHtml(field.getValue()));
                    linkText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = field.getValue();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(it);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Draws the link in the app's clickable colour without an underline.
                            ds.setColor(activity.getApplicationContext().getResources().getColor(R.color.clickable_blue));
                            ds.setUnderlineText(false);
                        }
                    }, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.descriptionView.setText(linkText);
                    // Without LinkMovementMethod, the TextView would not pass taps to the
                    // ClickableSpan.
                    holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.descriptionView.setText(field.getValue());
                }
            }
        }

        // The first row bound for a group creates its list and keeps the layout's default
        // background. After that, the border is used only when the row is not child 0 and its
        // label equals the first label recorded for the group. For example, with labels Name and
        // Phone, Phone differs from Name and gets profile_background, and a rebind of Name at
        // child 0 also gets profile_background.
        if (!rowsByGroup.containsKey(groupPosition)) {
            rowsByGroup.put(groupPosition, new ArrayList<String>());
        } else {
            if (!rowsByGroup.get(groupPosition).get(0).equals(field.getLabel()) || childPosition == 0) {
                holder.container.setBackgroundResource(R.color.profile_background);
            } else {
                holder.container.setBackgroundResource(R.drawable.profile_item_border);
            }
        }
        // The label is appended on every bind, including rebinds, so the list only grows until the
        // adapter is constructed again.
        rowsByGroup.get(groupPosition).add(field.getLabel());

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ProfileGroup group = (ProfileGroup) getGroup(groupPosition);
        // Returns the field at the child position within the section found by the group's header
        // name.
        return childrenByGroup.get(group.getHeaderName()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // This fresh holder is used only when a new header is inflated. For a recycled view, it is
        // replaced by the holder stored in the view's tag.
        SectionHeaderHolder holder = new SectionHeaderHolder();

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_profile_section_header, null);
            // Right-to-left headers use their own set of view ids within the same layout, and the
            // container holding them is made visible.
            if (language.equals("ar") || language.equals("fa"))// get the Current Language //RTL
            {
                // Find views to fill in the data
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_sectionheader_ar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_sectionname_ar);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit_section_ar);
                holder.editContainer = (LinearLayout) convertView.findViewById(R.id.ll_edit_section_ar);
                holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_expand_section_ar);
                holder.container.setVisibility(View.VISIBLE);
            } else
            {
                // Find views to fill in the data
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_sectionheader);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_sectionname);
                holder.editContainer = (LinearLayout) convertView.findViewById(R.id.ll_edit_section);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit_section);
                holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_expand_section);
                holder.container.setVisibility(View.VISIBLE);
            }

            // Set tag
            convertView.setTag(holder);
        } else
        {
            // View cached, retrieve from tag
            holder = (SectionHeaderHolder) convertView.getTag();
        }
        //Change icon for group expand or collapse
        if (isExpanded) {
            holder.expandIcon.setImageResource(R.drawable.icn_arrow_up_profile);
        } else {
            holder.expandIcon.setImageResource(R.drawable.icn_arrow_down_profile);
        }

        // Bind the data to each view
        final ProfileGroup profileGroup = (ProfileGroup) getGroup(groupPosition);

        // Check if have access to edit
        holder.editIcon.setImageResource(R.drawable.icn_edit);
        holder.editContainer.setVisibility(View.GONE);

        if (!profileGroup.isEditable())
        {
            holder.editContainer.setVisibility(View.GONE);
        } else
        {
            holder.editContainer.setVisibility(View.VISIBLE);
        }

        // If the click on the edit icon
        holder.editContainer.setOnClickListener(new View.OnClickListener()
        {
            // Every tap turns on the fragment's loading indicator first. The edit screen opens
            // only for an editable section, and only if at least 2000 ms of elapsedRealtime have
            // passed since the last accepted tap. elapsedRealtime is unaffected by changes to the
            // wall clock.
            @Override
            public void onClick(View view)
            {
                //Show loading
                ProfileFragment.showLoading(true);
                //Check if the section is editable
                if (profileGroup.isEditable()) {
                    //Ignore repeated clicks within two seconds
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return;
                    }
                    // lastClickTime is a single field for the whole adapter, so an accepted tap on
                    // one section also blocks taps on every other section for two seconds.
                    lastClickTime = SystemClock.elapsedRealtime();

                    // temp is the list stored in sectionData itself, not a copy, so the -1
                    // appended below stays in the shared map.
                    ArrayList<Object> temp = sectionData.get(profileGroup.getHeaderName());
                    final ArrayList<Object> tempTemplate = templateData.get(profileGroup.getHeaderName());

                    if (profileGroup.isMultiEntry())
                    {
                        // Check the last is with - 1 or not
                        if (temp.size() == 0 || !temp.get(temp.size() - 1).toString().equals("-1"))
                        {
                            temp.add(-1);
                        }
                    }
                    // Add bundle
                    Bundle bundle = new Bundle();
                    bundle.putString("HeaderName", profileGroup.getHeaderName());
                    bundle.putString("SectionName", profileGroup.getSectionName());
                    bundle.putSerializable("SectionData", temp);
                    bundle.putSerializable("TemplateData", tempTemplate);
                    bundle.putSerializable("DataSource", dataSource);

                    // Call into SubContentActivity
                    Intent subIntent = new Intent(context, SubContentActivity.class);
                    subIntent.putExtra("parent", "viewprofile");
                    // All of the section's data travels inside one bundle under the profileObject
                    // extra, and parent identifies the calling screen as viewprofile.
                    subIntent.putExtra("profileObject", bundle);
                    // Transit to the page
                    activity.startActivity(subIntent);
                    // Passing 0 for both animations switches off the transition animation for this
                    // activity change.
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        // A section with no fields shows a 40 px dash. Otherwise it shows a 70 px up or down arrow
        // that follows isExpanded. Size and image are set in every branch because a recycled
        // header may have shown the other state.
        if (childrenByGroup.get(profileGroup.getHeaderName()).size() == 0) {
            // Change expand icon to dash
            holder.expandIcon.setImageResource(R.drawable.icn_dash);
            ViewGroup.LayoutParams params = holder.expandIcon.getLayoutParams();
            params.height = 40;
            params.width = 40;
            holder.expandIcon.setLayoutParams(params);
        } else {
            if (isExpanded) {
                holder.expandIcon.setImageResource(R.drawable.icn_arrow_up_profile);
                ViewGroup.LayoutParams params = holder.expandIcon.getLayoutParams();
                params.height = 70;
                params.width = 70;
                holder.expandIcon.setLayoutParams(params);
            } else {
                //Change icon for group expand or collapse
                holder.expandIcon.setImageResource(R.drawable.icn_arrow_down_profile);
                ViewGroup.LayoutParams params = holder.expandIcon.getLayoutParams();
                params.height = 70;
                params.width = 70;
                holder.expandIcon.setLayoutParams(params);
            }
        }

        // Display the section header name
        holder.nameView.setText(profileGroup.getHeaderName());
        // Header names are always shown in capitals, whatever case the data uses.
        holder.nameView.setAllCaps(true);

        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount(){
        return groups.size();
    }

    @Override
    public int getChildItemCount(int groupPosition) {
        ProfileGroup group = (ProfileGroup) getGroup(groupPosition);
        return childrenByGroup.get(group.getHeaderName()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and positions shift when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selectable as list items. Taps on icons and links are handled by their
        // own listeners instead.
        return false;
    }

    /*
     * Holder to store the group items for display
     */
    class SectionHeaderHolder
    {
        /**
         * These views are filled from either the left-to-right or the right-to-left id set,
         * depending on the language when the header was inflated.
         */
        LinearLayout container;
        TextView nameView;
        LinearLayout editContainer;
        ImageView editIcon;
        ImageView expandIcon;
    }

    /*
     * Holder to store the child items for display
     */
    class ProfileItemHolder implements View.OnClickListener
    {
        // Components
        LinearLayout container;
        /**
         * descriptionView holds the formatted value, and iconContainer replaces it for attachments
         * with a supported extension.
         */
        TextView titleView, descriptionView;
        ItemIconListener listener;
        String sectionName;
        String value;
        LinearLayout iconContainer;

        public ProfileItemHolder(View view, ItemIconListener listener, String sectionName, String value)
        {
            // Link with UI
            container = (LinearLayout) view.findViewById(R.id.llProfileItem);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            iconContainer = (LinearLayout) view.findViewById(R.id.ll_ivicon);
            descriptionView = (TextView) view.findViewById(R.id.tvDescription);

            this.listener = listener;
            this.sectionName = sectionName;
            this.value = value;

            // The holder listens only on the icon container. Taps elsewhere on the row are not
            // handled here.
            iconContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Only a tap on the icon container forwards the section name and stored value to the
            // listener.
            if (iconContainer.getId() == id) {
                listener.onIconClick(sectionName, value);
            }
        }
    }
}
