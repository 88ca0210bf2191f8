/*
 * Defines named integer identifiers for view elements and view tags: thirty-two numbered
 * accessibility custom actions, notification layout parts, text fields and tag keys. Names are
 * listed alphabetically and values rise in that order, so a constant's position in the list, not
 * its name, predicts its value. As with any static final int initialized by a literal, readers get
 * the value inlined at compile time, and code comparing against these numbers must be rebuilt if
 * any value changes.
 */
package app.resources;

public final class ViewIds
{
    public final static int accessibility_action_clickable_span = 2131230737;
    /**
     * The numbered actions run from _0 at 2131230738 to _9 at 2131230769 in the string order of
     * their names. So _10 follows _1, and _2 (2131230750) follows _19 (2131230749). Adding the
     * suffix to a base value does not give the constant.
     */
    public final static int accessibility_custom_action_0 = 2131230738;
    public final static int accessibility_custom_action_1 = 2131230739;
    public final static int accessibility_custom_action_10 = 2131230740;
    public final static int accessibility_custom_action_11 = 2131230741;
    public final static int accessibility_custom_action_12 = 2131230742;
    public final static int accessibility_custom_action_13 = 2131230743;
    public final static int accessibility_custom_action_14 = 2131230744;
    public final static int accessibility_custom_action_15 = 2131230745;
    public final static int accessibility_custom_action_16 = 2131230746;
    public final static int accessibility_custom_action_17 = 2131230747;
    public final static int accessibility_custom_action_18 = 2131230748;
    public final static int accessibility_custom_action_19 = 2131230749;
    public final static int accessibility_custom_action_2 = 2131230750;
    public final static int accessibility_custom_action_20 = 2131230751;
    public final static int accessibility_custom_action_21 = 2131230752;
    public final static int accessibility_custom_action_22 = 2131230753;
    public final static int accessibility_custom_action_23 = 2131230754;
    public final static int accessibility_custom_action_24 = 2131230755;
    public final static int accessibility_custom_action_25 = 2131230756;
    public final static int accessibility_custom_action_26 = 2131230757;
    public final static int accessibility_custom_action_27 = 2131230758;
    public final static int accessibility_custom_action_28 = 2131230759;
    public final static int accessibility_custom_action_29 = 2131230760;
    public final static int accessibility_custom_action_3 = 2131230761;
    public final static int accessibility_custom_action_30 = 2131230762;
    public final static int accessibility_custom_action_31 = 2131230763;
    public final static int accessibility_custom_action_4 = 2131230764;
    public final static int accessibility_custom_action_5 = 2131230765;
    public final static int accessibility_custom_action_6 = 2131230766;
    public final static int accessibility_custom_action_7 = 2131230767;
    public final static int accessibility_custom_action_8 = 2131230768;
    public final static int accessibility_custom_action_9 = 2131230769;
    /**
     * After the custom actions the values rise with gaps, for example from 2131230769 to
     * 2131230780, so the identifiers do not form one contiguous range.
     */
    public final static int action_container = 2131230780;
    public final static int action_divider = 2131230782;
    public final static int action_image = 2131230784;
    public final static int action_text = 2131230793;
    public final static int actions = 2131230794;
    public final static int async = 2131230819;
    public final static int blocking = 2131230859;
    public final static int chronometer = 2131231003;
    public final static int dialog_button = 2131231060;
    public final static int forever = 2131231186;
    public final static int icon = 2131231233;
    public final static int icon_group = 2131231234;
    public final static int info = 2131231287;
    public final static int italic = 2131231296;
    /**
     * line1 and line3 hold the consecutive values 2131231528 and 2131231529 although no line2 is
     * declared, whereas text and text2 are two apart.
     */
    public final static int line1 = 2131231528;
    public final static int line3 = 2131231529;
    public final static int normal = 2131232117;
    public final static int notification_background = 2131232118;
    public final static int notification_main_column = 2131232119;
    public final static int notification_main_column_container = 2131232120;
    public final static int right_icon = 2131232197;
    public final static int right_side = 2131232198;
    /**
     * The eight tag_ constants occupy the consecutive range 2131232382 to 2131232389. All values
     * in this class are distinct, so any one can serve as a unique key in a lookup.
     */
    public final static int tag_accessibility_actions = 2131232382;
    public final static int tag_accessibility_clickable_spans = 2131232383;
    public final static int tag_accessibility_heading = 2131232384;
    public final static int tag_accessibility_pane_title = 2131232385;
    public final static int tag_screen_reader_focusable = 2131232386;
    public final static int tag_transition_group = 2131232387;
    public final static int tag_unhandled_key_event_manager = 2131232388;
    public final static int tag_unhandled_key_listeners = 2131232389;
    public final static int text = 2131232395;
    public final static int text2 = 2131232397;
    public final static int time = 2131232419;
    /**
     * title holds the largest value in the class, 2131232423, ending the ascending sequence.
     */
    public final static int title = 2131232423;
}
