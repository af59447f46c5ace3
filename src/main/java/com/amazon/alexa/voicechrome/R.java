package com.amazon.alexa.voicechrome;

public final class R {
    public R() {
    }

    public static final class anim {
        public static final int popup_hide = 2130771978;
        public static final int popup_show = 2130771979;

        private anim() {
        }
    }

    public static final class attr {
        public static final int layer = 2130837663;
        public static final int sceneFile = 2130837750;
        public static final int sceneName = 2130837751;
        public static final int spbStyle = 2130837765;
        public static final int spb_background = 2130837766;
        public static final int spb_color = 2130837767;
        public static final int spb_colors = 2130837768;
        public static final int spb_fade_mode = 2130837769;
        public static final int spb_generate_background_with_colors = 2130837770;
        public static final int spb_gradients = 2130837771;
        public static final int spb_interpolator = 2130837772;
        public static final int spb_mirror_mode = 2130837773;
        public static final int spb_progressiveStart_activated = 2130837774;
        public static final int spb_progressiveStart_speed = 2130837775;
        public static final int spb_progressiveStop_speed = 2130837776;
        public static final int spb_reversed = 2130837777;
        public static final int spb_sections_count = 2130837778;
        public static final int spb_speed = 2130837779;
        public static final int spb_speed_alt = 2130837780;
        public static final int spb_stroke_separator_length = 2130837781;
        public static final int spb_stroke_width = 2130837782;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int SceneView_sceneFile = 0;
        public static final int SceneView_sceneName = 1;
        public static final int SceneView_Layout_layer = 0;
        public static final int SmoothProgressBar_spbStyle = 0;
        public static final int SmoothProgressBar_spb_background = 1;
        public static final int SmoothProgressBar_spb_color = 2;
        public static final int SmoothProgressBar_spb_colors = 3;
        public static final int SmoothProgressBar_spb_fade_mode = 4;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 5;
        public static final int SmoothProgressBar_spb_gradients = 6;
        public static final int SmoothProgressBar_spb_interpolator = 7;
        public static final int SmoothProgressBar_spb_mirror_mode = 8;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 9;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 10;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 11;
        public static final int SmoothProgressBar_spb_reversed = 12;
        public static final int SmoothProgressBar_spb_sections_count = 13;
        public static final int SmoothProgressBar_spb_speed = 14;
        public static final int SmoothProgressBar_spb_speed_alt = 15;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 16;
        public static final int SmoothProgressBar_spb_stroke_width = 17;
        public static final int[] SceneView = {2130837750, 2130837751};
        public static final int[] SceneView_Layout = {2130837663};
        public static final int[] SmoothProgressBar = {2130837765, 2130837766, 2130837767, 2130837768, 2130837769, 2130837770, 2130837771, 2130837772, 2130837773, 2130837774, 2130837775, 2130837776, 2130837777, 2130837778, 2130837779, 2130837780, 2130837781, 2130837782};

        private styleable() {
        }
    }

    public static final class color {
        public static final int voicechrome_black_overlay_bottom = 2130968715;
        public static final int voicechrome_black_overlay_main = 2130968716;
        public static final int voicechrome_state_text_color = 2130968717;
        public static final int voicechrome_amplitude_view_color = 2130968710;
        public static final int voicechrome_bar_dnd_color = 2130968711;
        public static final int voicechrome_bar_listening_color = 2130968712;
        public static final int voicechrome_bar_privacy_color = 2130968713;
        public static final int voicechrome_bar_unavailable_color = 2130968714;

        private color() {
        }
    }

    public static final class dimen {
        public static final int voicechrome_alexa_logo_size = 2131034592;
        public static final int voicechrome_bottom_state_container_margin = 2131034593;
        public static final int voicechrome_circle_center_default_bottom_margin = 2131034594;
        public static final int voicechrome_circle_center_default_right_margin = 2131034595;
        public static final int voicechrome_circle_center_side_panel_right_margin = 2131034596;
        public static final int voicechrome_close_button_size = 2131034597;
        public static final int voicechrome_progress_bar_height = 2131034598;
        public static final int voicechrome_progress_with_gradient_height = 2131034599;
        public static final int voicechrome_state_container_height = 2131034600;
        public static final int voicechrome_state_text_size = 2131034601;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_alexa_logo = 2131099779;
        public static final int ic_close_button = 2131099780;
        public static final int voicechrome_dnd_gradient = 2131099863;
        public static final int voicechrome_listening_gradient = 2131099864;
        public static final int voicechrome_privacy_gradient = 2131099865;
        public static final int voicechrome_unavailable_gradient = 2131099866;

        private drawable() {
        }
    }

    public static final class id {
        public static final int amplitude_view = 2131165227;
        public static final int amplitude_view_temp = 2131165228;
        public static final int bar_view = 2131165231;
        public static final int bottom_layer = 2131165237;
        public static final int circlechromeview = 2131165256;
        public static final int gradient = 2131165281;
        public static final int listening_view = 2131165313;
        public static final int spb_interpolator_accelerate = 2131165404;
        public static final int spb_interpolator_acceleratedecelerate = 2131165405;
        public static final int spb_interpolator_decelerate = 2131165406;
        public static final int spb_interpolator_linear = 2131165407;
        public static final int speaking_bar = 2131165408;
        public static final int speaking_view = 2131165409;
        public static final int static_view = 2131165417;
        public static final int thinking_bar = 2131165442;
        public static final int thinking_view = 2131165443;
        public static final int view = 2131165478;

        private id() {
        }
    }

    public static final class integer {
        public static final int voicechrome_fade_duration = 2131230726;

        private integer() {
        }
    }

    public static final class layout {
        public static final int voicechrome_circle_visuals = 2131296336;
        public static final int voicechrome_listening_view = 2131296337;
        public static final int voicechrome_speaking_view = 2131296338;
        public static final int voicechrome_static_view = 2131296339;
        public static final int voicechrome_thinking_view = 2131296340;
        public static final int voicechrome_visuals = 2131296341;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492915;
        public static final int git_version = 2131492941;
        public static final int voicechrome_alexa_logo_desc = 2131493086;
        public static final int voicechrome_app_name = 2131493087;
        public static final int voicechrome_circle_app_name = 2131493088;
        public static final int voicechrome_close_button_desc = 2131493089;
        public static final int voicechrome_do_not_disturb_text = 2131493090;
        public static final int voicechrome_empty = 2131493091;
        public static final int voicechrome_listening_text = 2131493092;
        public static final int voicechrome_privacy_mode_text = 2131493093;
        public static final int voicechrome_thinking_text = 2131493094;
        public static final int voicechrome_unavailable_text = 2131493095;

        private string() {
        }
    }

    public static final class style {
        public static final int voicechrome_popupWindowAnimationStyle = 2131558778;
        public static final int voicechrome_state_container = 2131558779;

        private style() {
        }
    }
}
