package com.rennevo.aos.stdacc.german.v72;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f050002;
        public static final int label_closedrawer=0x7f050001;
        public static final int label_continue=0x7f050007;
        public static final int label_follow=0x7f050006;
        public static final int label_homepage=0x7f050004;
        public static final int label_more_apps=0x7f050005;
        public static final int label_opendrawer=0x7f050000;
        public static final int version=0x7f050008;
        public static final int welcome_text=0x7f050003;
    }
    public static final class color {
        public static final int custom_actionbar_bg_color=0x7f060002;
        public static final int custom_bg_color=0x7f060000;
        public static final int custom_bg_color_light=0x7f060001;
    }
    public static final class anim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_in_right=0x7f040001;
        public static final int slide_out_left=0x7f040002;
        public static final int slide_out_right=0x7f040003;
    }
    public static final class drawable {
        public static final int btn_default_disabled_focused_holo_light=0x7f020000;
        public static final int btn_default_disabled_holo_light=0x7f020001;
        public static final int btn_default_focused_holo_light=0x7f020002;
        public static final int btn_default_holo_light=0x7f020003;
        public static final int btn_default_normal_holo_light=0x7f020004;
        public static final int btn_default_pressed_holo_light=0x7f020005;
        public static final int default_portrait=0x7f020006;
        public static final int drawer_shadow=0x7f020007;
        public static final int edit_text_holo_light=0x7f020008;
        public static final int expander_ic_minimized=0x7f020009;
        public static final int follow_icon=0x7f02000a;
        public static final int rennevo_icon=0x7f02000b;
        public static final int ic_drawer=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int masterbackground=0x7f02000e;
        public static final int textfield_activated_holo_light=0x7f02000f;
        public static final int textfield_default_holo_light=0x7f020010;
        public static final int textfield_disabled_focused_holo_light=0x7f020011;
        public static final int textfield_disabled_holo_light=0x7f020012;
        public static final int textfield_focused_holo_light=0x7f020013;
        public static final int welcome_button=0x7f020014;
        public static final int welcome_button_normal=0x7f020015;
        public static final int welcome_button_pressed=0x7f020016;
        public static final int welcome_button_selected=0x7f020017;
        public static final int welcome_progress_bar=0x7f020018;
        public static final int welcome_title_bg=0x7f020019;
        public static final int welcome_title_fg=0x7f02001a;
    }
    public static final class layout {
        public static final int activity_indicator=0x7f030000;
        public static final int bottombar=0x7f030001;
        public static final int drawerlayout=0x7f030002;
        public static final int list_checkbox=0x7f030003;
        public static final int list_editfield=0x7f030004;
        public static final int list_inplaceeditfield=0x7f030005;
        public static final int list_inplaceeditfield_phone=0x7f030006;
        public static final int list_inplacetextfield=0x7f030007;
        public static final int list_label=0x7f030008;
        public static final int list_radiobuttongroup=0x7f030009;
        public static final int matrix_header=0x7f03000a;
        public static final int welcome_screen=0x7f03000b;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class id {
        public static final int activity_indicator=0x7f090000;
        public static final int check1=0x7f090004;
        public static final int content_frame=0x7f090002;
        public static final int continue_button=0x7f090008;
        public static final int drawer_layout=0x7f090001;
        public static final int field1=0x7f090005;
        public static final int imgbutton=0x7f090006;
        public static final int master_drawer=0x7f090003;
        public static final int progress_bar=0x7f090009;
        public static final int splash_rel_layout=0x7f090007;
    }
    public static final class style {
        public static final int RenneVoActionBarStyle=0x7f070002;
        public static final int RenneVoLightTheme=0x7f070004;
        public static final int RenneVoTheme=0x7f070000;
        public static final int RenneVoTheme_Button=0x7f070005;
        public static final int RenneVoTheme_EditText=0x7f070001;
        public static final int RenneVoTheme_ImageButton=0x7f070006;
        public static final int WelcomeProgressBar=0x7f070003;
    }
}
