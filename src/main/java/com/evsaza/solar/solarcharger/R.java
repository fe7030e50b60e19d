package com.evsaza.solar.solarcharger;

public final class R {
    private R() {}

    public static final class anim {
        public static final int enter_elpha=2130771996;
        public static final int exit_elpha=2130771997;
        public static final int rotate_anim=2130772014;
        public static final int slide_in_bottom=2130772015;
        public static final int slide_out_bottom=2130772016;

        private anim() {}
    }

    public static final class array {
        public static final int recorder_bule=2130903040;
        private array() {}
    }

    public static final class attr {
        public static final int back_button_src=2130968648;
        public static final int right_text=2130969545;
        public static final int right_text_color=2130969546;
        public static final int right_text_size=2130969547;
        public static final int show_back_button=2130969589;
        public static final int title=2130969788;
        public static final int titleColor=2130969791;
        public static final int titleSize=2130969800;
        private attr() {}
    }

    public static final class color {
        public static final int Sameday=2131099648;
        public static final int alpha_05_black=2131099683;
        public static final int alpha_05_white=2131099684;
        public static final int alpha_10_black=2131099685;
        public static final int alpha_10_white=2131099686;
        public static final int alpha_15_black=2131099687;
        public static final int alpha_15_white=2131099688;
        public static final int alpha_20_black=2131099689;
        public static final int alpha_20_white=2131099690;
        public static final int alpha_25_black=2131099691;
        public static final int alpha_25_white=2131099692;
        public static final int alpha_30_black=2131099693;
        public static final int alpha_30_white=2131099694;
        public static final int alpha_35_black=2131099695;
        public static final int alpha_35_white=2131099696;
        public static final int alpha_40_black=2131099697;
        public static final int alpha_40_white=2131099698;
        public static final int alpha_45_black=2131099699;
        public static final int alpha_45_white=2131099700;
        public static final int alpha_50_black=2131099701;
        public static final int alpha_50_white=2131099702;
        public static final int alpha_55_black=2131099703;
        public static final int alpha_55_white=2131099704;
        public static final int alpha_60_black=2131099705;
        public static final int alpha_60_white=2131099706;
        public static final int alpha_65_black=2131099707;
        public static final int alpha_65_white=2131099708;
        public static final int alpha_70_black=2131099709;
        public static final int alpha_70_white=2131099710;
        public static final int alpha_75_black=2131099711;
        public static final int alpha_75_white=2131099712;
        public static final int alpha_80_black=2131099713;
        public static final int alpha_80_white=2131099714;
        public static final int alpha_85_black=2131099715;
        public static final int alpha_85_white=2131099716;
        public static final int alpha_90_black=2131099717;
        public static final int alpha_90_white=2131099718;
        public static final int alpha_95_black=2131099719;
        public static final int alpha_95_white=2131099720;
        public static final int backgroundColor=2131099723;
        public static final int bg_color=2131099728;
        public static final int black=2131099729;
        public static final int btn_text_black=2131099736;
        public static final int btn_text_blue=2131099737;
        public static final int btn_text_green=2131099738;
        public static final int btn_text_grgray=2131099739;
        public static final int buile_1=2131099740;
        public static final int buile_2=2131099741;
        public static final int buile_3=2131099742;
        public static final int buile_4=2131099743;
        public static final int buile_5=2131099744;
        public static final int button_text_color=2131099747;
        public static final int calendar_blue=2131099748;
        public static final int centerPathColor=2131099756;
        public static final int colorAccent=2131099757;
        public static final int colorMain=2131099758;
        public static final int colorPrimary=2131099759;
        public static final int colorPrimaryDark=2131099760;
        public static final int colorWhite=2131099761;
        public static final int color_blue=2131099762;
        public static final int color_gray=2131099763;
        public static final int color_gray_light=2131099764;
        public static final int color_green=2131099765;
        public static final int color_red=2131099766;
        public static final int color_red_light=2131099767;
        public static final int common_background_color=2131099768;
        public static final int corner_color=2131099770;
        public static final int fast=2131099816;
        public static final int firstPathColor=2131099817;
        public static final int gainsboro=2131099820;
        public static final int good=2131099821;
        public static final int hint_text=2131099828;
        public static final int laser_color=2131099829;
        public static final int light_gray=2131099830;
        public static final int light_red=2131099831;
        public static final int mainBtn_theme_color=2131100267;
        public static final int mainBtn_theme_color_click=2131100268;
        public static final int main_btn_color=2131100269;
        public static final int now=2131100494;
        public static final int possible_result_points=2131100495;
        public static final int primary_text=2131100500;
        public static final int record_blue=2131100505;
        public static final int record_red=2131100506;
        public static final int recorder_blue=2131100507;
        public static final int red=2131100508;
        public static final int reset_password_blue=2131100509;
        public static final int result_point_color=2131100512;
        public static final int result_view=2131100515;
        public static final int secondPathColor=2131100524;
        public static final int secondary_text=2131100525;
        public static final int separation_line=2131100530;
        public static final int text_balck=2131100541;
        public static final int text_content_details=2131100542;
        public static final int text_timePicker_blue=2131100543;
        public static final int theme_bg_color=2131100544;
        public static final int theme_black=2131100545;
        public static final int theme_grgray=2131100546;
        public static final int timepicker_line=2131100547;
        public static final int track_blue=2131100550;
        public static final int transparent=2131100551;
        public static final int viewfinder_frame=2131100552;
        public static final int viewfinder_mask=2131100554;
        public static final int white=2131100555;
        public static final int window_background_color=2131100556;
        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=2131165265;
        public static final int activity_vertical_margin=2131165266;
        public static final int d_0=2131165279;
        public static final int d_1=2131165280;
        public static final int d_10=2131165281;
        public static final int d_100=2131165282;
        public static final int d_105=2131165283;
        public static final int d_11=2131165284;
        public static final int d_110=2131165285;
        public static final int d_115=2131165286;
        public static final int d_12=2131165287;
        public static final int d_120=2131165288;
        public static final int d_125=2131165289;
        public static final int d_13=2131165290;
        public static final int d_130=2131165291;
        public static final int d_14=2131165292;
        public static final int d_140=2131165293;
        public static final int d_145=2131165294;
        public static final int d_15=2131165295;
        public static final int d_150=2131165296;
        public static final int d_16=2131165297;
        public static final int d_160=2131165298;
        public static final int d_17=2131165299;
        public static final int d_170=2131165300;
        public static final int d_18=2131165301;
        public static final int d_180=2131165302;
        public static final int d_19=2131165303;
        public static final int d_2=2131165304;
        public static final int d_20=2131165305;
        public static final int d_200=2131165306;
        public static final int d_205=2131165307;
        public static final int d_21=2131165308;
        public static final int d_22=2131165309;
        public static final int d_220=2131165310;
        public static final int d_23=2131165311;
        public static final int d_230=2131165312;
        public static final int d_24=2131165313;
        public static final int d_25=2131165314;
        public static final int d_250=2131165315;
        public static final int d_26=2131165316;
        public static final int d_260=2131165317;
        public static final int d_27=2131165318;
        public static final int d_270=2131165319;
        public static final int d_28=2131165320;
        public static final int d_280=2131165321;
        public static final int d_287=2131165322;
        public static final int d_29=2131165323;
        public static final int d_3=2131165324;
        public static final int d_30=2131165325;
        public static final int d_31=2131165326;
        public static final int d_310=2131165327;
        public static final int d_32=2131165328;
        public static final int d_320=2131165329;
        public static final int d_33=2131165330;
        public static final int d_34=2131165331;
        public static final int d_35=2131165332;
        public static final int d_36=2131165333;
        public static final int d_37=2131165334;
        public static final int d_38=2131165335;
        public static final int d_39=2131165336;
        public static final int d_4=2131165337;
        public static final int d_40=2131165338;
        public static final int d_41=2131165339;
        public static final int d_42=2131165340;
        public static final int d_43=2131165341;
        public static final int d_44=2131165342;
        public static final int d_45=2131165343;
        public static final int d_46=2131165344;
        public static final int d_47=2131165345;
        public static final int d_48=2131165346;
        public static final int d_49=2131165347;
        public static final int d_5=2131165348;
        public static final int d_50=2131165349;
        public static final int d_54=2131165350;
        public static final int d_55=2131165351;
        public static final int d_6=2131165352;
        public static final int d_60=2131165353;
        public static final int d_600=2131165354;
        public static final int d_65=2131165355;
        public static final int d_7=2131165356;
        public static final int d_70=2131165357;
        public static final int d_700=2131165358;
        public static final int d_72=2131165359;
        public static final int d_75=2131165360;
        public static final int d_8=2131165361;
        public static final int d_80=2131165362;
        public static final int d_84=2131165363;
        public static final int d_85=2131165364;
        public static final int d_9=2131165365;
        public static final int d_90=2131165366;
        public static final int d_96=2131165367;
        public static final int graphic_width=2131165427;
        public static final int header_bar_title_size=2131165428;
        public static final int icon_size=2131165436;
        public static final int item_height=2131165437;
        public static final int picker_default_text_size=2131166079;
        public static final int picker_dialog_height=2131166080;
        public static final int picker_height=2131166081;
        public static final int picker_line_mar=2131166082;
        public static final int picker_line_width=2131166083;
        public static final int picker_toolbar_height=2131166084;
        public static final int s_10=2131166085;
        public static final int s_11=2131166086;
        public static final int s_12=2131166087;
        public static final int s_13=2131166088;
        public static final int s_14=2131166089;
        public static final int s_15=2131166090;
        public static final int s_16=2131166091;
        public static final int s_17=2131166092;
        public static final int s_18=2131166093;
        public static final int s_19=2131166094;
        public static final int s_20=2131166095;
        public static final int s_21=2131166096;
        public static final int s_25=2131166097;
        public static final int s_36=2131166098;
        public static final int s_40=2131166099;
        public static final int s_5=2131166100;
        public static final int s_6=2131166101;
        public static final int s_7=2131166102;
        public static final int s_8=2131166103;
        public static final int s_9=2131166104;
        public static final int textview_default_padding=2131166112;
        public static final int toolbar_height=2131166113;
        public static final int train_border_width=2131166122;
        private dimen() {}
    }

