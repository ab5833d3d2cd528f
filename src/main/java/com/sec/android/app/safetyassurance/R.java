package com.sec.android.app.safetyassurance;

public final class R {
    public static final class xml {
        public static final int safety_assurance_setting = 0x7f050000;
    }

    public static final class style {
        public static final int ActivityTheme = 0x7f0b0000;
        public static final int AppTheme = 0x7f0b0001;
        public static final int PreferenceCategory = 0x7f0b0002;
        public static final int SafetyAssuranceSettingsTheme = 0x7f0b0003;
        public static final int SecurityPreferenceButton = 0x7f0b0004;
        public static final int SecurityPreferenceButtonContainer = 0x7f0b0005;
        public static final int TextAppearanceLight = 0x7f0b0006;
        public static final int Theme_DeviceDefault = 0x7f0b0007;
    }

    public static final class string {
        public static final int Activated_Emergency_message = 0x7f070000;
        public static final int Deactivated_Emergency_message = 0x7f070001;
        public static final int Every_minutes = 0x7f070002;
        public static final int SASEMActivity_DescriptionOfEergencyMessage_OnEmergencySituation = 0x7f070003;
        public static final int SASEMActivity_DescriptionOfEergencyMessage_PressAndHold = 0x7f070004;
        public static final int SASEMActivity_DescriptionOfEergencyMessage_WhenEmergencySituation = 0x7f070005;
        public static final int SASEMActivity_I_agree_that_mobile_data = 0x7f070006;
        public static final int SASEMActivity_share_my_location_checkbox_text = 0x7f070007;
        public static final int SASEMActivity_terms_and_conditions_above_checkbox_text = 0x7f070008;
        public static final int SASEMActivity_terms_and_conditions_above_checkbox_text_usa = 0x7f070048;
        public static final int SASEMActivity_terms_and_conditions_checkbox_text = 0x7f070009;
        public static final int add = 0x7f07000a;
        public static final int add_contacts_to_ec = 0x7f07000b;
        public static final int add_contacts_to_ec_atlesatone = 0x7f07000c;
        public static final int add_contacts_to_pc = 0x7f07000d;
        public static final int adjust_the_interval_sending_message_and_images = 0x7f07000e;
        public static final int app_name = 0x7f07000f;
        public static final int automatic_sending_interval = 0x7f070010;
        public static final int b_captured_image_will_be_sent = 0x7f070011;
        public static final int cancel = 0x7f070012;
        public static final int cannot_find_location = 0x7f070013;
        public static final int cannot_save_message = 0x7f070014;
        public static final int close = 0x7f070015;
        public static final int confirm_delete_message = 0x7f07004a;
        public static final int confirm_dialog_title = 0x7f070016;
        public static final int create_emergency_contact = 0x7f070017;
        public static final int create_primary_contact = 0x7f070018;
        public static final int demonstration_message = 0x7f070056;
        public static final int demonstration_title = 0x7f070057;
        public static final int descriptionOfSafetyAssurance_B_TextView = 0x7f070019;
        public static final int descriptionOfSafetyAssurance_TextView = 0x7f07001a;
        public static final int descriptionWithoutTakingPicturesOfSafetyAssurance_TextView = 0x7f07001b;
        public static final int description_sa_with_sc_textview = 0x7f07001c;
        public static final int description_sa_with_sc_textview2 = 0x7f07001d;
         public static final int description_sa_with_sc_textview2_pc = 0x7f07001e;
        public static final int description_sa_with_sc_textview3 = 0x7f07001f;
        public static final int description_sa_with_sc_textview3_onlysendrecording = 0x7f070020;
        public static final int description_sa_with_sc_textview_att = 0x7f070021;
        public static final int description_sa_with_sc_textview_pc = 0x7f070022;
        public static final int do_not_repeat = 0x7f070023;
        public static final int dual_captured_image_will_be_sent = 0x7f070024;
        public static final int edit_emergency_message = 0x7f070025;
        public static final int emergency_contacts = 0x7f070026;
        public static final int emergency_log = 0x7f07004b;
        public static final int emergency_log_empty = 0x7f07004c;
        public static final int emergency_log_menu_clear = 0x7f07004d;
        public static final int emergency_message = 0x7f070027;
        public static final int emergency_message_send_failed = 0x7f070028;
        public static final int emergency_message_sent = 0x7f070029;
        public static final int emergency_messages = 0x7f07002a;
        public static final int emergency_situation = 0x7f07002b;
        public static final int emergency_sound = 0x7f070058;
        public static final int emergency_sound_dialog_message = 0x7f070059;
        public static final int ineedhelp = 0x7f07002c;
        public static final int list_siren1 = 0x7f07005a;
        public static final int list_siren2 = 0x7f07005b;
        public static final int maximum_characters_for_mms_message = 0x7f07002d;
        public static final int messages_are_being_sent_emergency_contacts = 0x7f07002e;
        public static final int messages_are_being_sent_primary_contacts = 0x7f07002f;
        public static final int nosim = 0x7f070030;
        public static final int nouim = 0x7f07005f;
        public static final int once = 0x7f070031;
        public static final int permission_popup_function = 0x7f070032;
        public static final int permission_description = 0x7f070060;
        public static final int save = 0x7f070033;
        public static final int seconds = 0x7f070034;
        public static final int send_b_captured_image = 0x7f070035;
        public static final int send_dual_captured_image = 0x7f070036;
        public static final int send_pictures = 0x7f070037;
        public static final int send_pictures_b_description = 0x7f070038;
        public static final int send_pictures_description = 0x7f070039;
        public static final int send_pictures_description_att = 0x7f07003a;
        public static final int send_sound_recording = 0x7f07003b;
        public static final int send_to_msg_in_time = 0x7f07003c;
        public static final int sendhelpmessage = 0x7f07003d;
        public static final int sending_emergency_message = 0x7f07003e;
        public static final int settings = 0x7f07003f;
        public static final int shm_new_disclaimer_msg_01 = 0x7f070040;
        public static final int shm_new_disclaimer_msg_kor_01 = 0x7f07004e;
        public static final int shm_new_disclaimer_msg_kor_02 = 0x7f07004f;
        public static final int shm_new_disclaimer_msg_kor_03 = 0x7f070050;
        public static final int shm_new_disclaimer_msg_usa_01 = 0x7f070049;
        public static final int shm_new_disclaimer_msg_chn_01 = 0x7f07005d;
        public static final int shm_share_my_location_checkbox_text = 0x7f07005e;
        public static final int shm_I_agree_that_mobile_data = 0x7f07005c;
        public static final int sound_recording_description = 0x7f070061;
        public static final int sound_recording_description_att = 0x7f070041;
        public static final int stms_appgroup = 0x7f070062;
        public static final int stop_emergency_situation = 0x7f070042;
        public static final int str_btn_agree = 0x7f070043;
        public static final int str_btn_disagree = 0x7f070044;
        public static final int terms_and_conditions = 0x7f070045;
        public static final int urgent_situation = 0x7f070046;
        public static final int you_didnt_set_the_emergency_contacts = 0x7f070047;
        public static final int btn_try = 0x7f070055;
        public static final int alert_sound_title = 0x7f070054;
        public static final int alert_sound_message = 0x7f070052;
        public static final int alert_sound_demon_message = 0x7f070051;
        public static final int alert_sound_stop = 0x7f070053;
    }

