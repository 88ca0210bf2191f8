/*
 * Shows notification rows whose text is picked by category and then turned into a spannable that
 * can hold one tappable link, a substituted remark and tappable staff names. Category labels are
 * read from the language preferences when a row is inflated and compared with each item's
 * displayType to choose between displayTitle, title and message. Selection lives in two
 * SparseBooleanArrays, one keyed by list position and one by a caller-supplied id; setChecked,
 * toggleSelection and clearSelection update them and call notifyDataSetChanged. getView then
 * paints checked rows green and colours the others by read state, and link taps go through
 * openUrl.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.WebViewActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.SpanLinkMovementMethod;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationListAdapter extends BaseAdapter
{
	List<NotificationItem> notices = new ArrayList<NotificationItem>();
	Context context;
	/**
	 * Shared by all getView calls and reassigned at the start of each, so it refers to the row
	 * being bound only during that call.
	 */
	private ViewHolder holder;
	private Boolean loadDetails;
	private final boolean arabic;
	/**
	 * Kept in step by setChecked: a position and its id are added or removed together.
	 */
	private SparseBooleanArray checkedPositions;
	private SparseBooleanArray checkedIds;
	private ClockingRemarkDialog remarkDialog;
	/**
	 * Set by setChecked and put back to -1 when getView binds that same position.
	 */
	private int selectedPosition = -1;
	/**
	 * Filled only when getView inflates a new row, so these stay null until the first row is
	 * created. openUrl also uses approvalLabel and the timeout strings set there.
	 */
	private String memoLabel, approvalLabel, systemUpdateLabel, devicesDisconnectedLabel, devicesReconnectedLabel, insufficientLicensesLabel, timeoutTitle, timeoutMessage;
	private String automationUploadLabel, automationDownloadLabel, downloadSyncLabel;
	private SharedPreferences userPrefs, languagePrefs;
	private Spannable spannableText;
	private ArrayList<SpanInfo> spanList; 

	///////////////////////////////////////////////////////////////////////////
	// Define listener member variable
	public OnSpanClickListener clickListener;
	// Define the listener interface
	public interface OnSpanClickListener
	{
	    void onSpanClick(View itemView, String name, String id);
	}

	/**
	 * A range [start, end) in the final displayed text, together with the span to place on it.
	 */
	class SpanInfo
	{
		CharSequence text;
		int start;
		int end;
		ClickableNameSpan span;
	}
	
	/**
	 * Carries the matched name and its id to clickListener on tap, and is drawn in clickable blue
	 * without an underline.
	 */
	public class ClickableNameSpan extends ClickableSpan
	{
		private String name;
		private String id;
		
		public ClickableNameSpan(String name, String id)
		{
			this.name = name;
			this.id = id;
		}
		
		@Override
		public void onClick(View widget)
		{
			// Taps are ignored while no listener is set. clickListener is a public field and is
			// also set through setClickListener.
			if (clickListener != null)
				clickListener.onSpanClick(widget, name, id);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setColor(context.getResources().getColor(R.color.clickable_blue));
			ds.setUnderlineText(false); 
		}
	}
	
	/**
	 * Only the first occurrence of name is found, so a name that appears twice is linked once, and
	 * a name missing from the message adds nothing. For message "Ali approved" and name "Ali",
	 * start is 0 and end is 3.
	 */
	private final void addSpan(ArrayList<SpanInfo> list, String message, String name, String id)
	{
		SpanInfo spInfo = new SpanInfo();
		spInfo.start = message.indexOf(name, 0);
		if (spInfo.start < 0)
			return;
		spInfo.end = spInfo.start + name.length();
		spInfo.text = message.subSequence(spInfo.start, spInfo.end);

		spInfo.span = new ClickableNameSpan(spInfo.text.toString(), id);
		list.add(spInfo);
	}
	
	/**
	 * Copies the incoming list without notifying, so the caller must trigger a redraw.
	 */
	public void setItems(List<NotificationItem> incoming)
	{
		notices.clear();
		notices.addAll(incoming);
	}

	/**
	 * Returns the live array. clearSelection swaps in new arrays, so a reference taken earlier
	 * keeps its old contents.
	 */
	public SparseBooleanArray getCheckedIds()
	{
		return this.checkedIds;
	}
	
	public SparseBooleanArray getCheckedPositions()
	{
		return this.checkedPositions;
	}

	/**
	 * Removes the first element equal to s, then redraws.
	 */
	public void removeItem(Object s)
	{
		notices.remove(s);
		notifyDataSetChanged();
	}
	
	/**
	 * The context must be a FragmentActivity, because it is cast to one for the network check.
	 * Without a connection a dialog is shown. Its positive button dismisses the dialog and calls
	 * openUrl again, so the check repeats until the user cancels or a connection exists.
	 */
	public void openUrl(final String url)
	{
		ClockingHelper helper = new ClockingHelper(context);
		if (helper.isNetworkConnected((FragmentActivity)context))
		{
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("title", approvalLabel);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
		else
		{
			remarkDialog.assignWifiLayout(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener()
			{
				// On click positive button
				@Override
				public void onPositive()
				{
					remarkDialog.dismiss();
					openUrl(url);
				}

				@Override
				public void onCancel2()
				{
					remarkDialog.dismiss();
				}
			});
		}
		
	}
	
	//////////////////////////////////////////////////////////
	public NotificationListAdapter(Context context, List<NotificationItem> notices, boolean arabic, boolean loadDetails)
	{
		this.context = context;
		this.arabic = arabic;
		new ImageLoader3(context);
		this.loadDetails = loadDetails;
		setItems(notices);
		// Both selection arrays start empty here, so getView and the getters can use them before
		// any selection is made.
		checkedPositions = new SparseBooleanArray();
		checkedIds = new SparseBooleanArray();
		remarkDialog = new ClockingRemarkDialog(this.context);
}
	
	@Override
	public int getCount()
	{
		return notices.size();
	}

	/**
	 * Return the list item by position.
	 */
	@Override
	public Object getItem(int position)
	{
		return notices.get(position);
	}

	/**
	 * Return the list item id by position.
	 */
	@Override
	public long getItemId(int position)
	{
		return notices.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		int layoutResId;
		
		AnimationUtils.loadAnimation(context, R.anim.flip);
		
		///////////////////////////////////////////////////////////////////
		// get default drawables
		((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();
		((BitmapDrawable) context.getResources().getDrawable(R.drawable.icn_select)).getBitmap();
		
		// Cleared first, and then both branches below assign it, so the holder from the previous
		// call is not carried over.
		holder = null;

		if (convertView == null)
		{
			holder = new ViewHolder();
			// Preferences and labels are read only on inflation; recycled rows reuse the values
			// cached by an earlier inflation.
			userPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
			languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
			memoLabel = languagePrefs.getString("memo", context.getResources().getString(R.string.memo));
			languagePrefs.getString("clocking", context.getResources().getString(R.string.clocking));
			
			approvalLabel = languagePrefs.getString("approval", context.getResources().getString(R.string.approval));
			systemUpdateLabel = languagePrefs.getString("systemupdate", context.getResources().getString(R.string.systemupdate));
			devicesDisconnectedLabel = languagePrefs.getString("msg_devicesdisconnected", context.getResources().getString(R.string.msg_devicesdisconnected));
			devicesReconnectedLabel = languagePrefs.getString("msg_devicesreconnected", context.getResources().getString(R.string.msg_devicesreconnected));
			insufficientLicensesLabel = languagePrefs.getString("msg_insufficientlicenses", context.getString(R.string.msg_insufficientlicenses));
			automationUploadLabel = languagePrefs.getString("msg_automationupload", context.getString(R.string.msg_automationupload));
			automationDownloadLabel = languagePrefs.getString("msg_automationdownload", context.getString(R.string.msg_automationdownload));
			downloadSyncLabel = languagePrefs.getString("downloadSyncTerminalData", context.getString(R.string.downloadsyncterminaldata));
			languagePrefs.getString("attendanceGeneration", context.getString(R.string.attendanceGeneration));
			
			timeoutTitle = languagePrefs.getString("titletimeout", context.getString(R.string.titletimeout));
			timeoutMessage = languagePrefs.getString("msgtimeout", context.getString(R.string.msgtimeout));
			languagePrefs.getString("msg_absentlist", context.getResources().getString(R.string.welcome));
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Arabic mode uses the _ar row layout. Both layouts must contain the message,
			// date_time and arrow_image views.
			if (arabic)
				layoutResId= R.layout.listitem_notificationlist_ar;
			else
				layoutResId= R.layout.listitem_notificationlist;
			convertView = inflater.inflate(layoutResId, parent, false);

			holder.messageView = (TextView) convertView.findViewById(R.id.message);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_time);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationItem info = (NotificationItem) getItem(position);
		
		/* Add a name to be spanned */
		int linkStart, linkEnd;
		String nName;
		
		if (info != null)
		{
			// Rebuilt for every bound row so spans from another row are never reapplied.
			// System-type categories show displayTitle, but the disconnect and reconnect
			// categories do so only when isUser is "False". Memos show title and everything
			// else shows message.
			spanList = new ArrayList<SpanInfo>();
			
			// message
			if (info.displayType.equalsIgnoreCase(this.systemUpdateLabel) 
				|| (info.displayType.equalsIgnoreCase(devicesDisconnectedLabel) && info.isUser.equalsIgnoreCase("False"))
				|| (info.displayType.equalsIgnoreCase(devicesReconnectedLabel) && info.isUser.equalsIgnoreCase("False")) 
				|| info.displayType.equalsIgnoreCase(insufficientLicensesLabel)
				|| info.displayType.equalsIgnoreCase(automationUploadLabel)
				|| info.displayType.equalsIgnoreCase(automationDownloadLabel)
				|| info.displayType.equalsIgnoreCase(downloadSyncLabel))
				holder.messageView.setText(info.displayTitle);
			else
			{
				if (info.displayType.equalsIgnoreCase(memoLabel))
				{
					holder.messageView.setText(info.title);
				}
				else
				{
					holder.messageView.setText(info.message);
				}
					
			}
			

			// add clickable link span
			nName = holder.messageView.getText().toString();
			linkStart = 0;
			linkEnd = 0;
			// add link to be spanned
			ClickableSpan clickableSpan = null;
			
			final String link = info.enrollmentLink;
			// A link is built only when the item has a non-empty enrollmentLink and the chosen
			// text contains the <%#> marker.
			boolean isLinking = (link != null && !link.equals("") && nName.contains("<%#>"));
			
			nName.length();
			if (isLinking)
			{
				// Non-greedy, so only the first marker pair is matched, and the text between the
				// two markers becomes the link.
				Pattern asterisk = Pattern.compile("\\<%#>(.*?)\\<%#>");
				Matcher matcher = asterisk.matcher(nName);
				String marker = "";
				if (matcher.find())
					marker = matcher.group(); // group includes leading and trailing markers
				
				// With a single unpaired marker, find fails, so marker stays empty and the link
				// range stays 0..0.
				if (!marker.equals(""))
				{
					// Example: "Tap <%#>here<%#> now" gives marker "<%#>here<%#>" at index 4 with
					// length 12. That makes linkStart 4 and linkEnd 8, which covers "here" in "Tap
					// here now" once the markers are stripped.
					linkStart = nName.indexOf(marker, 0);
					linkEnd = linkStart + marker.length() - 8;// both 4-character markers are removed below
				}
				// Every marker is removed, not only the matched pair. linkStart still holds after
				// this because the match begins at the first marker, so nothing stripped lies
				// before it.
				nName = nName.replace("<%#>", "");
				
				clickableSpan = new ClickableSpan() {
		            @Override
		            public void onClick(View v) {
		            	openUrl(link);
		            }
	
		            @Override
		            public void updateDrawState(TextPaint ds)
		            {
		                super.updateDrawState(ds);
						int linkColor = context.getApplicationContext().getResources().getColor(R.color.clickable_blue);
		                ds.setColor(linkColor);
		                ds.setUnderlineText(false);
		            }
		        };
			}
			
			String remarkValue = info.remark;
			if (remarkValue != null && !remarkValue.equals("") && nName.contains("[remark]"))
			{				
				// RPosition and linkStart are both offsets in the marker-free text, so they can be
				// compared directly.
				int RPosition = nName.indexOf("[remark]", 0);
				int remarkLen = info.remark.length();
				nName = nName.replace("[remark]", info.remark);
				
				// shift the link when the remark placeholder comes before it
				if (isLinking && RPosition < linkStart)
				{
					// "[remark]" is 8 characters long, so a link after it moves by remarkLen - 8.
					// For the remark "late", a link at 10..14 becomes 6..10.
					linkStart =  linkStart + remarkLen - 8;
					linkEnd =  linkEnd + remarkLen - 8;
				}
			}
			
			///////////////////////////////////////////////////////////////////////////
			spannableText = new SpannableString(nName);

			// link must be applied 1st before employee name
			// else the employee name cannot be clickable
			if (isLinking)
				spannableText.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			String contDesc = info.message + " | " + info.names + " | " + info.displayType;
			/***** NAMES ****/
			if (!info.names.equals(""))
			{
				// names holds entries joined by "#&%", each written as name, then "%&#", then id.
				// "Ali%&#12#&%Sara%&#34" gives Ali with id 12 and Sara with id 34. An entry
				// without "%&#" makes indexOf return -1, and substring then throws.
				String[] names = info.names.split("#&%");
				
				for (int i=0;i < names.length; i++)
				{
					int separator = names[i].indexOf("%&#");
					String name = names[i].substring(0, separator);
					String id = names[i].substring(separator + 3);
					// Names are searched in nName, the text after marker removal and remark
					// substitution, so the found offsets match spannableText.
					addSpan(spanList, nName, name, id);
				}
				
				for (int i = 0; i < spanList.size(); i++)
				{
					SpanInfo info1 = spanList.get(i);
					spannableText.setSpan(info1.span, info1.start, info1.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}			
			
			holder.messageView.setText(spannableText);
			
			// This movement method lets the link and name spans receive taps.
			holder.messageView.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());
			holder.dateView.setText(info.createDateTime);
			
			// set arrow
			if (info.type.equalsIgnoreCase("0"))
				holder.arrowImage.setVisibility(View.GONE);
			else 
				holder.arrowImage.setVisibility(View.VISIBLE);

	        // Clears the value left by setChecked once that row has been redrawn.
	        if (selectedPosition == position)
	        	selectedPosition = -1;
	        
			// set background to green if position has been selected
			if (checkedPositions.indexOfKey(position) >= 0)
			{
				// Checked rows get a green background and grey text, which takes the place of the
				// read or unread colouring below.
				convertView.setBackgroundColor(Color.parseColor("#DFFDDC"));
				holder.messageView.setTextColor(Color.parseColor("#858585"));
				holder.dateView.setTextColor(Color.parseColor("#858585"));
			}
			else
			{
				// Runs only when details are requested and the item has no staff yet, and builds a
				// StaffItem for the sender.
				if (loadDetails && info.staffItems.size() <= 0)
				{
					boolean updateRequired = true;
					StaffItem item = new StaffItem();

					// use the sender details embedded in the notification when present
					if ((info.messageGroup.equalsIgnoreCase("2")&& info.isUser.equalsIgnoreCase("true")) || info.messageGroup.equalsIgnoreCase("11"))
					{
						StringBuffer fIDs = new StringBuffer(info.senderName);

						// Matches "*@a|b|c|d|e@*" blocks of five pipe-separated fields, where the
						// fourth may be empty. Group 1 is taken as the name and group 4 as the
						// photo URL, and when there are several blocks the last one wins.
						Pattern P = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");

						Matcher MT = P.matcher(fIDs.toString());
						while(MT.find())
						{
							updateRequired = false;
							item.name = MT.group(1);
							item.photoUrl = MT.group(4);
						}
					}

					// Fallback when senderName gave no match or the type does not carry it. Memos
					// show a fixed administrator; all others show the signed-in user's saved
					// profile.
					if (updateRequired)
					{
						//////////////////////////////////////
						// GET INFORMATION FROM SHAREDPREF
						if (info.displayType.equalsIgnoreCase(this.memoLabel))
						{
							item.name = "System Administrator";
							item.photoUrl = "";
							item.gender = "Male";
						}
						else
						{
							item.name = userPrefs.getString("fullname", "");
							item.photoUrl = userPrefs.getString("photourl", "");
							item.gender = userPrefs.getString("gender", "Male");
						}
					}
				}
				// highlight unread notifications
				if (info.viewed.equalsIgnoreCase("1"))
				{
					// Viewed rows ("1") get a transparent background and grey text. The background
					// must be reset because a recycled row may still carry a green or unread
					// colour.
					convertView.setBackgroundColor(0);	
					holder.messageView.setTextColor(Color.parseColor("#808082"));
					holder.dateView.setTextColor(Color.parseColor("#808082"));
				}
				else
				{
					// Unviewed rows get a light blue background with darker text.
					convertView.setBackgroundColor(Color.parseColor("#E0EEF6"));
					holder.messageView.setTextColor(Color.parseColor("#272A2A"));
					holder.dateView.setTextColor(Color.parseColor("#7F7F7F"));
				}
			}
		}

		return convertView;
	}
	
	/**
	 * Swaps in new empty arrays instead of clearing the old ones, then redraws.
	 */
	public void clearSelection()
	{
		checkedPositions = new SparseBooleanArray();
		checkedIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Adds both keys when checking and deletes both when unchecking. The caller must pass the same
	 * id for a position each time, or the two arrays fall out of step.
	 */
	public void setChecked(int id, int position, boolean isChecked)
	{
		selectedPosition = position;

		if (isChecked)
		{
			checkedPositions.put(position, isChecked);
			checkedIds.put(id, isChecked);
		}
		else
		{
			checkedPositions.delete(position);
			checkedIds.delete(id);
		}

		notifyDataSetChanged();
	}

	public void setClickListener(OnSpanClickListener onSpanClickListener)
	{
		this.clickListener = onSpanClickListener;
	}
	
	public void toggleSelection(int id, int position)
	{
		// get returns false for a missing key, so an unselected position becomes checked and a
		// selected one becomes unchecked.
		setChecked(id, position, !checkedPositions.get(position));
	}

	private class ViewHolder
	{
		private TextView messageView;
		private TextView dateView;
		private ImageView  arrowImage;
	}
}
