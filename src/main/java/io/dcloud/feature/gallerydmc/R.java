package io.dcloud.feature.gallerydmc;

public final class R {

    private R() {
    }

    public static final class color {

        public static final int default_text_color = 2130968627;

        private color() {
        }
    }

    public static final class drawable {

        public static final int dcloud_gallery_action_btn = 2131099767;
        public static final int dcloud_gallery_btn_selected = 2131099768;
        public static final int dcloud_gallery_btn_unselected = 2131099769;
        public static final int dcloud_gallery_default_check = 2131099770;
        public static final int dcloud_gallery_default_image = 2131099771;
        public static final int dcloud_gallery_ic_back = 2131099772;
        public static final int dcloud_gallery_text_indicator = 2131099773;
        public static final int dcloud_gallery_video = 2131099774;

        private drawable() {
        }
    }

    public static final class id {

        public static final int bar_title = 2131165227;
        public static final int bottom = 2131165231;
        public static final int btn_back = 2131165234;
        public static final int category_btn = 2131165243;
        public static final int check_image = 2131165252;
        public static final int check_layout = 2131165253;
        public static final int cover = 2131165262;
        public static final int done = 2131165301;
        public static final int footer = 2131165319;
        public static final int gif_info = 2131165323;
        public static final int indicator = 2131165341;
        public static final int mask_view = 2131165385;
        public static final int media_image = 2131165387;
        public static final int name = 2131165393;
        public static final int page = 2131165402;
        public static final int path = 2131165405;
        public static final int photoview = 2131165407;
        public static final int play_view = 2131165408;
        public static final int preview = 2131165412;
        public static final int recycler_view = 2131165429;
        public static final int select_text = 2131165464;
        public static final int size = 2131165479;
        public static final int textView_gif = 2131165503;
        public static final int textView_size = 2131165504;
        public static final int top = 2131165515;
        public static final int video_info = 2131165552;
        public static final int viewpager = 2131165556;

        private id() {
        }
    }

    public static final class layout {

        public static final int dcloud_gallery_folders_view_item = 2131296311;
        public static final int dcloud_gallery_media_view_item = 2131296312;
        public static final int dcloud_gallery_picker_actionbar = 2131296313;
        public static final int dcloud_gallery_picker_main = 2131296314;
        public static final int dcloud_gallery_preview_actionbar = 2131296315;
        public static final int dcloud_gallery_preview_bottombar = 2131296316;
        public static final int dcloud_gallery_preview_fragment_item = 2131296317;
        public static final int dcloud_gallery_preview_main = 2131296318;

        private layout() {
        }
    }

    public static final class string {

        public static final int dcloud_gallery_all_dir_name = 2131492920;
        public static final int dcloud_gallery_all_image = 2131492921;
        public static final int dcloud_gallery_all_video = 2131492922;
        public static final int dcloud_gallery_cant_play_video = 2131492924;
        public static final int dcloud_gallery_count_string = 2131492925;
        public static final int dcloud_gallery_done = 2131492926;
        public static final int dcloud_gallery_library_name = 2131492927;
        public static final int dcloud_gallery_msg_amount_limit = 2131492928;
        public static final int dcloud_gallery_msg_size_limit = 2131492929;
        public static final int dcloud_gallery_preview = 2131492930;
        public static final int dcloud_gallery_read_external_storage = 2131492931;
        public static final int dcloud_gallery_select = 2131492932;
        public static final int dcloud_gallery_select_image_title = 2131492933;
        public static final int dcloud_gallery_select_null = 2131492934;
        public static final int dcloud_gallery_select_title = 2131492935;
        public static final int dcloud_gallery_select_video_title = 2131492936;
        public static final int dcloud_gallery_video = 2131492937;
        public static final int dcloud_gallery_video_dir_name = 2131492938;

        private string() {
        }
    }

    public static final class xml {

        public static final int dcloud_gallery_file_dmc_paths = 2131689473;

        private xml() {
        }
    }
}