    public static final class drawable {
        public static final int bg_all_blue=2131230841;
        public static final int bg_all_red=2131230842;
        public static final int bg_edit_add_device_red=2131230843;
        public static final int bg_edit_shape_white=2131230844;
        public static final int bg_rb_day_off=2131230845;
        public static final int bg_rb_day_on=2131230846;
        public static final int bg_rb_week_off=2131230847;
        public static final int bg_rb_week_on=2131230848;
        public static final int bg_rb_year_off=2131230849;
        public static final int bg_rb_year_on=2131230850;
        public static final int btn_red_click_get_code_bg=2131230859;
        public static final int btn_selector=2131230860;
        public static final int btn_shape_click=2131230861;
        public static final int btn_shape_disabled=2131230862;
        public static final int btn_timer_click=2131230863;
        public static final int content_main_bg_ll_total=2131230864;
        public static final int content_main_bg_tv_total=2131230865;
        public static final int cursor_color_login=2131230866;
        public static final int dot_animation1=2131230872;
        public static final int dot_animation2=2131230873;
        public static final int dot_animation3=2131230874;
        public static final int dot_animation4=2131230875;
        public static final int dot_animation5=2131230876;
        public static final int filleted_corner_black_tran=2131230877;
        public static final int filleted_corner_white_tran=2131230878;
        public static final int model_shape=2131230921;
        public static final int selector_tab_day=2131230976;
        public static final int selector_tab_week=2131230977;
        public static final int selector_tab_year=2131230978;
        public static final int shape_square=2131230979;
        private drawable() {}
    }

