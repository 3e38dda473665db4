package com.mivetec.es.androiddemo;

public final class R {
    public static final class color {
        public static final int bg_color=0x7f010000;
        public static final int black=0x7f010001;
        public static final int white=0x7f010002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int other=0x7f020001;
        public static final int return_btn=0x7f020002;
        public static final int user=0x7f020003;
    }
    public static final class id {
        public static final int base_header=0x7f030000;
        public static final int btn_fileTrans=0x7f030001;
        public static final int chartImg=0x7f030002;
        public static final int fileMessageList=0x7f030003;
        public static final int file_accept=0x7f030004;
        public static final int file_cancle=0x7f030005;
        public static final int finish=0x7f030006;
        public static final int header=0x7f030007;
        public static final int headerText=0x7f030008;
        public static final int img=0x7f030009;
        public static final int info=0x7f03000a;
        public static final int inputEt=0x7f03000b;
        public static final int ipaddrText=0x7f03000c;
        public static final int logTest=0x7f03000d;
        public static final int logonConfirmBtn=0x7f03000e;
        public static final int messageContext=0x7f03000f;
        public static final int nickText=0x7f030010;
        public static final int proccess=0x7f030011;
        public static final int pwdText=0x7f030012;
        public static final int sendButton=0x7f030013;
        public static final int textMessageList=0x7f030014;
        public static final int title=0x7f030015;
        public static final int userCharttv=0x7f030016;
        public static final int userIDtv=0x7f030017;
        public static final int userName=0x7f030018;
    }
    public static final class layout {
        public static final int chartdetail=0x7f040000;
        public static final int file_message_item=0x7f040001;
        public static final int header=0x7f040002;
        public static final int imagelist=0x7f040003;
        public static final int logon=0x7f040004;
        public static final int test=0x7f040005;
        public static final int text_message_item=0x7f040006;
        public static final int tmp=0x7f040007;
    }
    public static final class string {
        public static final int DefaultIP=0x7f050000;
        public static final int accept=0x7f050001;
        public static final int app_name=0x7f050002;
        public static final int cancle=0x7f050003;
        public static final int confirm=0x7f050004;
        public static final int ipAddr=0x7f050005;
        public static final int loginTest=0x7f050006;
        public static final int logon_title=0x7f050007;
        public static final int password=0x7f050008;
        public static final int tv_nick=0x7f050009;
        public static final int tv_pwd=0x7f05000a;
        public static final int userName=0x7f05000b;
    }
    public static final class style {
        public static final int nornal_style=0x7f060000;
    }
}
