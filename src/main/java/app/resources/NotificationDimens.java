/*
 * Groups named integer constants for button and notification dimensions, sorted by value with the
 * compat_ entries first. Each field is static, final and initialized with a literal, so the
 * compiler copies its value into every class that reads it. Changing a number here therefore takes
 * effect in those classes only after they are recompiled.
 */
package app.resources;

public final class NotificationDimens
{
    public final static int compat_button_inset_horizontal_material = 2131099744;
    public final static int compat_button_inset_vertical_material = 2131099745;
    public final static int compat_button_padding_horizontal_material = 2131099746;
    public final static int compat_button_padding_vertical_material = 2131099747;
    public final static int compat_control_corner_material = 2131099748;
    public final static int compat_notification_large_icon_max_height = 2131099749;
    public final static int compat_notification_large_icon_max_width = 2131099750;
    public final static int notification_action_icon_size = 2131100022;
    public final static int notification_action_text_size = 2131100023;
    public final static int notification_big_circle_margin = 2131100024;
    public final static int notification_content_margin_start = 2131100025;
    /**
     * The values skip from 2131100025 to 2131100027 here, and again after 2131100030 and
     * 2131100035, so neighbouring names are not guaranteed to differ by one.
     */
    public final static int notification_large_icon_height = 2131100027;
    public final static int notification_large_icon_width = 2131100028;
    public final static int notification_main_column_padding_top = 2131100029;
    public final static int notification_media_narrow_margin = 2131100030;
    public final static int notification_right_icon_size = 2131100032;
    public final static int notification_right_side_padding_top = 2131100033;
    public final static int notification_small_icon_background_padding = 2131100034;
    public final static int notification_small_icon_size_as_large = 2131100035;
    public final static int notification_subtext_size = 2131100037;
    public final static int notification_top_pad = 2131100038;
    public final static int notification_top_pad_large_text = 2131100039;
}