    public static final class id {
        public static final int GraphicLL=2131296265;
        public static final int action_historicalData=2131296325;
        public static final int action_settings=2131296332;
        public static final int add_device=2131296337;
        public static final int av_loadingIndicatorView=2131296356;
        public static final int battery_circle=2131296360;
        public static final int battery_value=2131296361;
        public static final int bc_history=2131296362;
        public static final int bt_a=2131296374;
        public static final int bt_ag=2131296375;
        public static final int bt_bt_left=2131296376;
        public static final int bt_bt_right=2131296377;
        public static final int bt_ld_left=2131296378;
        public static final int bt_ld_right=2131296379;
        public static final int bt_pv_left=2131296380;
        public static final int bt_pv_right=2131296381;
        public static final int bt_v=2131296382;
        public static final int bt_vg=2131296383;
        public static final int bt_w=2131296384;
        public static final int bt_wg=2131296385;
        public static final int btchart=2131296386;
        public static final int btn_connect=2131296387;
        public static final int btn_download=2131296388;
        public static final int btn_login=2131296389;
        public static final int btn_logout=2131296390;
        public static final int btn_register=2131296391;
        public static final int btn_request=2131296392;
        public static final int btn_reset=2131296393;
        public static final int btn_resume=2131296394;
        public static final int btn_save=2131296395;
        public static final int btn_upgrade=2131296396;
        public static final int circle_view=2131296418;
        public static final int city_name=2131296419;
        public static final int cloud=2131296425;
        public static final int confrim_btn=2131296429;
        public static final int csb_cancel=2131296440;
        public static final int csb_confirm=2131296441;
        public static final int day=2131296447;
        public static final int device_id=2131296464;
        public static final int device_wifi=2131296465;
        public static final int dot1=2131296474;
        public static final int dot2=2131296475;
        public static final int dot3=2131296476;
        public static final int dot4=2131296477;
        public static final int dot5=2131296478;
        public static final int et_WifiSsid=2131296507;
        public static final int et_account=2131296508;
        public static final int et_changeUserName=2131296509;
        public static final int et_email=2131296510;
        public static final int et_lvp=2131296512;
        public static final int et_mac=2131296513;
        public static final int et_name=2131296514;
        public static final int et_ovr=2131296515;
        public static final int et_password=2131296516;
        public static final int et_password_confirm=2131296517;
        public static final int et_verificationCode=2131296518;
        public static final int fw_upgrade=2131296542;
        public static final int fw_version=2131296543;
        public static final int guideline=2131296553;
        public static final int guideline2=2131296554;
        public static final int hour=2131296563;
        public static final int hrbl=2131296564;
        public static final int iv_app=2131296579;
        public static final int iv_deviceid=2131296580;
        public static final int iv_devicesetting=2131296581;
        public static final int iv_fw=2131296582;
        public static final int iv_local=2131296584;
        public static final int iv_putDownAndUp=2131296585;
        public static final int iv_switch=2131296586;
        public static final int iv_triangle=2131296587;
        public static final int iv_upgrade=2131296588;
        public static final int ldchart=2131296594;
        public static final int linear_wheel=2131296601;
        public static final int llCU=2131296604;
        public static final int llDI=2131296605;
        public static final int llLM=2131296606;
        public static final int llPS=2131296607;
        public static final int ll_bg=2131296608;
        public static final int ll_chooseDate=2131296609;
        public static final int ll_chooseDevice=2131296610;
        public static final int ll_clearData=2131296611;
        public static final int ll_cloudLayout=2131296612;
        public static final int ll_deviceInfo=2131296613;
        public static final int ll_setTimeZone=2131296614;
        public static final int ll_settingAliases=2131296615;
        public static final int ll_syncTime=2131296616;
        public static final int ll_unbind=2131296617;
        public static final int ll_windowLayout=2131296618;
        public static final int load_a=2131296620;
        public static final int load_ag=2131296621;
        public static final int load_circle=2131296622;
        public static final int load_state=2131296626;
        public static final int load_v=2131296627;
        public static final int load_value=2131296628;
        public static final int load_vg=2131296629;
        public static final int load_w=2131296630;
        public static final int load_wg=2131296631;
        public static final int local=2131296635;
        public static final int lv_timeStampList=2131296636;
        public static final int mcv_calendarView=2131296663;
        public static final int message=2131296666;
        public static final int minute=2131296669;
        public static final int model_name=2131296670;
        public static final int month=2131296672;
        public static final int myTitleBar=2131296704;
        public static final int order_btn_one=2131296740;
        public static final int other=2131296741;
        public static final int para_set=2131296749;
        public static final int progressBarCircularIndetermininate=2131296768;
        public static final int progress_text=2131296771;
        public static final int pv_a=2131296772;
        public static final int pv_ag=2131296773;
        public static final int pv_circle=2131296774;
        public static final int pv_v=2131296775;
        public static final int pv_value=2131296776;
        public static final int pv_vg=2131296777;
        public static final int pv_w=2131296778;
        public static final int pv_wg=2131296779;
        public static final int pvchart=2131296780;
        public static final int rb_month=2131296784;
        public static final int rb_week=2131296785;
        public static final int rb_year=2131296786;
        public static final int rbl=2131296787;
        public static final int rbla=2131296788;
        public static final int rbld=2131296789;
        public static final int rblo=2131296790;
        public static final int rbto=2131296791;
        public static final int rg_bt=2131296798;
        public static final int rg_check=2131296799;
        public static final int rg_timer=2131296800;
        public static final int rl_QRCodeScan=2131296805;
        public static final int rl_WifiScan=2131296806;
        public static final int rl_back=2131296807;
        public static final int rl_headView=2131296808;
        public static final int rl_showPassword=2131296809;
        public static final int rl_upgrade=2131296810;
        public static final int rv_recyclerView=2131296813;
        public static final int title=2131296912;
        public static final int toolbar=2131296916;
        public static final int tv_bt_date=2131296932;
        public static final int tv_bv=2131296933;
        public static final int tv_cancel=2131296934;
        public static final int tv_confirm=2131296935;
        public static final int tv_data_1=2131296937;
        public static final int tv_data_2=2131296938;
        public static final int tv_date=2131296939;
        public static final int tv_deviceName=2131296940;
        public static final int tv_forget_pwd=2131296941;
        public static final int tv_ld_date=2131296942;
        public static final int tv_percent=2131296944;
        public static final int tv_powerOfDay=2131296945;
        public static final int tv_pv_date=2131296947;
        public static final int tv_register=2131296948;
        public static final int tv_setCurrent=2131296950;
        public static final int tv_sure=2131296951;
        public static final int tv_time=2131296953;
        public static final int tv_timeZone=2131296954;
        public static final int tv_timeZoneName=2131296955;
        public static final int tv_tips=2131296956;
        public static final int tv_title=2131296957;
        public static final int tv_totalPower=2131296958;
        public static final int tv_unitToday=2131296959;
        public static final int tv_unitTotal=2131296960;
        public static final int tv_version=2131296961;
        public static final int weather_info=2131296983;
        public static final int wifi_state=2131296987;
        public static final int year=2131296999;
        private id() {}
    }

