package com.alrilia.notifysmartwatch;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int smart_watch_text_color_grey = 2131165184;
        public static final int smart_watch_text_color_orange = 2131165185;
        public static final int smart_watch_text_color_white = 2131165186;
    }

    public static final class dimen {
        public static final int headset_pro_control_height = 2131099650;
        public static final int headset_pro_control_width = 2131099649;
        public static final int headset_pro_text_size = 2131099648;
        public static final int smart_watch_control_height = 2131099652;
        public static final int smart_watch_control_width = 2131099651;
        public static final int smart_watch_text_size_normal = 2131099659;
        public static final int smart_watch_text_size_small = 2131099660;
        public static final int smart_watch_text_size_widget_badge = 2131099664;
        public static final int smart_watch_text_size_widget_name = 2131099661;
        public static final int smart_watch_text_size_widget_text = 2131099663;
        public static final int smart_watch_text_size_widget_time = 2131099662;
        public static final int smart_watch_widget_height_inner = 2131099656;
        public static final int smart_watch_widget_height_outer = 2131099654;
        public static final int smart_watch_widget_text_background_height = 2131099658;
        public static final int smart_watch_widget_text_background_width = 2131099657;
        public static final int smart_watch_widget_width_inner = 2131099655;
        public static final int smart_watch_widget_width_outer = 2131099653;
    }

    public static final class drawable {
        public static final int badge_counter = 2130837504;
        public static final int headset_pro_cancel_icn = 2130837505;
        public static final int headset_pro_focus_xs_icn = 2130837506;
        public static final int headset_pro_ok_icn = 2130837507;
        public static final int icn_18x18_black_white_message_notification = 2130837508;
        public static final int icn_18x18_message_notification = 2130837509;
        public static final int icn_30x30_message_notification = 2130837510;
        public static final int icon = 2130837511;
        public static final int icon_extension = 2130837512;
        public static final int text_bg = 2130837513;
        public static final int widget_frame = 2130837514;
    }

    public static final class id {
        public static final int activateView = 2131230739;
        public static final int appListView = 2131230740;
        public static final int appNameView = 2131230732;
        public static final int cancelButton = 2131230729;
        public static final int clearEventsView = 2131230741;
        public static final int enabledBox = 2131230731;
        public static final int enabledLayout = 2131230737;
        public static final int fragment_container = 2131230738;
        public static final int iconView = 2131230730;
        public static final int notificationTextView = 2131230734;
        public static final int notificationTimeView = 2131230736;
        public static final int okButton = 2131230728;
        public static final int showCheckBox = 2131230720;
        public static final int smart_watch_notification_widget_background = 2131230742;
        public static final int smart_watch_notification_widget_text_background = 2131230743;
        public static final int smart_watch_notification_widget_text_name = 2131230746;
        public static final int smart_watch_notification_widget_text_time = 2131230744;
        public static final int smart_watch_notification_widget_text_title = 2131230745;
        public static final int smart_watch_widget_custom_image = 2131230747;
        public static final int smart_watch_widget_custom_text_view = 2131230748;
        public static final int smart_watch_widget_event_counter_badge = 2131230750;
        public static final int smart_watch_widget_event_counter_text = 2131230751;
        public static final int smart_watch_widget_icon = 2131230749;
        public static final int textView1 = 2131230721;
        public static final int updateTextView = 2131230733;
        public static final int updateTimeView = 2131230735;
        public static final int vibratorOffDurationSeekBar = 2131230726;
        public static final int vibratorOffDurationTextView = 2131230727;
        public static final int vibratorOnDurationSeekBar = 2131230724;
        public static final int vibratorOnDurationTextView = 2131230725;
        public static final int vibratorRepeatsSeekBar = 2131230722;
        public static final int vibratorRepeatsTextView = 2131230723;
    }

    public static final class layout {
        public static final int dialog = 2130903040;
        public static final int fragment = 2130903041;
        public static final int item = 2130903042;
        public static final int main = 2130903043;
        public static final int settings = 2130903044;
        public static final int smart_watch_notification_widget = 2130903045;
        public static final int smart_watch_widget = 2130903046;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int clear_failure = 2131034120;
        public static final int clear_success = 2131034119;
        public static final int preference_activity_title = 2131034113;
        public static final int preference_key_activate = 2131034115;
        public static final int preference_key_clear = 2131034118;
        public static final int preference_option_activate = 2131034114;
        public static final int preference_option_clear = 2131034116;
        public static final int preference_option_clear_txt = 2131034117;
    }

    public static final class xml {
        public static final int preferences = 2130968576;
    }
}
