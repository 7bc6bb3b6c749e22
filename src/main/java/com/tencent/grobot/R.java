package com.tencent.grobot;

public final class R {
    public R() {
    }

    public static final class styleable {
        public static final int[] CircleImageView = new int[]{2130903044, 2130903045};
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int[] CircleProgressBar = new int[]{2130903041, 2130903042, 2130903043, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903071};
        public static final int CircleProgressBar_antiAlias = 0;
        public static final int CircleProgressBar_bgArcColor = 1;
        public static final int CircleProgressBar_bgArcWidth = 2;
        public static final int CircleProgressBar_maxValue = 3;
        public static final int CircleProgressBar_minValue = 4;
        public static final int CircleProgressBar_progress = 5;
        public static final int CircleProgressBar_progressColors = 6;
        public static final int CircleProgressBar_progressWidth = 7;
        public static final int CircleProgressBar_startAngle = 8;
        public static final int CircleProgressBar_sweepAngle = 9;
        public static final int[] FontFamily = new int[]{2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903047, 2130903054, 2130903055, 2130903056, 2130903072};

        public styleable() {
        }
    }

    public static final class attr {
        public static final int antiAlias = 2130903041;
        public static final int bgArcColor = 2130903042;
        public static final int bgArcWidth = 2130903043;
        public static final int border_color = 2130903044;
        public static final int border_width = 2130903045;
        public static final int font = 2130903047;
        public static final int fontProviderAuthority = 2130903048;
        public static final int fontProviderCerts = 2130903049;
        public static final int fontProviderFetchStrategy = 2130903050;
        public static final int fontProviderFetchTimeout = 2130903051;
        public static final int fontProviderPackage = 2130903052;
        public static final int fontProviderQuery = 2130903053;
        public static final int fontStyle = 2130903054;
        public static final int fontWeight = 2130903056;
        public static final int maxValue = 2130903064;
        public static final int minValue = 2130903065;
        public static final int progress = 2130903066;
        public static final int progressColors = 2130903067;
        public static final int progressWidth = 2130903068;
        public static final int startAngle = 2130903069;
        public static final int sweepAngle = 2130903071;

        private attr() {
        }
    }

    public static final class color {
        public static final int dialog_text_color = 2130968578;
        public static final int dialog_title_color = 2130968579;
        public static final int notification_action_color_filter = 2130968591;
        public static final int notification_icon_bg_color = 2130968592;
        public static final int ripple_material_light = 2130968595;
        public static final int secondary_text_default_material_light = 2130968596;
        public static final int tips_title_color = 2130968613;
        public static final int toast_text_color = 2130968614;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034112;
        public static final int compat_button_inset_vertical_material = 2131034113;
        public static final int compat_button_padding_horizontal_material = 2131034114;
        public static final int compat_button_padding_vertical_material = 2131034115;
        public static final int compat_control_corner_material = 2131034116;
        public static final int notification_action_icon_size = 2131034139;
        public static final int notification_action_text_size = 2131034140;
        public static final int notification_big_circle_margin = 2131034141;
        public static final int notification_content_margin_start = 2131034142;
        public static final int notification_large_icon_height = 2131034143;
        public static final int notification_large_icon_width = 2131034144;
        public static final int notification_main_column_padding_top = 2131034145;
        public static final int notification_media_narrow_margin = 2131034146;
        public static final int notification_right_icon_size = 2131034147;
        public static final int notification_right_side_padding_top = 2131034148;
        public static final int notification_small_icon_background_padding = 2131034149;
        public static final int notification_small_icon_size_as_large = 2131034150;
        public static final int notification_subtext_size = 2131034151;
        public static final int notification_top_pad = 2131034152;
        public static final int notification_top_pad_large_text = 2131034153;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_top = 2131099649;
        public static final int common_bg = 2131099684;
        public static final int dialog_btn_savepic = 2131099687;
        public static final int dialog_fail_icon;
        public static final int dialog_full_bg;
        public static final int dialog_pic_focus;
        public static final int dialog_pic_unfocus;
        public static final int dialog_suc_icon;
        public static final int icon_close = 2131099693;
        public static final int main_common_bg = 2131099695;
        public static final int notification_action_background = 2131099729;
        public static final int notification_bg = 2131099730;
        public static final int notification_bg_low = 2131099731;
        public static final int notification_bg_low_normal = 2131099732;
        public static final int notification_bg_low_pressed = 2131099733;
        public static final int notification_bg_normal = 2131099734;
        public static final int notification_bg_normal_pressed = 2131099735;
        public static final int notification_icon_background = 2131099737;
        public static final int notification_template_icon_bg = 2131099738;
        public static final int notification_template_icon_low_bg = 2131099739;
        public static final int notification_tile_bg = 2131099740;
        public static final int notify_panel_notification_icon_bg = 2131099741;
        public static final int toast_text_bg = 2131099763;