    public static final class layout {
        public static final int activity_bluefi_wifi=2131492909;
        public static final int activity_choose_eco_device=2131492910;
        public static final int activity_device_add=2131492911;
        public static final int activity_forget_pwd=2131492912;
        public static final int activity_fw_upgrade=2131492913;
        public static final int activity_history_data=2131492914;
        public static final int activity_home_time_zone_choose=2131492915;
        public static final int activity_login=2131492916;
        public static final int activity_main=2131492917;
        public static final int activity_register=2131492918;
        public static final int activity_settings=2131492919;
        public static final int activity_splash=2131492920;
        public static final int activity_system_setting=2131492921;
        public static final int adapter_choose_eco_device_item=2131492922;
        public static final int adapter_time_zone_item=2131492923;
        public static final int calendar_popwindow_item=2131492924;
        public static final int cloud_choose_eco_popwindow=2131492926;
        public static final int content_main=2131492927;
        public static final int dialog_custom=2131492944;
        public static final int dialog_progress=2131492945;
        public static final int mark_view=2131492954;
        public static final int my_title_bar=2131493001;
        public static final int permission_location_policies=2131493017;
        public static final int setting_aliases_popwindow_item=2131493022;
        public static final int test=2131493024;
        public static final int timepicker_layout=2131493025;
        public static final int timepicker_line=2131493026;
        public static final int timepicker_toolbar=2131493027;
        private layout() {}
    }