    public static final class raw {
        public static final int siren1 = 0x7f060000;
        public static final int siren2 = 0x7f060001;
    }

    public static final class layout {
        public static final int emergency_alertsound_dialog = 0x7f030000;
        public static final int permission_list_body = 0x7f030001;
        public static final int permission_list_item = 0x7f030002;
        public static final int round_more_icon = 0x7f030003;
        public static final int sa_editing_emergency_message_activity = 0x7f030004;
        public static final int sa_editing_emergency_sound = 0x7f030005;
        public static final int sa_list_delete_item = 0x7f030006;
        public static final int sa_set_interval_time_for_soundrecording_activity = 0x7f030007;
        public static final int sa_setting_to_set_em_activity = 0x7f030008;
        public static final int sa_setting_to_set_em_activity_with_sa = 0x7f030009;
        public static final int sa_setting_to_set_em_activity_with_sa_for_tablet = 0x7f03000a;
        public static final int sa_soundrecording_radiobutton_item_layout = 0x7f03000b;
        public static final int safety_assurance_description = 0x7f03000c;
        public static final int safety_assurance_description_b = 0x7f03000d;
        public static final int stop_emergency_dialog = 0x7f03000e;
        public static final int transient_notification = 0x7f03000f;
    }

    public static final class id {
        public static final int emergency_alert_image = 0x7f0c0001;
        public static final int emergency_alert_text = 0x7f0c0000;
        public static final int permission_body = 0x7f0c0003;
        public static final int permission_body_layout = 0x7f0c0002;
        public static final int permission_icon = 0x7f0c0005;
        public static final int permission_list = 0x7f0c0004;
        public static final int permission_text = 0x7f0c0006;
        public static final int main = 0x7f0c0007;
        public static final int sa_edit_em = 0x7f0c0008;
        public static final int list = 0x7f0c0009;
        public static final int btn_cancel = 0x7f0c000a;
        public static final int btn_try = 0x7f0c000b;
        public static final int delete_checkbox = 0x7f0c000d;
        public static final int btn_ok = 0x7f0c000c;
        public static final int autoreject_delete_item_body = 0x7f0c000e;
        public static final int scrollView = 0x7f0c000f;
        public static final int sa_Setting_ToSet_EM_description_textView1 = 0x7f0c0010;
        public static final int sa_Setting_ToSet_EM_description_textView2 = 0x7f0c0011;
        public static final int sa_Setting_ToSet_EM_description_textView3 = 0x7f0c0012;
        public static final int sa_Setting_ToSet_EM_read_and_agree_terms_and_conditions_checkBox = 0x7f0c0014;
        public static final int sa_Setting_ToSet_EM_use_location_service_checkBox = 0x7f0c0013;
        public static final int sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox = 0x7f0c0015;
        public static final int sa_setting_description_cancel_btn = 0x7f0c0016;
        public static final int sa_setting_description_ok_btn = 0x7f0c0017;
        public static final int text_disclaimer_01 = 0x7f0c0018;
        public static final int text_disclaimer_02 = 0x7f0c0019;
        public static final int text_disclaimer_03 = 0x7f0c001a;
        public static final int sa_Setting_ToSet_EM_share_my_location_checkBox = 0x7f0c001b;
        public static final int sa_Setting_ToSet_EM_agree_mobiledata_checkBox = 0x7f0c001c;
        public static final int safetypcare_discalimer_button_layout = 0x7f0c001d;
        public static final int radio_item_layout = 0x7f0c001e;
        public static final int radio_text = 0x7f0c001f;
        public static final int radio_button = 0x7f0c0020;
        public static final int safety_assurance_description_layout = 0x7f0c0021;
        public static final int animation_imageview = 0x7f0c0022;
        public static final int description = 0x7f0c0023;
        public static final int layout_sw_im = 0x7f0c0024;
        public static final int sw_im_cnt00 = 0x7f0c0025;
        public static final int sw_im_cnt01 = 0x7f0c0026;
        public static final int sw_navi = 0x7f0c0027;
        public static final int sw_navi_01 = 0x7f0c0028;
        public static final int sw_navi_02 = 0x7f0c0029;
        public static final int sw_navi_03 = 0x7f0c002a;
        public static final int sw_description = 0x7f0c002b;
        public static final int emergency_popup_img = 0x7f0c002c;
        public static final int chronometer = 0x7f0c002d;
        public static final int emergency_popup_text = 0x7f0c002e;
        public static final int toast_layout_root = 0x7f0c002f;
        public static final int msg_toast = 0x7f0c0030;
    }

