package com.oblenix.activity;

public final class R {

    public static final class xml {
        public static final int device_filter = 2131558400;
        public static final int nfc_tech_filter = 2131558401;
    }

    public static final class styleable {
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] CircleImageView = {R.attr.civ_border_color, R.attr.civ_border_overlay, R.attr.civ_border_width, R.attr.civ_fill_color};
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int dot_style = 2131427330;
    }

    public static final class string {
        public static final int action_settings = 2131361792;
        public static final int app_name = 2131361793;
        public static final int dir_path = 2131361794;
        public static final int hello_world = 2131361795;
        public static final int mgs_string = 2131361796;
        public static final int no_network = 2131361797;
        public static final int notAvailable = 2131361798;
        public static final int pwd_iserror = 2131361799;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class layout {
        public static final int activity_readcardinfo = 2131230720;
        public static final int activity_welcome = 2131230721;
        public static final int center_layout = 2131230722;
        public static final int float_layout = 2131230723;
    }

    public static final class id {
        public static final int ChildheadPic = 2131165184;
        public static final int FheadPic = 2131165185;
        public static final int Fname = 2131165186;
        public static final int ReadCardView = 2131165187;
        public static final int Tdepart = 2131165188;
        public static final int TextViewNotice = 2131165189;
        public static final int TheadPic = 2131165190;
        public static final int Tname = 2131165191;
        public static final int accpt_framelayout = 2131165192;
        public static final int action_settings = 2131165193;
        public static final int cFrameLayout = 2131165194;
        public static final int cInfoLayout = 2131165195;
        public static final int cameraFrameLayout = 2131165196;
        public static final int cameraImg = 2131165197;
        public static final int cameraTime = 2131165198;
        public static final int cameraTimeLayout = 2131165199;
        public static final int camera_preview = 2131165200;
        public static final int cardInfoLayout = 2131165201;
        public static final int center_layout = 2131165202;
        public static final int childCardLayout = 2131165203;
        public static final int childcardno = 2131165204;
        public static final int childdepart = 2131165205;
        public static final int childname = 2131165206;
        public static final int dateTV = 2131165207;
        public static final int dateTex = 2131165208;
        public static final int fFrameLayout = 2131165209;
        public static final int fInfoLayout = 2131165210;
        public static final int floatLayout = 2131165211;
        public static final int hourTxt = 2131165212;
        public static final int imageView_openPhoto = 2131165213;
        public static final int imageview_download = 2131165214;
        public static final int minusTxt = 2131165215;
        public static final int myVideoView = 2131165216;
        public static final int noUploadRecord = 2131165217;
        public static final int noUploadRecordLayout = 2131165218;
        public static final int no_accept_no = 2131165219;
        public static final int noacceptImg = 2131165220;
        public static final int playView = 2131165221;
        public static final int point = 2131165222;
        public static final int readCardAD = 2131165223;
        public static final int standbyImage = 2131165224;
        public static final int tInfoLayout = 2131165225;
        public static final int teach_msg_layout = 2131165226;
        public static final int teacherCardLayout = 2131165227;
        public static final int textView_name = 2131165228;
        public static final int text_down_name = 2131165229;
        public static final int timeLayout = 2131165230;
        public static final int timeTV = 2131165231;
        public static final int twoDimCodeLayout = 2131165232;
        public static final int weather_layout = 2131165233;
        public static final int welcome_image_view = 2131165234;
    }

    public static final class drawable {
        public static final int a = 2131099648;
        public static final int accpect = 2131099649;
        public static final int bj = 2131099650;
        public static final int bk_time = 2131099651;
        public static final int brushcard = 2131099652;
        public static final int cross = 2131099653;
        public static final int d0 = 2131099654;
        public static final int d1 = 2131099655;
        public static final int d10 = 2131099656;
        public static final int d11 = 2131099657;
        public static final int d12 = 2131099658;
        public static final int d13 = 2131099659;
        public static final int d14 = 2131099660;
        public static final int d15 = 2131099661;
        public static final int d16 = 2131099662;
        public static final int d17 = 2131099663;
        public static final int d18 = 2131099664;
        public static final int d19 = 2131099665;
        public static final int d2 = 2131099666;
        public static final int d20 = 2131099667;
        public static final int d21 = 2131099668;
        public static final int d22 = 2131099669;
        public static final int d23 = 2131099670;
        public static final int d24 = 2131099671;
        public static final int d25 = 2131099672;
        public static final int d26 = 2131099673;
        public static final int d27 = 2131099674;
        public static final int d28 = 2131099675;
        public static final int d29 = 2131099676;
        public static final int d3 = 2131099677;
        public static final int d30 = 2131099678;
        public static final int d31 = 2131099679;
        public static final int d4 = 2131099680;
        public static final int d5 = 2131099681;
        public static final int d53 = 2131099682;
        public static final int d6 = 2131099683;
        public static final int d7 = 2131099684;
        public static final int d8 = 2131099685;
        public static final int d9 = 2131099686;
        public static final int dot_focused = 2131099687;
        public static final int dot_normal = 2131099688;
        public static final int edit_color = 2131099689;
        public static final int g_gray = 2131099690;
        public static final int h0 = 2131099691;
        public static final int head = 2131099692;
        public static final int ic_launcher = 2131099693;
        public static final int liantu = 2131099694;
        public static final int logo = 2131099695;
        public static final int lose = 2131099696;
        public static final int menubg = 2131099697;
        public static final int n0 = 2131099698;
        public static final int n1 = 2131099699;
        public static final int n10 = 2131099700;
        public static final int n11 = 2131099701;
        public static final int n12 = 2131099702;
        public static final int n13 = 2131099703;
        public static final int n14 = 2131099704;
        public static final int n15 = 2131099705;
        public static final int n16 = 2131099706;
        public static final int n17 = 2131099707;
        public static final int n18 = 2131099708;
        public static final int n19 = 2131099709;
        public static final int n2 = 2131099710;
        public static final int n20 = 2131099711;
        public static final int n21 = 2131099712;
        public static final int n22 = 2131099713;
        public static final int n23 = 2131099714;
        public static final int n24 = 2131099715;
        public static final int n25 = 2131099716;
        public static final int n26 = 2131099717;
        public static final int n27 = 2131099718;
        public static final int n28 = 2131099719;
        public static final int n29 = 2131099720;
        public static final int n3 = 2131099721;
        public static final int n30 = 2131099722;
        public static final int n31 = 2131099723;
        public static final int n4 = 2131099724;
        public static final int n5 = 2131099725;
        public static final int n53 = 2131099726;
        public static final int n6 = 2131099727;
        public static final int n7 = 2131099728;
        public static final int n8 = 2131099729;
        public static final int n9 = 2131099730;
        public static final int no_net_work = 2131099731;
        public static final int noaccept = 2131099732;
        public static final int silver = 2131099733;
        public static final int start = 2131099734;
        public static final int touming = 2131099735;
        public static final int water = 2131099736;
        public static final int weather = 2131099737;
    }

    public static final class dimen {
        public static final int memberinfo = 2131034112;
        public static final int temp_textsize = 2131034113;
        public static final int timebg_textsize = 2131034114;
        public static final int weatherAnddate_textsize = 2131034115;
    }

    public static final class color {
        public static final int BgColor = 2130968576;
        public static final int BottomBg = 2130968577;
        public static final int DarkBlue = 2130968578;
        public static final int LightBlue = 2130968579;
        public static final int LightNaturals = 2130968580;
        public static final int Orange = 2130968581;
        public static final int Red = 2130968582;
        public static final int RoseRed = 2130968583;
        public static final int TitleBlue = 2130968584;
        public static final int alpha = 2130968585;
        public static final int black = 2130968586;
        public static final int blue = 2130968587;
        public static final int c1 = 2130968588;
        public static final int c_divider = 2130968589;
        public static final int cgray = 2130968590;
        public static final int chat_myself = 2130968591;
        public static final int chat_other = 2130968592;
        public static final int custom = 2130968593;
        public static final int darkgray = 2130968594;
        public static final int ddgray = 2130968595;
        public static final int devide_color = 2130968596;
        public static final int dgray = 2130968597;
        public static final int divide_color_grey = 2130968598;
        public static final int font_color_Orange = 2130968599;
        public static final int font_color_black = 2130968600;
        public static final int font_color_blue = 2130968601;
        public static final int font_color_darkGrey = 2130968602;
        public static final int font_color_darkblue = 2130968603;
        public static final int font_color_darkerblue = 2130968604;
        public static final int font_color_frenchGrey = 2130968605;
        public static final int font_color_lightblue = 2130968606;
        public static final int font_color_white = 2130968607;
        public static final int g_divider = 2130968608;
        public static final int gray = 2130968609;
        public static final int gray1 = 2130968610;
        public static final int gray2 = 2130968611;
        public static final int gray_blue = 2130968612;
        public static final int gray_white = 2130968613;
        public static final int green = 2130968614;
        public static final int orange = 2130968615;
        public static final int sticky = 2130968616;
        public static final int title_bar = 2130968617;
        public static final int touming_0 = 2130968618;
        public static final int touming_1 = 2130968619;
        public static final int touming_2 = 2130968620;
        public static final int touming_3 = 2130968621;
        public static final int white = 2130968622;
        public static final int yellow = 2130968623;
    }

    public static final class attr {
        public static final int civ_border_color = 2130903040;
        public static final int civ_border_overlay = 2130903041;
        public static final int civ_border_width = 2130903042;
        public static final int civ_fill_color = 2130903043;
    }

    public static final class array {
        public static final int fileEndingAudio = 2130837504;
        public static final int fileEndingPhoto = 2130837505;
        public static final int fileEndingVideo = 2130837506;
    }

    public static final class anim {
        public static final int alpha = 2130771968;
        public static final int down_to_up = 2130771969;
        public static final int left_to_right = 2130771970;
        public static final int push_leftout = 2130771971;
        public static final int push_rightin = 2130771972;
        public static final int right_to_left = 2130771973;
        public static final int rotate = 2130771974;
        public static final int scale = 2130771975;
        public static final int tran = 2130771976;
        public static final int up_to_down = 2130771977;
    }
}