    public static final class menu {
        public static final int menu_local=2131623936;
        public static final int menu_main=2131623937;
        private menu() {}
    }

    public static final class mipmap {
        public static final int app_version=2131689472;
        public static final int arrow_left=2131689473;
        public static final int arrow_right=2131689474;
        public static final int battery=2131689475;
        public static final int battery_unit=2131689476;
        public static final int battery_unit_p=2131689477;
        public static final int bl_return=2131689478;
        public static final int cloudy=2131689479;
        public static final int device_id=2131689480;
        public static final int device_ug=2131689481;
        public static final int dot_1=2131689482;
        public static final int dot_2=2131689483;
        public static final int dot_3=2131689484;
        public static final int dot_4=2131689485;
        public static final int dot_5=2131689486;
        public static final int fw=2131689487;
        public static final int ic_launcher=2131689488;
        public static final int ic_permission_policies=2131689489;
        public static final int icon_add_device=2131689490;
        public static final int icon_device_triangle=2131689491;
        public static final int icon_device_triangle_up=2131689492;
        public static final int icon_next=2131689493;
        public static final int icon_power=2131689494;
        public static final int icon_setting_aliases=2131689495;
        public static final int icon_setting_clear_data=2131689496;
        public static final int icon_setting_unbind=2131689497;
        public static final int icon_switch_off=2131689498;
        public static final int icon_switch_on=2131689499;
        public static final int icon_sync_time=2131689500;
        public static final int icon_time_zone=2131689501;
        public static final int light_circle=2131689502;
        public static final int load=2131689503;
        public static final int load_off=2131689504;
        public static final int load_on=2131689505;
        public static final int load_unit=2131689506;
        public static final int load_unit_p=2131689507;
        public static final int local_mode=2131689508;
        public static final int logo=2131689509;
        public static final int mail=2131689510;
        public static final int main_bg=2131689511;
        public static final int password=2131689512;
        public static final int pv=2131689513;
        public static final int pv_unit=2131689514;
        public static final int pv_unit_p=2131689515;
        public static final int rainy=2131689516;
        public static final int rotate_circle_blue=2131689517;
        public static final int setting=2131689518;
        public static final int show_password=2131689519;
        public static final int snowy=2131689520;
        public static final int splash=2131689521;
        public static final int sunny=2131689522;
        public static final int system_settings=2131689523;
        public static final int two_circle=2131689524;
        public static final int upgrade=2131689525;
        public static final int weather=2131689526;
        public static final int wifi_search=2131689527;
        private mipmap() {}
    }