    public static final class drawable {
        public static final int b_wmanager_safety_assistance = 0x7f020001;
        public static final int class_zero_background = 0x7f02002b;
        public static final int emergency_message_help_image_01 = 0x7f020003;
        public static final int emergency_message_help_image_02 = 0x7f020004;
        public static final int emergency_message_help_image_right_01 = 0x7f020005;
        public static final int emergency_message_help_image_right_02 = 0x7f020006;
        public static final int header_btn_icon_help = 0x7f020008;
        public static final int header_button_icon_cancel = 0x7f020009;
        public static final int header_button_icon_check = 0x7f02000a;
        public static final int ic_btn_round_more = 0x7f02000c;
        public static final int ic_btn_round_more_disabled = 0x7f02000d;
        public static final int ic_btn_round_more_normal = 0x7f02000e;
        public static final int ic_btn_round_more_normal_pressed = 0x7f02000f;
        public static final int ic_launcher_settings = 0x7f020010;
        public static final int ic_menu_help = 0x7f020011;
        public static final int ic_menu_help_dim = 0x7f020012;
        public static final int navi_circle_not_selected = 0x7f020013;
        public static final int navi_circle_selected = 0x7f020014;
        public static final int emergency_popup_image = 0x7f020007;
        public static final int safety_assistance_help_image_01 = 0x7f020017;
        public static final int safety_assistance_help_image_02 = 0x7f020018;
        public static final int safety_assistance_help_image_03 = 0x7f020019;
        public static final int safety_assistance_help_image_04 = 0x7f02001a;
        public static final int action_button = 0x7f020000;
        public static final int emergency_buzzer_on = 0x7f020002;
        public static final int sa_noti_icon = 0x7f020016;
        public static final int tw_ab_bottom_transparent = 0x7f02001f;
        public static final int tw_action_item_background_focused_holo = 0x7f020020;
        public static final int tw_action_item_background_pressed_holo = 0x7f020021;
        public static final int tw_action_item_background_selected_holo = 0x7f020022;
        public static final int tw_btn_switch_mtrl = 0x7f020023;
        public static final int tw_switch_thumb_material_disabled_off = 0x7f020024;
        public static final int tw_switch_thumb_material_disabled_on = 0x7f020025;
        public static final int tw_switch_thumb_material_off = 0x7f020026;
        public static final int tw_switch_thumb_material_on = 0x7f020027;
        public static final int tw_switch_track_mtrl_alpha = 0x7f020028;
        public static final int tw_textfield_default_holo = 0x7f020029;
        public static final int switch_selector_thumb = 0x7f02001d;
        public static final int switch_selector_track = 0x7f02001e;
        public static final int tw_toast_frame_mtrl = 0x7f02002a;
        public static final int home_menu_page_navi_focus = 0x7f02000b;
        public static final int ripple_bottom_btn = 0x7f020015;
        public static final int safety_assistance_help_image_uptriggerkey_01 = 0x7f02001b;
        public static final int safety_assistance_help_image_uptriggerkey_02 = 0x7f02001c;
    }

