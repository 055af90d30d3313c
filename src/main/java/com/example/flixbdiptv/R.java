package com.example.flixbdiptv;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f060021;
        public static int card_bg = 0x7f06002c;
        public static int dark_grey = 0x7f060031;
        public static int grey_text = 0x7f060067;
        public static int ic_launcher_background = 0x7f06006a;
        public static int loader_color = 0x7f06006b;
        public static int red_primary = 0x7f060305;
        public static int white = 0x7f060316;

        private color() {
        }
    }

    public static final class drawable {
        public static int _240008189244018110_121 = 0x7f080029;
        public static int _242121931628941153_109 = 0x7f08002a;
        public static int custom_loader = 0x7f080084;
        public static int error_border_gradient = 0x7f08008a;
        public static int ic_default_logo = 0x7f0800e5;
        public static int ic_launcher_background = 0x7f0800e7;
        public static int ic_launcher_foreground = 0x7f0800e8;
        public static int ic_loader_dots = 0x7f0800e9;
        public static int overlay_border_gradient = 0x7f08013b;
        public static int unnamed = 0x7f08013f;

        private drawable() {
        }
    }

    public static final class id {
        public static int bar1 = 0x7f0a0060;
        public static int bar2 = 0x7f0a0061;
        public static int bar3 = 0x7f0a0062;
        public static int bar4 = 0x7f0a0063;
        public static int bar5 = 0x7f0a0064;
        public static int cvChannelInfo = 0x7f0a009d;
        public static int cvErrorOverlay = 0x7f0a009e;
        public static int llAnimation = 0x7f0a0145;
        public static int llAppName = 0x7f0a0146;
        public static int playerView = 0x7f0a01ba;
        public static int progressBar = 0x7f0a01bf;
        public static int tvChannelNameOverlay = 0x7f0a0244;
        public static int tvErrorMessage = 0x7f0a0245;
        public static int tvFooter = 0x7f0a0246;
        public static int tvIptv = 0x7f0a0247;
        public static int tvMohon = 0x7f0a0248;
        public static int tvPlayingNow = 0x7f0a0249;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_player = 0x7f0d001c;
        public static int activity_splash = 0x7f0d001d;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_monochrome = 0x7f0f0002;
        public static int ic_launcher_round = 0x7f0f0003;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f11001e;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FLIXBDIPTV = 0x7f12024e;

        private style() {
        }
    }
}