    public static final class string {
        public static final int action_settings=2131886107;
        public static final int app_name=2131886109;
        private string() {}
    }

    public static final class style {
        public static final int ActionButton_Overflow_Menu=2131951619;
        public static final int AlphaAnimation=2131951623;
        public static final int AnimationPicker=2131951633;
        public static final int AppTheme=2131951635;
        public static final int AppTheme_AppBarOverlay=2131951636;
        public static final int AppTheme_PopupOverlay=2131951637;
        public static final int Dialog_NoTitle=2131951917;
        public static final int OverflowMenuStyle=2131951938;
        public static final int Theme_ToolBar_Menu=2131952265;
        public static final int ToolbarOverflow=2131952380;
        public static final int dialog_translucent=2131952766;
        private style() {}
    }

    public static final class styleable {
        public static final int[] MyTitleBar={
            2130968648, 2130969545, 2130969546, 2130969547,
            2130969589, 2130969788, 2130969791, 2130969800
        };
        public static final int MyTitleBar_back_button_src=0;
        public static final int MyTitleBar_right_text=1;
        public static final int MyTitleBar_right_text_color=2;
        public static final int MyTitleBar_right_text_size=3;
        public static final int MyTitleBar_show_back_button=4;
        public static final int MyTitleBar_title=5;
        public static final int MyTitleBar_titleColor=6;
        public static final int MyTitleBar_titleSize=7;

        private styleable() {}
    }

    public static final class xml {
        public static final int filepaths=2132082688;
        public static final int network_security_config=2132082689;
        private xml() {}
    }

}