        static {
            dialog_fail_icon = 2131099688;
            dialog_full_bg = 2131099689;
            dialog_pic_focus = 2131099690;
            dialog_pic_unfocus = 2131099691;
            dialog_suc_icon = 2131099692;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165187;
        public static final int action_divider = 2131165188;
        public static final int action_image = 2131165189;
        public static final int action_text = 2131165190;
        public static final int actions = 2131165191;
        public static final int async = 2131165193;
        public static final int blocking = 2131165196;
        public static final int chronometer = 2131165203;
        public static final int forever = 2131165220;
        public static final int icon = 2131165224;
        public static final int icon_group = 2131165225;
        public static final int indicator;
        public static final int info = 2131165227;
        public static final int italic = 2131165228;
        public static final int iv_close;
        public static final int line1 = 2131165241;
        public static final int line3 = 2131165242;
        public static final int normal = 2131165276;
        public static final int notification_background = 2131165285;
        public static final int notification_main_column = 2131165286;
        public static final int notification_main_column_container = 2131165287;
        public static final int photoBrowsing;
        public static final int right_icon = 2131165308;
        public static final int right_side = 2131165309;
        public static final int root = 2131165312;
        public static final int root_layout = 2131165313;
        public static final int savePhoto;
        public static final int text = 2131165323;
        public static final int text2 = 2131165324;
        public static final int time = 2131165325;
        public static final int title;
        public static final int toast_image;
        public static final int toast_text;
        public static final int toast_title;
        public static final int topLayout;
        public static final int web;

        static {
            indicator = 2131165226;
            iv_close = 2131165232;
            photoBrowsing = 2131165291;
            savePhoto = 2131165314;
            title = 2131165326;
            toast_image = 2131165329;
            toast_text = 2131165330;
            toast_title = 2131165331;
            topLayout = 2131165335;
            web = 2131165342;
        }

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230721;

        private integer() {
        }
    }

    public static final class layout {
        public static final int dialog_photo_browsing;
        public static final int layout_video;
        public static final int notification_action = 2131296277;
        public static final int notification_action_tombstone = 2131296278;
        public static final int notification_template_custom_big = 2131296279;
        public static final int notification_template_icon_group = 2131296280;
        public static final int notification_template_part_chronometer = 2131296281;
        public static final int notification_template_part_time = 2131296282;
        public static final int toast_picture_layout;
        public static final int toast_text_layout;
        public static final int xy_hippy_layout = 2131296293;

        static {
            dialog_photo_browsing = 2131296268;
            layout_video = 2131296270;
            toast_picture_layout = 2131296287;
            toast_text_layout = 2131296288;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427340;
        public static final int dialog_save_photo_fail;
        public static final int dialog_save_photo_suc;
        public static final int need_open_album_permission;
        public static final int status_bar_notification_info_overflow = 2131427398;

        static {
            dialog_save_photo_fail = 2131427342;
            dialog_save_photo_suc = 2131427343;
            need_open_album_permission = 2131427384;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131492878;
        public static final int TextAppearance_Compat_Notification_Info = 2131492879;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492880;
        public static final int TextAppearance_Compat_Notification_Time = 2131492881;
        public static final int TextAppearance_Compat_Notification_Title = 2131492882;
        public static final int Theme_RecordingDialog = 2131492884;
        public static final int Widget_Compat_NotificationActionContainer = 2131492886;
        public static final int Widget_Compat_NotificationActionText = 2131492887;

        private style() {
        }
    }
}
