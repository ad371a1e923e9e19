package com.fenrofen.utils;

public final class R {
    public static final class layout {
        public static final int custom_dialog   =  0x7f030031;
        public static final int spinner         =  0x7f0300b8;
        public static final int spinner_item    =  0x7f0300b9;
    }

    public static final class drawable {
        public static final int indicator_input_error = 0x7f0200b9;
    }


    public static final class id {
        public static final int custom_dialog_contents = 0x7f0900b4;
        public static final int custom_dialog_progressbar = 0x7f0900b5;
        public static final int cancel = 0x7f0900b7;
        public static final int ok = 0x7f0900b6;
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f04000a;
        public static final int slide_in_from_left = 0x7f04000b;
        public static final int slide_in_from_right = 0x7f04000c;
        public static final int slide_in_from_top = 0x7f04000d;
        public static final int slide_out_to_bottom = 0x7f040013;
        public static final int slide_out_to_left = 0x7f040014;
        public static final int slide_out_to_right = 0x7f040015;
        public static final int slide_out_to_top = 0x7f040016;
    }


    public static final class string {
        public static final int back_to_exit_msg = 0x7f0b0021;
    }
}
