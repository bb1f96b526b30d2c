package com.ralnovik.akuma;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int padding_large = 2131034114;
        public static final int padding_medium = 2131034113;
        public static final int padding_small = 2131034112;
    }

    public static final class drawable {
        public static final int badge1 = 2130837504;
        public static final int badge2 = 2130837505;
        public static final int head_bg = 2130837506;
        public static final int ic_action_search = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int ic_menu_home = 2130837509;
        public static final int ic_menu_refresh = 2130837510;
        public static final int ic_menu_setting = 2130837511;
        public static final int ic_stat_gcm = 2130837512;
        public static final int load_start = 2130837513;
        public static final int loading_screen1_01 = 2130837514;
        public static final int loading_screen1_02 = 2130837515;
        public static final int loading_screen1_03 = 2130837516;
        public static final int loading_screen1_04 = 2130837517;
        public static final int loading_screen1_05 = 2130837518;
        public static final int loading_screen1_06 = 2130837519;
        public static final int loading_screen1_07 = 2130837520;
        public static final int loading_screen1_08 = 2130837521;
        public static final int loading_screen1_09 = 2130837522;
        public static final int loading_screen1_10 = 2130837523;
        public static final int loading_screen1_11 = 2130837524;
        public static final int loading_screen1_12 = 2130837525;
        public static final int menu01 = 2130837526;
        public static final int menu01_off = 2130837527;
        public static final int menu01_on = 2130837528;
        public static final int menu02 = 2130837529;
        public static final int menu02_off = 2130837530;
        public static final int menu02_on = 2130837531;
        public static final int menu03 = 2130837532;
        public static final int menu03_off = 2130837533;
        public static final int menu03_on = 2130837534;
        public static final int menu04 = 2130837535;
        public static final int menu04_off = 2130837536;
        public static final int menu04_on = 2130837537;
        public static final int menu05 = 2130837538;
        public static final int menu05_off = 2130837539;
        public static final int menu05_on = 2130837540;
    }

    public static final class id {
        public static final int ProgressBar01 = 2131165185;
        public static final int backgroundFooter = 2131165187;
        public static final int footer = 2131165188;
        public static final int mWebView = 2131165186;
        public static final int splash_img = 2131165189;
        public static final int webView_res = 2131165184;
    }

    public static final class layout {
        public static final int activity_koireal = 2130903040;
        public static final int activity_push_alert = 2130903041;
        public static final int custom_progress_dialog = 2130903042;
        public static final int main = 2130903043;
        public static final int splash = 2130903044;
    }

    public static final class raw {
        public static final int se_menu01 = 2130968576;
        public static final int se_menu02 = 2130968577;
        public static final int se_menu03 = 2130968578;
        public static final int se_menu04 = 2130968579;
        public static final int se_menu05 = 2130968580;
    }

    public static final class string {
        public static final int BASE_URL = 2131099650;
        public static final int BASE_URL_DEBUG = 2131099649;
        public static final int app_exit_msg = 2131099678;
        public static final int app_name = 2131099648;
        public static final int app_verup_page = 2131099651;
        public static final int dialog_btn_close = 2131099663;
        public static final int dialog_btn_exit = 2131099659;
        public static final int dialog_btn_no = 2131099662;
        public static final int dialog_btn_ok = 2131099660;
        public static final int dialog_btn_retry = 2131099658;
        public static final int dialog_btn_start_appli = 2131099664;
        public static final int dialog_btn_yes = 2131099661;
        public static final int dialog_msg_billing_already_registered = 2131099677;
        public static final int dialog_msg_billing_ng_msg = 2131099676;
        public static final int dialog_msg_billing_no_suport = 2131099653;
        public static final int dialog_msg_billing_ok_msg = 2131099675;
        public static final int dialog_msg_cannot_use_sdcard = 2131099669;
        public static final int dialog_msg_capacity_shortage = 2131099670;
        public static final int dialog_msg_conection_error = 2131099656;
        public static final int dialog_msg_conection_timout = 2131099655;
        public static final int dialog_msg_delete_voice_data = 2131099673;
        public static final int dialog_msg_download_voice_data = 2131099674;
        public static final int dialog_msg_invalid_data = 2131099672;
        public static final int dialog_msg_network_conection_error = 2131099668;
        public static final int dialog_msg_request_failed = 2131099671;
        public static final int dialog_msg_retry_confirmation = 2131099667;
        public static final int dialog_msg_userid_error = 2131099657;
        public static final int dialog_title_connection_timout = 2131099654;
        public static final int dialog_title_error = 2131099665;
        public static final int dialog_title_info = 2131099652;
        public static final int dialog_title_network_error = 2131099666;
        public static final int gcm_already_registered = 2131099681;
        public static final int gcm_deleted = 2131099687;
        public static final int gcm_error = 2131099685;
        public static final int gcm_error_config = 2131099680;
        public static final int gcm_message = 2131099684;
        public static final int gcm_recoverable_error = 2131099686;
        public static final int gcm_registered = 2131099682;
        public static final int gcm_registered_msg = 2131099679;
        public static final int gcm_server_register_error = 2131099691;
        public static final int gcm_server_registered = 2131099689;
        public static final int gcm_server_registering = 2131099688;
        public static final int gcm_server_unregister_error = 2131099692;
        public static final int gcm_server_unregistered = 2131099690;
        public static final int gcm_unregistered = 2131099683;
    }
}