    public static final class dimen {
        public static final int action_bar_switch_padding = 0x7f0a0000;
        public static final int popup_checkbox_margin = 0x7f0a0001;
        public static final int popup_margin = 0x7f0a0002;
    }

    public static final class color {
        public static final int actionbar_title_color_normal = 0x7f090002;
        public static final int selece_all_bg_color = 0x7f09000f;
        public static final int conversation_no_message_color = 0x7f090009;
        public static final int bottom_button_text_disable = 0x7f090004;
        public static final int settings_switch_thumb_on = 0x7f090012;
        public static final int navi_not_selected = 0x7f09000c;
        public static final int settings_switch_thumb_dim = 0x7f090010;
        public static final int settings_switch_track_dim = 0x7f090013;
        public static final int sa_setting_toset_em_description_color = 0x7f09000e;
        public static final int settings_switch_thumb_off = 0x7f090011;
        public static final int navi_selected = 0x7f09000d;
        public static final int white = 0x7f090016;
        public static final int colorlist_f5f5f5 = 0x7f090007;
        public static final int colorlist_fafafa = 0x7f090008;
        public static final int color_text_shadow_black_50 = 0x7f090006;
        public static final int bottom_button_text_enable = 0x7f090005;
        public static final int black = 0x7f090003;
        public static final int action_bar_shadow = 0x7f090000;
        public static final int actionbar_separator_bar_color = 0x7f090001;
        public static final int main_text_color = 0x7f09000b;
        public static final int description_color = 0x7f09000a;
        public static final int settings_switch_track_off = 0x7f090014;
        public static final int settings_switch_track_on = 0x7f090015;
    }

    public static final class attr {
    }

    public static final class array {
        public static final int emergency_predefined = 0x7f080000;
    }

    public static final class anim {
        public static final int description_animation = 0x7f040000;
        public static final int description_animation2 = 0x7f040001;
        public static final int description_animation_withsafetycare = 0x7f040002;
        public static final int description_animation_withsafetycare_uptriggerkey = 0x7f040003;
    }
}
